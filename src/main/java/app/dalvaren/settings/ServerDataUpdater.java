/*
 * Applies a batch of server rows to the local database, one row at a time. updateServerData splits
 * the input on ";;" into rows and each row on ",," into fields, reads the type id from field 0,
 * and hands the fields to the matching update method, creating one record object per type the
 * first time that type appears. Each update method looks a row up by a key, overwrites it only
 * when the incoming entry timestamp is strictly greater, and inserts only rows whose status field
 * is 0. The caller's counts array collects the results: [0] rows received, [1] rows written, [2]
 * rows that threw, and [3] set to 1 when the run was cancelled.
 */
package app.dalvaren.settings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import esmbp.ActivityChecker;
import FeatureGateOne.ConnectivityChecker;
import app.db.ActivityRecord;
import app.db.BasalInfo;
import app.db.BasalRecord2;
import app.db.BasalSetting;
import app.db.BasalTempRecord;
import app.db.BloodPressureRecord;
import app.db.BolusRecord;
import app.db.CheckRecord;
import app.db.DoseTimeRecord;
import app.db.EventRecord;
import app.db.ExaminationReminder;
import app.db.Hba1cRecord;
import app.db.InsulinRecord;
import app.db.InsulinRecord2;
import app.db.MealRecord;
import app.db.MedicineCheckDosing;
import app.db.MedicineImage;
import app.db.MedicineRecord;
import app.db.PompStopRecord;
import app.db.SmbgMemo;
import app.db.SmbgRecord;
import app.db.Spo2Data;
import app.db.TempRecord;
import app.db.TimeZoneRecord;
import app.db.TwoDaysEntry;
import app.db.VariousTable;
import app.db.WeightRecord;
import app.modes.AppVariantChecker;
import app.sync.ActivityType;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * サーバーデータ反映クラス
 */
public class ServerDataUpdater {

    // メンバ変数
    private boolean enabled = false;
    /**
     * Default SharedPreferences, assigned at the start of each updateServerData run with non-empty
     * input and read only by the type 136 branch. Being static, it is shared by every instance of
     * this class.
     */
    private static SharedPreferences prefs;
    /**
     * Message of the most recently caught exception. Each failing update method and
     * updateServerData's own catch overwrite it, and nothing in this class clears it between runs,
     * so it can hold a message from an earlier row or run.
     */
    private String errorMessage;

