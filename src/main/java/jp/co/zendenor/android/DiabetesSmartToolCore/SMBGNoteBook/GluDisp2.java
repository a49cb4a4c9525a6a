/*
 * Shows the blood glucose readings recorded for a single day and lets the user move between days,
 * open a reading for editing or add a new one. The selected date lives in the year, month and day
 * fields, with month kept 1-based. Every way of changing it (previous and next buttons, either
 * date picker, launch extras) writes those fields and then calls refreshList, which reloads the
 * rows from the main database and rebuilds the list adapter. onCreate inflates the layout and runs
 * CreateInit to bind views and pick the starting date. onResume performs the load, so the list is
 * loaded again whenever the screen returns to the foreground. A failed load shows an error dialog
 * whose dismissal closes the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.SmbgRecord;

import app.glucose2.SummaryAdapter;
import app.glucose2.SummaryRecord;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import app.modes.AppVariantChecker;

import device.FeatureFlags;

/**
 * 血糖データ一覧
 */
public class GluDisp2 extends SmbgMenuActivity {

    /**
     * DatePicker年
     */
    private int year;

    /**
     * DatePicker月
     */
    private int month;

    /**
     * DatePicker日
     */
    private int day;

    /**
     * 日付・前日ボタン
     */
    private Button prevDayButton;

    /**
     * 日付・当日ボタン
     */
    private Button dateButton;

    /**
     * 日付・次日ボタン
     */
    private Button nextDayButton;

    /**
     * 日付サマリー
     */
    private TextView summaryText;

    /**
     * ステータス
     */
    private TextView statusText;

    /**
     * 日付選択
     */
    private DatePickerDialog datePickerDialog;

    /**
     * 一覧
     */
    private ListView          resultList;

    /**
     * 警告ダイアログ
     */
    private AlertDialog.Builder alertBuilder;

    /**
     * 未登録時文言
     */
    private TextView emptyText;

    /**
     * 一覧の選択位置
     */
    private int selectedPosition;

    /**
     * 終了時の後処理要否フラグ
     */
    private boolean cleanupNeeded;

