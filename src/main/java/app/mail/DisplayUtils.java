package app.mail;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 画面表示に関するユーティリティクラス
 */
public class DisplayUtils {

    /**
     * dp単位の値をピクセル単位に変換する
     * @param context コンテキスト
     * @param value dp単位の値
     * @return ピクセル単位の値
     */
    public static int toPixels(Context context, int value) {
        // 基準DPIを160として、端末の横方向dpiにあわせてピクセル数を算出する
        float scale = DisplayUtils.getDensity(context);
        return Math.round(value * scale);
    }

    /** dpi(ppi) 変換係数 */
    private static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.xdpi / 160;
    }
}
