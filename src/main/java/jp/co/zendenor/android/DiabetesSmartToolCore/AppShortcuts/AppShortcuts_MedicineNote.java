/*
 * Opens the MedicineNote Main screen from a launcher shortcut after picking screen code 13 or 11
 * for AppState from ActivityChecker.isSupported(), then finishes itself on pause or when its
 * window focus changes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import esmbp.ActivityChecker;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class AppShortcuts_MedicineNote extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.logError("AppShortcuts_MedicineNote onCreate");
        if (AppState.appContext == null) {
            AppState.appContext = getApplicationContext();
        }

        // ランチャーから起動: 起動元フラグを設定
        if (ActivityChecker.isSupported()) {
            AppState.currentScreenCode = 13;
        }
        else {
            // Used when ActivityChecker.isSupported() is false; the chosen code is stored before
            // the intent is built and started.
            AppState.currentScreenCode = 11;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.Main");
        // NEW_TASK with CLEAR_TASK starts Main as the root of an emptied task, so the earlier
        // screens of that task are not left behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.logError("AppShortcuts_MedicineNote onPause");
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppState.logError("AppShortcuts_MedicineNote onWindowFocusChanged");
        finish();
    }
}
