/*
 * Downloads the readings stored on a glucose meter over USB HID, saves them to the app database
 * and shows them in a list. onResume opens the device, resets the per-run state and starts a
 * worker thread whose run() loop dispatches on commandState. sendRecordEndRequest and
 * handleResponse walk stepIndex 0 to 6 to read the meter's identity, time-zone table, limits,
 * record count and latest sequence number. Step 67 and sendIdentifyCommand then fetch the readings
 * into receivedData in chunks of up to 50. When the loop ends, checkSequence and storeRecords
 * validate and save the packets, and the outcome code is posted to messageHandler, which updates
 * the dialogs and views on the UI thread; each outcome run posts leads to clearExecFlag.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1830;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.TimeZoneRecord;
import app.db.MeterRecord;
import app.db.SmbgRecord;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import app.clock.SerialUtil;
import app.clock.HistoryItem;
import app.clock.HistoryAdapter;
import app.clock.HIDManager;

/**
 * 受信アプリ画面処理（GT-1830用）
 *
 */
public class GluReceiveActivity extends HIDActivity {
    /**
     * 測定データレコードを保持するインナークラス
     */
    private class MeasurementRecord {
        /** 血糖値 */
        public float glucose;
        /** 血糖値(実データ) */
        public int rawValue;
        /** 年 */
        public int year;
        /** 月 */
        public int month;
        /** 日 */
        public int day;
        /** 時 */
        public int hour;
        /** 分 */
        public int minute;
        /** 連番 */
        public int seqNo;
        /** 連番(コード値) */
        public String seqCode;
        /**
         * 1 when dataType is 2, 4 or 6, otherwise 0; used as the list item kind and saved through
         * setShokugo.
         */
        public int sharedFlag;
        /**
         * Bit 2 (value 4) of the packet's flag byte; saved as the temperature error flag.
         */
        public int flag5;
        /**
         * Bit 1 (value 2) of the flag byte; saved as the control flag, and a value of 1 also
         * forces the saved status to 1.
         */
        public int flag6;
        /**
         * Bit 0 (value 1) of the flag byte; used as the saved status unless flag6 or markType
         * overrides it.
         */
        public int flag7;
        /**
         * Bit 4 (value 16) of the flag byte.
         */
        public boolean flag3;
        /**
         * Bit 3 (value 8) of the flag byte.
         */
        public boolean flag4;
        /**
         * 0 when bit 7 of the flag byte is clear; when it is set, 2 if rawValue is exactly 600 and
         * 1 otherwise; saved as the high/low flag.
         */
        public int markType;
        /**
         * 1 when bit 5 is set, else 10 when bit 6 is set, else 0; bit 5 wins when both are set.
         */
        public int mealType;
        /**
         * Two hex characters at positions 24-25, so 0 to 255; saved as the after-meal time.
         */
        public int extraValue;
        /** タイムゾーン  */
        public int dataType;
        /**
         * SmbgRecord.TZ_KBN_OPTION_3 when the zone was derived from the measurement time,
         * TZ_KBN_OPTION_2 when the meter supplied it.
         */
        public int recordKind;
        /**
         * The single decimal digit at position 23; saved as the cause code.
         */
        public int statusCode;
        /** データ引き当て用キー */
        public String recordKey;
    }

    // UI
    private TextView resultText;
    /**
     * Shows the time the result was displayed.
     */
    private TextView timeText;
    /**
     * Shows receivedCount, the number of packets kept.
     */
    private TextView countText;
    /**
     * Filled by updateList with one HistoryItem per record that has a readable sequence number.
     */
    private android.widget.ListView listView;
    /**
     * Container shown and hidden together with listView.
     */
    private LinearLayout listLayout;

    // 測定データ管理
    private MeasurementRecord[] records;
    /**
     * One cloned response packet per row. Allocated at step 6 with recvNum rows of the HID write
     * packet size, and row i is meant to hold sequence number startSeqNo + i.
     */
    private byte[][] receivedData;
    /**
     * Packets kept so far. It is also the next free row of receivedData and the loop bound for
     * checkSequence, storeRecords and updateList.
     */
    private int receivedCount;
    /**
     * Number of records requested this run: the meter's full count when there is no stored
     * history, otherwise the gap to the stored sequence capped at 450, or 0.
     */
    private int recvNum;
    /**
     * Sequence number expected in receivedData[0], i.e. latestSeqNo - recvNum + 1.
     */
    private int startSeqNo;
    /**
     * Value receivedCount should reach when the current chunk is complete; any other count makes
     * handleResponse roll back.
     */
    private int endSeqNum;
    /**
     * Newest sequence number on the meter, parsed as hex at step 6.
     */
    private int latestSeqNo;
    /**
     * True when the current request covers all remaining records; after that chunk the device is
     * released instead of another request being made.
     */
    private boolean lastChunk;

    // メータ情報
    private String productCode;
    /**
     * Its left-padded form makes up the first 7 characters of every recordKey.
     */
    private String serialNo;
    /**
     * Latest sequence number already stored for this product code and serial number, -1 when none
     * is stored.
     */
    private int dbSeqNo;
    /**
     * Eight 3-character fields taken from the step 2 reply; kept as text and written to the trace
     * log.
     */
    private String[] timeZones = new String[8];
    /**
     * First three characters of the step 3 reply, parsed as decimal.
     */
    private int highValue;
    /**
     * First three characters of the step 4 reply, parsed as decimal.
     */
    private int lowValue;
    /**
     * Record count reported at step 5; 0 skips the sequence-number query.
     */
    private int dataNum;