    /**
     * チェックリスト項目をDBに反映
     */
    private boolean updateTwoDaysLog(String[] item, Integer[] counts, TwoDaysEntry twoDaysEntry) {
        // Field layout used here: item[58] is the sync key, item[57] the entry timestamp and
        // item[56] the status. The stored row is replaced only when the incoming timestamp is
        // strictly greater: stored 100 and incoming 100 writes nothing, incoming 101 refills and
        // updates. A stored timestamp that is not a decimal long makes parseLong throw, which the
        // catch turns into one more counts[2] and a false return.
        try {
            // キーを検索
            if (twoDaysEntry.selectBySyncKey(AppState.mainDb, item[58])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[57]) > Long.parseLong(twoDaysEntry.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored device id of 10 or 11 is written back as 11, and any other stored
                    // value becomes 1. For example 10 gives 11, 11 gives 11, and 5 gives 1.
                    if (twoDaysEntry.getDeviceId() == 10 || twoDaysEntry.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillTwoDaysLog(item, twoDaysEntry);
                    // This must come after fillTwoDaysLog, because the fill step writes device id
                    // 1. Swapping the two lines would lose the 11 chosen above.
                    twoDaysEntry.setDeviceId(deviceId);
                    twoDaysEntry.updateRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                if (Integer.parseInt(item[56]) == 0) {
                    // 挿入しようとするレコードが削除データでないなら挿入
                    fillTwoDaysLog(item, twoDaysEntry);
                    // Only rows with status 0 are inserted. A row carrying a deletion status for a
                    // key this device never stored is dropped and counted in neither counts[1] nor
                    // counts[2].
                    twoDaysEntry.insertRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            // The failure is recorded in counts[2] and errorMessage and not rethrown.
            // updateServerData ignores the false return, so the loop goes on with the next row.
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_update2Days err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * TwoDaysLog項目の詳細
     */
    private void fillTwoDaysLog(String[] item, TwoDaysEntry twoDaysEntry) {
        // Maps a checklist row onto the entry, reading indexes 1 to 64; index 0 is the type id and
        // is not read. A row therefore needs at least 65 fields. Any non-numeric value in an
        // Integer.parseInt field throws NumberFormatException to updateTwoDaysLog's catch, and the
        // entry is left partly refilled.
        twoDaysEntry.setStartDate(Integer.parseInt(item[1]));
        twoDaysEntry.setEndDate(Integer.parseInt(item[2]));
        // Checks 01 to 06 come as value and time pairs at consecutive indexes: 3/4, 5/6, 7/8 and
        // so on up to 19/20. Values are parsed as int and times are stored as received.
        twoDaysEntry.setCheck01_1(Integer.parseInt(item[3]));
        twoDaysEntry.setCheck01_1Time(item[4]);
        twoDaysEntry.setCheck01_2(Integer.parseInt(item[5]));
        twoDaysEntry.setCheck01_2Time(item[6]);
        twoDaysEntry.setCheck02_1(Integer.parseInt(item[7]));
        twoDaysEntry.setCheck02_1Time(item[8]);
        twoDaysEntry.setCheck02_2(Integer.parseInt(item[9]));
        twoDaysEntry.setCheck02_2Time(item[10]);
        twoDaysEntry.setCheck03_1(Integer.parseInt(item[11]));
        twoDaysEntry.setCheck03_1Time(item[12]);
        twoDaysEntry.setCheck03_2(Integer.parseInt(item[13]));
        twoDaysEntry.setCheck03_2Time(item[14]);
        twoDaysEntry.setCheck04(Integer.parseInt(item[15]));
        twoDaysEntry.setCheck04Time(item[16]);
        twoDaysEntry.setCheck05(Integer.parseInt(item[17]));
        twoDaysEntry.setCheck05Time(item[18]);
        twoDaysEntry.setCheck06(Integer.parseInt(item[19]));
        twoDaysEntry.setCheck06Time(item[20]);
        // Check 07 has five sub-items, each a triple of value, text and time. 07_1 uses indexes 21
        // to 23, and each later sub-item moves three places, up to 07_5 at 33 to 35.
        twoDaysEntry.setCheck07_1(Integer.parseInt(item[21]));
        twoDaysEntry.setCheck07_1Text(item[22]);
        twoDaysEntry.setCheck07_1Time(item[23]);
        twoDaysEntry.setCheck07_2(Integer.parseInt(item[24]));
        twoDaysEntry.setCheck07_2Text(item[25]);
        twoDaysEntry.setCheck07_2Time(item[26]);
        twoDaysEntry.setCheck07_3(Integer.parseInt(item[27]));
        twoDaysEntry.setCheck07_3Text(item[28]);
        twoDaysEntry.setCheck07_3Time(item[29]);
        twoDaysEntry.setCheck07_4(Integer.parseInt(item[30]));
        twoDaysEntry.setCheck07_4Text(item[31]);
        twoDaysEntry.setCheck07_4Time(item[32]);
        twoDaysEntry.setCheck07_5(Integer.parseInt(item[33]));
        twoDaysEntry.setCheck07_5Text(item[34]);
        twoDaysEntry.setCheck07_5Time(item[35]);

        // The two memo texts pass through UrlEncodeUtil.unpadSeparators before storage, as every
        // free-text field in this class does. Numeric and time fields are stored without it.
        twoDaysEntry.setDoctMemo(UrlEncodeUtil.unpadSeparators(item[36]));
        twoDaysEntry.setUserMemo(UrlEncodeUtil.unpadSeparators(item[37]));

        // Notice flags occupy indexes 38 to 53 in the same check order as above: the start-date
        // flag at 39, then 01_1 at 40 through 07_5 at 53.
        twoDaysEntry.setNoticeCheckDate(Integer.parseInt(item[38]));
        twoDaysEntry.setNoticeFlgStartDate(Integer.parseInt(item[39]));
        twoDaysEntry.setNoticeFlgCheck01_1(Integer.parseInt(item[40]));
        twoDaysEntry.setNoticeFlgCheck01_2(Integer.parseInt(item[41]));
        twoDaysEntry.setNoticeFlgCheck02_1(Integer.parseInt(item[42]));
        twoDaysEntry.setNoticeFlgCheck02_2(Integer.parseInt(item[43]));
        twoDaysEntry.setNoticeFlgCheck03_1(Integer.parseInt(item[44]));
        twoDaysEntry.setNoticeFlgCheck03_2(Integer.parseInt(item[45]));
        twoDaysEntry.setNoticeFlgCheck04(Integer.parseInt(item[46]));
        twoDaysEntry.setNoticeFlgCheck05(Integer.parseInt(item[47]));
        twoDaysEntry.setNoticeFlgCheck06(Integer.parseInt(item[48]));
        twoDaysEntry.setNoticeFlgCheck07_1(Integer.parseInt(item[49]));
        twoDaysEntry.setNoticeFlgCheck07_2(Integer.parseInt(item[50]));
        twoDaysEntry.setNoticeFlgCheck07_3(Integer.parseInt(item[51]));
        twoDaysEntry.setNoticeFlgCheck07_4(Integer.parseInt(item[52]));
        twoDaysEntry.setNoticeFlgCheck07_5(Integer.parseInt(item[53]));
        // デバイスID
        twoDaysEntry.setDeviceId(1);
        // Level, clear flag and status sit at 54 to 56. The status at 56 is the value
        // updateTwoDaysLog tests before inserting, and indexes 57 and 58 are the timestamp and key
        // it compares and looks up.
        twoDaysEntry.setLevel(Integer.parseInt(item[54]));
        twoDaysEntry.setClearFlg(Integer.parseInt(item[55]));
        twoDaysEntry.setStatus(Integer.parseInt(item[56]));
        twoDaysEntry.setSyncEntDatetime(item[57]);
        twoDaysEntry.setSyncKeyDatetime(item[58]);
        twoDaysEntry.setStopKbn(Integer.parseInt(item[59]));

        // 画像項目
        // 画像データをデコード
        if (!item[60].equals("")) {
            // An image field holding the empty string stores a null picture, and anything else is
            // stored as the bytes AppState.decodeToBytes returns. On the update path an empty
            // field therefore clears a picture already saved for that entry. The same rule applies
            // to the two other-picture fields below.
            byte[] imageData = AppState.decodeToBytes(item[60]);
            twoDaysEntry.setCommentPicData(imageData);
        } else {
            twoDaysEntry.setCommentPicData(null);
        }
        if (!item[61].equals("")) {
            byte[] imageData = AppState.decodeToBytes(item[61]);
            twoDaysEntry.setOtherPicData1(imageData);
        } else {
            twoDaysEntry.setOtherPicData1(null);
        }
        if (!item[62].equals("")) {
            byte[] imageData = AppState.decodeToBytes(item[62]);
            twoDaysEntry.setOtherPicData2(imageData);
        } else {
            twoDaysEntry.setOtherPicData2(null);
        }
        // Start and end times are the last fields read, so item[64] fixes the 65-field minimum for
        // this row type.
        twoDaysEntry.setStartTime(Integer.parseInt(item[63]));
        twoDaysEntry.setEndTime(Integer.parseInt(item[64]));
    }

    /**
     * 基礎インスリン項目の詳細
     */
    private void fillBasal(String[] item, BasalRecord2 basalRecord) {
        // 年月日
        basalRecord.setYear(Integer.parseInt(item[1].substring(0, 4)));
        // item[1] must be an 8-character date in year, month, day order: substring(0, 4) gives the
        // year, (4, 6) the month and (6, 8) the day. A shorter value makes substring throw
        // StringIndexOutOfBoundsException.
        basalRecord.setMonth(Integer.parseInt(item[1].substring(4, 6)));
        basalRecord.setDay(Integer.parseInt(item[1].substring(6, 8)));
        // 測定した時間　時、分に分けて格納
        basalRecord.setMeasHour(Integer.parseInt(item[2].substring(0, 2)));
        // item[2] is a 4-digit time. For "0930", substring(0, 2) is "09" and parseInt gives hour
        // 9, and substring(2, 4) gives minute 30.
        basalRecord.setMeasMinute(Integer.parseInt(item[2].substring(2, 4)));
        // 基礎インスリン項目ID
        basalRecord.setBasalId(Integer.parseInt(item[3]));
        // 基礎インスリン項目名
        basalRecord.setBasalName(UrlEncodeUtil.unpadSeparators(item[4]));
        // 中断フラグ
        basalRecord.setStopKbn(Integer.parseInt(item[5]));
        // デバイスID
        basalRecord.setDeviceId(1);
        // Both flags are set to 1 for every server row. updateBasal may then replace the device id
        // with 11. Index 6 is not read here, because updateBasal parses it as the list of rate
        // segments.
        basalRecord.setDalvarenSend(1);
        // レベル、有効・削除フラグ
        basalRecord.setLevel(Integer.parseInt(item[7]));
        // Status item[9], timestamp item[10] and key item[11] are the same indexes updateBasal
        // uses for its insert check, freshness test and lookup.
        basalRecord.setClearFlg(Integer.parseInt(item[8]));
        basalRecord.setStatus(Integer.parseInt(item[9]));
        basalRecord.setSyncEntDatetime(item[10]);
        basalRecord.setSyncKeyDatetime(item[11]);
    }

    /**
     * 一時基礎インスリン項目の詳細
     */
    private void fillBasalTemp(String[] item, BasalTempRecord basalTemp) {
        // 年月日
        basalTemp.setYear(Integer.parseInt(item[1].substring(0, 4)));
        // Same date layout as fillBasal: year, month and day are cut from one 8-character item[1].
        basalTemp.setMonth(Integer.parseInt(item[1].substring(4, 6)));
        basalTemp.setDay(Integer.parseInt(item[1].substring(6, 8)));
        // 測定した時間　時、分に分けて格納
        basalTemp.setMeasHour(Integer.parseInt(item[2].substring(0, 2)));
        // The hour and minute come from the first four characters of item[2]. A time such as
        // "2359" gives hour 23 and minute 59.
        basalTemp.setMeasMinute(Integer.parseInt(item[2].substring(2, 4)));
        // 注入時間長
        basalTemp.setTimeLength(Integer.parseInt(item[3]));
        // インスリン量
        basalTemp.setInsulinRate(Double.parseDouble(item[4]));
        // インスリン量（％）
        basalTemp.setInsulinPercent(Integer.parseInt(item[5]));
        // 取消日時
        basalTemp.setCancelDatetime(item[6]);
        // デバイスID
        basalTemp.setDeviceId(1);
        // Both flags are set to 1 here. updateBasalTemp replaces the device id after filling when
        // the stored row had 10 or 11. Above, the rate at index 4 is parsed as a double, the
        // percent at 5 as an int, and the cancel datetime at 6 is kept as text.
        basalTemp.setDalvarenSend(1);
        // レベル、有効・削除フラグ
        basalTemp.setLevel(Integer.parseInt(item[7]));
        basalTemp.setClearFlg(Integer.parseInt(item[8]));
        // Status item[9], timestamp item[10] and key item[11] are the indexes updateBasalTemp
        // reads for its insert, freshness and lookup decisions.
        basalTemp.setStatus(Integer.parseInt(item[9]));
        basalTemp.setSyncEntDatetime(item[10]);
        basalTemp.setSyncKeyDatetime(item[11]);
    }

    /**
     * 血圧値項目の詳細
     */
    private void fillBlood(String[] item, BloodPressureRecord bloodPressure) {
        // The whole body sits in a try whose catch discards the exception. A bad field stops
        // filling at that setter, the later fields keep the values this reused object already
        // held, and updateBlood still goes on to write the record.
        try {
            // 年月日
            bloodPressure.setYear2(Integer.parseInt(item[1].substring(0, 4)));
            // Year, month and day use the setters with the 2 suffix, but the same 8-character
            // split as the other record types.
            bloodPressure.setMonth2(Integer.parseInt(item[1].substring(4, 6)));
            bloodPressure.setDay2(Integer.parseInt(item[1].substring(6, 8)));
            // 上の血圧
            bloodPressure.setBloodH(Integer.parseInt(item[2]));
            // 下の血圧
            bloodPressure.setBloodL(Integer.parseInt(item[3]));
            // 時間 時、分に分けて格納
            bloodPressure.setHour(Integer.parseInt(item[4].substring(0, 2)));
            // The measurement time comes from item[4], not item[2] as in most other rows, because
            // the two pressure values occupy indexes 2 and 3.
            bloodPressure.setMinute(Integer.parseInt(item[4].substring(2, 4)));
            // 脈拍
            bloodPressure.setPulse(Integer.parseInt(item[5]));
            // 入力区分
            bloodPressure.setEntryKbn(Integer.parseInt(item[6]));
            // 服薬フラグ
            bloodPressure.setMedicineFlg(Integer.parseInt(item[7]));
            // メモ
            bloodPressure.setMemo(UrlEncodeUtil.unpadSeparators(item[8]));
            // デバイスID
            bloodPressure.setDeviceId(1);
            // レベル、有効・削除フラグ
            bloodPressure.setLevel(Integer.parseInt(item[9]));
            // Status item[11], timestamp item[12] and key item[13] match what updateBlood reads.
            // The source name, device name and serial at 14 to 16 are stored as plain text.
            bloodPressure.setClearFlg(Integer.parseInt(item[10]));
            bloodPressure.setStatus(Integer.parseInt(item[11]));
            bloodPressure.setSyncEntDatetime(item[12]);
            bloodPressure.setSyncKeyDatetime(item[13]);
            // 取得元名
            bloodPressure.setSourceName(item[14]);
            // 取得元端末名
            bloodPressure.setSourceDeviceName(item[15]);
            // 取得元端末シリアル
            bloodPressure.setSourceDeviceSerial(item[16]);
            // The manual flag is read only when the row has more than 17 fields. For a 17-field
            // row the flag keeps whatever value the object already held.
            if (item.length > 17) {
	            // 手入力フラグ
	            bloodPressure.setManualFlg(Integer.parseInt(item[17]));
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * ボーラス項目の詳細
     */
    private void fillBolus(String[] item, BolusRecord bolus) {
        // 年月日
        bolus.setYear(Integer.parseInt(item[1].substring(0, 4)));
        // Date split as in the other record types; item[1] must be at least 8 characters long.
        bolus.setMonth(Integer.parseInt(item[1].substring(4, 6)));
        bolus.setDay(Integer.parseInt(item[1].substring(6, 8)));
        // 測定した時間　時、分に分けて格納
        bolus.setMeasHour(Integer.parseInt(item[2].substring(0, 2)));
        // The first four characters of item[2] give hour and minute; "0705" yields 7 and 5.
        bolus.setMeasMinute(Integer.parseInt(item[2].substring(2, 4)));
        // 通常ボーラス量
        bolus.setNormalValue(Double.parseDouble(item[3]));
        // 矩形ボーラス量
        bolus.setSquareValue(Double.parseDouble(item[4]));
        // 注入時間長
        bolus.setTimeLength(Integer.parseInt(item[5]));
        // 表示順
        bolus.setSortOrder(Integer.parseInt(item[6]));
        // 取消日時
        bolus.setCancelDatetime(item[7]);
        // デバイスID
        bolus.setDeviceId(1);
        // Both flags are set to 1 here. Above, the normal and square amounts at indexes 3 and 4
        // are doubles, the time length at 5 and sort order at 6 are ints, and the cancel datetime
        // at 7 stays text.
        bolus.setDalvarenSend(1);
        // レベル、有効・削除フラグ
        bolus.setLevel(Integer.parseInt(item[8]));
        bolus.setClearFlg(Integer.parseInt(item[9]));
        // Status item[10], timestamp item[11] and key item[12] are the indexes updateBolus uses
        // for insert, freshness and lookup.
        bolus.setStatus(Integer.parseInt(item[10]));
        bolus.setSyncEntDatetime(item[11]);
        bolus.setSyncKeyDatetime(item[12]);
    }

    /**
     * チェック項目の詳細
     */
    private void fillTwoDays(String[] item, CheckRecord check) {
        // 年月日
        check.setYear(Integer.parseInt(item[1].substring(0, 4)));
        // Date split from item[1] as elsewhere. This fill method serves updateTwoDays and writes a
        // CheckRecord.
        check.setMonth(Integer.parseInt(item[1].substring(4, 6)));
        check.setDay(Integer.parseInt(item[1].substring(6, 8)));
        // 測定した時間　時、分に分けて格納
        check.setMeasHour(Integer.parseInt(item[2].substring(0, 2)));
        // The hour and minute come from item[2]. Each of the check kinds and times below is parsed
        // as an int, so an empty string in any of them throws.
        check.setMeasMinute(Integer.parseInt(item[2].substring(2, 4)));
        // チェックID
        check.setCheckId(Integer.parseInt(item[3]));
        // チェック項目
        check.setCheckName(UrlEncodeUtil.unpadSeparators(item[4]));
        // チェック文章
        check.setMessage(UrlEncodeUtil.unpadSeparators(item[5]));
        // チェック区分1
        check.setCheckKbn1(Integer.parseInt(item[6]));
        // チェック時間1
        check.setMeasTime1(Integer.parseInt(item[7]));
        // チェック区分2
        check.setCheckKbn2(Integer.parseInt(item[8]));
        // チェック時間2
        check.setMeasTime2(Integer.parseInt(item[9]));
        // チェック区分3
        check.setCheckKbn3(Integer.parseInt(item[10]));
        // チェック時間3
        check.setMeasTime3(Integer.parseInt(item[11]));
        // チェック区分4
        check.setCheckKbn4(Integer.parseInt(item[12]));
        // チェック時間4
        check.setMeasTime4(Integer.parseInt(item[13]));
        // チェック区分5
        check.setCheckKbn5(Integer.parseInt(item[14]));
        // チェック時間5
        check.setMeasTime5(Integer.parseInt(item[15]));
        // チェック位置1-5
        check.setSmbgDt1(Integer.parseInt(item[16]));
        // The five positions sit at 16 to 20. The sixth kind, time and position are read from 29
        // to 31, after the sync fields, so a row needs at least 32 fields.
        check.setSmbgDt2(Integer.parseInt(item[17]));
        check.setSmbgDt3(Integer.parseInt(item[18]));
        check.setSmbgDt4(Integer.parseInt(item[19]));
        check.setSmbgDt5(Integer.parseInt(item[20]));
        // メモ
        check.setMemo(UrlEncodeUtil.unpadSeparators(item[21]));
        // 食事メモ
        check.setMemoFood(UrlEncodeUtil.unpadSeparators(item[22]));
        // 体調メモ
        check.setMemoCondition(UrlEncodeUtil.unpadSeparators(item[23]));
        // レベル、有効・削除フラグ
        check.setLevel(Integer.parseInt(item[24]));
        // Status item[26], timestamp item[27] and key item[28] are the indexes updateTwoDays reads
        // for its decisions.
        check.setClearFlg(Integer.parseInt(item[25]));
        check.setStatus(Integer.parseInt(item[26]));
        check.setSyncEntDatetime(item[27]);
        check.setSyncKeyDatetime(item[28]);
        // チェック区分6
        check.setCheckKbn6(Integer.parseInt(item[29]));
        // チェック時間6
        check.setMeasTime6(Integer.parseInt(item[30]));
        // チェック位置6
        check.setSmbgDt6(Integer.parseInt(item[31]));
        // デバイスID
        check.setDeviceId(1);
    }

    /**
     * 一時基礎インスリンテーブルに格納
     */
    private boolean updateBasalTemp(String[] item, Integer[] counts, BasalTempRecord basalTemp) {
        // Key item[11], timestamp item[10], status item[9]. Unlike updateBolus, this method also
        // checks for a record at the same date and minute when the key is unknown, and after any
        // write it calls deleteNoSyncData for that slot. updateEnabled records whether a write
        // happened.
        try {
            // キーを検索
            boolean updateEnabled = false;
            // existsBySyncKey is called on the reused basalTemp object, and the branch below reads
            // getSyncEntDatetime and getDeviceId from that same object.
            if (basalTemp.existsBySyncKey(AppState.mainDb, item[11])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[10]) > Long.parseLong(basalTemp.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // Device id rule shared by every update method: a stored 10 or 11 becomes 11,
                    // and anything else becomes 1.
                    if (basalTemp.getDeviceId() == 10 || basalTemp.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    updateEnabled = true;
                    // updateEnabled is set before the fill and update, so if either throws, the
                    // catch runs and the cleanup call below is skipped.
                    fillBasalTemp(item, basalTemp);
                    basalTemp.setDeviceId(deviceId);
                    // The update is written before the date comparison below, so the counts[1]
                    // increment and the stored row already reflect the server values when that
                    // check runs.
                    basalTemp.updateRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                    // 日時が変わった場合
                    if (basalTemp.getYear() != Integer.parseInt(item[1].substring(0, 4))
                            || basalTemp.getMonth() != Integer.parseInt(item[1].substring(4, 6))
                            || basalTemp.getDay() != Integer.parseInt(item[1].substring(6, 8))
                            || basalTemp.getMeasHour() != Integer.parseInt(item[2].substring(0, 2))
                            || basalTemp.getMeasMinute() != Integer.parseInt(item[2].substring(2, 4))) {
                        // 読み込み日時に、過去に登録したレコードがある場合
                        if (basalTemp.hasRecordsAt(Integer.parseInt(item[1].substring(0, 4)),
                                Integer.parseInt(item[1].substring(4, 6)),
                                Integer.parseInt(item[1].substring(6, 8)),
                                Integer.parseInt(item[2].substring(0, 2)),
                                Integer.parseInt(item[2].substring(2, 4)))) {
                            // このデータが新しいもので
                            if (Long.parseLong(item[10]) > Long.parseLong(basalTemp.getSyncEntDatetime())) {
                                // 削除フラグが立っていないレコードのみ挿入
                                if (Integer.parseInt(item[9]) == 0) {
                                    // 挿入実行
                                    fillBasalTemp(item, basalTemp);
                                    // Inside the date-change branch, a second non-deleted, newer
                                    // copy is inserted at the new slot and counted separately. The
                                    // log line records the key of the row that was written.
                                    basalTemp.insertRecord(AppState.mainDb);
                                    counts[1] = counts[1] + 1;
                                    // The logged key is read back from the object after the fill,
                                    // so it equals item[11].
                                    AppState.logError("updateBasalTemp insert datechange(renew)!! key="
                                            + basalTemp.getSyncKeyDatetime());
                                }
                            }
                        }
                    }
                }
            } else {
                // レコード（キー）が無い場合
                // 日時が登録済み
                if (basalTemp.hasRecordsAt(Integer.parseInt(item[1].substring(0, 4)),
                        Integer.parseInt(item[1].substring(4, 6)),
                        Integer.parseInt(item[1].substring(6, 8)),
                        Integer.parseInt(item[2].substring(0, 2)),
                        Integer.parseInt(item[2].substring(2, 4)))) {
                    // このデータが新しいもので
                    if (Long.parseLong(item[10]) > Long.parseLong(basalTemp.getSyncEntDatetime())) {
                        // 削除フラグが立っていないレコードのみ挿入
                        if (Integer.parseInt(item[9]) == 0) {
                            // Key unknown but hasRecordsAt reports a record at the same date and
                            // minute: the server row is inserted only when its timestamp is
                            // greater than the entry timestamp the object holds at this point, and
                            // only when its status is 0.
                            updateEnabled = true;
                            fillBasalTemp(item, basalTemp);
                            // Inserting rather than updating leaves the existing slot record in
                            // the table. Any removal of it is left to the deleteNoSyncData call
                            // that follows.
                            basalTemp.insertRecord(AppState.mainDb);
                            counts[1] = counts[1] + 1;
                        }
                    }
                } else {
                    // 挿入しようとするレコードが削除データでないなら挿入
                    if (Integer.parseInt(item[9]) == 0) {
                        // Neither the key nor the slot is present, so any row with status 0 is
                        // inserted without a timestamp comparison.
                        updateEnabled = true;
                        fillBasalTemp(item, basalTemp);
                        basalTemp.insertRecord(AppState.mainDb);
                        counts[1] = counts[1] + 1;
                    }
                }
            }

            // 同期されていないデータを削除
            if (updateEnabled) {
                // Runs only after a write in this call, passing the row's year, month, day, hour
                // and minute together with key item[11] and timestamp item[10].
                basalTemp.deleteNoSyncData(AppState.mainDb,
                        Integer.parseInt(item[1].substring(0, 4)),
                        Integer.parseInt(item[1].substring(4, 6)),
                        Integer.parseInt(item[1].substring(6, 8)),
                        Integer.parseInt(item[2].substring(0, 2)),
                        Integer.parseInt(item[2].substring(2, 4)),
                        item[11],
                        item[10]);
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            // The error is counted and logged. Any write that already succeeded earlier in this
            // call stays in the database.
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateBasalTemp err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 血圧テーブルに格納
     */
    private boolean updateBlood(String[] item, Integer[] counts, BloodPressureRecord blood) {
        // Key item[13], timestamp item[12], status item[11]. Blood pressure rows are matched only
        // by key; there is no date-slot handling and no cleanup call.
        try {
            // キーを検索
            if (blood.loadBySyncKey(AppState.mainDb, item[13])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[12]) > Long.parseLong(blood.getSyncEntDatetime())) {
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored device id of 10 or 11 becomes 11, and any other becomes 1.
                    if (blood.getDeviceId() == 10 || blood.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillBlood(item, blood);
                    // Set after fillBlood, which writes device id 1 inside its try block.
                    blood.setDeviceId(deviceId);
                    blood.update(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[11]) == 0) {
                    fillBlood(item, blood);
                    // Because fillBlood swallows its own exceptions, a malformed row can still
                    // reach this insert with some fields left from an earlier row on the shared
                    // object.
                    blood.insert(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateBlood err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * ボーラステーブルに格納
     */
    private boolean updateBolus(String[] item, Integer[] counts, BolusRecord bolus) {
        // Key item[12], timestamp item[11], status item[10]. Bolus rows are matched only by sync
        // key, with no slot or cleanup step.
        try {
            // キーを検索
            if (bolus.loadBySyncKey(AppState.mainDb, item[12])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[11]) > Long.parseLong(bolus.getSyncEntDatetime())) {
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    if (bolus.getDeviceId() == 10 || bolus.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillBolus(item, bolus);
                    // Set after fillBolus, which writes 1; otherwise a stored 10 or 11 would not
                    // come back as 11.
                    bolus.setDeviceId(deviceId);
                    bolus.update(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[10]) == 0) {
                    fillBolus(item, bolus);
                    bolus.insert(AppState.mainDb);
                    // counts[1] counts the insert; rows skipped because of a non-zero status are
                    // counted nowhere.
                    counts[1] = counts[1] + 1;
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateBolus err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * チェックテーブルに格納
     */
    private boolean updateTwoDays(String[] item, Integer[] counts, CheckRecord check) {
        // Key item[28], timestamp item[27], status item[26]. Check rows are matched only by key.
        try {
            // キーを検索
            if (check.existsBySyncKey(AppState.mainDb, item[28])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[27]) > Long.parseLong(check.getSyncEntDatetime())) {
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // Same device id rule: a stored 10 or 11 becomes 11, and any other value
                    // becomes 1.
                    if (check.getDeviceId() == 10 || check.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillTwoDays(item, check);
                    // Placed after fillTwoDays, which ends by writing device id 1.
                    check.setDeviceId(deviceId);
                    check.updateRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[26]) == 0) {
                    fillTwoDays(item, check);
                    check.insertRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            // The log tag differs from updateTwoDaysLog's, which tells the two checklist tables
            // apart in the error log.
            AppState.logError("dalvaren_dalvaren_update2Days err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 臨床検査情報をDBに反映
     */
    private boolean updateClinicExam(String[] item, Integer[] counts, VariousTable various, Context context) {
        // Key item[23], timestamp item[22], status item[21]. Clinical exam rows are matched by key
        // and, when the key is unknown, by day only (year, month, day, no time). The context is
        // passed on so fillClinicExam can decide whether to read the extended fields.
        try {
            boolean updateEnabled = false;
            // キーを検索
            if (various.existsBySyncKey(AppState.mainDb, item[23])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[22]) > Long.parseLong(various.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    updateEnabled = true;
                    // A stored device id of 10 or 11 becomes 11, and all others become 1.
                    int deviceId = 1;
                    if (various.getDeviceId() == 10 || various.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillClinicExam(item, various, context);
                    // Set after fillClinicExam, which writes device id 1 before any other choice
                    // is made.
                    various.setDeviceId(deviceId);
                    various.updateRecord(AppState.mainDb);
                    // The update is written first; the day comparison that follows then decides
                    // whether an extra insert is needed.
                    counts[1] = counts[1] + 1;
                    // 日付チェック
                    if (various.getYear() != Integer.parseInt(item[1].substring(0, 4))
                            || various.getMonth() != Integer.parseInt(item[1].substring(4, 6))
                            || various.getDay() != Integer.parseInt(item[1].substring(6, 8))) {
                        // 読み込み日に、過去に登録したレコードがある場合、挿入
                        if (various.loadByDate(Integer.parseInt(item[1].substring(0, 4)),
                                Integer.parseInt(item[1].substring(4, 6)),
                                Integer.parseInt(item[1].substring(6, 8)))) {
                            // このデータが新しいもので
                            if (Long.parseLong(item[22]) > Long.parseLong(various.getSyncEntDatetime())) {
                                // 削除フラグが立っていないレコードのみ挿入
                                if (Integer.parseInt(item[21]) == 0) {
                                    // 挿入実行
                                    fillClinicExam(item, various, context);
                                    // Extra rows go through insertBySql, the same insert call used
                                    // on the two key-unknown paths below.
                                    various.insertBySql(AppState.mainDb);
                                    counts[1] = counts[1] + 1;
                                    if (ConnectivityChecker.isConnected(context) && item.length > 42) {
                                        Integer.parseInt(item[42]);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // レコード（キー）が無い場合
                // 日付が登録済み
                if (various.loadByDate(Integer.parseInt(item[1].substring(0, 4)),
                        Integer.parseInt(item[1].substring(4, 6)),
                        Integer.parseInt(item[1].substring(6, 8)))) {
                    // このデータが新しいもので
                    if (Long.parseLong(item[22]) > Long.parseLong(various.getSyncEntDatetime())) {
                        // 削除フラグが立っていないレコードのみ挿入
                        if (Integer.parseInt(item[21]) == 0) {
                            // 挿入しようとするレコードが削除データでないなら挿入
                            updateEnabled = true;
                            // Key unknown but loadByDate finds a row for that day: the server row
                            // is inserted only when its timestamp is greater than the one on the
                            // loaded object and its status is 0.
                            fillClinicExam(item, various, context);
                            various.insertBySql(AppState.mainDb);
                            counts[1] = counts[1] + 1;
                            if (ConnectivityChecker.isConnected(context) && item.length > 42) {
                                Integer.parseInt(item[42]);
                            }
                        }
                    }
                } else {
                    // 挿入しようとするレコードが削除データでないなら挿入
                    if (Integer.parseInt(item[21]) == 0) {
                        // No key and no row for that day: a status-0 row is inserted without a
                        // timestamp comparison.
                        updateEnabled = true;
                        fillClinicExam(item, various, context);
                        various.insertBySql(AppState.mainDb);
                        counts[1] = counts[1] + 1;
                        if (ConnectivityChecker.isConnected(context) && item.length > 42) {
                            Integer.parseInt(item[42]);
                        }
                    }
                }
            }

            // 同期されていないデータを削除
            if (updateEnabled) {
                // After any write, deleteNoSyncData receives the day plus key item[23] and
                // timestamp item[22]; unlike the basal temp version, no hour or minute is passed.
                various.deleteNoSyncData(AppState.mainDb,
                        Integer.parseInt(item[1].substring(0, 4)),
                        Integer.parseInt(item[1].substring(4, 6)),
                        Integer.parseInt(item[1].substring(6, 8)),
                        item[23],
                        item[22]);
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            // Counted in counts[2]; an insert or update that already ran in this call is not
            // rolled back.
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateClinicExam err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 臨床検査情報項目の詳細
     */
    private void fillClinicExam(String[] item, VariousTable various, Context context) {
        // 年月日
        various.setYear(Integer.parseInt(item[1].substring(0, 4)));
        // Date split from item[1]. The lab values below (indexes 2 to 18) are all stored as text
        // after unpadSeparators, so empty or non-numeric values are accepted as they are.
        various.setMonth(Integer.parseInt(item[1].substring(4, 6)));
        various.setDay(Integer.parseInt(item[1].substring(6, 8)));
        // 収縮期血圧
        various.setSbp(UrlEncodeUtil.unpadSeparators(item[2]));
        // 拡張期血圧
        various.setDbp(UrlEncodeUtil.unpadSeparators(item[3]));
        // BG
        various.setBg(UrlEncodeUtil.unpadSeparators(item[4]));
        // LDL-C
        various.setLdlC(UrlEncodeUtil.unpadSeparators(item[5]));
        // HDL-C
        various.setHdlC(UrlEncodeUtil.unpadSeparators(item[6]));
        // TG
        various.setTg(UrlEncodeUtil.unpadSeparators(item[7]));
        // AST
        various.setAst(UrlEncodeUtil.unpadSeparators(item[8]));
        // ALT
        various.setAlt(UrlEncodeUtil.unpadSeparators(item[9]));
        // AMY
        various.setAmy(UrlEncodeUtil.unpadSeparators(item[10]));
        // LA
        various.setLa(UrlEncodeUtil.unpadSeparators(item[11]));
        // BUN
        various.setBun(UrlEncodeUtil.unpadSeparators(item[12]));
        // Cre
        various.setCre(UrlEncodeUtil.unpadSeparators(item[13]));
        // eGFR
        various.setEgfr(UrlEncodeUtil.unpadSeparators(item[14]));
        // ALB
        various.setAlb(UrlEncodeUtil.unpadSeparators(item[15]));
        // Pro/Cre
        various.setProCre(UrlEncodeUtil.unpadSeparators(item[16]));
        // 尿検査日
        various.setUpDay(UrlEncodeUtil.unpadSeparators(item[17]));
        // 尿定性
        various.setUpQualitative(UrlEncodeUtil.unpadSeparators(item[18]));
        // デバイスID
        various.setDeviceId(1);
        // レベル、有効・削除フラグ
        various.setLevel(Integer.parseInt(item[19]));
        // Level, clear flag and status at 19 to 21, then timestamp 22 and key 23: the indexes
        // updateClinicExam reads.
        various.setClearFlg(Integer.parseInt(item[20]));
        various.setStatus(Integer.parseInt(item[21]));
        various.setSyncEntDatetime(item[22]);
        various.setSyncKeyDatetime(item[23]);
        // The extended block runs only when ConnectivityChecker.isConnected(context) returns true,
        // and it then reads indexes 24 to 41. A row with fewer than 42 fields throws here and is
        // counted as an error by the caller.
        if (ConnectivityChecker.isConnected(context)) {
            // 体重
            various.setWeight(UrlEncodeUtil.unpadSeparators(item[24]));
            // BMI
            various.setBmi(UrlEncodeUtil.unpadSeparators(item[25]));
            // ウエスト
            various.setWaist(UrlEncodeUtil.unpadSeparators(item[26]));
            // 心電図所見
            various.setEcg(UrlEncodeUtil.unpadSeparators(item[27]));
            // Hb
            various.setHb(UrlEncodeUtil.unpadSeparators(item[28]));
            // TC
            various.setTc(UrlEncodeUtil.unpadSeparators(item[29]));
            // non HDL-C
            various.setNonHdlC(UrlEncodeUtil.unpadSeparators(item[30]));
            // UA
            various.setUric(UrlEncodeUtil.unpadSeparators(item[31]));
            // TP
            various.setTp(UrlEncodeUtil.unpadSeparators(item[32]));
            // ALB(血液)
            various.setAlbumin(UrlEncodeUtil.unpadSeparators(item[33]));
            // γ-GTP
            various.setGgtp(UrlEncodeUtil.unpadSeparators(item[34]));
            // Sp
            various.setSp(UrlEncodeUtil.unpadSeparators(item[35]));
            // シスタチンC
            various.setCystatin(UrlEncodeUtil.unpadSeparators(item[36]));
            // eGFR(C)
            various.setEgfrC(UrlEncodeUtil.unpadSeparators(item[37]));
            // 尿糖
            various.setUs(UrlEncodeUtil.unpadSeparators(item[38]));
            // 血尿
            various.setHematuria(UrlEncodeUtil.unpadSeparators(item[39]));
            // 医療機関名
            various.setInstitutionName(UrlEncodeUtil.unpadSeparators(item[40]));
            // 不変フラグ
            various.setUnchangeableFlg(Integer.parseInt(item[41]));
            // Data type and id are read when there are more than 42 fields. A 43-field row passes
            // the test but has no item[43], so it throws ArrayIndexOutOfBoundsException.
            if (item.length > 42) {
                // データタイプ
                various.setDataType(Integer.parseInt(item[42]));
                // データID
                various.setDataId(UrlEncodeUtil.unpadSeparators(item[43]));
            }
            // Height is read only when index 44 exists, that is, for rows of 45 fields or more.
            if (item.length > 44) {
                // 身長
                various.setHeight(UrlEncodeUtil.unpadSeparators(item[44]));
            }
        }
    }

    /**
     * 体重テーブルに格納
     */
    private boolean updateWeight(String[] item, Integer[] counts, WeightRecord weight) {
        // Key item[9], timestamp item[8], status item[7]. Weight rows use the key-then-day logic
        // of updateClinicExam, but with no updateEnabled flag and no cleanup call after writing.
        try {
            // キーを検索
            if (weight.loadBySyncKey(AppState.mainDb, item[9])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[8]) > Long.parseLong(weight.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // Stored 10 or 11 gives 11, and anything else gives 1.
                    if (weight.getDeviceId() == 10 || weight.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillWeight(item, weight);
                    // Set after fillWeight, which writes 1 inside its try block.
                    weight.setDeviceId(deviceId);
                    weight.updateRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                    // 日付チェック
                    if (weight.getYear() != Integer.parseInt(item[1].substring(0, 4))
                            || weight.getMonth() != Integer.parseInt(item[1].substring(4, 6))
                            || weight.getDay() != Integer.parseInt(item[1].substring(6, 8))) {
                        // 読み込み日に、過去に登録したレコードがある場合、挿入
                        if (weight.loadByDate(Integer.parseInt(item[1].substring(0, 4)),
                                Integer.parseInt(item[1].substring(4, 6)),
                                Integer.parseInt(item[1].substring(6, 8)))) {
                            // このデータが新しいもので
                            if (Long.parseLong(item[8]) > Long.parseLong(weight.getSyncEntDatetime())) {
                                // 削除フラグが立っていないレコードのみ挿入
                                if (Integer.parseInt(item[7]) == 0) {
                                    // 挿入実行
                                    fillWeight(item, weight);
                                    // Extra rows go through insertWeightRecordRaw, the same call
                                    // the two key-unknown paths below use.
                                    weight.insertWeightRecordRaw(AppState.mainDb);
                                    counts[1] = counts[1] + 1;
                                }
                            }
                        }
                    }
                }
            } else {
                // レコード（キー）が無い場合
                // 日付が登録済み
                if (weight.loadByDate(Integer.parseInt(item[1].substring(0, 4)),
                        Integer.parseInt(item[1].substring(4, 6)),
                        Integer.parseInt(item[1].substring(6, 8)))) {
                    // このデータが新しいもので
                    if (Long.parseLong(item[8]) > Long.parseLong(weight.getSyncEntDatetime())) {
                        // 削除フラグが立っていないレコードのみ挿入
                        if (Integer.parseInt(item[7]) == 0) {
                            // 挿入しようとするレコードが削除データでないなら挿入
                            fillWeight(item, weight);
                            // Key unknown but a row exists for that day: insert only when newer
                            // than that loaded row and not deleted.
                            weight.insertWeightRecordRaw(AppState.mainDb);
                            counts[1] = counts[1] + 1;
                        }
                    }
                } else {
                    // 挿入しようとするレコードが削除データでないなら挿入
                    if (Integer.parseInt(item[7]) == 0) {
                        // No key and no row for the day: any status-0 row is inserted.
                        fillWeight(item, weight);
                        weight.insertWeightRecordRaw(AppState.mainDb);
                        counts[1] = counts[1] + 1;
                    }
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            // Logged and counted like the other update methods; the loop continues with the next
            // row.
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateWeight err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 体重項目の詳細
     */
    private void fillWeight(String[] item, WeightRecord weight) {
        // Exceptions are swallowed, so a short or malformed row leaves the later fields as they
        // were on the reused object, and updateWeight still writes it.
        try {
            // 年月日
            weight.setYear(Integer.parseInt(item[1].substring(0, 4)));
            // Date split from item[1] into year, month and day.
            weight.setMonth(Integer.parseInt(item[1].substring(4, 6)));
            weight.setDay(Integer.parseInt(item[1].substring(6, 8)));
            // 時間 時、分に分けて格納
            weight.setHour(Integer.parseInt(item[2].substring(0, 2)));
            // The time comes from item[2]: "1845" gives hour 18 and minute 45.
            weight.setMinute(Integer.parseInt(item[2].substring(2, 4)));
            // 体重
            weight.setWeight(item[3]);
            // 体脂肪率
            weight.setBodyFat(item[4]);
            // デバイスID
            weight.setDeviceId(1);
            // レベル、有効・削除フラグ
            weight.setLevel(Integer.parseInt(item[5]));
            // Weight and body fat are stored as received text. Level, clear flag and status follow
            // at 5 to 7, then timestamp 8 and key 9, and the source fields at 10 to 12.
            weight.setClearFlg(Integer.parseInt(item[6]));
            weight.setStatus(Integer.parseInt(item[7]));
            weight.setSyncEntDatetime(item[8]);
            weight.setSyncKeyDatetime(item[9]);
            // 取得元名
            weight.setSourceName(item[10]);
            // 取得元端末名
            weight.setSourceDeviceName(item[11]);
            // 取得元端末シリアル
            weight.setSourceDeviceSerial(item[12]);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 管理メモテーブルに格納
     */
    private boolean updateMemo(String[] item, Integer[] counts, SmbgMemo memo) {
        // Key item[7], timestamp item[6], status item[5]. Memo rows use key lookup, then a per-day
        // fallback, and after any write call deleteUnsyncedData for that day.
        try {
            // キーを検索
            boolean updateEnabled = false;
            // loadBySyncKey is called on the shared memo object, and the branch below reads its
            // entry timestamp and device id.
            if (memo.loadBySyncKey(AppState.mainDb, item[7])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[6]) > Long.parseLong(memo.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored 10 or 11 becomes 11, and all other values become 1.
                    if (memo.getDeviceId() == 10 || memo.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    updateEnabled = true;
                    // updateEnabled is set before the write, so a throw in fill or update skips
                    // the cleanup step through the catch.
                    fillMemo(item, memo);
                    memo.setDeviceId(deviceId);
                    memo.updateRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                    // 日付チェック
                    if (memo.getYear() != Integer.parseInt(item[1].substring(0, 4))
                            || memo.getMonth() != Integer.parseInt(item[1].substring(4, 6))
                            || memo.getDay() != Integer.parseInt(item[1].substring(6, 8))) {
                        // 読み込み日に、過去に登録したレコードがある場合、挿入
                        if (memo.loadByDate(Integer.parseInt(item[1].substring(0, 4)),
                                Integer.parseInt(item[1].substring(4, 6)),
                                Integer.parseInt(item[1].substring(6, 8)))) {
                            // このメモが新しいもので
                            if (Long.parseLong(item[6]) > Long.parseLong(memo.getSyncEntDatetime())) {
                                // 削除フラグが立っていないレコードのみ挿入
                                if (Integer.parseInt(item[5]) == 0) {
                                    // 挿入実行
                                    fillMemo(item, memo);
                                    // Extra insert after a day change, counted on top of the
                                    // update above it.
                                    memo.insertRecord(AppState.mainDb);
                                    counts[1] = counts[1] + 1;
                                }
                            }
                        }
                    }
                }
            } else {
                // レコード（キー）が無い場合
                // 日付が登録済み
                if (memo.loadByDate(Integer.parseInt(item[1].substring(0, 4)),
                        Integer.parseInt(item[1].substring(4, 6)),
                        Integer.parseInt(item[1].substring(6, 8)))) {
                    // このメモが新しいもので
                    if (Long.parseLong(item[6]) > Long.parseLong(memo.getSyncEntDatetime())) {
                        // 削除フラグが立っていないレコードのみ挿入
                        if (Integer.parseInt(item[5]) == 0) {
                            // 挿入しようとするレコードが削除データでないなら挿入
                            updateEnabled = true;
                            // Key unknown, but a memo exists for that day and the server copy is
                            // newer and not deleted, so it is inserted.
                            fillMemo(item, memo);
                            memo.insertRecord(AppState.mainDb);
                            counts[1] = counts[1] + 1;
                        }
                    }
                } else {
                    // 挿入しようとするレコードが削除データでないなら挿入
                    if (Integer.parseInt(item[5]) == 0) {
                        // No key and no memo on that day: a status-0 memo is inserted.
                        updateEnabled = true;
                        fillMemo(item, memo);
                        memo.insertRecord(AppState.mainDb);
                        counts[1] = counts[1] + 1;
                    }
                }
            }

            // 同期されていないデータを削除
            if (updateEnabled) {
                // Called with the day, key item[7] and timestamp item[6], and only when this call
                // wrote a memo.
                memo.deleteUnsyncedData(AppState.mainDb,
                        Integer.parseInt(item[1].substring(0, 4)),
                        Integer.parseInt(item[1].substring(4, 6)),
                        Integer.parseInt(item[1].substring(6, 8)),
                        item[7],
                        item[6]);
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            // The counter and message record the failure; the memo write may already be in the
            // database.
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateMemo err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * メモ内容の詳細
     */
    private void fillMemo(String[] item, SmbgMemo memo) {

        // Date from item[1] by the usual 4/2/2 split.
        memo.setYear(Integer.parseInt(item[1].substring(0, 4)));
        memo.setMonth(Integer.parseInt(item[1].substring(4, 6)));
        memo.setDay(Integer.parseInt(item[1].substring(6, 8)));
        // 測定したタイミング
        memo.setMemo(UrlEncodeUtil.unpadSeparators(item[2]));
        // デバイスID
        memo.setDeviceId(1);
        // レベル、有効・削除フラグ
        memo.setLevel(Integer.parseInt(item[3]));
        memo.setClearFlg(Integer.parseInt(item[4]));
        memo.setStatus(Integer.parseInt(item[5]));
        // Level, clear flag and status at 3 to 5, then timestamp 6 and key 7, matching
        // updateMemo's indexes.
        memo.setSyncEntDatetime(item[6]);
        memo.setSyncKeyDatetime(item[7]);

        // 画像データをデコード
        if (!item[8].equals("")) {
            // The picture at item[8] follows the same rule as the other image fields: empty gives
            // null, otherwise the decoded bytes.
            byte[] imageData = AppState.decodeToBytes(item[8]);
            memo.setPicData(imageData);
        } else {
            memo.setPicData(null);
        }
        // The self-assessment at index 9 is the last field, so memo rows need at least 10 fields.
        memo.setSelfAssess(Integer.parseInt(item[9]));
    }

    /**
     * ＨｂＡ１ｃテーブルに格納
     */
    private boolean updateHbA1c(String[] item, Integer[] counts, Hba1cRecord hba1c) {
        // Key item[7], timestamp item[6], status item[5]. HbA1c rows follow the key, then day,
        // then cleanup pattern of updateMemo.
        try {
            // キーを検索
            boolean updateEnabled = false;
            // The date getters used below carry a 4 suffix (getYear4 and so on), matching the
            // setters fillHbA1c writes.
            if (hba1c.existsBySyncKey(AppState.mainDb, item[7])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[6]) > Long.parseLong(hba1c.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // Stored 10 or 11 becomes 11, and anything else becomes 1.
                    if (hba1c.getDeviceId() == 10 || hba1c.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    updateEnabled = true;
                    // Marked before writing, so the cleanup below runs only if fill and update
                    // both complete.
                    fillHbA1c(item, hba1c);
                    hba1c.setDeviceId(deviceId);
                    hba1c.updateRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                    // 日付チェック
                    if (hba1c.getYear4() != Integer.parseInt(item[1].substring(0, 4))
                            || hba1c.getMonth4() != Integer.parseInt(item[1].substring(4, 6))
                            || hba1c.getDay4() != Integer.parseInt(item[1].substring(6, 8))) {
                        // 読み込み日に、過去に登録したレコードがある場合、挿入
                        if (hba1c.loadByDate(Integer.parseInt(item[1].substring(0, 4)),
                                Integer.parseInt(item[1].substring(4, 6)),
                                Integer.parseInt(item[1].substring(6, 8)))) {
                            // このデータが新しいもので
                            if (Long.parseLong(item[6]) > Long.parseLong(hba1c.getSyncEntDatetime())) {
                                // 削除フラグが立っていないレコードのみ挿入
                                if (Integer.parseInt(item[5]) == 0) {
                                    // 挿入実行
                                    fillHbA1c(item, hba1c);
                                    // Extra insert at the new day when that day already holds an
                                    // older, non-deleted value.
                                    hba1c.insertRecord(AppState.mainDb);
                                    counts[1] = counts[1] + 1;
                                }
                            }
                        }
                    }
                }
            } else {
                // レコード（キー）が無い場合
                // 日付が登録済み
                if (hba1c.loadByDate(Integer.parseInt(item[1].substring(0, 4)),
                        Integer.parseInt(item[1].substring(4, 6)),
                        Integer.parseInt(item[1].substring(6, 8)))) {
                    // このデータが新しいもので
                    if (Long.parseLong(item[6]) > Long.parseLong(hba1c.getSyncEntDatetime())) {
                        // 削除フラグが立っていないレコードのみ挿入
                        if (Integer.parseInt(item[5]) == 0) {
                            // 挿入しようとするレコードが削除データでないなら挿入
                            updateEnabled = true;
                            // Key unknown but the day is taken: insert only when the server entry
                            // timestamp is strictly greater and the status is 0.
                            fillHbA1c(item, hba1c);
                            hba1c.insertRecord(AppState.mainDb);
                            counts[1] = counts[1] + 1;
                        }
                    }
                } else {
                    // 挿入しようとするレコードが削除データでないなら挿入
                    if (Integer.parseInt(item[5]) == 0) {
                        // Neither key nor day found: insert any status-0 row.
                        updateEnabled = true;
                        fillHbA1c(item, hba1c);
                        hba1c.insertRecord(AppState.mainDb);
                        counts[1] = counts[1] + 1;
                    }
                }
            }

            // 同期されていないデータを削除
            if (updateEnabled) {
                // Cleanup for the day, with key item[7] and timestamp item[6], after any write.
                hba1c.deleteNoSyncData(AppState.mainDb,
                        Integer.parseInt(item[1].substring(0, 4)),
                        Integer.parseInt(item[1].substring(4, 6)),
                        Integer.parseInt(item[1].substring(6, 8)),
                        item[7],
                        item[6]);
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateHbA1c err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * ＨｂＡ１ｃ項目の詳細
     */
    private void fillHbA1c(String[] item, Hba1cRecord hba1c) {
        // Year, month and day from item[1] via the 4/2/2 split.
        hba1c.setYear4(Integer.parseInt(item[1].substring(0, 4)));
        hba1c.setMonth4(Integer.parseInt(item[1].substring(4, 6)));
        hba1c.setDay4(Integer.parseInt(item[1].substring(6, 8)));
        // The HbA1c value is kept as text after unpadSeparators, so values such as an empty string
        // are stored unchanged.
        hba1c.setHba1c(UrlEncodeUtil.unpadSeparators(item[2]));
        // Device id 1 here; updateHbA1c overrides it to 11 on update when the stored row had 10 or
        // 11.
        hba1c.setDeviceId(1);
        hba1c.setLevel(Integer.parseInt(item[3]));
        hba1c.setClearFlg(Integer.parseInt(item[4]));
        // Status item[5], timestamp item[6] and key item[7] are the fields updateHbA1c relies on.
        hba1c.setStatus(Integer.parseInt(item[5]));
        hba1c.setSyncEntDatetime(item[6]);
        hba1c.setSyncKeyDatetime(item[7]);
    }

    /**
     * 基礎インスリン、基礎インスリン時間テーブルに格納
     */
    private boolean updateBasal(String[] item, Integer[] counts, BasalRecord2 basalRecord, BasalInfo basalInfo) {
        // Key item[11], timestamp item[10], status item[9]. After any write of the basal record,
        // its rate segments in item[6] are rebuilt as child rows in basalInfo.
        try {
            // キーを検索
            boolean updateEnabled = false;
            // The lookup loads into the reused basalRecord, whose sync key is later copied onto
            // basalInfo.
            if (basalRecord.loadBySyncKey(AppState.mainDb, item[11])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[10]) > Long.parseLong(basalRecord.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored 10 or 11 becomes 11, and any other value becomes 1.
                    if (basalRecord.getDeviceId() == 10 || basalRecord.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    updateEnabled = true;
                    // Set before the fill, so a failure inside fillBasal or updateRecord skips the
                    // segment rebuild through the catch.
                    fillBasal(item, basalRecord);
                    basalRecord.setDeviceId(deviceId);
                    basalRecord.updateRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[9]) == 0) {
                    // The insert path also sets updateEnabled, so new records get their segments
                    // as well.
                    updateEnabled = true;
                    fillBasal(item, basalRecord);
                    basalRecord.insertRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            }

            // insertまたはupdateが起きた場合のみ処理
            if (updateEnabled) {
                // 基礎インスリン時間のテーブル
                basalInfo.setSyncKeyDatetime(basalRecord.getSyncKeyDatetime());
                // The sync key is copied from the record just written and set right before
                // deleteBySyncKey, which receives only the database, so the old segments for that
                // record are removed before the new ones are inserted.
                basalInfo.deleteBySyncKey(AppState.mainDb);
                // The split limit -1 keeps empty entries, so "a::b::" gives three entries with the
                // last one empty. An empty item[6] gives one empty entry whose parseInt throws, so
                // the call counts an error after the basal record itself has been written.
                String[] basalArray = item[6].split("::", -1);
                for (int j = 0; j < basalArray.length; j++) {
                    // Each segment has five "__" parts. "3__1__0000__0.5__K" gives id 3, index 1,
                    // start time "0000", rate 0.5 and key "K"; fewer than five parts throws
                    // ArrayIndexOutOfBoundsException.
                    String[] basal2 = basalArray[j].split("__", -1);
                    basalInfo.setId(Integer.parseInt(basal2[0]));
                    basalInfo.setIndexNo(Integer.parseInt(basal2[1]));
                    basalInfo.setStartTime(basal2[2]);
                    basalInfo.setInsulinRate(Double.parseDouble(basal2[3]));
                    // Each segment's own key overwrites the value set before the delete, so after
                    // the loop basalInfo holds the last segment's key.
                    basalInfo.setSyncKeyDatetime(basal2[4]);
                    // One insert per segment. None of them adds to counts[1], which was already
                    // incremented once for the parent record.
                    basalInfo.insertSyncData(AppState.mainDb);
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateBasal err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * インスリン情報テーブルに格納
     */
    private boolean updateInsulin(String[] item, Integer[] counts, InsulinRecord insulin) {
        // Key item[10], timestamp item[9], status item[8]. Before the usual key lookup, pen rows
        // (item[12] equal to "1") are skipped when the same serial and counter are already stored.
        try {
            // 同期してきたデータがノボペンの記録の場合
            // 同じシリアルとカウンタで記録が既にあったら、更新しない
            if ((item.length >= 13) && (item[12].equals("1"))) {
                // シリアルとカウンター
                String serial = item[15];
                // This branch reads item[15] and item[17], so a pen row must carry at least 18
                // fields; a shorter one throws and is counted as an error.
                int counter = Integer.parseInt(item[17]);
                // A non-zero count returns true without touching the database or counts. The row
                // is then counted neither as written nor as failed.
                if (insulin.countNovopenEntries(serial, counter) != 0) {
                    // 既に記録がある。スルー
                    return true;
                }
            }

            // キーを検索
            if (insulin.loadBySyncKey(AppState.mainDb, item[10])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
               if (Long.parseLong(item[9]) > Long.parseLong(insulin.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored 10 or 11 becomes 11, and anything else becomes 1.
                    if (insulin.getDeviceId() == 10 || insulin.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillInsulin(item, insulin);
                    insulin.setDeviceId(deviceId);
                    insulin.updateRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[8]) == 0) {
                    // Only status-0 rows are inserted when the key is new.
                    fillInsulin(item, insulin);
                    insulin.insertRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateInsulin err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * インスリン情報項目の詳細
     */
    private void fillInsulin(String[] item, InsulinRecord insulin) {
        // 年月日
        insulin.setYear(Integer.parseInt(item[1].substring(0, 4)));
        // Date from item[1] by the 4/2/2 split.
        insulin.setMonth(Integer.parseInt(item[1].substring(4, 6)));
        insulin.setDay(Integer.parseInt(item[1].substring(6, 8)));
        // 時間 時、分に分けて格納
        insulin.setMeasHour(Integer.parseInt(item[2].substring(0, 2)));
        // The time comes from item[2]; insulin id at 3, name at 4 and units at 5 (parsed as a
        // double) follow.
        insulin.setMeasMinute(Integer.parseInt(item[2].substring(2, 4)));
        // インスリン項目ID
        insulin.setInsulinId(Integer.parseInt(item[3]));
        // インスリン項目名
        insulin.setInsulinName(UrlEncodeUtil.unpadSeparators(item[4]));
        // インスリンの単位
        insulin.setInsulin(Double.parseDouble(item[5]));
        // デバイスID
        insulin.setDeviceId(1);
        // レベル、有効・削除フラグ
        insulin.setLevel(Integer.parseInt(item[6]));
        // Level, clear flag and status at 6 to 8, then timestamp 9 and key 10, the indexes
        // updateInsulin uses. The title at index 11 is read unconditionally, so every insulin row
        // needs at least 12 fields.
        insulin.setClearFlg(Integer.parseInt(item[7]));
        insulin.setStatus(Integer.parseInt(item[8]));
        insulin.setSyncEntDatetime(item[9]);
        insulin.setSyncKeyDatetime(item[10]);

        // タイトル
        insulin.setTitle(item[11]);

        // ノボペン項目
        if (item.length >= 13) {
            // With 13 or more fields, indexes 12 to 17 are all read; a row of 13 to 17 fields
            // throws ArrayIndexOutOfBoundsException before the record is written.
            insulin.setNovopenKbn(Integer.parseInt(item[12]));
            insulin.setNovopenName(item[13]);
            insulin.setNovopenProductCode(item[14]);
            insulin.setNovopenSerialNumber(item[15]);
            insulin.setNovopenDatetime(item[16]);
            insulin.setNovopenCounter(Integer.parseInt(item[17]));
        } else {
            // 項目が無い場合はデフォルトの値をDBに書き込む
            insulin.setNovopenKbn(0);
            // Exactly 12 fields: the pen fields are written as 0 and empty strings, so an update
            // also clears pen data stored earlier for that key.
            insulin.setNovopenName("");
            insulin.setNovopenProductCode("");
            insulin.setNovopenSerialNumber("");
            insulin.setNovopenDatetime("");
            insulin.setNovopenCounter(0);
        }
    }

    /**
     * ポンプ一時停止項目の詳細
     */
    private void fillPompStop(String[] item, PompStopRecord pompStop) {
        // 開始年月日
        pompStop.setMeasYearStart(Integer.parseInt(item[1].substring(0, 4)));
        // The start date comes from item[1] and the start time from item[2], both by the usual
        // splits.
        pompStop.setMeasMonthStart(Integer.parseInt(item[1].substring(4, 6)));
        pompStop.setMeasDayStart(Integer.parseInt(item[1].substring(6, 8)));
        // 開始時間
        pompStop.setMeasHourStart(Integer.parseInt(item[2].substring(0, 2)));
        pompStop.setMeasMinuteStart(Integer.parseInt(item[2].substring(2, 4)));
        // 終了年月日
        pompStop.setMeasYearEnd(Integer.parseInt(item[3].substring(0, 4)));
        // The end date comes from item[3] and the end time from item[4]. Both dates must be 8
        // characters and both times 4.
        pompStop.setMeasMonthEnd(Integer.parseInt(item[3].substring(4, 6)));
        pompStop.setMeasDayEnd(Integer.parseInt(item[3].substring(6, 8)));
        // 終了時間
        pompStop.setMeasHourEnd(Integer.parseInt(item[4].substring(0, 2)));
        pompStop.setMeasMinuteEnd(Integer.parseInt(item[4].substring(2, 4)));
        // デバイスID
        pompStop.setDeviceId(1);
        // レベル、有効・削除フラグ
        pompStop.setLevel(Integer.parseInt(item[5]));
        // Level, clear flag and status at 5 to 7, timestamp 8 and key 9, as read by
        // updatePompStop.
        pompStop.setClearFlg(Integer.parseInt(item[6]));
        pompStop.setStatus(Integer.parseInt(item[7]));
        pompStop.setSyncEntDatetime(item[8]);
        pompStop.setSyncKeyDatetime(item[9]);
    }

    /**
     * 処置情報項目の詳細
     */
    private void fillEvent(String[] item, EventRecord event) {
        // 年月日
        event.setYear(Integer.parseInt(item[1].substring(0, 4)));
        // Date from item[1]; the time follows from item[2].
        event.setMonth(Integer.parseInt(item[1].substring(4, 6)));
        event.setDay(Integer.parseInt(item[1].substring(6, 8)));
        // 測定した時間　時、分に分けて格納
        event.setHour(Integer.parseInt(item[2].substring(0, 2)));
        event.setMinute(Integer.parseInt(item[2].substring(2, 4)));
        // Event kind at 3 and memo at 4; the memo passes through unpadSeparators.
        event.setEventKbn(Integer.parseInt(item[3]));
        event.setMemo(UrlEncodeUtil.unpadSeparators(item[4]));
        event.setDeviceId(1);
        event.setLevel(Integer.parseInt(item[5]));
        event.setClearFlg(Integer.parseInt(item[6]));
        event.setStatus(Integer.parseInt(item[7]));
        // The daily memo flag at index 9 sits between timestamp 8 and key 10, which is why
        // updateEvent compares item[8] and looks up item[10].
        event.setSyncEntDatetime(item[8]);
        event.setDailyMemoFlg(Integer.parseInt(item[9]));
        event.setSyncKeyDatetime(item[10]);
    }

    /**
     * 来院情報項目の詳細
     */
    private void fillExamination(String[] item, ExaminationReminder examination) {
        // Exceptions are swallowed here, so a short row stops filling at the first missing index
        // and updateExamination still writes the record. No device id is set in this method.
        try {
            // 年月日
            examination.setYear(Integer.parseInt(item[1].substring(0, 4)));
            // Date from item[1] by the 4/2/2 split.
            examination.setMonth(Integer.parseInt(item[1].substring(4, 6)));
            examination.setDay(Integer.parseInt(item[1].substring(6, 8)));
            // 時間 時、分に分けて格納
            examination.setMeasHour(Integer.parseInt(item[2].substring(0, 2)));
            // Time from item[2]; medical code at 3 and comment at 4 follow, with only the comment
            // passed through unpadSeparators.
            examination.setMeasMinute(Integer.parseInt(item[2].substring(2, 4)));
            // 医療コード
            examination.setMedicalCode(item[3]);
            // コメント
            examination.setComment(UrlEncodeUtil.unpadSeparators(item[4]));
            //返報フラグ
            examination.setReportFlg(Integer.parseInt(item[5]));
            //返報日時
            examination.setReportDatetime(item[6]);
            // レベル、有効・削除フラグ
            examination.setLevel(Integer.parseInt(item[7]));
            // Level, clear flag and status at 7 to 9, then timestamp 10. The report flag at 5 and
            // report datetime at 6 come before them.
            examination.setClearFlg(Integer.parseInt(item[8]));
            examination.setStatus(Integer.parseInt(item[9]));
            // Index 11, the examination id stored below, is the key updateExamination looks rows
            // up by, in place of a sync key.
            examination.setSyncEntDatetime(item[10]);
            //データ識別子
            examination.setExaminationId(item[11]);
            //処方のみ
            examination.setPrescription(Integer.parseInt(item[12]));
            //検査結果のみ
            examination.setInspection(Integer.parseInt(item[13]));
            //お知らせコメント
            examination.setCompanyComments(item[14]);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 来院情報テーブルに格納
     */
    private boolean updateExamination(String[] item, Integer[] counts, ExaminationReminder examination) {
        // Rows are matched by examination id item[11], compared by timestamp item[10], and
        // inserted only when status item[9] is 0. Writes go through updateRow and insertRow.
        try {
            // キーを検索
            if (examination.loadByExaminationId(AppState.mainDb, item[11])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[10]) > Long.parseLong(examination.getSyncEntDatetime())) {
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored 10 or 11 becomes 11, and any other value becomes 1.
                    if (examination.getDeviceId() == 10 || examination.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillExamination(item, examination);
                    // Set after fillExamination, which does not touch the device id.
                    examination.setDeviceId(deviceId);
                    examination.updateRow(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[9]) == 0) {
                    fillExamination(item, examination);
                    // Reached only for a new id with status 0; counted in counts[1].
                    examination.insertRow(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("updateExamination err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 血糖値項目の詳細
     */
    private void fillGlucose(String[] item, SmbgRecord glucose) {
        // 年月日
        glucose.setYear(Integer.parseInt(item[1].substring(0, 4)));
        // Date from item[1] by the 4/2/2 split.
        glucose.setMonth(Integer.parseInt(item[1].substring(4, 6)));
        glucose.setDay(Integer.parseInt(item[1].substring(6, 8)));
        // 時間 時、分に分けて格納
        glucose.setMeasHour(Integer.parseInt(item[2].substring(0, 2)));
        // Time from item[2]; the glucose value at 3 and after-meal value at 4 are parsed as ints.
        glucose.setMeasMinute(Integer.parseInt(item[2].substring(2, 4)));
        // 値
        glucose.setGlucose(Integer.parseInt(item[3]));
        // 食後時間
        glucose.setShokugo(Integer.parseInt(item[4]));
        // デバイスID
        glucose.setDeviceId(1);
        // タイムゾーン
        glucose.setTimeZone(Integer.parseInt(item[5]));
        // タイムゾーン区分
        glucose.setTimeZoneKbn(Integer.parseInt(item[6]));
        // データタイプ
        glucose.setDataType(Integer.parseInt(item[7]));
        // レベル、有効・削除フラグ
        glucose.setLevel(Integer.parseInt(item[8]));
        // Level, clear flag and status at 8 to 10, then entry timestamp 11.
        glucose.setClearFlg(Integer.parseInt(item[9]));
        glucose.setStatus(Integer.parseInt(item[10]));
        glucose.setSyncEntDatetime(item[11]);
        // The flags and kinds at 12 to 17 come before key 18 and event kind 19, so glucose rows
        // need at least 20 fields.
        glucose.setControlFlg(Integer.parseInt(item[12]));
        glucose.setTempErrFlg(Integer.parseInt(item[13]));
        glucose.setGlucoseScopeKbn(Integer.parseInt(item[14]));
        glucose.setCauseKbn(Integer.parseInt(item[15]));
        glucose.setAfterMealTime(Integer.parseInt(item[16]));
        glucose.setHighlowFlg(Integer.parseInt(item[17]));
        glucose.setSyncKeyDatetime(item[18]);
        glucose.setC48EventKbn(Integer.parseInt(item[19]));
    }

    /**
     * 血糖値テーブルに格納
     */
    private boolean updateGlucose(String[] item, Integer[] counts, SmbgRecord glucose) {
        // Timestamp item[11] and status item[10] drive the decisions. The key starts as item[18]
        // but can be swapped for an alternate form before the lookup.
        try {
            // syncKey is used only for the lookup. On insert, the stored key still comes from
            // item[18] through fillGlucose.
            String syncKey = item[18];
            // 17桁のキーは、DBに無ければ中央3文字を"BLE"/"000"で入れ替えたキーで検索
            if (syncKey.length() == 17) {
                // A 17-character key is cut into 7, 3 and 7 characters, and only the middle three
                // are swapped.
                String head = syncKey.substring(0, 7);
                String middle = syncKey.substring(7, 10);
                String tail = syncKey.substring(10, 17);
                // Example: for "ABCDEFGBLEHIJKLMN", the middle is "BLE"; if that key is not
                // stored, the lookup uses "ABCDEFG000HIJKLMN". Any other middle is replaced by
                // "BLE" in the same way.
                if (middle.equals("BLE")) {
                    // The alternate key is tried only when the original is absent, so a key that
                    // is already stored is never replaced.
                    if (!SmbgRecord.isExistSyncKey(AppState.mainDb, syncKey)) {
                        syncKey = head + "000" + tail;
                    }
                } else if (!SmbgRecord.isExistSyncKey(AppState.mainDb, syncKey)) {
                    // If neither form is stored, loadBySyncKey misses and the row goes to the
                    // insert path with its original key.
                    syncKey = head + "BLE" + tail;
                }
            }
            // キーを検索
            if (glucose.loadBySyncKey(AppState.mainDb, syncKey)) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[11]) > Long.parseLong(glucose.getSyncEntDatetime())) {
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored 10 or 11 becomes 11, and anything else becomes 1.
                    if (glucose.getDeviceId() == 10 || glucose.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillGlucose(item, glucose);
                    glucose.setDeviceId(deviceId);
                    // The update goes to the record loaded under whichever key form matched, while
                    // fillGlucose writes item[18] as its key.
                    glucose.updateRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[10]) == 0) {
                    // New keys are inserted only with status 0.
                    fillGlucose(item, glucose);
                    glucose.insertRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateGlucose err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 食事項目の詳細
     */
    private void fillMeal(String[] item, MealRecord meal) {
        // 年月日
        meal.setYear(Integer.parseInt(item[1].substring(0, 4)));
        // Date from item[1] by the 4/2/2 split.
        meal.setMonth(Integer.parseInt(item[1].substring(4, 6)));
        meal.setDay(Integer.parseInt(item[1].substring(6, 8)));
        // 測定した時間　時、分に分けて格納
        meal.setMeasHour(Integer.parseInt(item[2].substring(0, 2)));
        // Time from item[2]; calories at 3 (int) and carbohydrate at 4 (double) follow.
        meal.setMeasMinute(Integer.parseInt(item[2].substring(2, 4)));
        // カロリー数
        meal.setCalorie(Integer.parseInt(item[3]));
        // 炭水化物
        meal.setCarbo(Double.parseDouble(item[4]));
        // コメント
        meal.setComment(UrlEncodeUtil.unpadSeparators(item[5]));
        // 測定種類
        meal.setMeasKind(Integer.parseInt(item[6]));
        // デバイスID
        meal.setDeviceId(1);
        // 画像
        if (!item[7].equals("")) {
            // The picture at item[7] follows the shared rule: empty gives null, otherwise the
            // bytes from decodeToBytes.
            byte[] imageData = AppState.decodeToBytes(item[7]);
            meal.setPicData(imageData);
        } else {
            meal.setPicData(null);
        }
        // レベル、有効・削除フラグ
        meal.setLevel(Integer.parseInt(item[8]));
        // Level, clear flag and status at 8 to 10, timestamp 11 and key 12, the indexes updateMeal
        // reads.
        meal.setClearFlg(Integer.parseInt(item[9]));
        meal.setStatus(Integer.parseInt(item[10]));
        meal.setSyncEntDatetime(item[11]);
        meal.setSyncKeyDatetime(item[12]);
        // Meal type at 13, favourite flag at 14 and recipe id at 15 are read unconditionally, so
        // every meal row needs at least 16 fields.
        meal.setMealType(Integer.parseInt(item[13]));
        // お気に入りフラグ
        meal.setFavoriteFlag(Integer.parseInt(item[14]));
        meal.setRecipeId(UrlEncodeUtil.unpadSeparators(item[15]));
        // 栄養素
        if (item.length > 16) {
            // Entered for rows of more than 16 fields but reads up to index 19, so a 17 to 19
            // field row throws. The nutrient values are stored as text.
            meal.setProteins(item[16]);
            meal.setLipid(item[17]);
            meal.setFiber(item[18]);
            meal.setSaltAmount(item[19]);
        }
        if (item.length > 20) {
            // Entered for rows of more than 20 fields and reads up to index 32, so these rows need
            // at least 33 fields.
            meal.setSugar(item[20]);
            meal.setVitaminA(item[21]);
            meal.setVitaminD(item[22]);
            meal.setVitaminE(item[23]);
            meal.setVitaminB1(item[24]);
            meal.setVitaminB2(item[25]);
            meal.setVitaminB6(item[26]);
            meal.setVitaminB12(item[27]);
            meal.setVitaminC(item[28]);
            meal.setPotassium(item[29]);
            meal.setCalcium(item[30]);
            meal.setMagnesium(item[31]);
            meal.setIron(item[32]);
        }
    }

    /**
     * Fills the shared SpO2 object from a row of 13 fields: date 1, time 2, SpO2 3, pulse 4,
     * level, clear flag and status 5 to 7, timestamp 8, key 9 and source fields 10 to 12.
     */
    private void fillSpo2(String[] item, Spo2Data spo2) {
        // Exceptions are swallowed, so a short row stops filling at the first missing index and
        // updateSpo2 still writes the object.
        try {
            // 年月日
            spo2.setYear5(Integer.parseInt(item[1].substring(0, 4)));
            spo2.setMonth5(Integer.parseInt(item[1].substring(4, 6)));
            spo2.setDay5(Integer.parseInt(item[1].substring(6, 8)));
            // 時間 時、分に分けて格納
            spo2.setHour(Integer.parseInt(item[2].substring(0, 2)));
            spo2.setMinute(Integer.parseInt(item[2].substring(2, 4)));
            // SpO2
            spo2.setSpo2(item[3]);
            // 心拍数
            // -1もあり得る
            if (item[4].equals("-1")) {
                // A pulse of "-1" is stored as an empty text, and any other value is stored as
                // received: "72" stays "72".
                spo2.setPulseText("");
            } else {
                spo2.setPulseText(item[4]);
            }
            // デバイスID
            spo2.setDeviceId(1);
            // レベル、有効・削除フラグ
            spo2.setLevel(Integer.parseInt(item[5]));
            // Status item[7], timestamp item[8] and key item[9] are what updateSpo2 uses.
            spo2.setClearFlg(Integer.parseInt(item[6]));
            spo2.setStatus(Integer.parseInt(item[7]));
            spo2.setSyncEntDatetime(item[8]);
            spo2.setSyncKeyDatetime(item[9]);
            // 取得元名
            spo2.setSourceName(item[10]);
            // 取得元端末名
            spo2.setSourceDeviceName(item[11]);
            // 取得元端末シリアル
            spo2.setSourceDeviceSerial(item[12]);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Fills the shared temperature object: date 1, time 2, temperature 3 as text, level, clear
     * flag and status 4 to 6, timestamp 7, key 8 and source fields 9 to 11.
     */
    private void fillTemp(String[] item, TempRecord temp) {
        // Exceptions are swallowed, so updateTemp writes the object even when filling stopped part
        // way.
        try {
            // 年月日
            temp.setYear(Integer.parseInt(item[1].substring(0, 4)));
            temp.setMonth(Integer.parseInt(item[1].substring(4, 6)));
            temp.setDay(Integer.parseInt(item[1].substring(6, 8)));
            // 時間 時、分に分けて格納
            temp.setHour(Integer.parseInt(item[2].substring(0, 2)));
            temp.setMinute(Integer.parseInt(item[2].substring(2, 4)));
            // 体温
            temp.setTemp(item[3]);
            // デバイスID
            temp.setDeviceId(1);
            // レベル、有効・削除フラグ
            temp.setLevel(Integer.parseInt(item[4]));
            // Status item[6], timestamp item[7] and key item[8] match updateTemp's lookups.
            temp.setClearFlg(Integer.parseInt(item[5]));
            temp.setStatus(Integer.parseInt(item[6]));
            temp.setSyncEntDatetime(item[7]);
            temp.setSyncKeyDatetime(item[8]);
            // 取得元名
            temp.setSourceName(item[9]);
            // 取得元端末名
            temp.setSourceDeviceName(item[10]);
            // 取得元端末シリアル
            temp.setSourceDeviceSerial(item[11]);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * タイムゾーン設定値情報インポート
     */
    private boolean updateTimezone(String[] item, Integer[] counts, TimeZoneRecord timeZone) {
        // The row is imported when item[11] is greater than timeZone.getLastSyncDatetime(), a
        // single value fetched without any key. The status field is not checked, so any newer row
        // is imported.
        try {
            // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
            if (Long.parseLong(item[11]) > Long.parseLong(timeZone.getLastSyncDatetime())) {
                // 項目ID抜く
                List<String> list = new ArrayList<String>(Arrays.asList(item));
                // Removing the type id shifts every index down by one, so the field read above as
                // item[11] reaches importRow at index 10.
                list.remove(0);
                // item now refers to the shortened copy; the array the caller split is unchanged.
                item = list.toArray(new String[list.size()]);
                // 挿入
                TimeZoneRecord.importRow(AppState.mainDb, item);
                // count
                counts[1] = counts[1] + 1;
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateTimezone err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * インスリン設定値情報インポート
     */
    private boolean updateMasInsulin(String[] item, Integer[] counts, InsulinRecord2 insulin2, Context context) {
        // The row is applied when item[18] is greater than insulin2.getMaxSyncDatetime().
        try {
            // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
            long maxSyncTiming = Long.parseLong(insulin2.getMaxSyncDatetime());
            if (Long.parseLong(item[18]) > maxSyncTiming) {
                // 項目ID抜く
                List<String> list = new ArrayList<String>(Arrays.asList(item));
                // Removing index 0 shifts the fields down by one before they are passed to
                // updateFromSmbg.
                list.remove(0);
                item = list.toArray(new String[list.size()]);
                // 挿入
                InsulinRecord2.updateFromSmbg(AppState.mainDb, item);
                // count
                counts[1] = counts[1] + 1;

                // SharedPreferencesからインスリン設定値関連を削除
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                // After a newer settings row is applied, the five preference entries named below
                // are removed, so later reads of them find no stored value.
                SharedPreferences.Editor editor = pref.edit();
                editor.remove("PrefInsuDo01");
                editor.remove("PrefInsuDo02");
                editor.remove("PrefInsuDo03");
                editor.remove("PrefInsuDo04");
                editor.remove("PrefInsuDo05");
                // commit writes synchronously and returns whether the write succeeded; that result
                // is not checked here.
                editor.commit();
            }

            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateMasInsulin err! msg=" + e.getMessage());
            return false;
        }
    }
    /**
     * 基礎インスリン設定値情報インポート
     */
    private boolean updateMasBasal(String[] item, Integer[] counts, BasalSetting basal) {
        // The comparison value is the latest sync time for the id in item[1], so each id is
        // compared separately; item[7] is the incoming timestamp.
        try {
            // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
            long maxSyncTiming = Long.parseLong(basal.getLatestSyncTime(Integer.parseInt(item[1])));
            if (Long.parseLong(item[7]) > maxSyncTiming) {
                // 項目ID抜く
                List<String> list = new ArrayList<String>(Arrays.asList(item));
                // After the type id is dropped, the id read above as item[1] becomes item[0] for
                // applySmbgRecord.
                list.remove(0);
                item = list.toArray(new String[list.size()]);
                // 挿入
                BasalSetting.applySmbgRecord(AppState.mainDb, item);
                // count
                counts[1] = counts[1] + 1;
            }

            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateMasBasal err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 服薬通知タイムゾーン設定値情報インポート
     */
    private boolean updateMasMedicineTimezone(String[] item, Integer[] counts, DoseTimeRecord doseTime) {
        // The row is applied when item[15] is greater than doseTime.getLastSyncDatetime(). No
        // status check is made.
        try {
            // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
            long maxSyncTiming = Long.parseLong(doseTime.getLastSyncDatetime());
            if (Long.parseLong(item[15]) > maxSyncTiming) {
                // 項目ID抜く
                List<String> list = new ArrayList<String>(Arrays.asList(item));
                // Indexes shift down by one before the array is handed to importRows.
                list.remove(0);
                item = list.toArray(new String[list.size()]);
                // 挿入
                DoseTimeRecord.importRows(AppState.mainDb, item);
                // count
                counts[1] = counts[1] + 1;
            }

            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateMasMedicineTimezone err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 体温テーブルに格納
     */
    private boolean updateTemp(String[] item, Integer[] counts, TempRecord temp) {
        // Key item[8], timestamp item[7], status item[6]; matching is by key only.
        try {
            if (temp.loadBySyncKey(AppState.mainDb, item[8])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[7]) > Long.parseLong(temp.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored 10 or 11 becomes 11, and any other value becomes 1.
                    if (temp.getDeviceId() == 10 || temp.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillTemp(item, temp);
                    // Set after fillTemp, which writes 1 inside its try block.
                    temp.setDeviceId(deviceId);
                    temp.update(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[6]) == 0) {
                    // Only status-0 rows are inserted under a new key.
                    fillTemp(item, temp);
                    temp.insert(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateTemp err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 歩数計テーブル（日別）に格納
     */
    private boolean updateWalkTwo(String[] item, Integer[] counts, WalkDbManager walkDb) {
        // Key item[7], timestamp item[6], status item[5]. Daily step rows use key lookup, a
        // per-date fallback and a cleanup call after any write.
        try {
            // A fresh WalkRecord is made for each call, unlike the other types, whose record
            // objects are reused for the whole run.
            WalkRecord wrTarget = new WalkRecord();
            boolean updateEnabled = false;
            // The lookup fills wrTarget, whose entry timestamp and device id are read below.
            if (walkDb.getDataBySyncKey2(item[7], wrTarget)) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[6]) > Long.parseLong(wrTarget.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored 10 or 11 becomes 11, and anything else becomes 1.
                    if (wrTarget.getDeviceId() == 10 || wrTarget.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    updateEnabled = true;
                    // Set before the write, so a failure skips the cleanup call through the catch.
                    fillWalkTwo(item, wrTarget);
                    wrTarget.setDeviceId(deviceId);
                    // The update is addressed by the key held on wrTarget after fillWalkTwo, which
                    // is item[7].
                    walkDb.updateWalkData2Sync(wrTarget, wrTarget.getSyncKeyDatetime());
                    counts[1] = counts[1] + 1;
                    // 日付チェック
                    if (Long.parseLong(wrTarget.getDate()) != Long.parseLong(item[1])) {
                        // 読み込み日に、過去に登録したレコードがある場合、挿入
                        if (walkDb.getWalkData2ByDate(item[1], wrTarget)) {
                            // このデータが新しいもので
                            if (Long.parseLong(item[6]) > Long.parseLong(wrTarget.getSyncEntDatetime())) {
                                // 削除フラグが立っていないレコードのみ挿入
                                if (Integer.parseInt(item[5]) == 0) {
                                    // 挿入実行
                                    fillWalkTwo(item, wrTarget);
                                    // Extra insert when the row's date changed and the new date
                                    // already holds an older, non-deleted row.
                                    walkDb.addWalkData2Sync(wrTarget);
                                    counts[1] = counts[1] + 1;
                                }
                            }
                        }
                    }
                }
            } else {
                // レコード（キー）が無い場合
                // 日付が登録済み
                if (walkDb.getWalkData2ByDate(item[1], wrTarget)) {
                    // このデータが新しいもので
                    if (Long.parseLong(item[6]) > Long.parseLong(wrTarget.getSyncEntDatetime())) {
                        // 削除フラグが立っていないレコードのみ挿入
                        if (Integer.parseInt(item[5]) == 0) {
                            // 挿入しようとするレコードが削除データでないなら挿入
                            updateEnabled = true;
                            // Key unknown but the date already has a row: insert only when the
                            // server timestamp is greater and the status is 0.
                            fillWalkTwo(item, wrTarget);
                            walkDb.addWalkData2Sync(wrTarget);
                            counts[1] = counts[1] + 1;
                        }
                    }
                } else {
                    // 挿入しようとするレコードが削除データでないなら挿入
                    if (Integer.parseInt(item[5]) == 0) {
                        // Neither key nor date found: a status-0 row is inserted.
                        updateEnabled = true;
                        fillWalkTwo(item, wrTarget);
                        walkDb.addWalkData2Sync(wrTarget);
                        counts[1] = counts[1] + 1;
                    }
                }
            }

            // 同期されていないデータを削除
            if (updateEnabled) {
                // Cleanup receives the date item[1], the key item[7] and the timestamp item[6] as
                // strings.
                walkDb.deleteNoSyncData(
                        item[1],
                        item[7],
                        item[6]);
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            // The log tag ends in 2 to set it apart from the per-slot walk table.
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateWalk2 err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 歩数計テーブルに格納
     */
    private boolean updateWalk(String[] item, Integer[] counts, WalkDbManager walkDb) {
        // Step rows are matched by date item[1] and time item[2], not by sync key. Timestamp
        // item[7] and status item[6] drive the decision.
        try {
            // New record object per call; getData fills it when the date and time are found.
            WalkRecord wrTarget = new WalkRecord();
            // Because matching is by slot, a server row whose key differs from the stored one
            // still updates the record at that date and time.
            if (walkDb.getData(item[1], item[2], wrTarget)) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[7]) > Long.parseLong(wrTarget.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored 10 or 11 becomes 11, and any other value becomes 1.
                    if (wrTarget.getDeviceId() == 10 || wrTarget.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillWalk(item, wrTarget);
                    // Set after fillWalk, which writes device id 1.
                    wrTarget.setDeviceId(deviceId);
                    walkDb.updateWalkDataSync(wrTarget);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[6]) == 0) {
                    // 挿入実行
                    fillWalk(item, wrTarget);
                    // Inserted through addWalkData; unlike the daily variant, no cleanup call
                    // follows.
                    walkDb.addWalkData(wrTarget);
                    counts[1] = counts[1] + 1;
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateWalk err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 歩数（日別）項目の詳細
     */
    private void fillWalkTwo(String[] item, WalkRecord walk) {
        // Daily layout: date 1 as text and steps 2 as a long, then level 3, clear flag 4, status
        // 5, timestamp 6 and key 7.
        walk.setDate(item[1]);
        walk.setSteps(Long.parseLong(item[2]));
        walk.setDeviceId(1);
        // Both flags are fixed at 1; updateWalkTwo may raise the device id to 11 afterwards on the
        // update path.
        walk.setDalvarenSend(1);
        walk.setLevel(Integer.parseInt(item[3]));
        walk.setClearFlg(Integer.parseInt(item[4]));
        walk.setStatus(Integer.parseInt(item[5]));
        walk.setSyncEntDatetime(item[6]);
        walk.setSyncKeyDatetime(item[7]);
    }

    /**
     * 歩数項目の詳細
     */
    private void fillWalk(String[] item, WalkRecord walk) {
        // Per-slot layout: date 1, time 2, steps 3, then level 4, clear flag 5, status 6 and
        // timestamp 7.
        walk.setDate(item[1]);
        walk.setTime(item[2]);
        walk.setSteps(Long.parseLong(item[3]));
        walk.setDeviceId(1);
        walk.setLevel(Integer.parseInt(item[4]));
        walk.setClearFlg(Integer.parseInt(item[5]));
        walk.setStatus(Integer.parseInt(item[6]));
        walk.setSyncEntDatetime(item[7]);
        // The type at index 8 is the same field the type 106 dispatch compares against
        // ActivityType.IGNORED before calling updateWalk; the key follows at 9.
        walk.setType(Integer.parseInt(item[8]));
        walk.setSyncKeyDatetime(item[9]);
    }

    /**
     * ポンプ一時停止テーブルに格納
     */
    private boolean updatePompStop(String[] item, Integer[] counts, PompStopRecord pompStop) {
        // Key item[9], timestamp item[8], status item[7]; matched by key only.
        try {
            if (pompStop.loadBySyncKey(AppState.mainDb, item[9])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[8]) > Long.parseLong(pompStop.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored 10 or 11 becomes 11, and anything else becomes 1.
                    if (pompStop.getDeviceId() == 10 || pompStop.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillPompStop(item, pompStop);
                    // Set after fillPompStop, which writes 1.
                    pompStop.setDeviceId(deviceId);
                    pompStop.update(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[7]) == 0) {
                    // Inserted only when the status is 0.
                    fillPompStop(item, pompStop);
                    pompStop.insert(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updatePompStop err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 処置情報テーブルに格納
     */
    private boolean updateEvent(String[] item, Integer[] counts, EventRecord event) {
        // Key item[10], timestamp item[8], status item[7]. The timestamp is not next to the key,
        // because the daily memo flag sits at 9.
        try {
            // キーを検索
            if (event.loadBySyncKey(AppState.mainDb, item[10])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[8]) > Long.parseLong(event.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored 10 or 11 becomes 11, and any other value becomes 1.
                    if (event.getDeviceId() == 10 || event.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillEvent(item, event);
                    // Set after fillEvent, which writes 1.
                    event.setDeviceId(deviceId);
                    event.updateRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[7]) == 0) {
                    // Only status-0 rows are inserted for a new key.
                    fillEvent(item, event);
                    event.insertRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateEvent err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 食事テーブルに格納
     */
    private boolean updateMeal(String[] item, Integer[] counts, MealRecord meal) {
        // Key item[12], timestamp item[11], status item[10]; matched by key only.
        try {
            if (meal.loadBySyncKey(AppState.mainDb, item[12])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[11]) > Long.parseLong(meal.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored 10 or 11 becomes 11, and anything else becomes 1.
                    if (meal.getDeviceId() == 10 || meal.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillMeal(item, meal);
                    // Set after fillMeal, which writes 1.
                    meal.setDeviceId(deviceId);
                    meal.updateRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[10]) == 0) {
                    // Only status-0 rows are inserted.
                    fillMeal(item, meal);
                    meal.insertRecord(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateMeal err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * spo2テーブルに格納
     */
    private boolean updateSpo2(String[] item, Integer[] counts, Spo2Data spo2) {
        // Key item[9], timestamp item[8], status item[7]. This method is reached only when the
        // type 134 dispatch condition holds.
        try {
            if (spo2.loadBySyncKey(AppState.mainDb, item[9])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[8]) > Long.parseLong(spo2.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored 10 or 11 becomes 11, and any other value becomes 1.
                    if (spo2.getDeviceId() == 10 || spo2.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    fillSpo2(item, spo2);
                    // Set after fillSpo2, which writes 1 inside its try block.
                    spo2.setDeviceId(deviceId);
                    spo2.update(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[7]) == 0) {
                    // Only status-0 rows are inserted.
                    fillSpo2(item, spo2);
                    spo2.insert(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateSpo2 err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 服薬アラーム、画像、服薬チェック（日付）テーブルに格納
     */
    private boolean updateMedicine(String[] item, Integer[] counts, MedicineRecord medicine, MedicineImage medicineImage,
                                   MedicineCheckDosing medicineCheck) {
        // Key item[23], timestamp item[22], status item[21]. After any write of the medicine
        // record, its image list (item[24]) and dose check list (item[25]) are rebuilt.
        try {
            // キーを検索
            boolean updateEnabled = false;
            // The lookup loads into the shared medicine object, whose sync key is later copied to
            // both child tables.
            if (medicine.loadBySyncKeyWithDb(AppState.mainDb, item[23])) {
                // レコード（キー）がある場合
                // 更新しようとするサーバーデータのタイムスタンプが新しいなら更新
                if (Long.parseLong(item[22]) > Long.parseLong(medicine.getSyncEntDatetime())) {
                    // 更新が必要なら
                    // デバイスIDが10か11なら11、それ以外は1
                    int deviceId = 1;
                    // A stored 10 or 11 becomes 11, and anything else becomes 1.
                    if (medicine.getDeviceId() == 10 || medicine.getDeviceId() == 11) {
                        deviceId = 11;
                    }
                    // 更新を実行
                    updateEnabled = true;
                    // Set before writing, so a failure in fill or update skips the child rebuild
                    // through the catch.
                    fillMedicine(item, medicine);
                    medicine.setDeviceId(deviceId);
                    medicine.update(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            } else {
                // レコード（キー）が無い場合
                // 挿入しようとするレコードが削除データでないなら挿入
                if (Integer.parseInt(item[21]) == 0) {
                    // The insert path also triggers the child rebuild.
                    updateEnabled = true;
                    fillMedicine(item, medicine);
                    medicine.insert(AppState.mainDb);
                    counts[1] = counts[1] + 1;
                }
            }

            // insertまたはupdateが起きた場合のみ処理
            if (updateEnabled) {
                // 薬画像にsync key datetimeセット
                medicineImage.setSyncKeyDatetime(medicine.getSyncKeyDatetime());
                // 画像のテーブル
                medicineImage.deleteRecord(AppState.mainDb);
                // Image entries are split on "::" and then "__". Only two-part entries are kept,
                // so an empty item[24] (one empty entry with one part) inserts nothing, and "0__"
                // gives index 0 with a null picture.
                String[] imageArray = item[24].split("::", -1);
                for (int j = 0; j < imageArray.length; j++) {
                    String[] image2 = imageArray[j].split("__", -1);
                    // Entries with any other number of parts are skipped without counting an
                    // error.
                    if (image2.length == 2) {
                        medicineImage.setIndexNo(Integer.parseInt(image2[0]));
                        if (!image2[1].equals("")) {
                            // Non-empty data is decoded with AppState.decodeToBytes, the same way
                            // the other picture fields are.
                            byte[] image = AppState.decodeToBytes(image2[1]);
                            medicineImage.setPicData(image);
                        } else {
                            medicineImage.setPicData(null);
                        }
                        // 挿入
                        medicineImage.insertRecord(AppState.mainDb);
                    }
                }

                // 服薬チェック（日付）のテーブル
                medicineCheck.setSyncKeyDatetime(medicine.getSyncKeyDatetime());
                // The key is copied from the written record before deleteFromDb, which receives
                // only the database, so the old checks for this medicine are removed first.
                medicineCheck.deleteFromDb(AppState.mainDb);
                // Check entries need exactly six "__" parts: dosing date, timezone id, hour,
                // minute, dosage and checked flag. "5__2__8__30__1.5__1" gives date value 5,
                // timezone 2, 8:30, dosage 1.5 and checked 1.
                String[] checkArray = item[25].split("::", -1);
                for (int j = 0; j < checkArray.length; j++) {
                    String[] check2 = checkArray[j].split("__", -1);
                    // Entries with any other part count, including the single empty entry from an
                    // empty item[25], are skipped.
                    if (check2.length == 6) {
                        medicineCheck.setDosingDate(Integer.parseInt(check2[0]));
                        medicineCheck.setTimezoneId(Integer.parseInt(check2[1]));
                        medicineCheck.setCheckHour(Integer.parseInt(check2[2]));
                        medicineCheck.setCheckMin(Integer.parseInt(check2[3]));
                        medicineCheck.setDosage(Double.parseDouble(check2[4]));
                        medicineCheck.setCheckedFlg(Integer.parseInt(check2[5]));
                        // insert
                        medicineCheck.insertIntoDb(AppState.mainDb);
                    }
                }
            }
            // 正常終了
            return true;

        } catch (Exception e) {
            // エラー時
            counts[2] = counts[2] + 1;
            // Counted as one error even when the medicine record was already written and only a
            // child entry failed to parse.
            errorMessage = e.getMessage();
            AppState.logError("dalvaren_updateMedicine err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * 薬内容の詳細
     */
    private void fillMedicine(String[] item, MedicineRecord medicine) {
        // 薬情報の内容
        medicine.setMedicineName(UrlEncodeUtil.unpadSeparators(item[1]));
        // medicineKbn
        medicine.setMedicineKbn(Integer.parseInt(item[2]));
        // 薬品コード
        medicine.setMedicineCode(UrlEncodeUtil.unpadSeparators(item[3]));
        // 薬効分類
        medicine.setCategoryId(Integer.parseInt(item[4]));
        // The category id at 4 is parsed as an int and the name at 5 as text; indexes 1 to 5 hold
        // the medicine details.
        medicine.setCategoryName(UrlEncodeUtil.unpadSeparators(item[5]));
        // 期間両端
        medicine.setStartDate(Integer.parseInt(item[6]));
        // The start and end dates at 6 and 7 are stored as ints without splitting, unlike the
        // measurement dates elsewhere.
        medicine.setEndDate(Integer.parseInt(item[7]));
        // 服用期間
        medicine.setDosingPeriod(Integer.parseInt(item[8]));
        // 服用間隔
        medicine.setDosingInterval(Integer.parseInt(item[9]));
        // 1日の合計量
        medicine.setDailyDose(Double.parseDouble(item[10]));
        // 単位
        medicine.setTaniId(Integer.parseInt(item[11]));
        // The unit id at 11 is parsed as an int and the unit name at 12 as text; the usage text
        // follows at 13.
        medicine.setTaniName(UrlEncodeUtil.unpadSeparators(item[12]));
        // 用法
        medicine.setUsage(UrlEncodeUtil.unpadSeparators(item[13]));
        // 服用忘れアラート
        medicine.setCheckDosingFlg(Integer.parseInt(item[14]));
        // The alert, sound level and manner flags at 15 to 17 are all ints; the memo at 18 is
        // text.
        medicine.setAlartFlg(Integer.parseInt(item[15]));
        medicine.setSoundLevel(Integer.parseInt(item[16]));
        medicine.setMannerSoundFlg(Integer.parseInt(item[17]));
        medicine.setMemo(UrlEncodeUtil.unpadSeparators(item[18]));
        // レベル、有効・削除フラグ
        medicine.setLevel(Integer.parseInt(item[19]));
        // Status 21, timestamp 22 and key 23 are the indexes updateMedicine uses. Indexes 24 and
        // 25 are the child lists and are not read here.
        medicine.setClearFlg(Integer.parseInt(item[20]));
        medicine.setStatus(Integer.parseInt(item[21]));
        medicine.setSyncEntDatetime(item[22]);
        medicine.setSyncKeyDatetime(item[23]);
        // デバイスID
        medicine.setDeviceId(1);
        // The two codes are read only for rows of more than 26 fields; a 27-field row has no
        // item[27] and throws.
        if (item.length > 26) {
            // yjcd
            medicine.setYjCode(UrlEncodeUtil.unpadSeparators(item[26]));
            // PMデータコード
            medicine.setPmCode(UrlEncodeUtil.unpadSeparators(item[27]));
        }
    }

    /**
     * 通知を表示する
     */
    public void showNotification(Context context) {
        // デフォルトのアイコン
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                DrawableIds.notificationLargeIcon);

        // Android O(API level 26)以上なら通知チャンネルを作成
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same channel id string is passed to the builder below; the two must match for
            // the notification to use this channel. Creating a channel whose id already exists
            // does not change its importance.
            NotificationChannel channel = new NotificationChannel("Notification_chID_PashaToCarte", context.getResources().getString(StringIds.notificationChannelName), NotificationManager.IMPORTANCE_HIGH);
            // 重要度を高に設定
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            // ロック画面で表示
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // On API 26 and above the channel is registered before any notify call, as Android
            // requires for notifications on those versions.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // ここから通知表示
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Notification_chID_PashaToCarte")
                .setLargeIcon(bitmap)
                .setSmallIcon(DrawableIds.notificationSmallIcon)
                .setContentTitle(context.getResources().getString(StringIds.notificationTitle))
                .setContentText(context.getResources().getString(StringIds.notificationText))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // The manager is fetched again by service name; the null check below guards this lookup.
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // The fixed id 1006 means a later call replaces the notification already shown instead
            // of adding a second one.
            mNotificationManager.notify(1006,
                    builder.build());
        }
    }

    /**
     * データを更新
     */
    public boolean updateServerData(String input, Integer[] counts, Context context) {
        // Entry point for one sync batch. It returns true when the loop finishes, is cancelled or
        // hits an empty input, the activity handler's result for activity rows, and false when the
        // loop itself throws.
        try {
            // All four counters are reset even for empty input, so the caller sees zeros then.
            counts[0] = 0;
            counts[1] = 0;
            counts[2] = 0;
            // 「中断」フラグの初期化
            counts[3] = 0;

            // Index of the row being processed; it advances only at the end of each loop pass.
            int i = 0;
            // データが空なら終了
            if (input.equals("")) return true;
            // The split limit -1 keeps empty rows, so "a;;b;;" gives three rows, the last one
            // empty. An empty row has an empty type id, whose parseInt throws and ends the run
            // through the outer catch.
            String[] tempData = input.split(";;", -1);
            // counts[0] counts every row, including unknown types and rows that are skipped later.
            counts[0] = tempData.length;

            // SharedPreference
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // 血糖測定のテーブル
            SmbgRecord glucose = null;
            // 食事内容のテーブル
            MealRecord meal = null;
            // インスリン情報のテーブル
            InsulinRecord insulin = null;
            // 服薬アラーム情報など
            MedicineRecord medicine = null;
            // The three medicine objects are created together on the first type 124 row and passed
            // as a set.
            MedicineImage medicineImage = null;
            MedicineCheckDosing medicineCheck = null;
            // 処置情報のテーブル
            EventRecord event = null;
            // 管理メモのテーブル
            SmbgMemo memo = null;
            // 血圧のテーブル
            BloodPressureRecord blood = null;
            // ＨｂＡ１ｃのテーブル
            Hba1cRecord hba1c = null;
            // チェックリストのテーブル
            TwoDaysEntry twoDaysLog = null;
            // 基礎インスリンのテーブル
            BasalRecord2 basal2 = null;
            // 一時基礎インスリンのテーブル
            BasalTempRecord basalTemp = null;
            // ボーラスインスリンのテーブル
            BolusRecord bolus = null;
            // ポンプ一時停止のテーブル
            PompStopRecord pompStop = null;
            // 歩数計のテーブル
            WalkDbManager walkDb = null;
            // 体温のテーブル
            TempRecord temp = null;
            // タイムゾーン情報のテーブル
            TimeZoneRecord timeZone = null;
            // インスリン設定値のテーブル
            InsulinRecord2 insulinSet = null;
            // 基礎インスリン設定値のテーブル
            BasalSetting basalSet = null;
            // 服薬通知タイムゾーン情報のテーブル
            DoseTimeRecord dose = null;
            // チェックのテーブル
            CheckRecord twoDays = null;

            // 体重情報
            WeightRecord weight = null;
            // 臨床検査情報
            VariousTable various = null;
            // 基礎インスリン時間のテーブル
            BasalInfo basalInfo = null;

            // SpO2
            Spo2Data spo2Data = null;

            // 来院情報通知
            ExaminationReminder examination = null;

            //活動量計
            boolean dopaFlag = false;
            // Set by the activity branch; the check after the switch then ends the run with that
            // branch's result.
            boolean activityHandled = false;
            // A new activity object is created each time an activity row is reached.
            ActivityRecord keritaActivity = null;

            // 各レコードのチェック、アップデート
            while (i < tempData.length) {
                // Checked before each row. A cancel returns true with counts[3] set to 1, and rows
                // already applied stay in the database.
                if (isAborted(context)) {
                    // 強制終了
                    counts[3] = 1;
                    return true;
                }
                // The split limit -1 keeps empty fields: "130,,A,,,,B" gives ["130", "A", "",
                // "B"], so positions stay fixed when a value is blank.
                String[] s = tempData[i].split(",,", -1);

                // 項目id：何の項目か
                // SmbgRecord -> 100
                // MealRecord -> 101
                // InsulinRecord -> 102
                // EventRecord -> 103
                // BloodPressureRecord -> 104
                // WalkRecord -> 106
                // SmbgMemo -> 109
                // Hba1cRecord -> 110
                // TwoDaysEntry -> 111
                // BasalRecord2 -> 112
                // BasalTempRecord -> 114
                // BolusRecord -> 115
                // PompStopRecord -> 116
                // WalkRecord(日別) -> 117
                // TempRecord -> 118
                // TimeZoneRecord -> 119
                // InsulinRecord2 -> 120
                // BasalSetting -> 121
                // 活動量計 -> 122, 123, 127
                // MedicineRecord -> 124
                // DoseTimeRecord -> 125
                // CheckRecord -> 126
                // WeightRecord -> 130
                // VariousTable -> 131
                // Spo2Data -> 134
                // ExaminationReminder -> 136
                switch (Integer.parseInt(s[0])) {
                    // Each record object is created on first use and then passed for every later
                    // row of that type in this run. The update methods' boolean results are not
                    // checked; failures show only in counts[2]. A non-numeric type id throws into
                    // the outer catch and stops the run.
                    case 100:
                        if (glucose == null) {
                            glucose = new SmbgRecord();
                        }
                        // DBにデータ更新
                        updateGlucose(s, counts, glucose);
                        break;
                    case 101:
                        if (meal == null) {
                            meal = new MealRecord();
                        }
                        // DBにデータ更新
                        updateMeal(s, counts, meal);
                        break;
                    case 102:
                        if (insulin == null) {
                            insulin = new InsulinRecord();
                        }
                        // DBにデータ更新
                        updateInsulin(s, counts, insulin);
                        break;
                    case 103:
                        if (event == null) {
                            event = new EventRecord();
                        }
                        // DBにデータ更新
                        updateEvent(s, counts, event);
                        break;
                    case 104:
                        if (blood == null) {
                            blood = new BloodPressureRecord();
                        }
                        // DBにデータ更新
                        updateBlood(s, counts, blood);
                        break;
                    // s[8] is parsed before anything else, so a step row without a numeric ninth
                    // field ends the whole run through the outer catch.
                    case 106:
                        // 対象外の種別は取り込まない
                        if (Integer.parseInt(s[8]) == ActivityType.IGNORED) {
                            // Rows of the ignored kind count in counts[0] only.
                            break;
                        }
                        // One WalkDbManager, built with the context, is shared by the per-slot
                        // (106) and daily (117) step rows.
                        if (walkDb == null) {
                            walkDb = new WalkDbManager(context);
                        }
                        // DBにデータ更新
                        updateWalk(s, counts, walkDb);
                        break;
                    case 109:
                        if (memo == null) {
                            memo = new SmbgMemo();
                        }
                        // DBにデータ更新
                        updateMemo(s, counts, memo);
                        break;
                    case 110:
                        if (hba1c == null) {
                            hba1c = new Hba1cRecord();
                        }
                        // DBにデータ更新
                        updateHbA1c(s, counts, hba1c);
                        break;
                    case 111:
                        if (twoDaysLog == null) {
                            twoDaysLog = new TwoDaysEntry();
                        }
                        // DBにデータ更新
                        updateTwoDaysLog(s, counts, twoDaysLog);
                        break;
                    case 112:
                        // 基礎インスリン情報
                        if (basal2 == null) {
                            // The basal record and its segment table object are created separately
                            // but always passed together.
                            basal2 = new BasalRecord2();
                        }

                        // basalInfo is needed only when an update or insert actually happens, but
                        // it is created whenever a type 112 row is seen.
                        if (basalInfo == null) {
                            basalInfo = new BasalInfo();
                        }
                        // DBにデータ更新
                        updateBasal(s, counts, basal2, basalInfo);
                        break;
                    case 114:
                        if (basalTemp == null) {
                            basalTemp = new BasalTempRecord();
                        }
                        // DBにデータ更新
                        updateBasalTemp(s, counts, basalTemp);
                        break;
                    case 115:
                        if (bolus == null) {
                            bolus = new BolusRecord();
                        }
                        // DBにデータ更新
                        updateBolus(s, counts, bolus);
                        break;
                    case 116:
                        if (pompStop == null) {
                            pompStop = new PompStopRecord();
                        }
                        // DBにデータ更新
                        updatePompStop(s, counts, pompStop);
                        break;
                    case 117:
                        if (walkDb == null) {
                            walkDb = new WalkDbManager(context);
                        }
                        // DBにデータ更新
                        updateWalkTwo(s, counts, walkDb);
                        break;
                    case 118:
                        if (temp == null) {
                            temp = new TempRecord();
                        }
                        // DBにデータ更新
                        updateTemp(s, counts, temp);
                        break;
                    case 119:
                        if (timeZone == null) {
                            timeZone = new TimeZoneRecord();
                        }
                        // DBにデータ更新
                        updateTimezone(s, counts, timeZone);
                        break;
                    case 120:
                        if (insulinSet == null) {
                            insulinSet = new InsulinRecord2();
                        }
                        // DBにデータ更新
                        updateMasInsulin(s, counts, insulinSet, context);
                        break;
                    case 121:
                        if (basalSet == null) {
                            basalSet = new BasalSetting();
                        }
                        // DBにデータ更新
                        updateMasBasal(s, counts, basalSet);
                        break;
                    // Types 122, 123 and 127 share one branch. The first such row hands the whole
                    // tempData array to ActivityRecord, including rows of other types and rows
                    // already processed here.
                    case 122:
                    case 123:
                    case 127:
                        // 活動量計（全レコードをまとめて処理）
                        keritaActivity = new ActivityRecord();
                        // ActivityChecker.isBasicMode chooses between the basic and full sync
                        // calls; both receive counts and may change it.
                        if (ActivityChecker.isBasicMode(context)) {
                            dopaFlag = keritaActivity.syncActivityRecordsBasic(AppState.mainDb, tempData, counts);
                        } else {
                            dopaFlag = keritaActivity.syncActivityRecordsFull(AppState.mainDb, tempData, counts);
                        }
                        // After this branch the loop returns, so rows after this one are not
                        // dispatched here.
                        activityHandled = true;
                        break;
                    case 124:
                        if (medicine == null) {
                            medicine = new MedicineRecord();
                        }
                        if (medicineImage == null) {
                            medicineImage = new MedicineImage();
                        }
                        if (medicineCheck == null) {
                            medicineCheck = new MedicineCheckDosing();
                        }
                        // DBにデータ更新
                        updateMedicine(s, counts, medicine, medicineImage, medicineCheck);
                        break;
                    case 125:
                        if (dose == null) {
                            dose = new DoseTimeRecord();
                        }
                        // DBにデータ更新
                        updateMasMedicineTimezone(s, counts, dose);
                        break;
                    case 126:
                        if (twoDays == null) {
                            twoDays = new CheckRecord();
                        }
                        // DBにデータ更新
                        updateTwoDays(s, counts, twoDays);
                        break;
                    case 130:
                        // 体重情報
                        if (weight == null) {
                            weight = new WeightRecord();
                        }
                        // DBにデータ更新
                        updateWeight(s, counts, weight);
                        break;
                    case 131:
                        // 臨床検査情報
                        if (various == null) {
                            various = new VariousTable();
                        }
                        // DBにデータ更新
                        updateClinicExam(s, counts, various, context);
                        break;
                    case 134:
                        // SpO2
                        if (AppState.isStagingBuild() || ConnectivityChecker.isConnected(context)) {
                            if (spo2Data == null) {
                                spo2Data = new Spo2Data();
                            }
                            // DBにデータ更新
                            updateSpo2(s, counts, spo2Data);
                        }
                        break;
                    case 136:
                        // 来院情報
                        if (AppVariantChecker.isOfficialBuild()) {
                            // 設定が有効な場合のみ
                            if (prefs.getInt("SmartOneHealthUserPrefSoc", 0) != 0) {
                                if (examination == null) {
                                    // ExaminationReminder is the only record type here built with
                                    // the context.
                                    examination = new ExaminationReminder(context);
                                }
                                updateExamination(s, counts, examination);
                            }
                        }
                        break;
                }

                // Returns the activity handler's result as soon as an activity row has been
                // processed.
                if (activityHandled) {
                    // 活動量計データは全レコードを処理済みのため、その結果を返す
                    return dopaFlag;
                }

                // Reached for every row type that does not end the run, including unknown ids,
                // which the switch ignores.
                i++;
            }

            // True even when some rows failed; callers must check counts[2] for per-row errors.
            return true;

        } catch (Exception e) {
            // エラー時
            errorMessage = e.getMessage();
            // The outer catch covers failures outside the update methods, such as a bad type id or
            // a short step row. Counts already updated before the failure are kept.
            AppState.logError("dalvaren_updateServerData err! msg=" + e.getMessage());
            return false;
        }
    }

    /**
     * Cancellation is read fresh from AppState.isDoukiCancelled on every call, so a cancel raised
     * during the run is seen at the next row.
     */
    private boolean isAborted(Context context) {
        return AppState.isDoukiCancelled(context);
    }

    /**
     * Returns the enabled field, which starts false.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

}
