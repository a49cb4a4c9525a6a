/*
 * Keeps a single integer resource identifier as a static compile-time constant.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

public final class ResourceIdHolderC {
	public static final int resourceId = 2131165374;
}
