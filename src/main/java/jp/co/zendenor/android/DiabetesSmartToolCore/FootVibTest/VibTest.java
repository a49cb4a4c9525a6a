/*
 * Runs one foot-vibration test at the level given in the LEVEL extra and records the outcome.
 * CreateInit turns the level into two schedules. vibratePattern goes to the system Vibrator as
 * five rounds of a 3000 ms pause followed by a pulse. vibrationPattern holds one 0/1 entry per 100
 * ms tick, marking when a pulse is on. Pressing start launches the Vibrator and a daemon Timer
 * whose VibrationTask, through handler, steps tickIndex along vibrationPattern on the main thread
 * and colours the start button. When the ticks run out, the controls are restored and a dialog
 * asks for the result, which saveRecord writes with clear flag 1 or 0.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.FootVibTest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.db.VibrateRecord;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 足振動画面
 *
 */
public class VibTest extends BaseActivity2 {
    /** Vibrator オブジェクト */
    private Vibrator vibrator;
    /** 振動間隔（ミリ秒）配列 */
    private final long[] levelDurations = {
            2000, 1000, 500, 300, 100
    };

    /** レベル */
    private int level;
    /** レベル文字列 */
    private TextView levelText;
    /** 開始ボタン */
    private Button startButton;
    /** 指示文字列 */
    private TextView backButton;
    /** 終了ボタン */
    private Button stopButton;

    /** タイマー（開始） */
    private Timer timer;
    /** タイマータスク（開始） */
    private VibrationTask vibrationTask = null;
    /** 現在のインデックス */
    private int tickIndex;

    /** ハンドラ */
    private Handler handler = new Handler();

    /** 表示用の振動状態（100ミリ秒ごと、1:振動中） */
    private long[] vibrationPattern;
    /** Vibrator用パターン（待機、振動の繰り返し） */
    private long[] vibratePattern = {
            3000, -1, 3000, -1, 3000, -1, 3000, -1, 3000, -1
    };

    /**
     * 設定された間隔でVibratorを処理する
     *
     */
    public class VibrationTask extends TimerTask {

        /**
         * Runs on the Timer's own thread every 100 ms. The tickIndex update and all view work are
         * posted to handler, which was created with the activity, so they run on the main thread.
         */
        @Override
        public void run() {

            handler.post(new Runnable() {
                public void run() {
                    tickIndex++;

                    // Once tickIndex passes the last entry (index 250 at level 1, whose array
                    // holds 250 ticks), the run is over. The stop button is hidden, start is
                    // enabled again, and both buttons get their drawable background back in place
                    // of the tick colour. The task and timer are then cancelled before the result
                    // dialog opens.
                    if (vibrationPattern.length <= tickIndex) {
                        stopButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                        startButton.setEnabled(true);
                        startButton.setBackgroundDrawable(getResources().getDrawable(DrawableIds.buttonBackground));
                        backButton.setBackgroundDrawable(getResources().getDrawable(
                                DrawableIds.buttonBackground));

                        // 振動停止
                        VibrationTask.this.cancel();
                        timer.cancel();
                        showResultDialog();
                    } else {
                        // Entry 0 means the pulse is off at this tick and any other value means
                        // on, shown by the vibOff or vibOn colour.
                        if (vibrationPattern[tickIndex] == 0) {
                            startButton.setBackgroundColor(getResources()
                                    .getColor(ColorIds.vibOff));
                        } else {
                            startButton.setBackgroundColor(getResources()
                                    .getColor(ColorIds.vibOn));
                        }
                    }
                }
            });
        }
    };

