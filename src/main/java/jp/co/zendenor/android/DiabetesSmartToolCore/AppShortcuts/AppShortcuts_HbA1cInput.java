/*
 * Opens HbA1cInput in a freshly cleared task from a launcher shortcut after storing screen code 11
 * in AppState, then finishes on pause or on any window focus change.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class AppShortcuts_HbA1cInput extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.logError("AppShortcuts_HbA1cInput onCreate");
        if (AppState.appContext == null) {
            AppState.appContext = getApplicationContext();
        }

        // ランチャーから起動: 起動元フラグを設定
        AppState.currentScreenCode = 11;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.HbA1cInput");
        // CLEAR_TASK works only combined with NEW_TASK; together they drop any activities already
        // in the target task, so HbA1cInput becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        startActivity(intent);

    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.logError("AppShortcuts_HbA1cInput onPause");
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppState.logError("AppShortcuts_HbA1cInput onWindowFocusChanged");
        // Called both when focus is gained and when it is lost, so either event ends this
        // activity.
        finish();
    }
}
