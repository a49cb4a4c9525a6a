/*
 * Stops the reminder sound held in AppState.mediaPlayer and then closes the screen, either on its
 * own through Button_Click or by moving on to ReminderInput to set a new reminder time.
 * CreateInit, run from onCreate after the layout is set, looks up the screen's two buttons.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class ReminderStop extends SmbgMenuActivity {
    private Button firstButton;

    private Button secondButton;

    // --------------------------------------------------------------------------------
    // パブリック メソッド
    // --------------------------------------------------------------------------------
    /**
     * (non-Javadoc)
     * @see
     * jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity#onCreate(
     * android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.reminder_stop);
        CreateInit();
    }

    /**
     * 終了処理
     */
    public void Button_Click(View v) {
        // After stop() a MediaPlayer must be prepared again before it can restart, so prepare()
        // follows; a failure there is ignored and the screen still closes.
        if (AppState.mediaPlayer.isPlaying()) {
            AppState.mediaPlayer.stop();
            try {
                AppState.mediaPlayer.prepare();
            } catch (Exception ey) {
            }
        }
        finish();
    }

    /**
     * アラーム設定画面を表示
     */
    public void BtnReminderInput_Click(View v) {
        try {
            // アラームのストップ
            if (AppState.mediaPlayer.isPlaying()) {
                // Here a failure in stop or prepare skips the rest of the try block, so
                // ReminderInput is not opened and this screen stays.
                AppState.mediaPlayer.stop();
                AppState.mediaPlayer.prepare();
            }

            Intent intent = new Intent();
            // ReminderInput is started by its fully qualified class-name string, so moving or
            // renaming that class requires updating this string.
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ReminderInput");
            startActivity(intent);
            finish();
        } catch (Exception e) {
        }
    }

    // --------------------------------------------------------------------------------
    // 保護メソッド
    // --------------------------------------------------------------------------------
    @Override
    protected void CreateInit() {
        super.CreateInit();
        try {
            firstButton = (Button) findViewById(ViewIds.reminder_stop_first_button);
            secondButton = (Button) findViewById(ViewIds.reminder_stop_second_button);

        } catch (Exception ex) {
        }
    }
}
