/*
 * Reads glucose records from a meter over USB HID, saves them to the local database and lists them
 * on screen. onResume resets the session state, opens HidManager and starts a worker thread whose
 * run loop dispatches on nextState. execCommandMode sends one command per step (product code,
 * serial number, time-zone settings, high and low values, record count, latest sequence number),
 * and handleResponse stores each answer and advances step. execLogIdTransfer then requests records
 * in batches of up to 50, and handleResponse at step 67 collects each batch into rawRecords. After
 * the loop the worker checks the sequence numbers, decodes and stores every record, and posts a
 * result code to handler, which runs the dialogs on the main thread.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT7510;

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
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.MeterRecord;
import app.db.SmbgRecord;
import app.db.TimeZoneRecord;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.meter.GlucoseListAdapter;
import app.meter.GlucoseReading;
import app.meter.HidManager;
import app.meter.MeterUtil;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

// GT-1830(GT-7510) 受信処理
public class GluReceiveActivity extends HIDActivity {

    //--------------------------------------------------------------------------------
    // 受信データクラス
    //--------------------------------------------------------------------------------
    private class ResultRecord {
        // SEQ_NO.
        public int seqNo;
        // 検体番号
        public String seqText;

        // グルコース値
        public float glucose;
        // グルコース値（血糖値単位）
        public int glucoseRaw;
        // 測定年
        public int year;
        // 測定月
        public int month;
        // 測定日
        public int day;
        // 測定時
        public int hour;
        // 測定分
        public int minute;
        // アルコールチェック情報
        public int alcoholFlag;
        // シンボル情報
        public int symbolFlag;
        // ケトン情報
        public int ketoneFlag;
        // 欠測/エラーフラグ 欠測
        public boolean missing;
        // 欠測/エラーフラグ エラー
        public boolean error;
        // メモ情報
        public int memo;
        // 結果アノテーション情報
        public int annotation;
        // 時間帯区分コード
        public int zoneCode;
        // 測定目的
        public int purpose;
        // 測定姿勢
        public int posture;
        // 補正コード
        public int correctionCode;
        // 補正有無
        public int corrected;
        // 測定項目
        public String itemCode;
    }

    /**
     * Views looked up in onCreate; the success and error paths set their text and switch
     * resultLayout and listView between VISIBLE and GONE.
     */
    private TextView statusText;
    private TextView infoText;
    private TextView countText;
    private ListView listView;
    private LinearLayout resultLayout;

    /**
     * Index of the next meter query in execCommandMode: 0 to 6 pick the information commands in
     * order, and handleResponse moves it on by one after each answer; 67 selects the record
     * transfer and stays set for every following batch.
     */
    private int step;

    /**
     * Meter identifiers from steps 0 and 1; they key the stored sequence number in MeterRecord and
     * form the leading part of each record's itemCode.
     */
    private String productCode;
    private String serialNo;
    /**
     * Record count from step 5; zero skips the sequence-number query, and it becomes requestNum
     * when the database has no sequence number for this meter or holds a higher one.
     */
    private int dataNum;
    private int highValue;
    private int lowValue;
    /**
     * Filled in step 2 from the settings answer, three characters per slot.
     */
    private String[] timeZones = new String[8];
    /**
     * Latest sequence number on the meter, read as hex in step 6; every batch request counts back
     * from it.
     */
    private int lastSeqNo;
    /**
     * Highest sequence number already stored for this product code and serial number; -1 is
     * treated as nothing stored, which also makes storeRecords insert rather than replace the
     * MeterRecord row for the first record.
     */
    private int dbSeqNo;
    /**
     * Sequence number the first requested record must carry, lastSeqNo - requestNum + 1;
     * checkSequence and findResumeIndex expect row i to carry firstSeqNo + i.
     */
    private int firstSeqNo;
    /**
     * Number of records to fetch in this session, set in step 5 or 6; it sizes rawRecords and
     * bounds the batches in execLogIdTransfer.
     */
    private int requestNum;
    /**
     * Count of rows filled in rawRecords, indexed 0 to receivedNum-1; it is raised before each
     * store into the array, lowered again when a read returns nothing, and can be wound back by
     * findResumeIndex.
     */
    private int receivedNum;
    /**
     * Value receivedNum should reach when the current batch is complete; handleResponse compares
     * the two to decide whether to rewind.
     */
    private int pendingNum;
    /**
     * Raw response rows, one per requested record, allocated in step 6 with requestNum rows;
     * onResume starts it as an empty array.
     */
    private byte[][] rawRecords;
    /**
     * Set by execLogIdTransfer when the current request covers all remaining records;
     * handleResponse then closes the connection instead of continuing, and clears it when a batch
     * comes back short.
     */
    private boolean lastBatch = false;

    /**
     * Decoded rows built by storeRecords in the same order as rawRecords; updateList reads them
     * for display.
     */
    private ResultRecord[] records;
    /**
     * Cached by getZoneCode on first use so the zone bounds are loaded into dateParts only once
     * per activity instance.
     */
    private TimeZoneRecord timeZoneHelper;
    private int[] dateParts;

    private Thread execThread;
    /**
     * True while a session started by onResume is running, so a further onResume does not start a
     * second one; both dialogs and handler code 10 set it back to false.
     */
    public boolean execFlag = false;

    /**
     * Created without a Looper argument, so it is bound to the thread constructing the activity,
     * the main thread, and does all dialog and view work. The worker thread posts codes here after
     * setting statusMessage, resultMessage or progressStage; codes 0, 2, 3 and 10 are exit codes
     * from run, and 11 to 13 drive the progress dialog.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            String errMsg;

            switch (msg.what) {
                // Exit code 0 from run: reading and storing both succeeded.
                case 0:
                    // 受信完了
                    commEnded = true;
                    logDebug("Thread_handleMessage:success!!");
                    showSuccessDialog();
                    break;
                case 1:
                    logDebug(resultMessage);
                    break;
                case 2:
                    // 通信エラー
                    commEnded = true;
                    logDebug("Thread_handleMessage:comm error!! " + resultMessage);
                    // Code 2 shows the shared communication-error text followed by the detail in
                    // resultMessage; code 3 below shows resultMessage alone, as set by
                    // checkSequence, parseRecord or storeRecords.
                    errMsg = appContext.getResources()
                            .getString(StringIds.comm_error) + resultMessage;
                    showErrorDialog(errMsg);
                    break;
                case 3:
                    // それ以外の受信エラー
                    commEnded = true;
                    logDebug("Thread_handleMessage:error!! " + resultMessage);
                    errMsg = resultMessage;
                    showErrorDialog(errMsg);
                    break;
                // Code 10 comes from run when the loop ended with finished set and ready false, as
                // state -4 leaves them; it only clears the running flags and shows no dialog.
                case 10:
                    // 途中でコマンドが終了した場合
                    commEnded = true;
                    execFlag = false;
                    logDebug("Thread_handleMessage:comm end..");
                    clearExecFlag();
                    break;
                case 11:
                    // プログレスダイアログ表示
                    progressDialog.show();
                    break;
                case 12:
                    // プログレスメッセージ更新
                    progressDialog.setMessage(statusMessage);
                    break;
                // Code 13 relabels the progress dialog for progressStage: 2 (reading) is posted
                // after step 6, 3 (saving) after the loop; both use requestNum as the maximum and
                // restart the bar at 0.
                case 13:
                    // プログレスダイアログ準備
                    switch (progressStage) {
                        case 2:
                            // 読み取り中
                            progressDialog.setTitle(
                                    appContext.getResources().getString(StringIds.title_reading));
                            progressDialog.setMax(requestNum);
                            progressDialog.setProgress(0);
                            progressDialog.setMessage(appContext.getResources().getString(StringIds.msg_receiving_data));
                            break;
                        case 3:
                            // DB保存中
                            progressDialog.setTitle(
                                    appContext.getResources().getString(StringIds.title_saving));
                            progressDialog.setMax(requestNum);
                            progressDialog.setProgress(0);
                            progressDialog.setMessage(appContext.getResources().getString(StringIds.msg_saving_data));
                            break;
                    }
                    break;
            }
        }
    };


    //--------------------------------------------------------------------------------
    // LCD時刻からゾーンコードを取得する
    //--------------------------------------------------------------------------------
    private int getZoneCode( int lcdTime , int zoneType) {
        // Maps a time of day given as hour*100+minute (7:30 is 730) and a zone type to a zone code
        // through TimeZoneRecord; any exception is logged and yields 0.
        int zoneCd = 0;

        try {

            if (timeZoneHelper == null) {
                timeZoneHelper = new TimeZoneRecord();
            }

            // dateParts holds five values filled by loadZoneBounds; they are loaded only on the
            // first call because the array stays non-null afterwards.
            if (dateParts == null) {
                dateParts = new int[5];
                timeZoneHelper.loadZoneBounds(dateParts);
            }

            zoneCd = timeZoneHelper.getZoneByTime(lcdTime, zoneType, dateParts);

        } catch (Exception e) {
            // 例外処理
            AppState.logError("GetTimeZone err. msg=" + e.getMessage());
        }

        return zoneCd;
    }

    //--------------------------------------------------------------------------------
    // 画面更新
    //--------------------------------------------------------------------------------
    private void updateList() {
        // oldDate starts empty, so the first entry always differs and gets a separator; later
        // entries get one only when their yyyyMMdd string changes from the previous added entry.
        String nowDate = "";
        String oldDate = "";

        try {
            // Listクリア
            if (listView.getCount() > 0) {
                try {
                    // Failures while removing old child views are ignored so the list is still
                    // rebuilt below.
                    listView.removeViews(0, listView.getCount());
                } catch (Exception eRmv) {
                    // 例外処理
                }
            }

            // データ設定
            ArrayList<GlucoseReading> dataList = new ArrayList<GlucoseReading>();
            // Reads the first receivedNum decoded records filled by storeRecords; records whose
            // seqNo is negative, where parseSeqNo returned -1, are left out.
            for (int i = 0; i < receivedNum; i++) {
                if (records[i].seqNo >= 0) {
                    GlucoseReading cLd = new GlucoseReading();
                    // Every entry gets index 0; the meal flag carries corrected (1 for zone codes
                    // 2, 4 or 6) and the mark type carries the zone code.
                    cLd.setIndex(0);
                    cLd.setYear(records[i].year);
                    cLd.setMonth(records[i].month);
                    cLd.setDay(records[i].day);
                    cLd.setHour(records[i].hour);
                    cLd.setMinute(records[i].minute);
                    cLd.setValue(records[i].glucose);
                    cLd.setMealFlag(records[i].corrected);
                    cLd.setMarkType(records[i].zoneCode);

                    // 日付が変わった場合に罫線を表示する
                    nowDate = String.format("%04d%02d%02d",
                            records[i].year,
                            records[i].month,
                            records[i].day);

                    // 日付が同じ場合は罫線を非表示にする
                    cLd.setValid(false);

                    if (!(nowDate.equals(oldDate))) {
                        // 日付が異なる場合は罫線を表示する
                        cLd.setValid(true);
                    }

                    dataList.add(cLd);
                    oldDate = nowDate; // 変数退避
                }
            }

            // Adapterに代入してListに設定
            GlucoseListAdapter cAdpt = new GlucoseListAdapter(GluReceiveActivity.this, dataList);
            listView.setAdapter(cAdpt);

        } catch (Exception e) {
            // 例外処理
            AppState.logError("UpdateList err. " + e.getMessage());
            // Any exception while rebuilding the list is logged and closes the activity.
            finish();
        }
    }

    //--------------------------------------------------------------------------------
    // 通番を確認する
    //--------------------------------------------------------------------------------
    private boolean checkSequence() {
        // Verifies the batch by sums only: it adds the sequence numbers parsed from rows 0 to
        // receivedNum-1 and compares them with the sum of firstSeqNo to firstSeqNo+requestNum-1.
        // With firstSeqNo 901 and three rows the expected total is 901+902+903 = 2706; a missing
        // row, or one parsed as -1, changes the received total. With requestNum 0 and nothing
        // received both sums are 0 and the check passes. On mismatch or exception resultMessage is
        // set and false returned, which run turns into exit code 3.
        try {
            // 受信した通番の合計を取得
            int rxSum = 0;
            for (int i = 0; i < receivedNum; i++) {
                int seq = parseSeqNo(rawRecords[i]);
                rxSum += seq;
            }

            // リクエストした通番の合計を計算
            int reqSum = 0;
            for (int i = 0; i < requestNum; i++) {
                int expected = firstSeqNo + i;
                reqSum += expected;
            }

            logReceived("[SEQ_CHK] " + String.valueOf(rxSum) + ":" + String.valueOf(reqSum), 0);

            if (rxSum != reqSum) {
                resultMessage = appContext.getResources().getString(StringIds.err_sequence_mismatch);
                return false;
            }

            return true;

        } catch (Exception e) {
            // 例外処理
            resultMessage = appContext.getResources().getString(StringIds.err_sequence_check) + e.getMessage();
            return false;
        }
    }

    //--------------------------------------------------------------------------------
    // 外部アプリ実行フラグをクリアする
    //--------------------------------------------------------------------------------
    private void clearExecFlag() {
        // Resets the preference flag that onResume sets when a session starts; commit writes
        // synchronously, and any exception is swallowed so the dialog handling goes on.
        try {
            SharedPreferences userPref;
            SharedPreferences.Editor edit;

            userPref = PreferenceManager.getDefaultSharedPreferences(GluReceiveActivity.this);
            edit = userPref.edit();
            edit.putBoolean( "PrefDoukiAppliExecNow", false);
            edit.commit();
            AppState.logError("GluReceiveActivity app_exec_flg:false");
        } catch (Exception e) {}
    }

    // レスポンスの区切り文字以降の値を取り出す
    private String extractValue(String response) {
        // Returns the text after the first '|' up to any second one; with no '|', or nothing after
        // it, the index fails and the literal string "null" comes back, which the numeric parses
        // in handleResponse reject while steps 0 and 1 store it as is.
        try {
            String[] parts = response.split("\\|");
            return parts[1];
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * Scans the received rows from the top down and returns the highest index i whose sequence
     * number, read as hex from characters 2-5 of MeterUtil.toDisplayString, equals firstSeqNo + i;
     * rows that fail to parse are skipped, and 0 is returned when none match. With firstSeqNo 901
     * and rows 0-44 correct but 45-49 wrong it returns 44, and handleResponse sets receivedNum to
     * 44 so the next request refills from that row.
     */
    private int findResumeIndex() {
        // 項番チェック
        for (int i = (receivedNum - 1); i >= 0; i--) {
            try {
                String hexData = MeterUtil.toDisplayString(rawRecords[i]);
                int rxSeq = Integer.parseInt(hexData.substring(2, 6), 16);
                int expectedSeq = firstSeqNo + i;
                if (rxSeq == expectedSeq) {
                    // 項番が一致した場合はここで抜ける
                    return i;
                }
            } catch (Exception eS) {}
        }
        return 0;
    }


    //--------------------------------------------------------------------------------
    // レコードをデコードする
    //--------------------------------------------------------------------------------
    private ResultRecord parseRecord(byte[] data)
    {
        // Decodes one raw row by fixed character positions: 2-5 sequence number (hex), 6-9
        // glucose, 10-19 minute, hour, day, month and two-digit year (decimal), 20-21 flag byte
        // (hex), 22 zone code, 23 posture, 24-25 correction code (hex). Any parse or index failure
        // sets resultMessage and returns null, which makes storeRecords stop.
        try {
            ResultRecord cDt = new ResultRecord();

            int intVal = 0;
            String strVal;
            String bits;
            int keta = 0;

            // SEQ_NO
            cDt.seqNo = parseSeqNo(data);

            // 検体番号
            cDt.seqText = parseSeqText(data);

            // グルコース値
            strVal = new String(new byte[]{data[6], data[7]}, "UTF-8");
            // Glucose is two hex byte pairs, low then high: "2C" and "01" give 44 + 1*256 = 300.
            intVal = Integer.parseInt(strVal, 16);
            strVal = new String(new byte[]{data[8], data[9]}, "UTF-8");
            keta = Integer.parseInt(strVal, 16);
            if (keta > 0) {
                intVal += keta * 256;
            }
            cDt.glucoseRaw = intVal;
            // glucoseRaw keeps the meter value for the database; glucose is the display value,
            // divided by 18 and rounded half-up to one decimal when the app's unit setting is not
            // 0, so 300 becomes 16.7.
            if (AppState.getGlucoseUnitKbn() == 0) {
                cDt.glucose = intVal;
            }else{
                cDt.glucose = new BigDecimal(intVal / 18.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            }

            // 測定分
            strVal = new String(new byte[]{data[10], data[11]}, "UTF-8");
            // Time fields are decimal, not hex, and come minute first, then hour, day, month and
            // year.
            cDt.minute = Integer.parseInt(strVal);
            // 測定時
            strVal = new String(new byte[]{data[12], data[13]}, "UTF-8");
            cDt.hour = Integer.parseInt(strVal);

            // 測定日
            strVal = new String(new byte[]{data[14], data[15]}, "UTF-8");
            cDt.day = Integer.parseInt(strVal);

            // 測定月
            strVal = new String(new byte[]{data[16], data[17]}, "UTF-8");
            cDt.month = Integer.parseInt(strVal);

            // 測定年
            strVal = new String(new byte[]{data[18], data[19]}, "UTF-8");
            // The two-digit year is prefixed with "20" to form a four-digit year.
            cDt.year = Integer.parseInt("20" + strVal);

            // 表示設定値
            strVal = new String(new byte[]{data[20], data[21]}, "UTF-8");
            // The flag byte becomes an 8-character bit string: hex "05" is 5, its binary text
            // "101" is read back as the decimal number 101 and padded to "00000101". Index 0 is
            // the top bit and index 7 the lowest, so each substring below picks one bit.
            intVal = Integer.parseInt(strVal, 16);
            strVal = Integer.toBinaryString(intVal);
            intVal = Integer.parseInt(strVal);

            bits = String.format("%08d", intVal);

            // アルコールチェックなしビット
            strVal = bits.substring(7, 8);
            // Bit 0 (index 7) sets alcoholFlag, bit 1 symbolFlag, bit 2 ketoneFlag, bit 3 missing
            // and bit 4 error; with "00000101" alcoholFlag and ketoneFlag are 1.
            if (strVal.equals("1")) {
                cDt.alcoholFlag = 1;
            } else {
                cDt.alcoholFlag = 0;
            }

            // シンボルなしビット
            strVal = bits.substring(6, 7);
            if (strVal.equals("1")) {
                cDt.symbolFlag = 1;
            } else {
                cDt.symbolFlag = 0;
            }

            // ケトンなしビット
            strVal = bits.substring(5, 6);
            if (strVal.equals("1")) {
                cDt.ketoneFlag = 1;
            } else {
                cDt.ketoneFlag = 0;
            }
            // 欠測/エラーフラグ 欠測
            strVal = bits.substring(4, 5);
            if (strVal.equals("1")) {
                cDt.missing = true;
            } else {
                cDt.missing = false;
            }
            // 欠測/エラーフラグ エラー
            strVal = bits.substring(3, 4);
            if (strVal.equals("1")) {
                cDt.error = true;
            } else {
                cDt.error = false;
            }
            // メモ情報 測定前
            strVal = bits.substring(2, 3);
            // Bit 5 gives memo 1 and takes priority; bit 6 gives memo 10 only when bit 5 is clear;
            // neither gives 0.
            if (strVal.equals("1")) {
                cDt.memo = 1;
            } else {
                // メモ情報 測定後
                strVal = bits.substring(1, 2);
                if (strVal.equals("1")) {
                    cDt.memo = 10;
                } else {
                    cDt.memo = 0;
                }
            }
            // 結果アノテーション情報
            strVal = bits.substring(0, 1);
            // Bit 7 marks an annotated result: 2 when the raw glucose is exactly 600, otherwise 1;
            // a clear bit gives 0.
            if (strVal.equals("1")) {
                if (cDt.glucoseRaw == 600) {
                    cDt.annotation = 2;
                } else {
                    cDt.annotation = 1;
                }
            } else {
                cDt.annotation = 0;
            }

            // 時間帯区分
            strVal = new String(new byte[]{data[22]}, "UTF-8");
            // The zone code is one decimal digit. 0 and 9 derive the zone from the measured time
            // with zone types 0 and 1 and set purpose to option 3; any other digit is kept as the
            // zone with purpose option 2. A non-digit character throws and fails the whole record.
            cDt.zoneCode = Integer.parseInt(strVal, 10);
            if (cDt.zoneCode == 0) {
                cDt.zoneCode = getZoneCode( cDt.hour * 100 + cDt.minute, 0 );
                // 時間帯区分コードが有効の場合は「利用する」
                cDt.purpose = SmbgRecord.TZ_KBN_OPTION_3;
            } else if (  cDt.zoneCode == 9 ) {
                cDt.zoneCode = getZoneCode( cDt.hour * 100 + cDt.minute, 1 );
                // 時間帯区分コードが有効の場合は「利用する」
                cDt.purpose = SmbgRecord.TZ_KBN_OPTION_3;
            }else {
                // 時間指定無しの場合は「利用しない」
                cDt.purpose = SmbgRecord.TZ_KBN_OPTION_2;
            }

            // 測定姿勢
            strVal = new String(new byte[]{data[23]}, "UTF-8");
            // Posture is one decimal digit; the correction code below is a hex pair.
            cDt.posture = Integer.parseInt(strVal, 10);

            // 補正コード
            strVal = new String(new byte[]{data[24], data[25]}, "UTF-8");
            cDt.correctionCode = Integer.parseInt(strVal, 16);

            // 測定項目
            // 測定項目 メーカコード
            strVal = MeterUtil.padLeftZeros(productCode, 5);
            // 測定項目 シリアル番号
            strVal += MeterUtil.padLeftZeros(serialNo, 7);
            // 測定項目 検体番号
            strVal += MeterUtil.padLeftZeros(String.valueOf(cDt.seqText), 5);
            // itemCode joins productCode, serialNo and the 4-character sequence text, left-padded
            // with zeros to widths 5, 7 and 5; storeRecords uses it as the sync key that removes
            // an earlier copy of the same record.
            cDt.itemCode = strVal;

            // 時間帯区分コードから補正有無を設定する(ゾーンコード：2,4,6の場合は補正有とする)
            if(cDt.zoneCode == 2 || cDt.zoneCode == 4 || cDt.zoneCode == 6) {
                // This tests the final zone code, so a zone derived from the time above also
                // counts as corrected.
                cDt.corrected = 1;
            } else {
                cDt.corrected = 0;
            }

            return cDt;

        } catch (Exception e) {
            // 例外処理
            resultMessage = appContext.getResources().getString(StringIds.err_record_decode) + e.getMessage();
            return null;
        }
    }

    //--------------------------------------------------------------------------------
    // レスポンスに基づく情報を設定する
    //--------------------------------------------------------------------------------
    private void handleResponse(byte[] data, int length, String response) {
        // Stores the answer to the current step and sets nextState and step for the next round.
        // Steps 0-6 take the answers to the information commands sent by execCommandMode; step 67
        // is reached from execLogIdTransfer after the first row of a batch has been stored, and
        // reads the rest of that batch. Any exception, including a failed parse of the "null"
        // value from extractValue, goes to setFatalError.
        try {
            String value = extractValue(response);

            // Each information step sets nextState to 5 and moves step on by one, so the commands
            // go out in the fixed order 0 to 6.
            switch (step) {
                case 0:
                    // 機器型式
                    productCode = value;
                    logTrace("ProductCode=" + productCode);
                    nextState = 5;
                    step = 1;
                    return;

                case 1:
                    // 機器機番
                    serialNo = value;
                    logTrace("SerialNo=" + serialNo);
                    nextState = 5;
                    step = 2;
                    return;

                case 2:
                    // 時間帯設定値
                    // 機器から取得した時間帯設定値から時間帯を取得し、配列に格納する
                    for (int i = 0; i < 8; i++) {
                        // Slot i takes characters 3i+1 to 3i+3 of the value: slot 0 is characters
                        // 1-3 and slot 7 characters 22-24, so the value needs at least 25
                        // characters or substring throws.
                        int startIdx = (i * 3) + 1;
                        int endIdx = startIdx + 3;
                        timeZones[i] = value.substring(startIdx, endIdx);
                        logTrace("TimeZone[" + String.valueOf(i) + "]" + timeZones[i]);
                    }
                    nextState = 5;
                    step = 3;
                    return;

                // High and low values use only the first three characters, read as decimal.
                case 3:
                    // 高値
                    highValue = Integer.parseInt(value.substring(0, 3));
                    logTrace("HighVal=" + highValue);
                    nextState = 5;
                    step = 4;
                    return;

                case 4:
                    // 低値
                    lowValue = Integer.parseInt(value.substring(0, 3));
                    logTrace("LowVal=" + lowValue);
                    nextState = 5;
                    step = 5;
                    return;

                // Zero records jumps straight to step 67 with requestNum 0 and skips the
                // sequence-number query; a later execLogIdTransfer then closes the connection at
                // once because requestNum is not positive.
                case 5:
                    // データ数
                    dataNum = Integer.parseInt(value);
                    logTrace("DataNum=" + dataNum);
                    if (dataNum > 0) {
                        nextState = 5;
                        step = 6;
                    } else {
                        requestNum = 0;
                        nextState = 5;
                        step = 67;
                    }
                    return;

                // The latest sequence number is hex; from it and the stored number this step works
                // out how many records to request and where they start.
                case 6:
                    // 最新のSEQ_No
                    lastSeqNo = Integer.parseInt(value, 16);
                    logTrace("SeqNo=" + String.valueOf(lastSeqNo));
                    nextState = 5;
                    step = 67;

                    // DBの最終SEQ_NOを取得する
                    MeterRecord mr = new MeterRecord();
                    // A dbSeqNo of -1 means nothing stored for this meter; when meter and stored
                    // numbers are equal, requestNum is 0 and firstSeqNo becomes lastSeqNo + 1.
                    dbSeqNo = mr.getLatestSequenceNo(productCode, serialNo);
                    logTrace("DBSeqNo=" + String.valueOf(dbSeqNo));

                    // receivedNum restarts at 0 because the record rows are indexed from it.
                    receivedNum = 0;

                    // リクエスト数を計算
                    if (dbSeqNo != -1 && lastSeqNo >= dbSeqNo) {
                        // DBデータありの場合
                        if (lastSeqNo != dbSeqNo) {
                            // 前回の読み取り以降に新しいデータがある場合は、
                            // DBの最終SEQ_NO以降のデータ数を設定
                            if ((lastSeqNo - dbSeqNo) <= 450) {
                                // DB最終データから機器から取得した最新SEQ_NOまでの差が450以下だった場合
                                requestNum = lastSeqNo - dbSeqNo;
                            } else {
                                // 450を超えている場合
                                requestNum = 450;
                            }
                        } else {
                            // DBの最終SEQ_NO以降のデータがない場合
                            requestNum = 0;
                        }
                    } else {
                        // DBデータなし、または機器のSEQ_NOがDBより小さい場合
                        requestNum = dataNum;
                    }

                    // 最初のSEQ_No
                    firstSeqNo = lastSeqNo - requestNum + 1;

                    // With no stored data, or a meter number below the stored one, requestNum is
                    // dataNum, uncapped. Otherwise it is the gap
                    // to the stored number, capped at 450. With lastSeqNo 1000 and dbSeqNo 900,
                    // requestNum is 100 and firstSeqNo 901. With dbSeqNo 400 the gap of 600
                    // becomes 450 and firstSeqNo 551.
                    logTrace("RcvNum=" + requestNum);

                    // DB保存用の受信データ領域
                    byte[][] recBuf = new byte[requestNum][usbDriver.getPacketSize()];
                    // Each row is one packet wide; the batch code later replaces rows with clones
                    // of the response buffer.
                    rawRecords = recBuf;

                    // Asks the main thread to relabel the progress dialog for reading, with
                    // requestNum as maximum.
                    progressStage = 2;
                    handler.sendEmptyMessage(13);
                    return;

                case 67:
                    // データ受信
                    byte ackByte = responseBuffer[length - 1];
                    // The first row of a batch is already stored by execLogIdTransfer. If it ends
                    // in ACK (0x06) it was the only row, and the read loop, the short-batch check
                    // and the progress update below are all skipped.
                    if ((ackByte & 0xFF) == 0x06) {
                        // データ最終行を受信した(ACK)
                    } else {
                        // Reads the remaining rows one response at a time until an empty read, a
                        // row ending in ACK, or a NAK (0x15).
                        while (true) {
                            usbDriver.readResponseWithFlag(responseBuffer, responseLength, false);
                            receivedNum++;
                            // responseBuffer is reused by every read, so each row is cloned before
                            // the next read overwrites it; the row stored on an empty read is
                            // uncounted by the decrement below.
                            byte[] tmp = responseBuffer.clone();
                            rawRecords[receivedNum - 1] = tmp;

                            if (responseLength[0] == 0) {
                                // データなし
                                logTrace("S_8:1:" + receivedNum + ":" + appContext.getResources().getString(StringIds.err_no_response));
                                // 空の行は不要なのでここでデクリメントする
                                receivedNum--;
                                break;
                            }
                            // The row ending in ACK is kept and counted as the batch's last row.
                            byte b = responseBuffer[responseLength[0] - 1];
                            if ((b & 0xFF) == 0x06) {
                                // データ最終行を受信した
                                break;
                            }
                            if ((b & 0xFF) == 0x15) {
                                // NAKを受信した
                                String errDetail = "S_8:1:" + receivedNum + ":" + appContext.getResources().getString(StringIds.err_nak_received) + MeterUtil.toDisplayString(responseBuffer);
                                setCommError(errDetail);
                                return;
                            }
                        }

                        // pendingNum is where receivedNum should stand after this batch; any other
                        // count goes through findResumeIndex and clears lastBatch so another
                        // request follows from the rewound position, for example a 50-row batch
                        // from 0 that stops after 48 rows.
                        if (pendingNum != receivedNum) {
                            // 本来受信する予定のレコードを受信できなかった場合、受信数を再計算する
                            receivedNum = findResumeIndex();
                            // 途中から処理を継続するため、最終フラグを落とす
                            lastBatch = false;
                            logTrace("mRcvNowNum=" + String.valueOf(receivedNum));
                        }

                        // Moves the progress bar from progressCount up to receivedNum, one step
                        // per row with a 10 ms pause each.
                        for (int i = progressCount; i < receivedNum; i++) {
                            // プログレス更新
                            progressCount++;
                            progressDialog.setProgress(progressCount);
                            Thread.sleep(10);
                        }
                    }

                    // On the final batch the connection is closed and the completion text is
                    // posted with code 12; otherwise step stays 67, so when execCommandMode next
                    // runs it sends the data-receive command again for another batch.
                    if (lastBatch) {
                        closeConnection();
                        progressDialog.setProgress(8);
                        statusMessage = appContext.getResources().getString(StringIds.msg_receive_complete);
                        handler.sendEmptyMessage(12);

                    } else {
                        // 次のデータを受信する
                        System.gc();

                        nextState = 5;
                    }

                    return;

                // Any other step value sets mode to -1 and closes the connection; execCommandMode
                // and execLogIdTransfer then only close when called, since they require mode 1.
                default:
                    // エラー
                    mode = -1;
                    closeConnection();
                    return;
            }
        } catch (Exception e) {
            // 例外処理
            String errLog = "S_8:Exception:" + e.getMessage();
            setFatalError(errLog);
        }
    }

    //--------------------------------------------------------------------------------
    // 項番を簡易計算する
    //--------------------------------------------------------------------------------
    private int parseSeqNo(byte[] rawData) {
        // Reads characters 2-5 as a hex number, so "0385" gives 901. A short row or non-hex text
        // returns -1, which checkSequence adds into its sum and updateList filters out.
        try {
            byte[] seqNoByte = new byte[]{rawData[2], rawData[3], rawData[4], rawData[5]};
            String tmpSeqNo = new String(seqNoByte, "UTF-8");
            int tmpSeqNoInt = Integer.parseInt(tmpSeqNo, 16);
            String tmpSeqNoStr =  String.valueOf(tmpSeqNoInt);
            return Integer.parseInt(tmpSeqNoStr);
        } catch(Exception eSEQ) {
            // 例外処理
            return -1;
        }
    }

    //--------------------------------------------------------------------------------
    // 項番の文字列を取得する
    //--------------------------------------------------------------------------------
    private String parseSeqText(byte[] rawData) {
        // Returns the same four characters unconverted, or an empty string on failure; parseRecord
        // pads this text, not the number, into itemCode.
        try {
            byte[] seqNoByte = new byte[]{rawData[2], rawData[3], rawData[4], rawData[5]};
            String tmpSeqNo = new String(seqNoByte, "UTF-8");

            return tmpSeqNo;
        } catch(Exception eSEQ) {
            // 例外処理
            return "";
        }
    }

    //--------------------------------------------------------------------------------
    // レコードをDBに保存する
    //--------------------------------------------------------------------------------
    private boolean storeRecords() {
        // Decodes each received row and writes it to the database in order, with the progress bar
        // counting rows from 0. It returns false at the first row that fails to decode or whose
        // earlier copy cannot be deleted, with resultMessage set by parseRecord or by the catch
        // below.
        try {

            progressCount = 0;

            // records is sized to receivedNum, so updateList later walks exactly these entries.
            records = new ResultRecord[receivedNum];
            SmbgRecord sr = new SmbgRecord();
            MeterRecord mr = new MeterRecord();
            for (int i = 0; i < receivedNum; i++) {
                // 受信データを解析
                records[i] = parseRecord(rawRecords[i]);
                if (records[i] == null) {
                    return false;
                }

                // SMBGデータDB保存
                // 重複チェック
                if (!sr.deleteBySyncKey(AppState.mainDb, records[i].itemCode)) {
                    // deleteBySyncKey first removes any stored row with the same itemCode, so
                    // receiving a record again replaces it rather than duplicating it; a false
                    // result aborts the whole store.
                    return false;
                }
                sr.setYear(records[i].year);
                sr.setMonth(records[i].month);
                sr.setDay(records[i].day);
                sr.setMeasHour(records[i].hour);
                sr.setMeasMinute(records[i].minute);
                // The raw meter value is stored, not the unit-converted display value.
                sr.setGlucose(records[i].glucoseRaw);
                sr.setShokugo(records[i].corrected);
                sr.setC48EventKbn(0);
                sr.setDateText("");
                sr.setDeviceId(0);
                sr.setTimeZone(records[i].zoneCode);
                sr.setTimeZoneKbn(records[i].purpose);
                sr.setDataType(1);
                sr.setLevel(0);
                sr.setClearFlg(0);
                // フラグのいずれかが立っている場合は対象にする
                sr.setStatus(records[i].alcoholFlag);
                // status starts from alcoholFlag and is forced to 1 when the symbol flag is 1 or
                // the record has an annotation.
                if (records[i].symbolFlag == 1 || records[i].symbolFlag == 1
                        || records[i].annotation != 0) {
                    sr.setStatus(1);
                }
                sr.setSyncEntDatetime(AppState.currentTimestamp());
                sr.setControlFlg(records[i].symbolFlag);
                sr.setTempErrFlg(records[i].ketoneFlag);
                sr.setGlucoseScopeKbn(records[i].memo);
                sr.setCauseKbn(records[i].posture);
                sr.setAfterMealTime(records[i].correctionCode);
                sr.setHighlowFlg(records[i].annotation);
                sr.setSyncKeyDatetime(records[i].itemCode);

                sr.insertRecord(AppState.mainDb);

                // MeterRecord
                // 機器情報とSEQ_NOを保存する
                mr.setProductCode(productCode);
                // The MeterRecord row tracks this meter's last stored sequence number; it is
                // rewritten for every record, so after the loop it holds the last row's number.
                mr.setSerialNo(serialNo);
                mr.setSequenceNo(records[i].seqNo);
                mr.setSysEntDatetime(AppState.currentTimestamp());
                mr.setEntryType(MeterRecord.KIND_FIRST);
                // DBのSEQ_NOがない場合は最初のレコードのみinsert
                if (i == 0 && dbSeqNo == -1) {
                    // Only the first record of a meter with no stored sequence number inserts the
                    // row; every other record replaces it.
                    saveHidLogChoice("");
                    mr.insertRecord(AppState.mainDb);
                } else {
                    mr.replaceRecord(AppState.mainDb);
                }

                progressCount++;
                progressDialog.setProgress(progressCount);
            }

            return true;

        } catch (Exception e) {
            // 例外処理
            resultMessage = appContext.getResources().getString(StringIds.err_record_store) + e.getMessage();
            return false;
        }
    }

    /**
     * Builds a non-cancelable horizontal progress dialog, 80% of the screen width, with a maximum
     * of 7, one unit per information step, then starts run on a new thread; the dialog is not
     * shown here, handler code 11 shows it.
     */
    private void startExecution() {
        try {
            AppState.logError("startExec");

            // プログレスダイアログ
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getResources().getString(StringIds.title_communicating));
            progressDialog.setMessage(getResources().getString(StringIds.msg_connecting));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(7);
            progressDialog.setProgress(0);

            int percent = (int)(getResources().getDisplayMetrics().widthPixels * 0.8);
            WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
            params.width = percent;
            progressDialog.getWindow().setAttributes(params);

            // スレッドスタート
            execThread = new Thread(this);
            execThread.start();
        }catch(Exception e){
            AppState.logError("GluReceive:startExec err."+e.getMessage());
        }
    }


    //--------------------------------------------------------------------------------
    // 受信成功時の表示
    //--------------------------------------------------------------------------------
    @Override
    public void showSuccessDialog() {
        // Runs on the main thread for exit code 0. With records it shows the count and the list,
        // otherwise a no-new-data status; in mode 1 it builds the dialog text and, when records
        // arrived, requests log sending and sets the sync flag, so pressing OK calls
        // confirmLogSend.
        try {
            String msg = "";

            endTime = System.currentTimeMillis();
            logDebug("end time=" + String.valueOf(endTime));

            if (receivedNum > 0) {
                statusText.setText(getResources().getString(StringIds.status_received));
                statusText.setTextColor(Color.BLACK);

                infoText.setText(MeterUtil.currentShortDateTime());
                countText.setText(String.valueOf(receivedNum));

                resultLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);

            } else {
                statusText.setText(getResources().getString(StringIds.status_no_new_data) + "\n(" + MeterUtil.currentDateTime() + ")");
                statusText.setTextColor(Color.BLACK);

                infoText.setText(MeterUtil.currentShortDateTime());
                countText.setText(String.valueOf(receivedNum));

                resultLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }

            // The list is rebuilt even when it stays hidden.
            updateList();

            // 受信件数によりメッセージを変える
            if (mode == 1) {
                if (receivedNum > 0) {
                    msg = getResources().getString(StringIds.msg_received_count_prefix) + String.valueOf(receivedNum) + getResources().getString(StringIds.msg_received_count_suffix);

                    logSendRequested = true;
                    BaseActivity.setDoukiFlg(true);
                } else {
                    msg = getResources().getString(StringIds.status_no_new_data);
                }
            }

            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(StringIds.title_receive_result))
                    .setMessage(msg)
                    .setPositiveButton(
                            "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if(logSendRequested) confirmLogSend();

                                }
                            }
                    ).show();

            // Clearing execFlag lets a later onResume start a new session; the preference flag is
            // cleared as well.
            execFlag = false;
            onDialogShown();
            clearExecFlag();

        } catch (Exception e) {
            logDebug("GluReceive:showSuccessDialog err." + e.getMessage());
            execFlag = false;
            clearExecFlag();
        };
    }

    //--------------------------------------------------------------------------------
    // 受信エラー時の表示
    //--------------------------------------------------------------------------------
    @Override
    public void showErrorDialog(String errMsg) {
        // Shows errMsg in red with the current time, hides the results and ends the session the
        // same way the success path does.
        try {
            statusText.setText(errMsg + " (" + MeterUtil.currentDateTime() + ")");
            statusText.setTextColor(Color.RED);

            resultLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(StringIds.title_error))
                    .setMessage(errMsg)
                    .setPositiveButton(
                            "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    ).show();

            execFlag = false;
            onDialogShown();
            clearExecFlag();

        } catch (Exception e) {
            logDebug("GluReceive:showErrorDialog err." + errMsg + " " + e.getMessage());
            execFlag = false;
            clearExecFlag();
        };
    }

    //======================================================= 継承元メソッドオーバライド
    @Override
    protected void
            CreateInit()
    {
        super.CreateInit();

        return;
    }

    @Override
    //--------------------------------------------------------------------------------
    // コマンド実行
    //--------------------------------------------------------------------------------
    public void execCommandMode() {
        // Sends one command chosen by step and reads its reply. Steps 0-6 send the information
        // commands, move the progress bar to 1-7 and pass each answer to handleResponse; step 67
        // sends the data-receive command and only checks that the reply ends in ACK before moving
        // to state 7. Outside mode 1 it just closes the connection.
        int command = 0;
        boolean waitLonger = false;

        try {
            if (mode != 1) {
                closeConnection();
                return;
            }

            if (step != 67) {
                switch (step) {
                    case 0:
                        // 機器型式を取得
                        command = 0x0202;
                        progressDialog.setProgress(1);
                        statusMessage = appContext.getResources().getString(StringIds.msg_get_product_code);
                        handler.sendEmptyMessage(12);
                        break;

                    case 1:
                        // 機器機番を取得
                        command = 0x0203;
                        progressDialog.setProgress(2);
                        statusMessage = appContext.getResources().getString(StringIds.msg_get_serial_no);
                        handler.sendEmptyMessage(12);
                        break;

                    case 2:
                        // 時間帯設定値を取得
                        command = 0x01FA;
                        progressDialog.setProgress(3);
                        statusMessage = appContext.getResources().getString(StringIds.msg_get_time_zone);
                        handler.sendEmptyMessage(12);
                        break;

                    case 3:
                        // 高値を取得
                        command = 0x0200;
                        progressDialog.setProgress(4);
                        statusMessage = appContext.getResources().getString(StringIds.msg_get_high_value);
                        handler.sendEmptyMessage(12);
                        break;

                    case 4:
                        // 低値を取得
                        command = 0x01FF;
                        progressDialog.setProgress(5);
                        statusMessage = appContext.getResources().getString(StringIds.msg_get_low_value);
                        handler.sendEmptyMessage(12);
                        break;

                    case 5:
                        // データ数を取得
                        command = 0x0201;
                        progressDialog.setProgress(6);
                        statusMessage = appContext.getResources().getString(StringIds.msg_get_data_count);
                        handler.sendEmptyMessage(12);
                        break;

                    case 6:
                        // 最新のSEQ_Noを取得
                        command = 0x019D;
                        progressDialog.setProgress(7);
                        statusMessage = appContext.getResources().getString(StringIds.msg_get_seq_no);
                        handler.sendEmptyMessage(12);
                        break;
                }

            } else {
                // データ受信コマンドはACKのみを確認する
                waitLonger = true;

                // データ受信
                command = 0x0195;

                // The receiving message is posted only before the first batch.
                if (receivedNum == 0) {
                    progressDialog.setProgress(8);
                    statusMessage = appContext.getResources().getString(StringIds.msg_receiving_data);
                    handler.sendEmptyMessage(12);
                }
            }

            usbDriver.sendCommand(command, null);
            String lastResponse = usbDriver.readResponse(responseBuffer, responseLength);

            // 受信結果を確認
            if (responseLength[0] == 0) {
                // データなし
                String errLog = "S_6:1:" + appContext.getResources().getString(StringIds.err_no_response);
                // An empty reply is only logged; nextState stays unchanged, so the run loop comes
                // back here and sends the same command again.
                logDebug(errLog);
                return;
            }

            // A reply whose last byte is NAK (0x15) becomes a communication error through
            // setCommError.
            if ((responseBuffer[responseLength[0] - 1] & 0xFF) == 0x15) {
                // NAKを受信した
                String errDetail = "S_6:1:" + appContext.getResources().getString(StringIds.err_nak_received);
                setCommError(errDetail);
                return;
            }

            // ACK処理
            if (!waitLonger) {
                // データ解析
                handleResponse(responseBuffer, responseLength[0], lastResponse);

            } else {
                // For the data-receive command an ACK moves on to execLogIdTransfer (state 7);
                // anything else is a communication error carrying the reply text.
                if ((responseBuffer[responseLength[0] - 1] & 0xFF) == 0x06) {
                    nextState = 7;
                } else {
                    String errDetail = "S_6:1:" + appContext.getResources().getString(StringIds.err_no_ack) + lastResponse;
                    setCommError(errDetail);
                }
            }

        } catch (Exception e) {
            // 例外処理
            closeConnection();
            // Exceptions close the connection and are reported through setFatalError.
            String errLog = "S_6:Exception:" + e.getMessage();
            setFatalError(errLog);
        }
    }

    //--------------------------------------------------------------------------------
    // LOGIDを指定してデータ受信(50件ずつ)
    //--------------------------------------------------------------------------------
    @Override
    public void execLogIdTransfer() {
        // Requests the next batch of up to 50 records by the sequence number of its last record
        // and stores the first returned row; handleResponse at step 67 reads the rest.
        int seqNo = 0;
        int numVal = 0;

        try {
            // requestNum 0 means nothing to fetch, so the connection is closed at once.
            if (mode != 1 || requestNum <= 0) {
                closeConnection();
                return;
            }

            byte[] bData;

            // seqNo equals firstSeqNo + receivedNum + 49, the number of the batch's last record.
            // With lastSeqNo 1000 and requestNum 120 (firstSeqNo 881) the requests are 930 for 50,
            // 980 for 50, then 1000 for the last 20 with lastBatch set; exactly 50 remaining is
            // already the final batch.
            if (requestNum - receivedNum > 50) {
                // リクエスト数が50を超えている場合は50ずつ受信
                seqNo = lastSeqNo - requestNum + 50 + receivedNum;
                numVal = 50;
                pendingNum = receivedNum + 50;
                lastBatch = false;
            } else {
                // 50件以下の場合は一括受信
                seqNo = lastSeqNo;
                numVal = requestNum - receivedNum;
                pendingNum = requestNum;
                lastBatch = true;
            }
            logTrace("[PARAM]seq=" + String.valueOf(seqNo) + ",num=" + String.valueOf(numVal) + ",now=" + String.valueOf(receivedNum));

            // Both parameters are four uppercase hex digits, followed by '|': seqNo 930 and count
            // 50 give "03A20032|".
            String hexSeqNo = MeterUtil.padLeftZeros(Integer.toHexString(seqNo), 4).toUpperCase();
            String hexNum = MeterUtil.padLeftZeros(Integer.toHexString(numVal), 4).toUpperCase();

            String paramStr = hexSeqNo + hexNum + "|";
            bData = paramStr.getBytes("UTF-8");

            usbDriver.sendCommand(0x03E7, bData);

            // After this read receivedNum is raised before the reply is checked, so the row can be
            // stored at index receivedNum - 1.
            String lastResponse = usbDriver.readResponseWithFlag(responseBuffer, responseLength, false);

            // カウントアップ
            receivedNum++;

            // 受信結果を確認
            if (responseLength[0] == 0) {
                // データなし
                String errLog = "S_7:1:" + appContext.getResources().getString(StringIds.err_no_response);
                logDebug(errLog);
                // An empty reply undoes the count and returns with nextState still 7, so the same
                // request is sent again.
                receivedNum--;
                return;
            }

            if ((responseBuffer[responseLength[0] - 1] & 0xFF) == 0x15) {
                // NAKを受信した
                String errDetail = "S_7:1:" + appContext.getResources().getString(StringIds.err_nak_received);
                setCommError(errDetail);
                return;
            }

            // バッファに保存
            byte[] tBuf = responseBuffer.clone();
            // Stored as a clone because responseBuffer is overwritten by the next read.
            rawRecords[receivedNum -1] = tBuf;

            // データ解析
            handleResponse(responseBuffer, responseLength[0], lastResponse);

        } catch (Exception e) {
            // 例外処理
            closeConnection();
            String errLog = "S_7:Exception:" + e.getMessage();
            setFatalError(errLog);
        }
    }

    //--------------------------------------------------------------------------------
    // onCreate
    //--------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the views and the initial status text; the USB session itself starts from
        // onResume.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.glu_receive);

        try {
            String deviceName = "";

            // The device name comes from the launching intent's "DeviceName" extra; on a restored
            // instance, or when the extra is missing, it falls back to "GT-1830", which selects
            // the GT-1830 ready text.
            if (savedInstanceState == null || savedInstanceState.isEmpty()){
                try {
                    deviceName = getIntent().getExtras().getString("DeviceName");
                } catch(Exception e) {
                    deviceName = "GT-1830";
                }
            } else {
                deviceName = "GT-1830";
            }

            logDebug("GluReceive:GT7510 onCreate!!");

            appContext = getApplicationContext();

            // View取得
            statusText = (TextView)findViewById(ViewIds.status_text);
            infoText = (TextView)findViewById(ViewIds.info_text);
            countText = (TextView)findViewById(ViewIds.count_text);
            listView = (ListView)findViewById(ViewIds.result_list);
            resultLayout = (LinearLayout)findViewById(ViewIds.result_layout);

            // 初期表示
            if (deviceName.equals("GT-1830")) {
                statusText.setText(getResources().getString(StringIds.status_ready_gt1830));
            } else {
                statusText.setText(getResources().getString(StringIds.status_ready));
            }
            statusText.setTextColor(Color.BLACK);

            resultLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

            // スクロールのキャッシュ制御
            listView.setScrollingCacheEnabled(false);

            exitMode = 1;// 終了モード

            execFlag = false;

            // 初期化
            CreateInit();

        } catch(Exception e) {
            finish();
        }

    }

    @Override
    //--------------------------------------------------------------------------------
    // onResume
    //--------------------------------------------------------------------------------
    protected void onResume() {
        // Starts a new session unless one is running: marks it as running in shared preferences
        // with this process id, opens the HID driver, registers usbDetachReceiver for device
        // detach, resets counters and flags (state 1, step 0, no records) and calls
        // startExecution.
        super.onResume();

        AppState.logError("GluReceive:onResume!!");

        AppState.currentScreenCode = 15;
        BottomNavBarUpdate( this );

        try {
            Thread.sleep(100);
            AppState.logError("mExecFlg:"+execFlag);
            if (!execFlag) {
                SharedPreferences userPref;
                SharedPreferences.Editor edit;

                userPref = PreferenceManager.getDefaultSharedPreferences(GluReceiveActivity.this);
                edit = userPref.edit();
                edit.putBoolean( "PrefDoukiAppliExecNow", true);
                edit.putInt( "PrefDoukiAppliExecPID", android.os.Process.myPid());
                edit.commit();
                AppState.logError("GluReceiveActivity app_exec_flg:true app_pid:" + String.valueOf(android.os.Process.myPid()));
                // USB設定
                UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                AppState.logError("UsbManager:"+usbManager);
                usbDriver = new HidManager();
                usbDriver.init(getApplicationContext(), usbManager);
                AppState.logError("mHIDManager:"+usbDriver);

                // USB切断を監視する
                IntentFilter filter = new IntentFilter();
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                registerReceiver(usbDetachReceiver, filter);

                mode = 1;
                nextState = 1;
                step = 0;

                // The response buffer is one packet wide; responseLength is a one-element holder
                // whose first entry is read after each reply as the reply length.
                responseBuffer = new byte[usbDriver.getPacketSize()];
                responseLength = new Integer[1];

                logSendRequested = false;
                execFlag = true;
                connected = true;
                finished = false;
                lastBatch = false;
                ready = true;
                pendingNum = 0;
                receivedNum = 0;
                // Starts as an empty array; step 6 allocates the real rows once requestNum is
                // known.
                byte[][] rBuf = new byte[receivedNum][0];
                rawRecords = rBuf;
                commEnded = false;

                progressCount = 0;

                ackRetryCount = 0;
                startTime = System.currentTimeMillis();
                AppState.logError("start time="+String.valueOf(startTime));
                startExecution();
            }
        }catch(Exception e){
            AppState.logError("GluReceive:onResume err."+e.getMessage());
        }

        return;
    }

    @Override
    public void run() {

        // Worker loop: dispatches on nextState with a 10 ms pause until connected turns false or
        // finished turns true. States 1-5 run inherited phases, 6 and 7 the command and batch
        // methods above, and -4, -3 and -2 end the loop. Once a successful receive has set
        // logSendRequested, the inherited run is used instead.
        if (logSendRequested) {
            super.run(); return;
        }

        try {
            while (connected && !finished) {
                switch (nextState) {
                    case 1:
                        runEstablishmentPhase();
                        break;

                    case 2:
                        runTransferPhase1();
                        break;

                    case 3:
                        runTransferPhase2();
                        break;

                    case 4:
                        runTerminationPhase();
                        break;

                    case 5:
                        execActionReceiveMode();
                        break;

                    case 6:
                        execCommandMode();
                        break;

                    case 7:
                        execLogIdTransfer();
                        break;

                    // -4 also clears ready, which later makes the exit code 10, ending without a
                    // dialog; -3 and -2 keep ready, giving code 2.
                    case -4:
                        connected = false;
                        ready = false;
                        finished = true;
                        break;
                    case -3:
                    case -2:
                        connected = false;
                        finished = true;
                        break;

                }

                Thread.sleep(10);
            }

            int exitCode = 0;

            // 機器からデータ取得完了
            progressStage = 3;
            // Relabels the progress dialog for the saving stage before checking and storing.
            handler.sendEmptyMessage(13);

            // Leaving the loop with finished still false is a normal end: in mode 1 the sequence
            // check and the store run, either failure giving exit code 3; in any other mode the
            // code stays 0.
            if (!finished) {
                if (mode == 1) {
                    // 通番チェック
                    if (!checkSequence()) {
                        exitCode = 3;
                    } else {
                        // DB保存
                        if (!storeRecords()) {
                            exitCode = 3;
                        }
                    }
                }
            } else {
                // 終了要求で抜けた場合
                exitCode = ready ? 2 : 10;
            }

            // The progress dialog is dismissed before the exit code is posted to handler.
            progressDialog.dismiss();
            handler.sendEmptyMessage(exitCode);

        } catch (Exception e) {
            // 例外処理
            resultMessage = e.getMessage();
            // An exception in the loop, the check or the store reports its message as a
            // communication error, code 2.
            handler.sendEmptyMessage(2);
        }
    }

}
