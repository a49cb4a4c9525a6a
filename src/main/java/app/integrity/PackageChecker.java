/*
 * Compares a fixed expected package name either with the compiled constant
 * AppConstants.packageName or with the running context's package name. Both checks start with
 * result set to true and keep it if the comparison throws, so false comes only from a comparison
 * that completes and does not match. The three no-argument aliases call the constant check, and
 * the Context overload calls the runtime check.
 */
package app.integrity;

import android.content.Context;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;

/**
 * アプリケーションのパッケージ名を検証するクラス
 */
public class PackageChecker {

    /**
     * 定義済みのパッケージ名が期待値と一致するかを確認
     *
     * @return 一致する場合、または判定中に例外が発生した場合 true
     */
    public static boolean isTrustedBuild() {
        boolean result = true;

        try {
            final String expected_pkg = AppConstants.packageName;

            result = expected_pkg.equals("jp.co.zendenor.android.taratsek");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 実行中のアプリケーションのパッケージ名が期待値と一致するかを確認
     *
     * @param context Androidアプリケーションコンテキスト
     * @return 一致する場合、または判定中に例外が発生した場合 true
     */
    public static boolean isInstalledAppPackage(Context context) {
        boolean result = true;
        try {
            String runtime_pkg = context.getPackageName();

            // A null context, or a null package name, throws here and is caught, which leaves the
            // result true.
            result = runtime_pkg.equals("jp.co.zendenor.android.taratsek");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean check() { return isTrustedBuild(); }
    public static boolean isEnabled() { return isTrustedBuild(); }
    public static boolean isActive() { return isTrustedBuild(); }

    public static boolean check(Context context) { return isInstalledAppPackage(context); }
}
