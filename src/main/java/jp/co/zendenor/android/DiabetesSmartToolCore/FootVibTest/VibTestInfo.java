/*
 * Shows one stored foot-vibration record, chosen by the MeasID extra, and lets the user delete it.
 * CreateInit caches the level and clear-mark views. onResume then calls loadRecord, which reads
 * the id, loads the record and fills in date, weekday, time, level and clear mark, closing the
 * screen when the record is not found. The delete button asks for confirmation; on yes the record
 * is deleted by id, and a completion dialog follows whose OK closes the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.FootVibTest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.db.VibrateRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 足振動記録詳細情報画面
 *
 */
public class VibTestInfo extends BaseActivity2 {

    private static SharedPreferences preferences;

    /** レコード */
    private VibrateRecord record;
    /** ID */
    private int measId;

    /** コメント用テキストコントロール */
    private TextView commentText;
    /** レベル表示用テキストコントロール */
    private TextView valueText;

    private Button deleteButton;

    /**
     * 削除完了ダイアログ
     */
    private void showDeleteCompleteDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        try {

            alertDialogBuilder.setTitle(getResources().getString(StringIds.deleteCompleteTitle));
            alertDialogBuilder.setMessage(getResources()
                    .getString(StringIds.deleteCompleteMessage));

            // OK finishes this screen. The completion dialog appears only after a delete.
            alertDialogBuilder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {

                            finish();

                        }
                    });
            alertDialogBuilder.show();
        } catch (Exception e) {

        }
    }

    /**
     * 足振動をレコードから読み込み表示する
     */
    private void loadRecord() {
        try {

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // MeasID is put by VibTestDisp from the tapped row. Bundle.getInt returns 0 when
                // the key is absent.
                measId = extras.getInt("MeasID");
            } else {
                finish();
            }

            record = new VibrateRecord();
            record.setId(measId);
            // A false result from loadById closes the screen (see the inline note), e.g. when the
            // record was deleted since the list was shown.
            if (record.loadById()) {
                // タイトル部日付表示
                int year = record.getYear();
                int month = record.getMonth();
                int day = record.getDay();
                int hour = record.getHour();
                int minute = record.getMinute();

                TextView tv = (TextView) findViewById(ViewIds.dateTitleText);
                tv.setText(AppState.formatDate(
                        year,
                        month,
                        day));
                tv = (TextView) findViewById(ViewIds.dateSubtitleText);
                tv.setText(AppState.getWeekdayName(
                        year,
                        month,
                        day));
                // 時刻データ
                tv = (TextView) findViewById(ViewIds.timeText);
                // The hour is shown unpadded and the minute padded to two digits, so hour 9 and
                // minute 5 read 9:05.
                tv.setText(String.valueOf(hour) + ":" +
                        String.format(
                                "%02d",
                                minute));

                // The level is shown as a bare number, and the view held in commentText receives
                // the record's clear mark.
                valueText.setText(String.valueOf(record.getLevel()));
                commentText.setText(record.getClearMark());

            } else {
                finish(); // レコードが存在しないので詳細画面を閉じる
            }
        } catch (Exception e) {
        }
    }

    /**
     * 削除確認ダイアログを表示し、了承されたらレコードを削除する
     */
    private void confirmDelete() {
        // The dialog is built and shown in one chain. The negative button's empty listener just
        // lets the dialog close with nothing deleted.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setTitle(getResources().getString(StringIds.deleteConfirmTitle))
                .setMessage(getResources().getString(StringIds.deleteConfirmMessage))
                .setPositiveButton(
                        getResources().getString(StringIds.deleteConfirmYes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new VibrateRecord carrying only measId is handed to deleteById
                                // with the shared AppState.mainDb, and the completion dialog is
                                // shown straight after.
                                VibrateRecord record = new VibrateRecord();
                                record.setId(measId);
                                record.deleteById(AppState.mainDb);

                                // 削除完了ダイアログ表示
                                showDeleteCompleteDialog();
                            }
                        })
                .setNegativeButton(
                        getResources().getString(StringIds.deleteConfirmNo),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    /**
     * 削除ボタン
     *
     */
    public void BtnDelete_Click(View v) {
        // Exceptions while building the confirmation are swallowed, so a failure leaves the screen
        // unchanged.
        try {
            confirmDelete();
        } catch (Exception e) {
        }
    }

    /**
     * 画面コントロール初期化
     */
    @Override
    protected void CreateInit() {
        super.CreateInit();

        deleteButton = (Button) findViewById(ViewIds.deleteButton);
        valueText = (TextView) findViewById(ViewIds.levelValueText);
        commentText = (TextView) findViewById(ViewIds.clearMarkText);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.footVibTestInfo);

        // 画面コントロール初期化
        CreateInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate re-reads the record each time the screen comes
        // back to the front.
        loadRecord();
    }
}
