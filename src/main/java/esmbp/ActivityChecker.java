package esmbp;

import android.content.Context;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;

/**
 * Tells whether the app runs as the e-SMBP (blood pressure) edition, from the package name, in the
 * same way as app.modes.AppVariantChecker does for SmartOneHealth. Callers ask this one question
 * under several names; each name below gives the same answer.
 */
public class ActivityChecker {

    private static final String PACKAGE_NAME = "jp.co.zendenor.android.SmarteSMBPJPN";

    /**
     * Compares the build's configured package name with the edition's name.
     */
    public static boolean isEsmbpBuild() {
        boolean rst = true;
        try {
            rst = AppConstants.packageName.equals(PACKAGE_NAME);
        } catch (Exception e) {
            e.getMessage();
        }
        return rst;
    }

    /**
     * Runs the same test as isEsmbpBuild, but on the package name the given context reports.
     */
    public static boolean isEsmbpPackage(Context context) {
        boolean rst = true;
        try {
            rst = context.getPackageName().equals(PACKAGE_NAME);
        } catch (Exception e) {
            e.getMessage();
        }
        return rst;
    }

    public static boolean isActive() { return isEsmbpBuild(); }
    public static boolean isEnabled() { return isEsmbpBuild(); }
    public static boolean check() { return isEsmbpBuild(); }
    public static boolean isSupported() { return isEsmbpBuild(); }
    public static boolean isAvailable() { return isEsmbpBuild(); }
    public static boolean isSpecialActivity() { return isEsmbpBuild(); }
    public static boolean isLimitedMode() { return isEsmbpBuild(); }
    public static boolean isCalendarDefault() { return isEsmbpBuild(); }
    public static boolean isBottomNavEnabled() { return isEsmbpBuild(); }
    public static boolean isBloodPressureApp() { return isEsmbpBuild(); }

    public static boolean isActiveIn(Context context) { return isEsmbpPackage(context); }
    public static boolean isEnabled(Context context) { return isEsmbpPackage(context); }
    public static boolean isAvailable(Context context) { return isEsmbpPackage(context); }
    public static boolean isInstalled(Context context) { return isEsmbpPackage(context); }
    public static boolean isBasicMode(Context context) { return isEsmbpPackage(context); }
    public static boolean isBloodPressureMode(Context context) { return isEsmbpPackage(context); }
}