    /**
     * 0 to 6 select the setup queries in order and 67 the data phase. Only handleResponse advances
     * it, and onResume resets it to 0.
     */
    private int stepIndex;
    /**
     * True while a download is running; onResume starts a new run only when it is false, and every
     * result path clears it.
     */
    public boolean execFlag = false;

    // スレッド
    private Thread workerThread2;

    // タイムゾーン
    private TimeZoneRecord timeZoneConverter;
    /**
     * Five zone bounds loaded once from TimeZoneRecord and reused for every record of the run.
     */
    private int[] timeZoneCache;

    /**
     * タイムゾーン区分を取得する
     */
    private int getTimeZone(int hhmm, int fallback) {
        // Creates the converter and its bounds cache on first use and keeps them for the
        // activity's life, so the bounds are read once. The time is passed as hour*100+minute,
        // e.g. 07:45 becomes 745. Any exception is logged and yields zone 0.
        int zone = 0;
        try {
            if (timeZoneConverter == null) {
                timeZoneConverter = new TimeZoneRecord();
            }

            if (timeZoneCache == null) {
                timeZoneCache = new int[5];
                timeZoneConverter.loadZoneBounds(timeZoneCache);
            }
            zone = timeZoneConverter.getZoneByTime(hhmm, fallback, timeZoneCache);
        } catch (Exception e) {
            AppState.logError("GetTimeZone err. msg=" + e.getMessage());
        }
        return zone;
    }

    /**
     * 結果リストを更新する
     */
    private void updateList() {
        try {
            // Removal errors are ignored; the new adapter replaces the content in either case.
            if (listView.getCount() > 0) {
                try {
                    listView.removeViews(0, listView.getCount());
                } catch (Exception e) {
                }
            }
            // Records are listed in receivedCount order. prevDate holds the year-month-day key of
            // the previous listed item, so setValid(true) marks only the first item of each run of
            // equal days: two records on one day followed by one on the next give true, false,
            // true.
            String prevDate = "";
            ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
            for (int i = 0; i < receivedCount; i++) {
                // parseSeqNum yields -1 for an unreadable sequence field, and such records are
                // left out of the list.
                if (records[i].seqNo >= 0) {
                    HistoryItem item = new HistoryItem();
                    item.setNumber(0);
                    item.setYear(records[i].year);
                    item.setMonth(records[i].month);
                    item.setDay(records[i].day);
                    item.setHour(records[i].hour);
                    item.setMinute(records[i].minute);
                    item.setValue(records[i].glucose);
                    item.setKind(records[i].sharedFlag);
                    item.setCategory(records[i].dataType);
                    String dateKey = String.format("%04d%02d%02d", records[i].year,
                            records[i].month, records[i].day);
                    item.setValid(false);
                    if (!dateKey.equals(prevDate)) {
                        item.setValid(true);
                    }
                    items.add(item);
                    prevDate = dateKey;
                }
            }
            HistoryAdapter adapter = new HistoryAdapter(this, items);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            // Any failure while building the list closes the activity.
            AppState.logError("UpdateList err. " + e.getMessage());
            finish();
        }
    }

