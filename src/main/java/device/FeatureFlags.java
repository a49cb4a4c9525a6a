package device;

import android.content.Context;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;

/**
 * Tells whether the app runs as the SaluDi edition, from the package name, in the same way as
 * app.modes.AppVariantChecker does for SmartOneHealth. Callers ask this one question under several
 * names; each name below gives the same answer.
 */
public class FeatureFlags {

    /**
     * Compares the build's configured package name with the two accepted names. Matching is exact.
     */
    public static boolean isSaluDiBuild() {
        boolean rst = true;
        try {
            rst = isSaluDiName(AppConstants.packageName);
        } catch (Exception e) {
            e.getMessage();
        }
        return rst;
    }

    /**
     * Runs the same test as isSaluDiBuild, but on the package name the given context reports.
     */
    public static boolean isSaluDiPackage(Context context) {
        boolean rst = true;
        try {
            rst = isSaluDiName(context.getPackageName());
        } catch (Exception e) {
            e.getMessage();
        }
        return rst;
    }

    private static boolean isSaluDiName(String name) {
        switch (name) {
            case "jp.co.sawai.saludi":
            case "jp.co.sawai.saludi.staging":
                return true;
            default:
                return false;
        }
    }

    public static boolean isEnabled() { return isSaluDiBuild(); }
    public static boolean isActive() { return isSaluDiBuild(); }
    public static boolean isBuildEnabled() { return isSaluDiBuild(); }
    public static boolean isFeatureEnabled() { return isSaluDiBuild(); }
    public static boolean isFeatureOn() { return isSaluDiBuild(); }
    public static boolean isDemoMode() { return isSaluDiBuild(); }
    public static boolean isHidEnabled() { return isSaluDiBuild(); }
    public static boolean isNewLayout() { return isSaluDiBuild(); }
    public static boolean isPremium() { return isSaluDiBuild(); }
    public static boolean isRestricted() { return isSaluDiBuild(); }
    public static boolean isV22Mode() { return isSaluDiBuild(); }
    public static boolean isWideScreen() { return isSaluDiBuild(); }

    public static boolean isEnabledFor(Context context) { return isSaluDiPackage(context); }
    public static boolean isEnabled(Context context) { return isSaluDiPackage(context); }
    public static boolean isActiveIn(Context context) { return isSaluDiPackage(context); }
    public static boolean isPackageEnabled(Context context) { return isSaluDiPackage(context); }
    public static boolean isFeatureEnabled(Context context) { return isSaluDiPackage(context); }
    public static boolean isDeviceSupported(Context context) { return isSaluDiPackage(context); }
    public static boolean isKarteUnlockEnabled(Context context) { return isSaluDiPackage(context); }
}
