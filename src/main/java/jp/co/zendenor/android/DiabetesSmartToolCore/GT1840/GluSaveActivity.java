/*
 * Lets the user review received glucose records from SessionState and save them to the main
 * database. updateList builds a ResultItem for each record whose recordNo is 0 or more, and
 * saveRecords later reads those items back by position to pick each record's time zone. The save
 * button shows a spinner and runs saveRecords on a new thread. sendTask then posts a message to
 * handler2 on the UI thread, which opens GluReceiveActivity on success or shows an error dialog on
 * failure. sendFailed carries the outcome between the two threads.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1840;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.clock.ResultItem;
import app.clock.SpinnerItemAdapter;

import app.core.DateTimeRecord;
import app.core.LogEntry;
import app.core.SessionState;

import app.db.MeterRecord;
import app.db.SmbgRecord;

import helpers.AppInitializer;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class GluSaveActivity extends BaseActivity {
    private TextView titleView;
    private TextView summaryView;
    private TextView countView;
    private ListView listView;
    private LinearLayout listContainer;


    private DateTimeRecord summary;
    private ArrayList<LogEntry> records;

    /**
     * Written by saveRecords on the worker thread and read in ShowDialogDataSendEnd after handler2
     * receives message 0.
     */
    private boolean sendFailed = false;
    private ProgressDialog diag4;
    /**
     * Latest sequence number stored for this meter before saving; -1 is taken to mean no earlier
     * record.
     */
    private int sendResult;

    private Button saveButton;

    @Override
    protected void CreateInit() {
        super.CreateInit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.glu_save);
        try {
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
            saveButton = (Button) this.findViewById(ViewIds.save_button);

            // The same list object as SessionState.records, so the changes saveRecords makes to
            // each record are visible to the screen opened afterwards.
            records = SessionState.records;
            if (records == null) {
                finish();
                return;
            }

            summary = SessionState.summary;

            if (records.size() > 0) {
                titleView.setText(getResources().getString(StringIds.save_header) + "\n" + getResources().getString(StringIds.save_header_detail));
                titleView.setTextColor(Color.BLACK);
                summaryView.setText(summary.formatDateTime());
                countView.setText(String.valueOf(records.size()));

                listContainer.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);

                updateList();
            } else {
                titleView.setText(getResources().getString(StringIds.no_data));
                titleView.setTextColor(Color.BLACK);
                listContainer.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
            }

            listView.setScrollingCacheEnabled(false);
        } catch (Exception e) {
        }

        diag4 = new ProgressDialog(GluSaveActivity.this);

        // The spinner cannot be cancelled. sendFailed is reset before each run, so a retry after a
        // failure starts clean.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                diag4.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                diag4.setMessage(getString(StringIds.saving_message));
                diag4.setCancelable(false);
                diag4.show();
                sendFailed = false;
                new Thread(sendTask).start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same screen code as GluReceiveActivity.
        AppState.currentScreenCode = 15;

        BottomNavBarUpdate(this);
    }


    /**
     * Created with the no-argument constructor while the activity is built on the UI thread, so
     * handleMessage runs there even though sendTask posts from a worker thread.
     */
    private Handler handler2 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    ShowDialogDataSendEnd();
                    break;
                }
            }
        }
    };
    private Runnable sendTask = new Runnable() {
        public void run() {
            // The outcome reaches the UI through sendFailed rather than through the return value.
            saveRecords();

            diag4.dismiss();
            handler2.sendEmptyMessage(0);
        }
    };

    /**
     * Adapter items are paired with records in order. updateList skips negative sequenceNo, so
     * those records are skipped here as well.
     */
    private boolean saveRecords() {
        // Any exception sets sendFailed and returns false; this includes a productCode shorter
        // than four characters, which makes substring throw. Records processed before the failure
        // stay written.
        try {
            SmbgRecord rec = new SmbgRecord();
            MeterRecord mRec = new MeterRecord();
            // 前回のシーケンス番号を取得
            sendResult = mRec.getLatestSequenceNo(summary.productCode.substring(0, 4), summary.serialNo);

            int pos = 0;
            for (int i = 0; i < records.size(); i++) {
                if (records.get(i).recordNo < 0)
                    continue;

                // pos counts kept records, so the n-th kept record reads adapter item n-1. A null
                // item aborts the save.
                ResultItem p = (ResultItem) listView.getAdapter().getItem(pos++);
                if (p == null) {
                    sendFailed = true;
                    return false;
                }

                // 時間帯が変更されていれば手動区分にする
                if (p.getCategory() != p.getKind()) {
                    // updateList sets both kind and category to the record's timeZone, so they
                    // differ only after the item's kind is changed in the list. In that case the
                    // record is marked manual and takes the new kind as its timeZone.
                    records.get(i).category = SmbgRecord.TZ_KBN_MANUAL;
                } else {
                    records.get(i).category = SmbgRecord.DEFAULT_TZ_KBN;
                }
                records.get(i).timeZone = p.getKind();

                // Derived from the possibly changed timeZone, not from the received afterMealFlag.
                records.get(i).afterMealFlag = toSendFlag(records.get(i).timeZone);

                //SMBGに同じ内容のデータが存在した場合、削除する
                if (rec.deleteBySyncKey(AppState.mainDb, records.get(i).uniqueKey) == false) {
                    // Deleting any row with the same uniqueKey first keeps a resend from
                    // duplicating data; a failed delete stops the save.
                    sendFailed = true;
                    return false;
                }

                // rec is reused for every record, so each field is set again on each pass.
                rec.setYear(records.get(i).year);
                rec.setMonth(records.get(i).month);
                rec.setDay(records.get(i).day);
                rec.setMeasHour(records.get(i).hour);
                rec.setMeasMinute(records.get(i).minute);
                rec.setGlucose(records.get(i).glucoseMgdl);
                rec.setShokugo(records.get(i).afterMealFlag);
                rec.setC48EventKbn(0);
                rec.setDateText("");
                rec.setDeviceId(0);
                rec.setTimeZone(records.get(i).timeZone);
                rec.setTimeZoneKbn(records.get(i).category);
                rec.setDataType(2);
                rec.setLevel(0);
                rec.setClearFlg(0);
                rec.setStatus(records.get(i).statusBit0);
                // Status starts from statusBit0 and becomes 1 when statusBit1 is 1 or
                // outOfRangeFlag is nonzero.
                if (records.get(i).statusBit1 == 1 || records.get(i).statusBit1 == 1 || records.get(i).outOfRangeFlag != 0) {
                    rec.setStatus(1);
                }
                rec.setSyncEntDatetime(AppState.currentTimestamp());
                rec.setControlFlg(records.get(i).statusBit1);
                rec.setTempErrFlg(records.get(i).statusBit2);
                rec.setGlucoseScopeKbn(records.get(i).levelCode);
                rec.setCauseKbn(records.get(i).eventCode);
                rec.setAfterMealTime(records.get(i).detailCode);
                rec.setHighlowFlg(records.get(i).outOfRangeFlag);
                rec.setSyncKeyDatetime(records.get(i).uniqueKey);
                rec.insertRecord(AppState.mainDb);

                mRec.setProductCode(summary.productCode);
                mRec.setSerialNo(summary.serialNo);
                mRec.setSequenceNo(records.get(i).recordNo);
                mRec.setSysEntDatetime(AppState.currentTimestamp());
                mRec.setEntryType(MeterRecord.KIND_THIRD);

                // 初回で前回の記録がなければ追加、それ以外は置き換え
                if (pos == 1 && sendResult == -1) {
                    // pos has already been incremented, so 1 means the first kept record. That
                    // record is inserted when no earlier row exists; every later record, and any
                    // record when a row already exists, goes through replaceRecord.
                    mRec.insertRecord(AppState.mainDb);
                } else {
                    mRec.replaceRecord(AppState.mainDb);
                }
            }

            sendFailed = false;

            return true;
        } catch (Exception e) {
            sendFailed = true;
            System.err.println(e.getMessage());
        }

        return false;
    }

    /**
     * Time zones 2, 4 and 6 give 1, and every other value gives 0; for example, 4 gives 1 and 3
     * gives 0.
     */
    private int toSendFlag(int timeZone) {
        switch (timeZone) {
            case 2:
            case 4:
            case 6:
                return 1;
        }

        return 0;
    }

    /**
     * Opens this package's GluReceiveActivity, which reads the updated SessionState.records, and
     * closes the save screen.
     */
    private void goToReceive() {
        try {
            Intent intent = new Intent(GluSaveActivity.this, GluReceiveActivity.class);
            startActivity(intent);

            finish();
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }


    /**
     * On failure the error dialog leaves this screen open, so the save button can be pressed
     * again.
     */
    private void ShowDialogDataSendEnd() {
        if (sendFailed == false) {
            goToReceive();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(StringIds.save_error_title)
                    .setMessage(getResources().getString(StringIds.save_error_message))
                    .setPositiveButton(StringIds.ok_button, null)
                    .show();
        }
    }

    /**
     * Uses the same day marking as the receive screen. Kind and category both start as timeZone so
     * saveRecords can detect a change; extra holds afterMealFlag and sortOrder holds
     * outOfRangeFlag.
     */
    private void updateList() {
        try {
            if (listView.getCount() > 0) {
                try {
                    listView.removeViews(0, listView.getCount());
                } catch (Exception e) {
                }
            }

            String next = "";
            String current = "";
            ArrayList<ResultItem> product = new ArrayList<ResultItem>();
            int i = 0;
            for (i = 0; i < records.size(); i++) {
                if (records.get(i).recordNo >= 0) {

                    ResultItem p = new ResultItem();

                    p.setNumber(0);
                    p.setYear(records.get(i).year);
                    p.setMonth(records.get(i).month);
                    p.setDay(records.get(i).day);
                    p.setHour(records.get(i).hour);
                    p.setMinute(records.get(i).minute);
                    p.setValue(records.get(i).glucoseValue);
                    p.setExtra(records.get(i).afterMealFlag);
                    p.setKind(records.get(i).timeZone);
                    p.setCategory(records.get(i).timeZone);
                    p.setSortOrder(records.get(i).outOfRangeFlag);

                    current = String.format("%04d%02d%02d",
                            records.get(i).year, records.get(i).month, records.get(i).day);

                    // 日付が変わった行に印を付ける
                    p.setValid(false);
                    if (!current.equals(next)) {
                        p.setValid(true);
                    }

                    product.add(p);

                    next = current;
                }
            }

            SpinnerItemAdapter adapter = new SpinnerItemAdapter(
                    this, product);

            // saveRecords reads the items back from this adapter by position.
            listView.setAdapter(adapter);
        } catch (Exception e) {
            SessionState.log("UpdateList err. " + e.getMessage());
            finish();
        }
    }

}
