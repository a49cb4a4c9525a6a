/*
 * Launches one of two insulin input screens from a launcher shortcut. onCreate reads
 * PrefInsulinInputMode from the default shared preferences and picks InsulinInput or
 * InsulinInputMulti. It stores screen code 11 in AppState and starts the chosen screen in a
 * cleared task. The activity finishes on pause or on any focus change.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class AppShortcuts_InsulinInput extends Activity {

	/**
	 * Static, and reassigned on every onCreate before it is read, so it holds the default
	 * preferences fetched by the latest launch.
	 */
	private static SharedPreferences preferences;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.logError("AppShortcuts_InsulinInput onCreate");
        if (AppState.appContext == null) {
            AppState.appContext = getApplicationContext();
        }

        // ランチャーから起動: 起動元フラグを設定
        AppState.currentScreenCode = 11;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        
        // インスリン入力種別に応じて適切なインスリン入力画面を設定
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String classname;
        // A missing key reads as 0 and selects InsulinInput; any other stored value, for example 1
        // or 2, selects InsulinInputMulti.
        if (preferences.getInt("PrefInsulinInputMode", 0) == 0) {
        	classname = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInput";
        } else {
        	classname = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInputMulti";
        }

        intent.setClassName(AppConstants.packageName, classname);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.logError("AppShortcuts_InsulinInput onPause");
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppState.logError("AppShortcuts_InsulinInput onWindowFocusChanged");
        finish();
    }
}
