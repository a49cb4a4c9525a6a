/*
 * Holds one fixed integer resource identifier as a compile-time constant.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

public final class ResourceIdHolderA {
	public static final int resourceId = 2130969514;
}
