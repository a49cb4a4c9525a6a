/*
 * Launcher shortcut that stores 11 in AppState.currentScreenCode, opens the DmNote MainActivity in
 * a cleared task, and then finishes itself on pause or on any change of window focus.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class AppShortcuts_DmNote extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppState.logError("AppShortcuts_DmNote onCreate");


        super.onCreate(savedInstanceState);

        // Keeps an existing AppState.appContext and replaces only a null value with the
        // application context.
        if (AppState.appContext == null) {
            AppState.appContext = getApplicationContext();
        }

        // ランチャーから起動: 起動元フラグを設定
        AppState.currentScreenCode = 11;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.MainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // メインアクティビティを起動
        startActivity(intent);
    }

    @Override
	public void onPause() {
		super.onPause();
        AppState.logError("AppShortcuts_DmNote onPause");
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        AppState.logError("AppShortcuts_DmNote onWindowFocusChanged");
        // Runs whether hasFocus is true or false, so the first focus change of either kind closes
        // the shortcut.
        finish();
	}
}