    /**
     * 日付選択リスナー.
     */
    DatePickerDialog.OnDateSetListener dateSetListener =
        new DatePickerDialog.OnDateSetListener() {

        // Invoked by the platform DatePickerDialog used on API 33 and later; the chosen date
        // replaces the current one and the list is reloaded for it.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            GluDisp2.this.year = year;
            // DatePickerの戻り値が0～11のため1加算している
            GluDisp2.this.month = monthOfYear + 1;
            GluDisp2.this.day = dayOfMonth;

            refreshList();
        }
    };

    /**
     * エラーメッセージ表示
     * <p>
     *
     * @param code
     */
    private void showError(String code) {
        // A fresh builder is created on each call, so the field only ever refers to the most
        // recently shown error dialog.
        alertBuilder = new AlertDialog.Builder(this);

        // ---------------------------------
        // タイトル作成
        // ---------------------------------
        alertBuilder.setTitle(getResources().getString(StringIds.errorTitle));
        // ---------------------------------
        // メッセージ作成
        // ---------------------------------
        alertBuilder.setMessage(getResources().getString(StringIds.errorMessage)
               + " （CODE=" + code + "）" + "\n" + getResources().getString(StringIds.errorHint));
        // ---------------------------------
        // ボタン作成
        // ---------------------------------
        // OK
        alertBuilder.setPositiveButton("OK", null);

        // show() returns the dialog it built, and the dismiss listener is attached to that dialog
        // instance rather than to the builder.
        alertBuilder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        // The screen is finished once the dialog is dismissed, by OK or otherwise.
    }

    /**
     * 一覧更新
     */
    private void refreshList() {
        // The list is rebuilt from scratch on each call, and a new adapter replaces the old one
        // instead of updating it, so previous items are dropped.
        ArrayList<SummaryRecord> itemList = new ArrayList<SummaryRecord>();

        try {
            /*
             * サマリ
             */
            summaryText.setText(AppState.formatDate(year, month, day));
            // The header shows the formatted date, and the status line shows the weekday name
            // colored by getStatusColor.
            statusText.setText(this.getSummary());
            statusText.setTextColor(getStatusColor());

            // ---------------------------------
            // 一覧表示
            // ---------------------------------
            SmbgRecord rec = new SmbgRecord();

            // SQL作成
            String sql = "SELECT * FROM " + "T_SMBG_DT";
            // Rows are limited to non-deleted records on exactly the selected date. The year,
            // month and day ints are appended as numbers, so month must be 1-based here, matching
            // how every writer of the field stores it.
            sql += " WHERE MEAS_YEAR IS NOT NULL ";
            sql += "   AND DELETE_FLG = 0 ";
            sql += "   AND MEAS_YEAR = " + year;
            sql += "   AND MEAS_MONTH = " + month;
            sql += "   AND MEAS_DAY = " + day;
            // Because all rows share one date, the date columns in ORDER BY have no effect.
            // Readings come out in time order (hour, then minute), with SYNC_ENT_DATETIME ordering
            // readings taken in the same minute.
            sql += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC , MEAS_HOUR , MEAS_MINUTE,  SYNC_ENT_DATETIME ";

            // ビュー表示
            SQLiteCursor cursor =
                (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);

            // The loop is driven by the row count taken up front. With zero rows, moveToFirst
            // returns false and the loop body never runs.
            int rowCount = cursor.getCount();

            cursor.moveToFirst();

            for (int i = 0; i < rowCount; i++) {
                rec = new SmbgRecord();
                rec.readFromCursor(cursor);

                // Each database record is copied into a SummaryRecord for the adapter. The record
                // id goes into category, which the item click handler later sends as MeasID; the
                // glucose display value, Shokugo value and time zone go into ratio, level and
                // rank.
                SummaryRecord glu = new SummaryRecord();
                glu.setCategory(rec.getRecordId());
                glu.setYear(rec.getMeasYear());
                glu.setMonth(rec.getMeasMonth());
                glu.setDay(rec.getDay());
                glu.setHour(rec.getMeasHour());
                glu.setMinute(rec.getMeasMinute());
                glu.setRatio(rec.getGlucoseDisplay());
                glu.setLevel(rec.getShokugo());
                glu.setRank(rec.getTimeZone());

                String lastUpdtDateTime = String.format(
                    "%04d%02d%02d",
                    rec.getMeasYear(),
                    rec.getMeasMonth(),
                    rec.getDay());
                // Every item is added inactive.
                glu.setActive(false);

                itemList.add(glu);

                // 次レコードに移動
                cursor.moveToNext();
            }

            // 未登録時文言表示切替
            if (rowCount == 0) {
                // With no rows, the empty-state text takes the list's place; otherwise the list is
                // shown and the text hidden.
                emptyText.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }
            else {
                emptyText.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
            }

            // データ設定
            SummaryAdapter listAdapter = new SummaryAdapter(this, itemList);

            resultList.setAdapter(listAdapter);

            // selectedPosition is treated as 1-based here: a stored value of n scrolls to list
            // index n-1. Values below 1, such as the -1 set in CreateInit, leave the scroll
            // position alone.
            if (selectedPosition >= 1) {
                resultList.setSelection(selectedPosition - 1);
            }

            // カーソルをクローズ
            cursor.close();
        }
        catch (Exception e) {
            // Any failure in the query or in building the list shows error code 001, and
            // dismissing that dialog finishes the activity.
            showError("001");
        }
    }

    /**
     * Weekday name for the selected date, shown in the status line.
     */
    private String getSummary() {
        return AppState.getWeekdayName(this.year, this.month, this.day);
    }

    /**
     * The result is compared against Calendar's SATURDAY and SUNDAY constants, so those colors
     * apply only if AppState.getWeekdayNumber returns Calendar day-of-week numbers.
     */
    private int getStatusColor() {
        final int dayOfWeek = AppState.getWeekdayNumber(this.year, this.month, this.day);
        switch (dayOfWeek) {
        // Saturday and Sunday take their own colors; every other day shows white.
        case Calendar.SATURDAY:
            return this.getResources().getColor(ColorIds.saturday);
        case Calendar.SUNDAY:
            return this.getResources().getColor(ColorIds.sunday);
        default:
            return Color.WHITE;
        }
    }

    // ////////////////////////////////////////////////////////////
    // イベント
    // ////////////////////////////////////////////////////////////
    /**
     * 追加ボタンクリック
     */
    public void BtnAddGlucData_Click(View v) {
        // Opens GluInput without extras, unlike the list item click, which passes the selected
        // reading's values. Any failure to start it is ignored.
        Intent act = new Intent(Intent.ACTION_MAIN);

        try {
            act.setClassName(AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput");

            act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Activity呼び出し
            startActivity(act);
        }
        catch (Exception ex) { /* 無視 */ }
    }

    /**
     * 日付選択・日ボタンクリック
     */
    public void BtnDay_Click(View v) {
        // One handler serves all three date buttons. It compares v with the previous and next
        // buttons; any other view, such as the date button, leaves the date unchanged and just
        // reloads.
        try {
            // 選択日伝達のための情報を用意
            Calendar c = Calendar.getInstance();
            // Calendar months are 0-based, hence month - 1. Calendar.add then carries across month
            // and year ends; for example, day 1 of month 3 stepped back gives the last day of
            // month 2.
            c.set(year, month - 1, day);

            if (v == prevDayButton) {
                // 前日
                c.add(Calendar.DATE, -1);
            }

            if (v == nextDayButton) {
                // 翌日
                c.add(Calendar.DATE, 1);
            }

            // Date.getYear counts years since 1900, hence the added 1900; getDate is already the
            // day of the month.
            year = c.getTime().getYear() + 1900;
            month = c.getTime().getMonth() + 1; // Calendarの戻り値が0～11のため、1加算
            day = c.getTime().getDate();

            refreshList();
        }
        catch (Exception e) {
            // なにもしない
        }
    }

    /**
     * Called once from onCreate after the layout is set. It binds views and listeners and chooses
     * the starting date, but does not load the list, which happens in onResume.
     */
    @Override
    protected void CreateInit() {
        super.CreateInit();

        // API 26以降のみ初期化を行う
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below API 26 cleanupNeeded stays false, so onDestroy skips AppState.release.
            cleanupNeeded = AppState.acquire(this);
        }
        // ----------------------------------------------------
        //  画面設定
        // ----------------------------------------------------
        // サマリ
        summaryText = (TextView) findViewById(ViewIds.summaryText);
        // These lookups must complete before the first refreshList, since that method writes to
        // each of these views.
        statusText = (TextView) findViewById(ViewIds.statusText);

        // 日付・前日ボタン
        prevDayButton = (Button) findViewById(ViewIds.prevDayButton);

        // 日付・当日ボタン
        dateButton = (Button) findViewById(ViewIds.dateButton);

        // 日付・次日ボタン
        nextDayButton = (Button) findViewById(ViewIds.nextDayButton);

        // 一覧
        resultList = (ListView) findViewById(ViewIds.resultList);

        // キャッシュを無効に設定
        resultList.setScrollingCacheEnabled(false);

        // 未登録時文言
        emptyText = (TextView) findViewById(ViewIds.emptyText);

        // 選択位置
        selectedPosition = -1;

        // データ選択イベント
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            // Opens GluInput for the tapped reading. It passes the record id as MeasID along with
            // the date, time, glucose value and Shokugo value taken from the SummaryRecord that
            // refreshList built.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                SummaryRecord item = (SummaryRecord) ((ListView) parent).getItemAtPosition(position);

                Intent act = new Intent(Intent.ACTION_MAIN);
                act.setClassName(AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput");

                act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // 追加情報の設定
                act.putExtra("MeasID", item.getCategory());
                act.putExtra("MeasYear", item.getYear());
                act.putExtra("MeasMonth", item.getMonth());
                act.putExtra("MeasDay", item.getDay());
                act.putExtra("MeasHour", item.getHour());
                act.putExtra("MeasMinute", item.getMinute());
                act.putExtra("Glucose", item.getRatio());
                act.putExtra("Shokugo", item.getLevel());

                // Activity呼び出し
                startActivity(act);
            }
        });

        // ----------------------------------------------------
        //  既定選択日設定
        // ----------------------------------------------------
        Calendar c = Calendar.getInstance();
        // The screen starts on today's date unless the launching intent carries one.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1; // Calendarの戻り値が0～11のため、1加算
        day = c.get(Calendar.DAY_OF_MONTH);

        // ----------------------------------------------------
        //  初期パラメータの設定
        // ----------------------------------------------------
        Bundle extras = getIntent().getExtras();

        // 条件によって処理切り替え
        if (extras != null) {
            // Any extras replace today's date, and the values are stored as given, so MeasMonth
            // must be 1-based. A missing key yields Bundle's default of 0.
            year = extras.getInt("MeasYear");
            month = extras.getInt("MeasMonth");
            day = extras.getInt("MeasDay");
        }

        // ----------------------------------------------------
        // 機能搭載判定
        // ----------------------------------------------------
        final boolean walkNum = FeatureFlags.isEnabled();
        // When either flag is enabled, the standard menu layout is hidden if present and the extra
        // menu is shown. With both flags off, the layout stays as inflated.
        final boolean objPrevAction = AppVariantChecker.isEnabled();
        if (walkNum || objPrevAction) {
            // 機能搭載時は表示を切り替える
            final LinearLayout menuLayout =
                (LinearLayout) findViewById(ViewIds.menuLayout);
            if (menuLayout != null) {
                menuLayout.setVisibility(View.GONE);
            }
            findViewById(ViewIds.extraMenu)
                .setVisibility(View.VISIBLE);
        }

    }


    /**
     * 日付手動選択
     */
    public void showDatePicker() {
        // On API 33 and later the platform DatePickerDialog is used. Its month argument is
        // 0-based, hence month - 1, and its result arrives in dateSetListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            datePickerDialog = new DatePickerDialog(GluDisp2.this,
                    AlertDialog.THEME_HOLO_LIGHT,
                    dateSetListener, year, month - 1, day);
            datePickerDialog.setTitle(StringIds.datePickerTitle);
            datePickerDialog.onCreatePanelView(year);
            datePickerDialog.onCreatePanelView(month - 1);
            datePickerDialog.onCreatePanelView(day);

            // 選択ダイアログの表示
            datePickerDialog.show();
        } else {
            // Below API 33 the DatePickerAlertDialog is used, also given a 0-based month. On
            // selection, its y, m and d replace the current date and the list is reloaded;
            // cancelling leaves the date unchanged.
            DatePickerAlertDialog dpad = new DatePickerAlertDialog(GluDisp2.this,
                    new DatePickerAlertDialog.DateSelectCallback() {

                @Override
                public void onClick(DialogInterface dialog, int which,
                                    int y, int m, int d) {
                    GluDisp2.this.year = y;
                    GluDisp2.this.month = m;
                    GluDisp2.this.day = d;

                    refreshList();
                }

                @Override
                public void onCancel() {
                }
            }, year, month - 1, day, "");

            dpad.show();
        }
    }


    /**
     * 日付手動選択
     */
    public void btnPicDate_Click(View v) {
        // Click handler for the date picker button; the choice between the two picker variants is
        // made inside showDatePicker.
        showDatePicker();
    }

    // ////////////////////////////////////////////////////////////
    // システムイベント
    // ////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, including those in CreateInit.
        setContentView(LayoutIds.gluDisp2);

        // 一覧タイトル設定
        final TextView captionText = (TextView) findViewById(ViewIds.captionText);
        final String CaptionStr = getText(StringIds.listCaption).toString();

        // The caption's text size is computed from its string and the display width.
        captionText.setTextSize(AppState.fitTextSize(CaptionStr, getDisplayWidth(), getMetrics()));

        CreateInit();
    }

    @Override
    protected void onDestroy() {
        // AppState.release runs only if CreateInit acquired it. That requires API 26 or later and
        // a true result from AppState.acquire.
        super.onDestroy();

        if (cleanupNeeded) {
            AppState.release(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks this screen as current with code 23 and passes the same code to onModeSelected.
        // The day's rows are then reloaded from the database, so returning to this screen always
        // shows fresh data.
        AppState.currentScreenCode = 23;

        onModeSelected(GluDisp2.this,
                23);

        refreshList();
    }
}