    /**
     * シーケンス番号の整合性をチェックする
     */
    private boolean checkSequence() {
        try {
            // Compares the sum of the sequence numbers found in the kept packets with the sum of
            // the contiguous range startSeqNo to startSeqNo+recvNum-1. For example, startSeqNo 481
            // and recvNum 20 give an expected sum of 481+...+500 = 9810. An unreadable packet adds
            // -1.
            int actualSum = 0;
            for (int i = 0; i < receivedCount; i++) {
                actualSum += parseSeqNum(receivedData[i]);
            }
            int expectedSum = 0;
            // This loop runs recvNum times while the one above runs receivedCount times, so
            // keeping fewer packets than requested also changes the total.
            for (int i = 0; i < recvNum; i++) {
                expectedSum += startSeqNo + i;
            }
            logReceive("[SEQ_CHK] " + String.valueOf(actualSum) + ":" + String.valueOf(expectedSum),
                    0);
            if (actualSum != expectedSum) {
                // run turns a false result into outcome 3, which shows errorMessage through
                // showErrorDialog.
                errorMessage = context.getResources().getString(StringIds.sequence_mismatch);
                return false;
            }
        } catch (Exception e) {
            errorMessage = context.getResources().getString(StringIds.sequence_check_error) + e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * 実行フラグを解除する
     */
    private void clearExecFlag() {
        try {
            // Resets the flag that onResume sets to true along with the process id. commit writes
            // synchronously, and any failure is ignored.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean("PrefDoukiAppliExecNow", false);
            ed.commit();
            AppState.logError("GluReceiveActivity app_exec_flg:false");
        } catch (Exception e) {
        }
    }

    /**
     * 受信スレッドからのメッセージを処理するハンドラ
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the thread that constructs the activity, the UI
            // thread, so these cases run there even when the worker thread posts them. Codes: 0
            // success, 1 log only, 2 communication error, 3 processing error, 10 silent end, and
            // 11 to 13 drive the progress dialog.
            switch (msg.what) {
                case 0:
                    // commEnded is set for every final outcome; code 1 sets it nowhere.
                    commEnded = true;
                    logMessage("Thread_handleMessage:success!!");
                    showSuccessDialog();
                    break;
                case 1:
                    // Only logs errorMessage; it shows no dialog and leaves the flags unchanged.
                    logMessage(errorMessage);
                    break;
                case 2:
                    commEnded = true;
                    logMessage("Thread_handleMessage:comm error!! " + errorMessage);
                    showErrorDialog(context.getResources().getString(StringIds.comm_error) + errorMessage);
                    break;
                case 3:
                    commEnded = true;
                    logMessage("Thread_handleMessage:error!! " + errorMessage);
                    showErrorDialog(errorMessage);
                    break;
                case 10:
                    commEnded = true;
                    // run posts 10 when the loop ended through commandState -4 (errorFlag set,
                    // finished false). The run ends without a dialog, but execFlag and the
                    // preference are still released.
                    execFlag = false;
                    logMessage("Thread_handleMessage:comm end..");
                    clearExecFlag();
                    break;
                case 11:
                    // Shows the dialog that startExecution built.
                    progressDialog.show();
                    break;
                case 12:
                    // The worker thread sets progressMessage just before posting 12.
                    progressDialog.setMessage(progressMessage);
                    break;
                case 13:
                    // progressState 2 is set at step 6 for the receive phase and 3 by run for the
                    // save phase. Both reset the bar with recvNum as its maximum, and any other
                    // value changes nothing.
                    if (progressState == 2) {
                        progressDialog.setTitle(context.getResources().getString(StringIds.receiving_title));
                        progressDialog.setMax(recvNum);
                        progressDialog.setProgress(0);
                        progressDialog.setMessage(context.getResources().getString(StringIds.receiving_message));
                    } else if (progressState == 3) {
                        progressDialog.setTitle(context.getResources().getString(StringIds.saving_title));
                        progressDialog.setMax(recvNum);
                        progressDialog.setProgress(0);
                        progressDialog.setMessage(context.getResources().getString(StringIds.saving_message));
                    }
                    break;
            }
        }
    };

    /**
     * 応答文字列から値部分を抽出する
     */
    private String parseValue(String chunk) {
        try {
            // The value is the second '|'-separated field, e.g. "A|123|" gives "123". Input with
            // no second field or null input returns the literal text "null", which the numeric
            // parses in handleResponse then reject by throwing.
            String[] parts = chunk.split("\\|");
            return parts[1];
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * 有効データの最終インデックスを探す
     */
    private int findLastValidIndex() {
        // Scans backward from the newest kept packet for the first one whose sequence (hex
        // characters 2-5) equals startSeqNo + i, i.e. one that sits in its expected row. With
        // startSeqNo 481, a packet at index 5 holding 0x1E6 (486) returns 5. Decode errors are
        // skipped, and 0 is returned when nothing matches. The caller assigns the result to
        // receivedCount, so rows from that index on are refilled by the next request.
        for (int i = receivedCount - 1; i >= 0; i--) {
            try {
                String text = SerialUtil.decodeAscii(receivedData[i]);
                int seq = Integer.parseInt(text.substring(2, 6), 16);
                if (seq == startSeqNo + i) {
                    return i;
                }
            } catch (Exception inner) {
            }
        }
        return 0;
    }

    /**
     * バイト配列を測定レコードに変換する
     */
    private MeasurementRecord parseRecord(byte[] data) {
        // Reads the packet as ASCII by fixed position: 2-5 sequence (hex), 6-7 low and 8-9 high
        // byte of the reading (hex), then minute, hour, day, month and two-digit year as decimal
        // pairs at 10-19, the flag byte at 20-21 (hex), the zone digit at 22, the status digit at
        // 23 and the extra value at 24-25 (hex). A non-numeric field or a short array throws, sets
        // errorMessage and returns null.
        try {
            MeasurementRecord record = new MeasurementRecord();
            record.seqNo = parseSeqNum(data);
            record.seqCode = parseSeqCode(data);
            // Low byte plus 256 times the high byte: "2C" and "01" give 44 + 256 = 300.
            int raw = Integer.parseInt(new String(new byte[]{data[6], data[7]}, "UTF-8"), 16);
            int upper = Integer.parseInt(new String(new byte[]{data[8], data[9]}, "UTF-8"), 16);
            if (upper > 0) {
                raw += upper * 256;
            }
            record.rawValue = raw;
            // Unit setting 0 keeps the raw value; otherwise the value is divided by 18 and rounded
            // half-up to one decimal, so 300 becomes 16.666... and then 16.7. rawValue keeps the
            // integer in both cases, and that is what storeRecords saves.
            if (AppState.getGlucoseUnitKbn() == 0) {
                record.glucose = raw;
            } else {
                java.math.BigDecimal bd = new java.math.BigDecimal(raw / 18.0f);
                record.glucose = bd.setScale(1, java.math.BigDecimal.ROUND_HALF_UP).floatValue();
            }
            record.minute = Integer.parseInt(new String(new byte[]{data[10], data[11]}, "UTF-8"));
            record.hour = Integer.parseInt(new String(new byte[]{data[12], data[13]}, "UTF-8"));
            record.day = Integer.parseInt(new String(new byte[]{data[14], data[15]}, "UTF-8"));
            record.month = Integer.parseInt(new String(new byte[]{data[16], data[17]}, "UTF-8"));
            // Prefixing "20" puts every year in the 2000-2099 range.
            record.year = Integer.parseInt("20" + new String(new byte[]{data[18], data[19]}, "UTF-8"));

            int flagBits = Integer.parseInt(
                    new String(new byte[]{data[20], data[21]}, "UTF-8"), 16);
            // toBinaryString drops leading zeros. Reading that text back as a decimal number and
            // formatting it with %08d restores them, so binFlags is always 8 characters with index
            // 0 the most significant bit: 0x21 gives "100001" and then "00100001".
            String binFlags = String.format("%08d", Integer.parseInt(Integer.toBinaryString(flagBits)));
            // Example: flag byte 0xA1 is "10100001", giving flag7 1, mealType 1 and a non-zero
            // markType.
            record.flag7 = binFlags.substring(7, 8).equals("1") ? 1 : 0;
            record.flag6 = binFlags.substring(6, 7).equals("1") ? 1 : 0;
            record.flag5 = binFlags.substring(5, 6).equals("1") ? 1 : 0;
            record.flag4 = binFlags.substring(4, 5).equals("1");
            record.flag3 = binFlags.substring(3, 4).equals("1");
            if (binFlags.substring(2, 3).equals("1")) {
                record.mealType = 1;
            } else if (binFlags.substring(1, 2).equals("1")) {
                record.mealType = 10;
            } else {
                record.mealType = 0;
            }
            if (binFlags.substring(0, 1).equals("1")) {
                record.markType = (record.rawValue == 600) ? 2 : 1;
            } else {
                record.markType = 0;
            }

            // A zone digit of 0 means the meter supplied no zone, so one is derived from the
            // measurement time, e.g. 13:05 gives 1305.
            record.dataType = Integer.parseInt(new String(new byte[]{data[22]}, "UTF-8"), 10);
            if (record.dataType == 0) {
                int hhmm = record.hour * 100 + record.minute;
                record.dataType = getTimeZone(hhmm, 0);
                record.recordKind = SmbgRecord.TZ_KBN_OPTION_3;
            } else {
                record.recordKind = SmbgRecord.TZ_KBN_OPTION_2;
            }
            record.statusCode = Integer.parseInt(new String(new byte[]{data[23]}, "UTF-8"), 10);
            record.extraValue = Integer.parseInt(new String(new byte[]{data[24], data[25]}, "UTF-8"), 16);
            // Combines the padded serial number with the four-character sequence text, so each
            // meter/sequence pair maps to one key; storeRecords deletes by this key before it
            // inserts.
            record.recordKey = SerialUtil.padLeft(serialNo, 7) + SerialUtil.padLeft(String.valueOf(record.seqCode), 10);

            if (record.dataType == 2 || record.dataType == 4 || record.dataType == 6) {
                record.sharedFlag = 1;
            } else {
                record.sharedFlag = 0;
            }
            return record;
        } catch (Exception e) {
            errorMessage = context.getResources().getString(StringIds.record_parse_error) + e.getMessage();
            return null;
        }
    }

    /**
     * デバイスからの応答ステップを処理する
     */
    private void handleResponse(byte[] raw, int len, String chunk) {
        // Decodes each setup reply according to stepIndex, stores it and sets commandState 5 so
        // the main loop issues the next request. In the data phase it also finishes reading the
        // chunk. Any exception is reported through failWithException.
        try {
            String content = parseValue(chunk);
            switch (stepIndex) {
                case 0:
                    productCode = content;
                    logTrace("ProductCode=" + productCode);
                    commandState = 5;
                    stepIndex = 1;
                    break;
                case 1:
                    serialNo = content;
                    logTrace("SerialNo=" + serialNo);
                    commandState = 5;
                    stepIndex = 2;
                    break;
                case 2:
                    for (int i = 0; i < 8; i++) {
                        // Fields start after the first character: characters 1-3, 4-6, and so on
                        // up to 22-24, so a value shorter than 25 characters throws.
                        timeZones[i] = content.substring(1 + 3 * i, 1 + 3 * i + 3);
                        logTrace("TimeZone[" + String.valueOf(i) + "]" + timeZones[i]);
                    }
                    commandState = 5;
                    stepIndex = 3;
                    break;
                case 3:
                    // Only the first three characters are parsed; anything after them is ignored.
                    highValue = Integer.parseInt(content.substring(0, 0 + 3));
                    logTrace("HighVal=" + highValue);
                    commandState = 5;
                    stepIndex = 4;
                    break;
                case 4:
                    lowValue = Integer.parseInt(content.substring(0, 0 + 3));
                    logTrace("LowVal=" + lowValue);
                    commandState = 5;
                    stepIndex = 5;
                    break;
                case 5:
                    dataNum = Integer.parseInt(content);
                    logTrace("DataNum=" + dataNum);
                    // A count of 0 sets recvNum to 0 and jumps straight to step 67, skipping the
                    // sequence query; sendIdentifyCommand then sees recvNum 0 and releases the
                    // device.
                    if (dataNum > 0) {
                        commandState = 5;
                        stepIndex = 6;
                    } else {
                        recvNum = 0;
                        commandState = 5;
                        stepIndex = 67;
                    }
                    break;
                case 6:
                    latestSeqNo = Integer.parseInt(content, 16);
                    logTrace("SeqNo=" + latestSeqNo);
                    commandState = 5;
                    stepIndex = 67;
                    MeterRecord meterRecord = new MeterRecord();
                    dbSeqNo = meterRecord.getLatestSequenceNo(productCode, serialNo);
                    logTrace("DBSeqNo=" + dbSeqNo);
                    receivedCount = 0;
                    // Examples: no stored sequence (-1), or a meter sequence below the stored one,
                    // takes the full dataNum. latestSeqNo 500 with dbSeqNo 480 gives 20 and
                    // startSeqNo 481. latestSeqNo 1000 with dbSeqNo 400 has a gap of 600, capped
                    // to 450, giving startSeqNo 551. Equal values give 0.
                    if (dbSeqNo == -1 || latestSeqNo < dbSeqNo) {
                        recvNum = dataNum;
                    } else if (latestSeqNo != dbSeqNo) {
                        int gap = latestSeqNo - dbSeqNo;
                        if (gap > 450) {
                            recvNum = 450;
                        } else {
                            recvNum = latestSeqNo - dbSeqNo;
                        }
                    } else {
                        recvNum = 0;
                    }
                    startSeqNo = latestSeqNo - recvNum + 1;
                    logTrace("RcvNum=" + recvNum);
                    // Rows are fixed here, so storing more packets than recvNum throws, and the
                    // error reaches failWithException.
                    receivedData = new byte[recvNum][hidDriver.getWritePacketSize()];
                    progressState = 2;
                    messageHandler.sendEmptyMessage(13);
                    break;
                case 67:
                    // sendIdentifyCommand has already stored the first packet. Unless that packet
                    // ends in ACK (6), further packets are read until one ends in ACK, one ends in
                    // NAK (21), or a read returns nothing.
                    if ((raw[len - 1] & 255) != 6) {
                        do {
                            hidDriver.readResponseDefault(responseBuffer, responseLength, false);
                            // Every non-empty packet is counted and stored, including the one
                            // ending in ACK; an empty read is uncounted again by the decrement
                            // below.
                            receivedCount++;
                            receivedData[receivedCount - 1] = responseBuffer.clone();
                            if (responseLength[0] != 0) {
                                if ((responseBuffer[responseLength[0] - 1] & 255) == 6) {
                                    break;
                                }
                                byte[] arr = responseBuffer;
                                int idx = responseLength[0] - 1;
                                if ((arr[idx] & 255) == 21) {
                                    failWithProtocolError("S_8:1:" + receivedCount + ":"
                                            + context.getResources().getString(StringIds.nak_received)
                                            + SerialUtil.decodeAscii(responseBuffer));
                                    return;
                                }
                            } else {
                                logTrace("S_8:1:" + receivedCount + ":"
                                        + context.getResources().getString(StringIds.no_response));
                                receivedCount--;
                                break;
                            }
                        } while (true);

                        // A count different from endSeqNum rolls receivedCount back to
                        // findLastValidIndex and clears lastChunk, which forces another request
                        // from that point.
                        if (endSeqNum != receivedCount) {
                            receivedCount = findLastValidIndex();
                            lastChunk = false;
                            logTrace("mRcvNowNum=" + String.valueOf(receivedCount));
                        }
                        // progressCount moves one step per kept packet up to receivedCount,
                        // pausing 10 ms on each step.
                        for (int i = progressCount; i < receivedCount; i++) {
                            progressCount++;
                            progressDialog.setProgress(progressCount);
                            Thread.sleep(10);
                        }
                    }
                    // After the final chunk the device is released. Otherwise commandState 5
                    // restarts the request cycle with stepIndex still 67, so the next chunk is
                    // requested.
                    if (lastChunk) {
                        releaseDevice();
                        progressDialog.setProgress(8);
                        progressMessage = context.getResources().getString(StringIds.receive_complete);
                        messageHandler.sendEmptyMessage(12);
                        break;
                    } else {
                        System.gc();
                        commandState = 5;
                        break;
                    }
                default:
                    // An unexpected stepIndex sets mode to -1, after which the request methods
                    // only release the device.
                    mode = -1;
                    releaseDevice();
                    break;
            }
        } catch (Exception e) {
            failWithException("S_8:Exception:" + e.getMessage());
        }
    }

    /**
     * 受信データから連番を解析する
     */
    private int parseSeqNum(byte[] data) {
        // Characters 2-5 are parsed as hex, e.g. "01F4" gives 500; the outer parse of its decimal
        // text returns the same value. Any failure returns -1.
        try {
            byte[] segment = {data[2], data[3], data[4], data[5]};
            return Integer.parseInt(String.valueOf(
                    Integer.parseInt(new String(segment, "UTF-8"), 16)));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 受信データから連番コードを抽出する
     */
    private String parseSeqCode(byte[] data) {
        try {
            // Returns the same four characters as text for use in recordKey, or an empty string on
            // failure.
            byte[] segment = {data[2], data[3], data[4], data[5]};
            return new String(segment, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 受信した測定データをDBへ格納する
     */
    private boolean storeRecords() {
        try {
            // Restarts the counter for the save phase, whose dialog maximum run has already set to
            // recvNum through message 13.
            progressCount = 0;
            // Rows are parsed in the order of receivedData. The first failure returns false, while
            // rows already written stay saved, and run then posts outcome 3.
            records = new MeasurementRecord[receivedCount];
            // One SmbgRecord and one MeterRecord instance are reused for every row; every field is
            // set again on each pass.
            SmbgRecord smbgRecord = new SmbgRecord();
            MeterRecord meterRecord = new MeterRecord();
            for (int i = 0; i < receivedCount; i++) {
                records[i] = parseRecord(receivedData[i]);
                if (records[i] == null) {
                    return false;
                }
                // Deleting by recordKey first makes a re-downloaded reading replace the earlier
                // copy instead of duplicating it; a failed delete aborts the save.
                if (!smbgRecord.deleteBySyncKey(AppState.mainDb, records[i].recordKey)) {
                    return false;
                }
                smbgRecord.setYear(records[i].year);
                smbgRecord.setMonth(records[i].month);
                smbgRecord.setDay(records[i].day);
                smbgRecord.setMeasHour(records[i].hour);
                smbgRecord.setMeasMinute(records[i].minute);
                // Saves the integer reading, not the unit-converted glucose value.
                smbgRecord.setGlucose(records[i].rawValue);
                smbgRecord.setShokugo(records[i].sharedFlag);
                smbgRecord.setC48EventKbn(0);
                smbgRecord.setDateText("");
                smbgRecord.setDeviceId(0);
                smbgRecord.setTimeZone(records[i].dataType);
                smbgRecord.setTimeZoneKbn(records[i].recordKind);
                smbgRecord.setDataType(1);
                smbgRecord.setLevel(0);
                smbgRecord.setClearFlg(0);
                // Status starts as flag7 and is forced to 1 when flag6 is 1 or markType is
                // non-zero.
                smbgRecord.setStatus(records[i].flag7);
                if (records[i].flag6 == 1 || records[i].flag6 == 1 || records[i].markType != 0) {
                    smbgRecord.setStatus(1);
                }
                smbgRecord.setSyncEntDatetime(AppState.currentTimestamp());
                smbgRecord.setControlFlg(records[i].flag6);
                smbgRecord.setTempErrFlg(records[i].flag5);
                smbgRecord.setGlucoseScopeKbn(records[i].mealType);
                smbgRecord.setCauseKbn(records[i].statusCode);
                smbgRecord.setAfterMealTime(records[i].extraValue);
                smbgRecord.setHighlowFlg(records[i].markType);
                smbgRecord.setSyncKeyDatetime(records[i].recordKey);
                smbgRecord.insertRecord(AppState.mainDb);

                meterRecord.setProductCode(productCode);
                meterRecord.setSerialNo(serialNo);
                meterRecord.setSequenceNo(records[i].seqNo);
                meterRecord.setSysEntDatetime(AppState.currentTimestamp());
                meterRecord.setEntryType(MeterRecord.KIND_FIRST);
                // For a meter with no stored sequence, the first pass inserts the meter row; every
                // other pass replaces it with that record's sequence number.
                if (i == 0 && dbSeqNo == -1) {
                    saveHidLog("");
                    meterRecord.insertRecord(AppState.mainDb);
                } else {
                    meterRecord.replaceRecord(AppState.mainDb);
                }
                progressCount++;
                progressDialog.setProgress(progressCount);
            }
        } catch (Exception e) {
            errorMessage = context.getResources().getString(StringIds.record_store_error) + e.getMessage();
            return false;
        }
        return true;
    }

    /**
     * 受信処理を開始する
     */
    private void startExecution() {
        // The maximum of 7 matches the setProgress(1) to setProgress(7) calls of the setup steps.
        // The dialog width is 80% of the screen width, e.g. 1080 px gives 864. The dialog is shown
        // later by message 11, and the new thread runs this activity's run().
        try {
            AppState.logError("startExec");
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getResources().getString(StringIds.start_title));
            progressDialog.setMessage(getResources().getString(StringIds.start_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(7);
            progressDialog.setProgress(0);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int dialogWidth = (int) (metrics.widthPixels * 0.8);
            android.view.WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
            params.width = dialogWidth;
            progressDialog.getWindow().setAttributes(params);
            workerThread2 = new Thread(this);
            workerThread2.start();
        } catch (Exception e) {
            AppState.logError("GluReceive:startExec err." + e.getMessage());
        }
    }

    /**
     * 受信結果の成功ダイアログを表示する
     */
    @Override
    public void showSuccessDialog() {
        try {
            endTime = System.currentTimeMillis();
            logMessage("end time=" + String.valueOf(endTime));
            // With records, the list is shown; with none, the no-data text with a timestamp is
            // shown and the list is hidden.
            if (receivedCount > 0) {
                resultText.setText(getResources().getString(StringIds.receive_success));
                resultText.setTextColor(Color.BLACK);
                timeText.setText(SerialUtil.currentShortDateTime());
                countText.setText(String.valueOf(receivedCount));
                listLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
            } else {
                resultText.setText(getResources().getString(StringIds.no_data) + "\n("
                        + SerialUtil.currentDateTime() + ")");
                resultText.setTextColor(Color.BLACK);
                timeText.setText(SerialUtil.currentShortDateTime());
                countText.setText(String.valueOf(receivedCount));
                listLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
            updateList();
            String dialogMessage = "";
            // The dialog text is filled only while mode is still 1, so mode -1 gives an empty
            // message. Setting canSendLog lets OK call confirmSendLog and makes later run() calls
            // delegate to the base class.
            if (mode == 1) {
                if (receivedCount > 0) {
                    dialogMessage = getResources().getString(StringIds.received_count_prefix) + String.valueOf(receivedCount)
                            + getResources().getString(StringIds.received_count_suffix);
                    canSendLog = true;
                    jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity.setDoukiFlg(true);
                } else {
                    dialogMessage = getResources().getString(StringIds.no_data);
                }
            }
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(StringIds.result_title))
                    .setMessage(dialogMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (canSendLog) {
                                confirmSendLog();
                            }
                        }
                    })
                    .show();
            // Clearing execFlag lets the next onResume start a new run; the preference flag is
            // cleared last.
            execFlag = false;
            onResultShown();
            clearExecFlag();
        } catch (Exception e) {
            AppState.logError("GluReceive:showSuccessDialog err." + e.getMessage());
            // The flags are released even if building the views or the dialog fails.
            execFlag = false;
            clearExecFlag();
        }
    }

    /**
     * 受信結果のエラーダイアログを表示する
     */
    @Override
    public void showErrorDialog(String message) {
        try {
            resultText.setText(message + " (" + SerialUtil.currentDateTime() + ")");
            // The error text and time are shown in red, and the list is hidden because its content
            // is not valid for this run.
            resultText.setTextColor(Color.RED);
            listLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(StringIds.error_title))
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            // Same release order as the success path.
            execFlag = false;
            onResultShown();
            clearExecFlag();
        } catch (Exception e) {
            AppState.logError("GluReceive:showErrorDialog err." + message + " " + e.getMessage());
            execFlag = false;
            clearExecFlag();
        }
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();
    }

    /**
     * 現在のステップのコマンドを送信し、応答を処理する
     */
    @Override
    public void sendRecordEndRequest() {
        try {
            // Requests are sent only in mode 1; any other mode releases the device.
            if (mode == 1) {
                boolean expectResponse = false;
                int command = 0;
                // Steps 0 to 6 each set progress 1 to 7 and post code 12 so the text changes on
                // the UI thread, then send the step's command. Step 67 sends 405 and expects a
                // bare ACK.
                switch (stepIndex) {
                    case 0:
                        progressDialog.setProgress(1);
                        progressMessage = context.getResources().getString(StringIds.reading_product_code);
                        messageHandler.sendEmptyMessage(12);
                        command = 514;
                        break;
                    case 1:
                        progressDialog.setProgress(2);
                        progressMessage = context.getResources().getString(StringIds.reading_serial_no);
                        messageHandler.sendEmptyMessage(12);
                        command = 515;
                        break;
                    case 2:
                        progressDialog.setProgress(3);
                        progressMessage = context.getResources().getString(StringIds.reading_time_zone);
                        messageHandler.sendEmptyMessage(12);
                        command = 506;
                        break;
                    case 3:
                        progressDialog.setProgress(4);
                        progressMessage = context.getResources().getString(StringIds.reading_high_value);
                        messageHandler.sendEmptyMessage(12);
                        command = 512;
                        break;
                    case 4:
                        progressDialog.setProgress(5);
                        progressMessage = context.getResources().getString(StringIds.reading_low_value);
                        messageHandler.sendEmptyMessage(12);
                        command = 511;
                        break;
                    case 5:
                        progressDialog.setProgress(6);
                        progressMessage = context.getResources().getString(StringIds.reading_data_num);
                        messageHandler.sendEmptyMessage(12);
                        command = 513;
                        break;
                    case 6:
                        progressDialog.setProgress(7);
                        progressMessage = context.getResources().getString(StringIds.reading_seq_no);
                        messageHandler.sendEmptyMessage(12);
                        command = 413;
                        break;
                    case 67:
                        command = 405;
                        expectResponse = true;
                        // The receiving message is set only before the first chunk.
                        if (receivedCount == 0) {
                            progressDialog.setProgress(8);
                            progressMessage = context.getResources().getString(StringIds.receiving_message);
                            messageHandler.sendEmptyMessage(12);
                        }
                        break;
                }

                hidDriver.sendCommand(command, null);
                String chunk = hidDriver.read(responseBuffer, responseLength);
                // The read fills responseLength[0] with the number of bytes received; 0 means no
                // reply.
                if (responseLength[0] == 0) {
                    failWithNoResponse("S_6:1:" + context.getResources().getString(StringIds.no_response));
                    return;
                }
                // A reply ending in NAK (21) is a protocol error; this check comes before the ACK
                // test.
                if ((responseBuffer[responseLength[0] - 1] & 255) == 21) {
                    failWithProtocolError("S_6:1:" + context.getResources().getString(StringIds.nak_received));
                    return;
                }
                if (expectResponse) {
                    // An ACK moves the loop to commandState 7, so sendIdentifyCommand fetches the
                    // next chunk.
                    if ((responseBuffer[responseLength[0] - 1] & 255) == 6) {
                        commandState = 7;
                    } else {
                        failWithProtocolError("S_6:1:" + context.getResources().getString(StringIds.unexpected_response) + chunk);
                    }
                } else {
                    handleResponse(responseBuffer, responseLength[0], chunk);
                }
            } else {
                releaseDevice();
            }
        } catch (Exception e) {
            releaseDevice();
            failWithException("S_6:Exception:" + e.getMessage());
        }
    }

    /**
     * 測定データ要求を送る
     */
    @Override
    public void sendIdentifyCommand() {
        try {
            if (mode == 1) {
                // Nothing to fetch (no new records, or the meter has none), so the device is
                // released without a request.
                if (recvNum <= 0) {
                    releaseDevice();
                    return;
                }
                int startNum;
                int count;
                // The chunk's start number is the sequence of its last record, startSeqNo - 1 +
                // receivedCount + 50. With latestSeqNo 500 and recvNum 120: the first request is
                // 430 with 50 records, the second 480 with 50 records, and the third 500 with 20
                // records and lastChunk set.
                if (recvNum - receivedCount > 50) {
                    startNum = (latestSeqNo - recvNum + 50) + receivedCount;
                    endSeqNum = receivedCount + 50;
                    count = 50;
                    lastChunk = false;
                } else {
                    startNum = latestSeqNo;
                    count = recvNum - receivedCount;
                    endSeqNum = recvNum;
                    lastChunk = true;
                }
                logTrace("[PARAM]seq=" + String.valueOf(startNum) + ",num=" + String.valueOf(count)
                        + ",now=" + String.valueOf(receivedCount));
                // Start and count are each written in upper-case hex padded to 4 characters,
                // followed by '|'; for example 430 and 50 become "1AE" and "32" before padding.
                String payload = SerialUtil.padLeft(Integer.toHexString(startNum), 4).toUpperCase()
                        + SerialUtil.padLeft(Integer.toHexString(count), 4).toUpperCase() + "|";
                hidDriver.sendCommand(999, payload.getBytes("UTF-8"));
                String response = hidDriver.readResponseDefault(responseBuffer, responseLength, false);
                // The packet is counted before the reply is checked, so a failed read still
                // increments receivedCount.
                receivedCount++;
                if (responseLength[0] == 0) {
                    failWithNoResponse("S_7:1:" + context.getResources().getString(StringIds.no_response));
                    return;
                }
                if ((responseBuffer[responseLength[0] - 1] & 255) == 21) {
                    failWithProtocolError("S_7:1:" + context.getResources().getString(StringIds.nak_received));
                    return;
                }
                // The clone keeps this row intact when the next read reuses responseBuffer.
                receivedData[receivedCount - 1] = responseBuffer.clone();
                handleResponse(responseBuffer, responseLength[0], response);
            } else {
                releaseDevice();
            }
        } catch (Exception e) {
            releaseDevice();
            failWithException("S_7:Exception:" + e.getMessage());
        }
    }

    /**
     * アクティビティ生成時の初期化処理を行う
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.glu_receive);
        try {
            logMessage("GluReceive:onCreate!!");
            helpers.AppInitializer.initialize(this);
            // context holds the application context that the worker thread uses to load resource
            // strings.
            context = getApplicationContext();

            resultText = (TextView) findViewById(ViewIds.result_text);
            timeText = (TextView) findViewById(ViewIds.time_text);
            countText = (TextView) findViewById(ViewIds.count_text);
            listView = (android.widget.ListView) findViewById(ViewIds.result_list);
            listLayout = (LinearLayout) findViewById(ViewIds.list_layout);

            resultText.setText(getResources().getString(StringIds.initial_status));
            resultText.setTextColor(Color.BLACK);
            listLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            listView.setScrollingCacheEnabled(false);
            // stage is set before CreateInit runs.
            stage = 1;
            execFlag = false;
            // Runs only after the views are bound, and any failure closes the activity.
            CreateInit();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * 復帰時のUSB接続と受信準備を行う
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppState.logError("GluReceive:onResume!!");
        try {
            // Pauses 100 ms before checking the run state.
            Thread.sleep(100);
            AppState.logError("mExecFlg:" + execFlag);
            // Resuming while a download is running, e.g. after a dialog closes, neither reopens
            // the device nor starts a second thread.
            if (!execFlag) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor ed = sp.edit();
                // Marks a run as active together with this process id; clearExecFlag resets the
                // flag.
                ed.putBoolean("PrefDoukiAppliExecNow", true);
                ed.putInt("PrefDoukiAppliExecPID", android.os.Process.myPid());
                ed.commit();
                AppState.logError("GluReceiveActivity app_exec_flg:true app_pid:"
                        + String.valueOf(android.os.Process.myPid()));

                UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                AppState.logError("UsbManager:" + usbManager);
                hidDriver = new HIDManager();
                hidDriver.open(getApplicationContext(), usbManager);
                AppState.logError("mHIDManager:" + hidDriver);

                IntentFilter detachFilter = new IntentFilter();
                detachFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                // A detach receiver is registered each time a run starts.
                registerReceiver(usbDetachReceiver, detachFilter);

                // Resets all per-run state: commandState 1 is the loop's starting state, and
                // finished starts true so an error ends in a dialog (outcome 2) rather than a
                // silent end.
                mode = 1;
                commandState = 1;
                stepIndex = 0;
                // The buffer matches the HID write packet size; responseLength is a one-element
                // out parameter filled by each read.
                responseBuffer = new byte[hidDriver.getWritePacketSize()];
                responseLength = new Integer[1];
                canSendLog = false;
                execFlag = true;
                connected = true;
                errorFlag = false;
                lastChunk = false;
                finished = true;
                endSeqNum = 0;
                receivedCount = 0;
                // Stays empty until step 6 allocates recvNum rows.
                receivedData = new byte[0][0];
                commEnded = false;
                progressCount = 0;
                nakCount = 0;
                startTime = System.currentTimeMillis();
                AppState.logError("start time=" + String.valueOf(startTime));
                startExecution();
            }
        } catch (Exception e) {
            AppState.logError("GluReceive:onResume err." + e.getMessage());
        }
        // The screen code and navigation bar are updated on every resume, including while a run is
        // already going.
        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);
    }

    /**
     * 受信のメインループを実行する
     */
    @Override
    public void run() {
        // After a successful download, canSendLog makes any later thread run use the base class's
        // run instead of a new download.
        if (canSendLog) {
            super.run();
            return;
        }
        try {
            int result = 0;
            // Loops until connected is cleared or errorFlag is set, sleeping 10 ms per pass. The
            // negative states set them here, and the other states call step methods that choose
            // the next commandState.
            while (connected && !errorFlag) {
                switch (commandState) {
                    // -4 also clears finished, so the run ends with outcome 10 (no dialog) instead
                    // of 2.
                    case -4:
                        connected = false;
                        finished = false;
                        errorFlag = true;
                        break;
                    case -3:
                        connected = false;
                        errorFlag = true;
                        break;
                    case -2:
                        connected = false;
                        errorFlag = true;
                        break;
                    case 1:
                        sendAck();
                        break;
                    case 2:
                        pollForPrompt();
                        break;
                    case 3:
                        checkTerminator();
                        break;
                    case 4:
                        handleEnqResponse();
                        break;
                    case 5:
                        sendRecordRequest();
                        break;
                    case 6:
                        sendRecordEndRequest();
                        break;
                    case 7:
                        sendIdentifyCommand();
                        break;
                }
                Thread.sleep(10);
            }
            // The dialog switches to the save phase before validation starts.
            progressState = 3;
            messageHandler.sendEmptyMessage(13);
            if (!errorFlag) {
                // checkSequence runs first, so a sequence mismatch saves nothing. Outside mode 1
                // both checks are skipped and the result stays 0 (success).
                if (mode == 1 && (!checkSequence() || !storeRecords())) {
                    result = 3;
                }
            } else {
                // On error, finished true gives 2 (communication error dialog) and false gives 10
                // (silent end).
                result = finished ? 2 : 10;
            }
            progressDialog.dismiss();
            messageHandler.sendEmptyMessage(result);
        } catch (Exception e) {
            // Any unexpected exception in the loop is reported as outcome 2 with its message.
            errorMessage = e.getMessage();
            messageHandler.sendEmptyMessage(2);
        }
    }
}
