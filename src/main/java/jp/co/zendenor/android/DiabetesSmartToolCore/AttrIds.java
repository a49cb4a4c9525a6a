package jp.co.zendenor.android.DiabetesSmartToolCore;

/**
 * Attribute ids that the code reads by name, bound to the attributes in res/values.
 */
public final class AttrIds {
    public static final int resourceId = R.attr.resourceId;
}
