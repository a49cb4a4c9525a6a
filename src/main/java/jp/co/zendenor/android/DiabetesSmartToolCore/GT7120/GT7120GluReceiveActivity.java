/*
 * Receives glucose readings from a USB HID meter and stores them. onCreate binds the result views,
 * then builds a HidCommunicationManager with its message callbacks and starts it. The progress
 * callback calls saveRecords once the received count reaches the total, and the no-data callback
 * shows an empty result. saveRecords writes each record whose sync key is new as an SmbgRecord and
 * collects the same records for the on-screen list. It then inserts or replaces the meter's
 * MeterRecord and shows how many records were new.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT7120;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.clock.HIDManager;
import app.clock.HistoryAdapter;
import app.clock.HistoryItem;
import app.clock.SerialUtil;
import app.db.MeterRecord;
import app.db.SmbgRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * GT-7120 family (GT-7110/7210/7120) glucose transfer over USB HID, opened by GT1830.HIDAttachActivity.
 * HidCommunicationManager runs the meter's text protocol; when every record the meter counted has
 * come in, the new ones are saved (glucose and meter records) and listed.
 */
public class GT7120GluReceiveActivity extends BaseActivity {
    private HidCommunicationManager manager;
    private TextView resultText, timeText, countText;
    private ListView listView;
    private LinearLayout listLayout;
    /**
     * Set on the first saveRecords call so that a repeated final progress message cannot insert
     * the same records twice.
     */
    private boolean saved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.glu_receive);
        helpers.AppInitializer.initialize(this);
        resultText = (TextView) findViewById(ViewIds.result_text);
        timeText = (TextView) findViewById(ViewIds.time_text);
        countText = (TextView) findViewById(ViewIds.count_text);
        listView = (ListView) findViewById(ViewIds.result_list);
        listLayout = (LinearLayout) findViewById(ViewIds.list_layout);
        resultText.setText(getResources().getString(StringIds.initial_status));
        listLayout.setVisibility(View.GONE);
        CreateInit();

        // Consumes its messages without acting on them. It is passed in two of the manager's
        // callback slots.
        Handler.Callback log = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        };
        // Each record's reply is followed by "received/count": the last one ends the transfer.
        Handler.Callback progress = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A message such as "12/12" splits into two equal parts and triggers the save,
                // while "11/12" does not. A message without exactly one slash is ignored.
                String[] parts = String.valueOf(msg.obj).split("/");
                if (parts.length == 2 && parts[0].equals(parts[1])) {
                    saveRecords();
                }
                return true;
            }
        };
        Handler.Callback noData = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                showResult(0);
                return true;
            }
        };
        // Built only after every view is bound, because the callbacks write to those views.
        manager = new HidCommunicationManager(HIDManager.device, (UsbManager) getSystemService(Context.USB_SERVICE),
                this, log, progress, log, noData);
        manager.startCommunication();
    }

    /** Saves the records not stored yet (by their sync key) with the meter's latest position. */
    private void saveRecords() {
        // A second call returns at once, leaving the list and the stored records unchanged.
        if (saved) return;
        saved = true;
        HidCommunicationManager.SessionInfo session = manager.sessionInfo;
        ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
        int count = 0;
        for (HidCommunicationManager.MeasureRecord record : session.records) {
            // The key is the serial number padded to seven characters, followed by the record's
            // date string. A reading already stored from an earlier transfer therefore matches and
            // is skipped.
            String key = SerialUtil.padLeft(session.serialNo, 7) + record.dateString;
            if (SmbgRecord.isExistSyncKey(AppState.mainDb, key)) continue;
            SmbgRecord smbg = new SmbgRecord();
            smbg.setYear(record.year);
            smbg.setMonth(record.month);
            smbg.setDay(record.day);
            smbg.setMeasHour(record.hour);
            smbg.setMeasMinute(record.minute);
            smbg.setGlucose(record.measureValue);
            smbg.setShokugo(record.afterMeal);
            smbg.setDateText("");
            smbg.setDeviceId(0);
            smbg.setTimeZone(record.timeZone);
            smbg.setTimeZoneKbn(record.zoneConstant);
            smbg.setDataType(1);
            smbg.setLevel(0);
            smbg.setClearFlg(0);
            // Status is 1 whenever the meter flagged the reading high or low, and 0 otherwise.
            smbg.setStatus(record.highLowFlag != 0 ? 1 : 0);
            smbg.setSyncEntDatetime(AppState.currentTimestamp());
            smbg.setHighlowFlg(record.highLowFlag);
            smbg.setSyncKeyDatetime(key);
            smbg.insertRecord(AppState.mainDb);
            HistoryItem item = new HistoryItem();
            item.setYear(record.year);
            item.setMonth(record.month);
            item.setDay(record.day);
            item.setHour(record.hour);
            item.setMinute(record.minute);
            item.setValue(record.measureValue);
            item.setKind(record.afterMeal);
            item.setCategory(record.timeZone);
            item.setValid(true);
            items.add(item);
            // Counts only readings that were newly inserted. showResult uses this count, so a
            // transfer of nothing but known readings reports no data.
            count++;
        }
        MeterRecord meter = new MeterRecord();
        // A value of -1 means no row exists yet for this product and serial, so one is inserted.
        // Otherwise the existing row is replaced.
        int stored = meter.getLatestSequenceNo(session.productCode, session.serialNo);
        meter.setProductCode(session.productCode);
        meter.setSerialNo(session.serialNo);
        // Stores the total number of records in the session, not just the new ones counted above.
        meter.setSequenceNo(session.records.size());
        meter.setSysEntDatetime(AppState.currentTimestamp());
        meter.setEntryType(MeterRecord.KIND_FIRST);
        if (stored == -1) {
            meter.insertRecord(AppState.mainDb);
        } else {
            meter.replaceRecord(AppState.mainDb);
        }
        listView.setAdapter(new HistoryAdapter(this, items));
        showResult(count);
    }

    private void showResult(int count) {
        // A count of 0, whether it comes from the no-data callback or from a transfer with no new
        // readings, shows the no-data text and hides the list.
        resultText.setText(getResources().getString(count > 0 ? StringIds.receive_success : StringIds.no_data));
        timeText.setText(SerialUtil.currentShortDateTime());
        countText.setText(String.valueOf(count));
        listLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
