/*
 * Launches BloodInput3 from a launcher shortcut: onCreate records a screen code in AppState and
 * starts the target, and then either onPause or a window focus change finishes this activity.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Launcher shortcut that opens BloodInput3 as the root of a fresh task, then closes itself.
 */
public class AppShortcuts_BloodInput extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.logError("AppShortcuts_BloodInput onCreate");
        // Fills the shared context only when no earlier component has set it; the application
        // context is stored because this activity finishes almost at once.
        if (AppState.appContext == null) {
            AppState.appContext = getApplicationContext();
        }

        // ランチャーから起動: 起動元フラグを設定
        AppState.currentScreenCode = 13;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodInput3");
        // CLEAR_TASK takes effect only together with NEW_TASK, and it removes any activities
        // already in the target's task before BloodInput3 starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AppState.logError("AppShortcuts_BloodInput onCreate" + intent);

        startActivity(intent);

    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.logError("AppShortcuts_BloodInput onPause");
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppState.logError("AppShortcuts_BloodInput onWindowFocusChanged");
        finish();
    }
}
