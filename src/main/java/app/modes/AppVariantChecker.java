/*
 * Tells whether the app runs under one of two fixed package names. The name comes either from a
 * build constant or from a Context, and several aliases wrap the constant-based check.
 */
package app.modes;

import android.content.Context;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;

public class AppVariantChecker {
    public static boolean isOfficialBuild(){
        // Starts true, and only a name that does not match sets it false. An exception in the
        // switch, such as one from a null package name, therefore returns true.
        boolean rst = true;
        try {
            switch (AppConstants.packageName) {
                case "jp.co.integrityhealthcare.smartonehealth":
                case "jp.co.integrityhealthcare.smartonehealth.staging":
                    //do nothing
                    break;
                default:
                    rst = false;
                    break;
            }
        }catch(Exception e){
            e.getMessage();
        }
        return rst;
    }
    public static boolean isOfficialPackage(Context context){
        boolean rst = true;
        try {
            // A null context throws inside the try, so this check also returns true.
            String str = context.getPackageName();
            switch (str) {
                case "jp.co.integrityhealthcare.smartonehealth":
                case "jp.co.integrityhealthcare.smartonehealth.staging":
                    //do nothing
                    break;
                default:
                    rst = false;
                    break;
            }
        }catch(Exception e){
            e.getMessage();
        }
        return rst;
    }

    /**
     * All four aliases return the constant-based check; only isActiveIn uses the runtime package
     * name.
     */
    public static boolean isEnabled() { return isOfficialBuild(); }
    public static boolean isActive() { return isOfficialBuild(); }
    public static boolean check() { return isOfficialBuild(); }
    public static boolean isTargetVariant() { return isOfficialBuild(); }

    public static boolean isActiveIn(Context context) { return isOfficialPackage(context); }
}
