/*
 * Opens GluInput from a launcher shortcut in a freshly cleared task after storing screen code 11
 * in AppState, and finishes itself when paused or when its window focus changes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class AppShortcuts_GluInput extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.logError("AppShortcuts_GluInput onCreate");
        // Fills in AppState.appContext only when it is null; a context set earlier by another
        // component is left as it is.
        if (AppState.appContext == null) {
            AppState.appContext = getApplicationContext();
        }

        // ランチャーから起動: 起動元フラグを設定
        AppState.currentScreenCode = 11;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AppState.logError("AppShortcuts_GluInput onCreate" + intent);


        startActivity(intent);

    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.logError("AppShortcuts_GluInput onPause");
        // The started screen takes the foreground and pauses this activity, and finishing here
        // removes the shortcut once it has handed off.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppState.logError("AppShortcuts_GluInput onWindowFocusChanged");
        finish();
    }
}