    /**
     * 開始ボタン
     *
     */
    public void Button_Click(View v) {
        try {
            // Only the start button launches a run. It is disabled until the run ends, so further
            // taps cannot start a second timer while one is ticking.
            if (v == startButton) {
                // 指示文字列非表示
                backButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);

                // スタートボタン制御
                startButton.setEnabled(false);

                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                // Repeat index -1 plays the pattern once: pause 3000 ms, vibrate d ms, five times,
                // where d is the level's duration. For level 3 that totals 5 × (3000 + 500) =
                // 17500 ms.
                vibrator.vibrate(vibratePattern, -1);

                // Starting at -1 means the first tick, which fires at once because of the 0 delay,
                // shows index 0.
                tickIndex = -1;
                // 振動処理（定時実行）開始
                vibrationTask = new VibrationTask();

                // The timer thread is a daemon thread. Ticks come every 100 ms at a fixed rate,
                // matching the 100 ms resolution of vibrationPattern. The Vibrator and the timer
                // are started together but timed separately.
                timer = new Timer(true);

                timer.scheduleAtFixedRate(vibrationTask, 0, 100);
            }
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * 戻るボタン
     *
     */
    public void BtnBack_Click(View v) {
        try {
            if (v == backButton) {
                finish();
            }
        } catch (Exception e) {
        }

    }

    /**
     * 分かったボタン
     *
     */
    public void BtnWakatta_Click(View v) {
        // Saves clear flag 1, the same value as the result dialog's positive button, then closes
        // the screen whether or not a run took place.
        try {
            saveRecord(1);
            Toast.makeText(this, StringIds.vibWakattaMessage,
                    Toast.LENGTH_LONG).show();

            finish();
        } catch (Exception e) {
        }

    }

    /**
     * 画面コントロール初期化
     */
    @Override
    protected void CreateInit() {
        super.CreateInit();

        // 画面コントロール初期化
        startButton = (Button) findViewById(ViewIds.vibStartButton);
        backButton = (TextView) findViewById(ViewIds.backButton);
        stopButton = (Button) findViewById(ViewIds.vibStopButton);
        levelText = (TextView) findViewById(ViewIds.vibLevelText);

        // Defaults to 1 when no LEVEL extra was sent. The value must be 1 to 5, because it indexes
        // levelDurations as level - 1 below.
        level = getIntent().getIntExtra("LEVEL", 1);
        levelText.setText(getResources().getString(StringIds.vibLevelLabel) + level);

        // Odd slots of vibratePattern are the vibration times and even slots stay as the 3000 ms
        // pauses, so each pulse lasts the level's duration, e.g. 300 ms at level 4.
        vibratePattern[1] = levelDurations[level - 1];
        vibratePattern[3] = levelDurations[level - 1];
        vibratePattern[5] = levelDurations[level - 1];
        vibratePattern[7] = levelDurations[level - 1];
        vibratePattern[9] = levelDurations[level - 1];

        // The length is five pulses of d/100 ticks plus five 30-tick pauses (3 * 50 = 150). Level
        // 1 gives 2000/100*5 + 150 = 250 ticks; level 5 gives 1*5 + 150 = 155.
        vibrationPattern = new long[(int) ((levelDurations[level - 1] / 100 * 5) + 3 * 50)];

        for (int i = 0; i < vibrationPattern.length; i += 1) {
            vibrationPattern[i] = 0;
        }

        // 3秒待機後に振動する区間を1にする
        int end = (int) (levelDurations[level - 1] / 100 + 30);
        // With n = d/100, pulse k (counting from 0) covers ticks k*n + 30*(k+1) up to (k+1)*n +
        // 30*(k+1), so each pulse follows a 30-tick (3000 ms) pause as in vibratePattern. For
        // level 2 (n = 10) the pulses fill ticks 30-39, 70-79, 110-119, 150-159 and 190-199, and
        // the last one ends exactly at the array length 200.
        for (int i = 30; i < end; i += 1) {
            vibrationPattern[i] = 1;
        }
        int start = (int) (levelDurations[level - 1] / 100 * 1 + 30 + 30);
        end = (int) (levelDurations[level - 1] / 100 * 2 + 30 + 30);
        for (int i = start; i < end; i += 1) {
            vibrationPattern[i] = 1;
        }
        start = (int) (levelDurations[level - 1] / 100 * 2 + 30 + 60);
        end = (int) (levelDurations[level - 1] / 100 * 3 + 30 + 60);
        for (int i = start; i < end; i += 1) {
            vibrationPattern[i] = 1;
        }
        start = (int) (levelDurations[level - 1] / 100 * 3 + 30 + 90);
        end = (int) (levelDurations[level - 1] / 100 * 4 + 30 + 90);
        for (int i = start; i < end; i += 1) {
            vibrationPattern[i] = 1;
        }
        start = (int) (levelDurations[level - 1] / 100 * 4 + 30 + 120);
        end = (int) (levelDurations[level - 1] / 100 * 5 + 30 + 120);
        for (int i = start; i < end; i += 1) {
            vibrationPattern[i] = 1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.footVibTest);

        // 画面コントロール初期化
        CreateInit();

    }

    /**
     * Leaving the screen mid-run stops both the ticking and the physical vibration. The null check
     * skips the screen when start was never pressed, since vibrationTask is set only in
     * Button_Click, in the same press that sets vibrator and timer.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (vibrationTask != null) {
            vibrationTask.cancel();
            timer.cancel();
            vibrator.cancel();
        }
    }

    /**
     * 足振動記録登録
     */
    private void saveRecord(int clearFlg) {
        try {
            // Stamps the record with the current local time. Calendar.MONTH counts from 0, hence
            // the + 1.
            Calendar cl = Calendar.getInstance();

            VibrateRecord record = new VibrateRecord();
            record.setYear(cl.get(Calendar.YEAR));
            record.setMonth(cl.get(Calendar.MONTH) + 1);
            record.setDay(cl.get(Calendar.DAY_OF_MONTH));
            record.setHour(cl.get(Calendar.HOUR_OF_DAY));
            record.setMinute(cl.get(Calendar.MINUTE));
            record.setLevel(level);
            record.setClearFlg(clearFlg);

            // Any exception here is swallowed, so a failure leaves no record and shows the user
            // nothing.
            record.insert(AppState.mainDb);
        } catch (Exception e) {
        }
    }

    /**
     * 結果ダイアログ
     */
    private void showResultDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(
                    StringIds.vibResultTitle));
            alertDialogBuilder.setMessage(getResources().getString(
                    StringIds.vibResultMessage));

            // The answer sets the clear flag: the positive button saves 1 and the negative saves
            // 0. Neither closes the screen, and cancelling the dialog saves nothing.
            alertDialogBuilder.setPositiveButton(getResources().getString(
                    StringIds.vibResultYes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveRecord(1);
                        }
                    });
            alertDialogBuilder.setNegativeButton(getResources().getString(StringIds.vibResultNo),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveRecord(0);
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
        }
    }

}
