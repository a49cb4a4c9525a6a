/*
 * Opens MealInput from a launcher shortcut with screen code 12 stored in AppState and also sent as
 * an intent extra. It starts the screen in a cleared task and finishes itself on pause or on any
 * focus change.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class AppShortcuts_MealInput extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.logError("AppShortcuts_MealInput onCreate");
        if (AppState.appContext == null) {
            AppState.appContext = getApplicationContext();
        }

        // ランチャーから起動: 起動元フラグを設定
        AppState.currentScreenCode = 12;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Logs through android.util.Log under the tag AppShortcuts_MealInput, separately from the
        // AppState.logError calls.
        Log.i("AppShortcuts_MealInput", "call MealInput!!");
        
        intent.setClassName(AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInput");

        // MENU_DISP_MODE carries the same value, 12, as AppState.currentScreenCode above.
        intent.putExtra("MENU_DISP_MODE", 12);
        // The flags are set after the extra is added, and the order does not matter: both only
        // change the intent before startActivity sends it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.logError("AppShortcuts_MealInput onPause");
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppState.logError("AppShortcuts_MealInput onWindowFocusChanged");
        finish();
    }
}
