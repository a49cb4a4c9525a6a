/*
 * Int constants for two app styles given as literals, a preference XML resource and a dialog
 * theme.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

public final class StyleIds {
    public static final int appStyleIdA = 2132082688;
    public static final int appStyleIdB = 2132082696;
    public static final int carboCountPreferences = R.xml.carbocount_preferences;
    public static final int themeDialog = R.style.dialogTheme;
}
