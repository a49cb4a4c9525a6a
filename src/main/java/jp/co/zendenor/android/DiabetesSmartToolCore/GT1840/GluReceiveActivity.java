/*
 * Shows the glucose records left in SessionState by an earlier step: a header, the summary date
 * and time, the record count, and a list with the first row of each day marked. When the list is
 * empty it shows a no-data message instead. A result dialog opens at once. Its OK runs a check
 * that compares the summary's date and time fields with its timestamp, adds a warning dialog when
 * they differ by five minutes or more, and then closes the screen. Leaving the screen clears
 * SessionState.records, so a new instance with no records finishes at once.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1840;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import app.clock.HistoryAdapter;
import app.clock.HistoryItem;

import app.core.DateTimeRecord;
import app.core.LogEntry;
import app.core.SessionState;

import helpers.AppInitializer;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class GluReceiveActivity extends BaseActivity {
    private TextView titleView;
    private TextView summaryView;
    private TextView countView;
    private ListView listView;

    private LinearLayout listContainer;

    private DateTimeRecord summary;
    private ArrayList<LogEntry> records;

    private AlertDialog.Builder dialogBuilder2;

    @Override
    protected void CreateInit() {
        super.CreateInit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.glu_receive);
        super.onCreate(savedInstanceState);
        SessionState.log("onCreate() GluReceiveActivity.java");
        AppInitializer.initialize(this);
        CreateInit();

        context = getApplicationContext();

        titleView = (TextView) this.findViewById(ViewIds.title_text);
        summaryView = (TextView) this.findViewById(ViewIds.summary_text);
        countView = (TextView) this.findViewById(ViewIds.count_text);
        listView = (ListView) this.findViewById(ViewIds.record_list);
        listContainer = (LinearLayout) this.findViewById(ViewIds.list_container);

        records = SessionState.records;
        // onPause sets SessionState.records to null, so this check also ends a screen recreated
        // after the user has left it.
        if (records == null) {
            finish();
            return;
        }

        summary = SessionState.summary;

        if (records.size() > 0) {
            titleView.setText(getResources().getString(StringIds.receive_header));
            titleView.setTextColor(Color.BLACK);
            summaryView.setText(summary.formatDateTime());
            countView.setText(String.valueOf(records.size()));

            listContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

            updateList();
        } else {
            titleView.setText(getResources().getString(StringIds.no_data));
            titleView.setTextColor(Color.BLACK);
            listContainer.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }

        listView.setScrollingCacheEnabled(false);

        ShowDialog();
    }

    public void ShowDialog() {
        SessionState.log("ShowDialog() GluReceiveActivity.java");
        String diagMessage = "";
        if (records.size() > 0) {
            diagMessage = getResources().getString(StringIds.received_count_prefix) + String.valueOf(records.size()) + getResources().getString(StringIds.received_count_suffix);
            // setDoukiFlg is called only when at least one record arrived.
            setDoukiFlg(true);
        } else {
            diagMessage = getResources().getString(StringIds.no_data);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(GluReceiveActivity.this);
        builder.setCancelable(false)
                .setTitle(getResources().getString(StringIds.receive_result_title))
                .setMessage(diagMessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkTimeAndContinue();
                    }
                })
                .show();
    }

    // 機器の日時とのずれが5分以上なら確認ダイアログを出してから次へ進む
    private void checkTimeAndContinue() {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1. Seconds are set to 0 so the comparison
        // works in whole minutes.
        cal.set(summary.year, summary.month - 1, summary.day, summary.hour, summary.minute, 0);
        // timestamp is treated as milliseconds. A difference of 480000 gives 8 minutes, which is 5
        // or more and shows the warning; 240000 gives 4 and goes straight on.
        long diff = (int) ((cal.getTime().getTime() - summary.timestamp) / 1000 / 60);
        int abs = Math.abs((int) diff);

        if (abs >= 5) {
            dialogBuilder2 = new AlertDialog.Builder(GluReceiveActivity.this);
            dialogBuilder2.setTitle(getResources().getString(StringIds.time_gap_title));
            dialogBuilder2.setMessage(getResources().getString(StringIds.time_gap_message));
            dialogBuilder2.setCancelable(false);
            dialogBuilder2.setPositiveButton(getResources().getString(StringIds.ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goNext();
                }
            });
            dialogBuilder2.show();
        } else {
            goNext();
        }
    }

    /**
     * The result has been acknowledged: closes this screen and returns to where the reading
     * started.
     */
    private void goNext() {
        finish();
    }

    /**
     * Builds one HistoryItem per record whose recordNo is 0 or more, then replaces the adapter.
     * Any exception is logged and ends the screen.
     */
    private void updateList() {
        try {
            if (listView.getCount() > 0) {
                try {
                    listView.removeViews(0, listView.getCount());
                } catch (Exception e) {
                }
            }

            // next holds the yyyyMMdd key of the last kept row; because it starts empty, the first
            // kept row is always marked.
            String next = "";
            String current = "";
            ArrayList<HistoryItem> product = new ArrayList<HistoryItem>();
            int i = 0;
            for (i = 0; i < records.size(); i++) {
                if (records.get(i).recordNo >= 0) {

                    HistoryItem p = new HistoryItem();

                    p.setNumber(0);
                    p.setYear(records.get(i).year);
                    p.setMonth(records.get(i).month);
                    p.setDay(records.get(i).day);
                    p.setHour(records.get(i).hour);
                    p.setMinute(records.get(i).minute);
                    p.setValue(records.get(i).glucoseValue);
                    p.setKind(records.get(i).afterMealFlag);
                    p.setCategory(records.get(i).timeZone);
                    p.setFlags(records.get(i).outOfRangeFlag);

                    current = String.format("%04d%02d%02d",
                            records.get(i).year, records.get(i).month, records.get(i).day);

                    // 日付が変わった行に印を付ける
                    p.setValid(false);
                    // Rows for days A, A, B are marked true, false, true. Skipped records do not
                    // update next.
                    if (!current.equals(next)) {
                        p.setValid(true);
                    }

                    product.add(p);

                    next = current;
                }
            }

            HistoryAdapter adapter = new HistoryAdapter(
                    this, product);

            listView.setAdapter(adapter);
        } catch (Exception e) {
            SessionState.log("UpdateList err. " + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clears the shared list so it is not shown again; finish() then closes the screen
        // whenever it loses the foreground.
        SessionState.records = null;

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same screen code as GluSaveActivity.
        AppState.currentScreenCode = 15;

        BottomNavBarUpdate(this);
    }

}
