/*
 * Lists the stored foot-vibration records for one month, lets the user step between months, and
 * opens a record's detail screen. CreateInit starts on the current year and month with day 0,
 * which means no day filter. Both onResume and BtnMonth_Click call loadMeasurements. It builds a
 * query on T_VIBRATE_DT, turns each row into a ListItem flagged when it starts a new date, and
 * hands the list to ListAdapter2. A row tap starts VibTestInfo with the row's id as MeasID, and
 * because the list reloads in onResume, changes made there show on return. A load failure shows an
 * error dialog that closes the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.FootVibTest;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.db.VibrateRecord;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import rowLibre.ListAdapter2;
import rowLibre.ListItem;

/**
 *  足振動履歴画面
 *
 */
public class VibTestDisp extends BaseActivity2 {
    /** 対象年月 */
    private TextView monthLabel;
    /** 前月ボタン */
    private Button prevMonthButton;
    /** 次月ボタン */
    private Button nextMonthButton;
    /** ＜戻るボタン */
    private TextView backButton;
    /** リスト */
    private ListView listView;
    /** エラーダイアログ */
    private AlertDialog.Builder dialogBuilder;

    /** データ無しのため表示 */
    private TextView emptyMessage;

    /** 対象年 */
    private int year;
    /** 対象月 */
    private int month;
    /** 対象日（0:指定なし） */
    private int day;

    /**
     * 足振動記録を読み込んで表示する
     */
    private void loadMeasurements() {

        ArrayList<ListItem> arrayList = new ArrayList<ListItem>();

        try {
            monthLabel.setText(AppState.formatMonthYearPadded(
                    year,
                    month));

            VibrateRecord record = new VibrateRecord();
            String queryString = "SELECT * FROM " + "T_VIBRATE_DT";
            // MEAS_YEAR IS NOT NULL lets every later filter begin with AND. Each filter is added
            // only when its value is non-zero, so 0 in year, month or day means any, and the ORDER
            // BY returns rows in time order.
            queryString += " WHERE MEAS_YEAR IS NOT NULL ";

            if (year != 0) {
                queryString += "   AND MEAS_YEAR = " + year + " ";
            }
            if (month != 0) {
                queryString += "   AND MEAS_MONTH = " + month + " ";
            }
            if (day != 0) {
                queryString += "   AND MEAS_DAY = " + day + " ";
            }
            queryString += " ORDER BY MEAS_YEAR , MEAS_MONTH , MEAS_DAY , MEAS_HOUR , MEAS_MINUTE  ";

            SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(
                    queryString,
                    null);

            // Rows are read by count: moveToFirst once, then moveToNext after each row. With zero
            // rows the loop body never runs.
            int recordNum = cursor.getCount();
            cursor.moveToFirst();
            arrayList.clear();

            // olddate holds the yyyyMMdd key of the previous row and starts with no earlier key,
            // so the first row is flagged as first of its day. Because rows are sorted by date,
            // equal keys are adjacent: rows on days 2, 2 and 5 are flagged true, false, true.
            String olddate = "";
            for (int i = 0; i < recordNum; i += 1) {
                record = new VibrateRecord();
                record.readFromCursor(cursor);

                ListItem dt = new ListItem();
                dt.setId(record.getId());
                dt.setYear(record.getYear());
                dt.setMonth(record.getMonth());
                dt.setDay(record.getDay());
                dt.setHour(record.getHour());
                dt.setMinute(record.getMinute());
                dt.setLevel(record.getLevel());
                dt.setClearFlg(record.getClearFlg());

                // 日付が変わった最初の行かどうか
                if ((String.format(
                        "%04d%02d%02d",
                        record.getYear(),
                        record.getMonth(),
                        record.getDay())).equals(olddate)) {
                    dt.setFirstOfDay(false);
                } else {
                    dt.setFirstOfDay(true);
                }
                arrayList.add(dt);

                cursor.moveToNext();
                olddate = String.format(
                        "%04d%02d%02d",
                        record.getYear(),
                        record.getMonth(),
                        record.getDay());
            }

            ListAdapter2 adapter = new ListAdapter2(this, arrayList);

            // データ無しの対応
            if (recordNum == 0) {
                // With no rows the empty message replaces the list. The empty adapter is still set
                // below, so rows from the previously shown month do not linger.
                emptyMessage.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyMessage.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            listView.setAdapter(adapter);
            cursor.close();

        } catch (Exception e) {
            // エラーダイアログ表示
            showErrorDialog("001");
        }
    }

    /**
     * エラーダイアログを表示して画面を閉じる
     *
     * @param errCode エラーコード
     */
    private void showErrorDialog(String errCode) {

        // エラーダイアログ表示
        dialogBuilder = new AlertDialog.Builder(this);
        // The message is errorMessage, then the code in brackets and a newline, then
        // errorMessageFooter. loadMeasurements passes code 001.
        dialogBuilder.setTitle(getResources().getString(StringIds.errorTitle));
        dialogBuilder.setMessage(getResources().getString(
                StringIds.errorMessage)
                + " （CODE=" + errCode + "）\n"
                + getResources().getString(
                        StringIds.errorMessageFooter));
        dialogBuilder.setPositiveButton(
                "OK",
                null);
        // The screen closes once the error dialog is dismissed.
        dialogBuilder.setOnDismissListener(dialog -> finish());
        dialogBuilder.show();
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
     * 前月、次月の移動
     *
     */
    public void BtnMonth_Click(View v) {
        try {
            Calendar date = Calendar.getInstance();
            // Anchoring on day 1 keeps the step from spilling into another month, e.g. from the
            // 31st. Calendar.add carries across years, so January minus one month gives December
            // of the year before.
            date.set(year, month - 1, 1);

            if (v == prevMonthButton) {
                date.add(Calendar.MONTH, -1);
            }
            if (v == nextMonthButton) {
                date.add(Calendar.MONTH, +1);
            }
            // The deprecated Date getters count the year from 1900 and the month from 0, hence the
            // + 1900 and + 1.
            @SuppressWarnings("deprecation")
            int newYear = date.getTime().getYear() + 1900;
            year = newYear;
            month = date.getTime().getMonth() + 1;
            // The day field stays 0, so the reload lists the whole new month.
            loadMeasurements();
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
        monthLabel = (TextView) findViewById(ViewIds.monthTitleText);
        prevMonthButton = (Button) findViewById(ViewIds.prevMonthButton);
        nextMonthButton = (Button) findViewById(ViewIds.nextMonthButton);
        backButton = (TextView) findViewById(ViewIds.backButton);

        emptyMessage = (TextView) findViewById(ViewIds.noDataText);
        listView = (ListView) findViewById(ViewIds.vibHistoryList);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {

                // Adapter items are the ListItem objects built in loadMeasurements, so the cast
                // recovers the row's database id.
                ListItem list = (ListItem) ((ListView) parent).getItemAtPosition(position);

                Intent intent = new Intent(Intent.ACTION_MAIN);

                // クラス名
                intent.setClassName(
                        AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.FootVibTest.VibTestInfo");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(
                        "MeasID",
                        list.getId());

                // 履歴詳細画面を呼び出す
                startActivity(intent);

            }
        });

        Calendar date = Calendar.getInstance();

        // The first load happens in onResume, not here. These values only choose which month it
        // shows.
        year = date.get(Calendar.YEAR);
        month = date.get(Calendar.MONTH) + 1;
        day = 0;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.footVibTestDisp);

        // 画面コントロール初期化
        CreateInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up records added or deleted on other screens and keeps
        // the month chosen with the buttons.
        loadMeasurements();
    }

}
