package jp.co.zendenor.android.DiabetesSmartToolCore;

/**
 * Style ids that the code reads by name, bound to the styles in res/values.
 */
public final class StyleRes {
    public static final int dialogStyle = R.style.dialogStyle;
    public static final int statusDialogTheme = R.style.statusDialogTheme;
    public static final int datePickerStyle = R.style.datePickerStyle;
    public static final int consentDialogStyle = R.style.consentDialogStyle;
    public static final int dialogTheme = R.style.dialogTheme;
}
