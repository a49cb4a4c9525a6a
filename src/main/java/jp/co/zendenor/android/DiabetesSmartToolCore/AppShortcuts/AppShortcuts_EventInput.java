/*
 * Opens EventInputSelect from a launcher shortcut and picks the screen code for AppState from
 * whether ActivityChecker reports support; it then finishes itself once paused or when its window
 * focus changes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import esmbp.ActivityChecker;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class AppShortcuts_EventInput extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.logError("AppShortcuts_EventInput onCreate");
        if (AppState.appContext == null) {
            AppState.appContext = getApplicationContext();
        }

        // ランチャーから起動: 起動元フラグを設定
        if (ActivityChecker.isSupported()) {
            // Reached when ActivityChecker.isSupported() returns true, and the else branch stores
            // 11 instead; in both cases the value is set before startActivity runs.
            AppState.currentScreenCode = 13;
        }
        else {
            AppState.currentScreenCode = 11;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInputSelect");
        AppState.logError("AppShortcuts_EventInput onCreate" + intent);

        // The flags are set after the log call above, so the logged intent text leaves them out;
        // NEW_TASK plus CLEAR_TASK empties the target task before EventInputSelect starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.logError("AppShortcuts_EventInput onPause");
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppState.logError("AppShortcuts_EventInput onWindowFocusChanged");
        finish();
    }
}
