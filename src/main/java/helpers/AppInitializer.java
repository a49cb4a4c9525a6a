package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen zoom of the app's screens. The launcher records the display's font scale and density
 * once in the "PrefScreenZoom" preferences; each screen then applies the recorded values to its
 * resources, so a later change of the system display size or font size does not change the
 * app's layouts.
 */
public class AppInitializer {
    private final Context context;
    private final SharedPreferences preferences;

    public AppInitializer(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    // 初回の画面倍率を保存し、画面に適用する
    public void applyScreenZoom(Context appContext, float fontScale, float scaledDensity, float density, int densityDpi) {
        if (!preferences.contains("densityDpi")) {
            preferences.edit()
                    .putFloat("fontScale", fontScale)
                    .putFloat("scaledDensity", scaledDensity)
                    .putFloat("density", density)
                    .putInt("densityDpi", densityDpi)
                    .apply();
        }
        apply(appContext.getResources(), preferences);
        apply(context.getResources(), preferences);
    }

    // 現在の画面倍率で applyScreenZoom を行う
    public void applyScreenZoom(Context appContext) {
        Resources resources = appContext.getResources();
        applyScreenZoom(appContext, resources.getConfiguration().fontScale, resources.getDisplayMetrics().scaledDensity,
                resources.getDisplayMetrics().density, resources.getDisplayMetrics().densityDpi);
    }

    // 保存した画面倍率を画面に適用する
    public static void initialize(Context context) {
        apply(context.getResources(), context.getSharedPreferences("PrefScreenZoom", Context.MODE_PRIVATE));
    }

    private static void apply(Resources resources, SharedPreferences pref) {
        if (!pref.contains("densityDpi")) {
            return;
        }
        Configuration config = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        config.fontScale = pref.getFloat("fontScale", config.fontScale);
        config.densityDpi = pref.getInt("densityDpi", config.densityDpi);
        metrics.scaledDensity = pref.getFloat("scaledDensity", metrics.scaledDensity);
        metrics.density = pref.getFloat("density", metrics.density);
        metrics.densityDpi = config.densityDpi;
        resources.updateConfiguration(config, metrics);
    }
}
