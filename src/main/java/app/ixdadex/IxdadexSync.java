/*
 * Pulls readings from the connect wrapper for one registered device and writes them into local
 * vital and activity tables, keyed by minute. Readings are keyed in local time, except activity,
 * which is keyed by its GMT date and time. fetchVitalData and countVitalData pick the wrapper's
 * index ids from the device kind. They take an epoch-millisecond window, which createStartTime,
 * createStartTimeLocal and createEndTime build from date text. Each reading's integer measurement
 * goes through applyExponent before a sync method decides whether to insert a row or update an
 * existing one. All table work goes through AppState.mainDb and all settings through the default
 * SharedPreferences. Several methods catch every exception and return a fallback of 0, "", false,
 * -100 or nothing.
 */
package app.ixdadex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.clock.SerialUtil;
import app.db.ActivityExtDayRecord;
import app.db.ActivityExtDb;
import app.db.BloodPressureRecord;
import app.db.IxdadexTable;
import app.db.Spo2Data;
import app.db.TempRecord;
import app.db.WeightRecord;

import app.http.HttpPostSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.ixdadex.healthcare.omoron_connect.wrapper.DividedVitalData;
import jp.co.ixdadex.healthcare.omoron_connect.wrapper.EquipmentInfo;
import jp.co.ixdadex.healthcare.omoron_connect.wrapper.VitalData;
import jp.co.ixdadex.healthcare.omoron_connect.wrapper.WrapperApi;

/**
 * Static helpers for the IXDADEX connect link. They cover device registration, fetch windows,
 * conversion of VitalData into the local vital and activity tables, and the preference and server
 * flags that switch the link on or off. Device kinds used throughout are 0 blood pressure, 1
 * weight, 2 activity, 5 temperature and 6 SpO2, as deviceTypeCode assigns them.
 */
public class IxdadexSync {
    /**
     * Inserts a row for each reading whose minute has no temperature row yet. Otherwise it updates
     * the existing row when existsIxdadexData reports a match. Readings are keyed to the minute and
     * seconds are dropped. All items run inside one try, so an exception on any item stops the
     * items after it without a report.
     */
    public static void syncTemperature(Context context, ArrayList<VitalData> vitalDataList) {
        // One try wraps the whole loop. If parsing, formatting or a table call throws, the
        // remaining readings are abandoned and the caller gets no signal.
        try {
            // Read once per call. It is "" when the connect app has no launch intent or its
            // package info cannot be read, so the source name becomes "IXDADEX connect()".
            String appVersion = ixdadexAppVersion(context);
            // The formatter has no time zone set, so year through minute are taken in the device's
            // default zone. The activity methods format in GMT instead.
            SimpleDateFormat startDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            if (vitalDataList != null) {
                for (int i = 0; i < vitalDataList.size(); i++) {
                    TempRecord trd = new TempRecord();
                    // Example: measurement 365 with exponent -1 becomes "36.5". A measurement of
                    // zero or less, or one applyExponent cannot place a point in, becomes "".
                    String setValue = IxdadexSync.applyExponent(String.valueOf(vitalDataList.get(i).getMeasurement()), vitalDataList.get(i).getExponent());
                    Log.d("IXDADEXConnect", "value:" + setValue);
                    Log.d("IXDADEXConnect", "指標ID:" + vitalDataList.get(i).getIndexId());

                    // The "" test runs first, so parseFloat never sees an empty string. Values
                    // from 20.0 to 45.0 inclusive pass; 19.9 and 45.1 are dropped with no log
                    // line.
                    if (!setValue.equals("") && !(Float.parseFloat(setValue) > 45.0) && !(Float.parseFloat(setValue) < 20.0)) {
                        // The same converted text goes into the inserted row and into the match
                        // and update lookups below, so both paths compare values in one form.
                        String tempText = trd.convertTempString(setValue);
                        // existsByTime returning true leads to an insert here, and false leads to
                        // the match-then-update path. Read the branches by this behaviour, not by
                        // the method name.
                        if (TempRecord.existsByTime(vitalDataList.get(i).getStartDate())) {
                            // The pattern gives fixed offsets: 0-4 year, 5-7 month, 8-10 day,
                            // 11-13 hour, 14-16 minute. A time part of "07:09:41" stores hour 7
                            // and minute 9, and the seconds are dropped.
                            String time = startDate.format(vitalDataList.get(i).getStartDate());
                            trd.setYear(Integer.parseInt(time.substring(0, 4)));
                            trd.setMonth(Integer.parseInt(time.substring(5, 7)));
                            trd.setDay(Integer.parseInt(time.substring(8, 10)));
                            trd.setHour(Integer.parseInt(time.substring(11, 13)));
                            trd.setMinute(Integer.parseInt(time.substring(14, 16)));
                            trd.setTempConverted(tempText);
                            trd.setLevel(0);
                            trd.setClearFlg(0);
                            trd.setStatus(0);
                            trd.setSyncEntDatetime(AppState.currentTimestamp());
                            trd.setSyncKeyDatetime(AppState.currentTimestamp());
                            // An empty app version still yields "IXDADEX connect()".
                            trd.setSourceName("IXDADEX connect(" + appVersion + ")");
                            // The wrapper's device type and serial are stored on the row.
                            // latestTempDate and updateTempDeviceNames later select rows by exact
                            // match on SOURCE_DEVICE_SERIAL.
                            trd.setSourceDeviceName(vitalDataList.get(i).getDeviceType());
                            trd.setSourceDeviceSerial(vitalDataList.get(i).getSerialId());

                            trd.insert(AppState.mainDb);
                            Log.d("IXDADEXConnect", "T_VITAL_TEMP_DT insert");
                        } else {
                            boolean rtn;
                            // A false result means no existing row matched, and the reading is
                            // skipped without an insert.
                            rtn = TempRecord.existsIxdadexData(vitalDataList.get(i).getIndexId(), vitalDataList.get(i).getStartDate(), tempText);
                            Log.d("IXDADEXConnect", "T_VITAL_TEMP_DT.IsExistIXDADEXData:" + rtn);
                            if (rtn) {
                                boolean count;
                                count = TempRecord.updateTempAt(vitalDataList.get(i).getIndexId(), vitalDataList.get(i).getStartDate(), tempText, AppState.mainDb);
                                Log.d("IXDADEXConnect", "T_VITAL_TEMP_DT.UpdateIXDADEXData:" + count);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The message is read and discarded, so failures leave no trace beyond the debug lines
            // already logged.
            e.getMessage();
        }
    }

    /**
     * For one device serial, finds the live temperature rows in the minute window that no incoming
     * reading matches, then renames their serial. The window starts at latest and ends at the last
     * reading's end date. An empty or null list throws at the end-date lookup and is caught, so
     * nothing changes. Only the last element sets the window end, so the result depends on the
     * list's order.
     */
    public static void updateTempDeviceNames(Context context, String deviceId, long latest, ArrayList<VitalData> vitalDataList){
        try {
            TempRecord trd = new TempRecord();
            // yyyyMMddHHmm turns a time into a 12-digit number that lines up with the SQL sum
            // below. For example, year Y, month 3, day 5, 07:09 gives Y*100000000 + 3000000 +
            // 50000 + 700 + 9, which has the digits Y03050709.
            SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMddHHmm");
            String start = dfs.format(latest);
            // The end uses getEndDate while the exclusions below use getStartDate. The window
            // therefore reaches the last reading's end minute.
            String end = dfs.format(vitalDataList.get(vitalDataList.size()-1).getEndDate());
            String rawQuery = "";
            //対象期間に重複があるか検索
            rawQuery = "SELECT * FROM " + "T_VITAL_TEMP_DT";
            rawQuery += " WHERE YEAR IS NOT NULL ";
            rawQuery += "   AND DELETE_FLG = 0 ";
            // The serial is the only bound parameter. Both window bounds are inlined digits, and
            // each window test is inclusive.
            rawQuery += "   AND SOURCE_DEVICE_SERIAL = ? ";
            //検索開始日
            rawQuery += "   AND (YEAR * " + "100000000" + " + ";
            rawQuery += "        MONTH * " + "1000000" + " + ";
            rawQuery += "        DAY * " + "10000" + " + ";
            rawQuery += "        HOUR * " + "100" + " + ";
            rawQuery += "        MINUTE) >= " + start;
            //検索終了日
            rawQuery += "   AND (YEAR * " + "100000000" + " + ";
            rawQuery += "        MONTH * " + "1000000" + " + ";
            rawQuery += "        DAY * " + "10000" + " + ";
            rawQuery += "        HOUR * " + "100" + " + ";
            rawQuery += "        MINUTE) <= " + end;
            // Each in-range reading adds one NOT IN subquery, which excludes rows with the same
            // minute and the same TEMP text. Rows left in the result are those in the window with
            // no matching reading.
            for (int j = 0; j < vitalDataList.size(); j++) {
                //体温取得日
                SimpleDateFormat startDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String measurement = startDate.format(vitalDataList.get(j).getStartDate());
                //体温の一次変換を行う
                String converteddata = trd.convertTempString(applyExponent(String.valueOf(vitalDataList.get(j).getMeasurement()), vitalDataList.get(j).getExponent()));
                if (converteddata.equals("") || (Float.parseFloat(converteddata) > 45.0) || (Float.parseFloat(converteddata) < 20.0)) {
                    continue;
                }
                // The minute fields are compared as quoted, zero-padded text pieces taken from the
                // default-zone format, the same zone syncTemperature uses.
                rawQuery += "  AND ID NOT IN (  SELECT ID FROM " + "T_VITAL_TEMP_DT";
                rawQuery += " WHERE YEAR = '" + measurement.substring(0,4) + "' ";
                rawQuery += " AND MONTH = '" + measurement.substring(5,7) + "' ";
                rawQuery += " AND DAY = '" + measurement.substring(8,10) + "' ";
                rawQuery += " AND HOUR = '" + measurement.substring(11,13) + "' ";
                rawQuery += " AND MINUTE = '" + measurement.substring(14,16) + "' ";
                rawQuery += " AND TEMP = '" + converteddata + "' ";
                rawQuery += " AND DELETE_FLG == '0' ) ";
            }
            rawQuery += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE ";
            // The single "?" in the query is bound to deviceId. All other values are already
            // spelled into the SQL text.
            SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(rawQuery, new String[] {String.valueOf(deviceId)});
            int counter = c.getCount();
            // moveToFirst is not checked. When getCount is 0 the loop body never runs.
            c.moveToFirst();
            for( int i = 0; i < counter; i++){
                trd.readFromCursor(c);
                //重複のあるもののシリアルに接尾辞を付けて削除扱いにする
                trd.setSourceDeviceSerial(trd.getSourceDeviceSerial()+context.getString(StringIds.ixdadex_deleted_serial_suffix));
                trd.update(AppState.mainDb);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Returns the newest minute stored for a serial as "YYYY/MM/DD HH:mm:00", or "" when the query
     * or the cursor read throws. Unlike updateTempDeviceNames, this query has no DELETE_FLG
     * filter.
     */
    public static String latestTempDate(String deviceId){
        String rtn = "";
        try {
            TempRecord trd = new TempRecord();
            String rawQuery = "";
            //最後の日付を取得する
            rawQuery = "SELECT * FROM " + "T_VITAL_TEMP_DT";
            rawQuery += " WHERE YEAR IS NOT NULL ";
            rawQuery += "   AND SOURCE_DEVICE_SERIAL = ? ";
            // Descending order on all five fields puts the newest minute first, so only the first
            // row is read.
            rawQuery += " ORDER BY YEAR DESC , MONTH DESC , DAY DESC , HOUR DESC , MINUTE DESC ";
            SQLiteCursor c = (SQLiteCursor) AppState.mainDb.rawQuery(rawQuery, new String[] {String.valueOf(deviceId)});
            try {
                // The finally closes the cursor even when readFromCursor throws on an empty
                // result.
                c.moveToFirst();
                trd.readFromCursor(c);
            } finally {
                c.close();
            }
            // Fixed widths and the literal ":00" seconds keep the text 19 characters long.
            // createStartTime and createStartTimeLocal slice it at offsets up to 17-19. For
            // example, hour 7 and minute 9 give "07:09:00".
            rtn = String.format("%04d/%02d/%02d %02d:%02d:00",
                    trd.getYear(), trd.getMonth(), trd.getDay(), trd.getHour(), trd.getMinute());
        } catch (Exception e) {
            e.getMessage();
        }
        return rtn;
    }

    /** 体重・体脂肪
     * 振り分け、データ挿入*/
    public static void syncWeight(Context context, ArrayList<VitalData> vitalDataList) {
        // Unlike temperature, there is no range or empty-value check here. A "" from applyExponent
        // reaches both the update lookup and the inserted row.
        try {
            String appVersion = ixdadexAppVersion(context);
            SimpleDateFormat startDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            if (vitalDataList != null) {
                for (int i = 0; i < vitalDataList.size(); i++) {
                    String setValue = IxdadexSync.applyExponent(String.valueOf(vitalDataList.get(i).getMeasurement()), vitalDataList.get(i).getExponent());
                    boolean rtn = false;
                    Log.d("IXDADEXConnect", "value:" + setValue);
                    Log.d("IXDADEXConnect", "指標ID:" + vitalDataList.get(i).getIndexId());

                    // isAbsentAtTime returning false sends the reading to the match-then-update
                    // path, and true builds a new row. With a weight and a body-fat reading in one
                    // minute, the second one's path depends on what isAbsentAtTime reports after
                    // the first insert.
                    if (!WeightRecord.isAbsentAtTime(vitalDataList.get(i).getStartDate())) {
                        // A true result triggers updateValueAtTime with the same index id, time
                        // and value. False skips the reading.
                        rtn = WeightRecord.isAbsentWeight(vitalDataList.get(i).getIndexId(), vitalDataList.get(i).getStartDate(), setValue);
                        Log.d("IXDADEXConnect", "T_VITAL_WEIGHT_DT.IsExistIXDADEXData:" + rtn);
                        // 既存データがある場合はレコードは追加せず、体重データを更新する。
                        if (rtn) {
                            boolean count;
                            count = WeightRecord.updateValueAtTime(vitalDataList.get(i).getIndexId(), vitalDataList.get(i).getStartDate(), setValue, AppState.mainDb);
                            Log.d("IXDADEXConnect", "T_VITAL_WEIGHT_DT.UpdateIXDADEXData:" + count);
                        }
                    } else {
                        // Minute fields come from the default zone, through the same fixed offsets
                        // as the temperature rows.
                        SimpleDateFormat startDate1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        //メイン処理
                        String time = startDate1.format(vitalDataList.get(i).getStartDate());
                        WeightRecord wrd = new WeightRecord();
                        wrd.setYear(Integer.parseInt(time.substring(0, 4)));
                        wrd.setMonth(Integer.parseInt(time.substring(5, 7)));
                        wrd.setDay(Integer.parseInt(time.substring(8, 10)));
                        wrd.setHour(Integer.parseInt(time.substring(11, 13)));
                        wrd.setMinute(Integer.parseInt(time.substring(14, 16)));
                        wrd.setLevel(0);
                        wrd.setClearFlg(0);
                        wrd.setStatus(0);
                        wrd.setSyncEntDatetime(AppState.currentTimestamp());
                        wrd.setSyncKeyDatetime(AppState.currentTimestamp());
                        // Index 257 fills the weight and 259 fills body fat. Any other id still
                        // inserts a row with neither value set.
                        if (vitalDataList.get(i).getIndexId() == 257) {
                            wrd.setWeightConverted(setValue);
                        } else if (vitalDataList.get(i).getIndexId() == 259) {
                            wrd.setBodyFat(setValue);
                        }
                        wrd.setSourceName("IXDADEX connect(" + appVersion + ")");
                        wrd.setSourceDeviceName(vitalDataList.get(i).getDeviceType());
                        wrd.setSourceDeviceSerial(vitalDataList.get(i).getSerialId());

                        wrd.insertWeightRecord(AppState.mainDb);

                        Log.d("IXDADEXConnect", "T_VITAL_WEIGHT_DT insert");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining readings. The caller gets no return value to
            // detect it.
            e.getMessage();
        }
    }

    /** 機器紐づけ */
    public static int syncDeviceList(Context context) {
        // Mirrors the wrapper's device list into IxdadexTable. Returns -10 when the wrapper gives no
        // list, otherwise 0. deviceTypeCode throws for a device type shorter than three
        // characters, and nothing here catches it.
        int rtn = 0;
        String setValue;

        // This wrapper is built with DeviceConstants.appPackage, while fetchVitalData,
        // countVitalData and isDeviceRegistered pass context.getPackageName().
        WrapperApi api = new WrapperApi(context, DeviceConstants.appId, DeviceConstants.appPackage);
        ArrayList<EquipmentInfo> equipmentInfoList;

        // A null list is the only case that sets rtn to -10. A wrapper exception is not caught
        // here and propagates to the caller.
        equipmentInfoList = api.getDeveiceList(true);
        if (equipmentInfoList == null) {
            Log.d("getIXDADEXDeviceData", "equipmentInfoList = null");
            rtn = -10;
        } else {
            // One DeviceData object is reused. Each pass overwrites name, status, serial, sync
            // state, kind and address before the table calls.
            DeviceData deviceData = new DeviceData();
            Log.d("getIXDADEXDeviceData", "equipmentInfoList.size:" + equipmentInfoList.size());

            for(EquipmentInfo equipExp : equipmentInfoList) {
                deviceData.setName(equipExp.getDeviceType());
                // The wrapper's user id is kept in the status field. isDeviceRegistered later
                // compares getStatus with getUserId.
                deviceData.setStatus(equipExp.getUserId());
                deviceData.setSerial(equipExp.getSerialId());
                deviceData.setSyncState(equipExp.getRegisteredFlag());
                deviceData.setKind(IxdadexSync.deviceTypeCode(equipExp.getDeviceType()));
                // The address field holds SerialUtil.currentDateTime text at mirroring time, not a
                // device address.
                setValue = String.valueOf(SerialUtil.currentDateTime());
                deviceData.setAddress(setValue);

                // A registered flag of 1 on a device not yet stored inserts it and skips the
                // delete test. A flag of 0 on a stored device removes it. The two other
                // combinations leave the table as it is.
                if(IxdadexTable.isNotExist(deviceData) && deviceData.getSyncState() == 1) {
                    IxdadexTable.insertRecord(deviceData, AppState.mainDb);
                    continue;
                }

                if(!IxdadexTable.isNotExist(deviceData) && deviceData.getSyncState() == 0)
                {
                    IxdadexTable.deleteRecord(deviceData);
                }
            }

            // 機器の個数が一致しない場合は登録状態を確認する
            if(equipmentInfoList.size() != IxdadexTable.countAll()) {
                Log.d("getIXDADEXDeviceData", "DBとOMRONConnectのDEVICEの数が一致しない");
                ArrayList<DeviceData> deviceList = IxdadexTable.loadAll();

                if(deviceList != null) {
                    for (DeviceData dex : deviceList) {
                        // isDeviceRegistered queries the wrapper again for each stored device. If
                        // that query returns null or throws, the result is false and the device is
                        // deleted.
                        if (isDeviceRegistered(context, dex)) {
                            Log.d("getIXDADEXDeviceData:", "OK");
                        } else {
                            // データの削除
                            IxdadexTable.deleteRecord(dex);
                            Log.d("getIXDADEXDeviceData:", "NG");
                        }
                    }
                }
            }
        }

        return rtn;
    }

    /**
     * Returns the wrapper's readings for one device over [start, end] in epoch milliseconds, or
     * null for a kind with no index ids. Wrapper exceptions are not caught here.
     */
    public static ArrayList<VitalData> fetchVitalData(Context context, DeviceData deviceData, long start, long end) {

        String indexIds;
        boolean dividedFlag;
        String serial;
        WrapperApi api = new WrapperApi(context, DeviceConstants.appId, context.getPackageName());
        // The kind selects the index ids and whether divided data is requested. Kinds 2, 5 and 6
        // ask for it, and the id lists must stay equal to those in countVitalData.
        switch (deviceData.getKind()) {
            case 0:
                indexIds = String.valueOf(1) + ","
                        + String.valueOf(2) + ","
                        + String.valueOf(3);
                dividedFlag = false;
                serial = deviceData.getSerial();
                break;
            case 1:
                indexIds = String.valueOf(257) + ","
                        + String.valueOf(259);
                dividedFlag = false;
                serial = deviceData.getSerial();
                break;
            case 2:
                indexIds = String.valueOf(513) + ","
                        + String.valueOf(546) + ","
                        + String.valueOf(548);
                dividedFlag = true;
                serial = deviceData.getSerial();
                break;
            case 5:
                indexIds = String.valueOf(1281) + ","
                        + String.valueOf(1282) + ","
                        + String.valueOf(4865);
                dividedFlag = true;
                serial = deviceData.getSerial();
                break;
            case 6:
                indexIds = String.valueOf(1537) + ","
                        + String.valueOf(1538);
                dividedFlag = true;
                // SpO2 passes null as the serial. Every other kind passes the stored serial.
                serial = null;
                break;
            default:
                return null;
        }
        // The name and status stored by syncDeviceList go back to the wrapper as device type and
        // user id.
        ArrayList<VitalData> vitalData = api.GetVitalData(deviceData.getName(), indexIds, start, end, 1, 0, -1, dividedFlag, deviceData.getStatus(), serial);

        return vitalData;
    }

    /**
     * Returns the wrapper's reading count for the same kind-to-index mapping as fetchVitalData. It
     * returns -100 for an unknown kind or any exception, and showErrorDialog would show that code
     * with the generic prefix.
     */
    public static int countVitalData(Context context, DeviceData deviceData, long start, long end) {

        WrapperApi api;
        String indexIds = "";
        int rtn = -100;

        try {
            api = new WrapperApi(context, DeviceConstants.appId, context.getPackageName());
            switch (deviceData.getKind()) {
                case 0:
                    indexIds = String.valueOf(1)
                            + "," + String.valueOf(2)
                            + "," + String.valueOf(3);
                    break;
                case 1:
                    indexIds = String.valueOf(257)
                            + "," + String.valueOf(259);
                    break;
                case 2:
                    indexIds = String.valueOf(513)
                            + "," + String.valueOf(546)
                            + "," + String.valueOf(548);
                    break;
                case 5:
                    indexIds = String.valueOf(1281)
                            + "," + String.valueOf(1282)
                            + "," + String.valueOf(4865);
                    break;
                case 6:
                    indexIds = String.valueOf(1537)
                            + "," + String.valueOf(1538);
                    break;
                default:
                    return rtn;
            }

            // Unlike fetchVitalData, no divided flag or serial is passed, only name, ids and the
            // window.
            rtn = api.GetVitalDataCount(deviceData.getName(), indexIds, start, end);
        } catch (Exception e) {
            e.getMessage();
            return -100;
        }

        return rtn;
    }

    /**
     * Maps a device type to a kind by its first three characters. For example, a name starting
     * "HEM" gives 0 and one starting "MC-" gives 5. Unmatched prefixes give -999, which typeLabel
     * shows as "" and the fetch methods reject.
     */
    public static int deviceTypeCode(String deviceName) {
        // A name shorter than three characters throws StringIndexOutOfBoundsException, and null
        // throws NullPointerException. Neither is caught here.
        String name = deviceName.substring(0, 3);
        int kind = -999;

        // Two prefixes each map to activity and to blood pressure. SpO2, weight and temperature
        // have one prefix each.
        switch (name) {
            case "HJ-":
            case "HJA":
                // 活動量計
                kind = 2;
                break;
            case "HBF":
                // 体重計
                kind = 1;
                break;
            case "HPO":
                // SpO2
                kind = 6;
                break;
            case "HBP":
            case "HEM":
                // 血圧計
                kind = 0;
                break;
            case "MC-":
                // 体温計
                kind = 5;
                break;
        }

        return kind;
    }
    /**
     * Kinds outside 0, 1, 2, 5 and 6, including -999, give an empty label.
     */
    public static String typeLabel(Context context, int device_kind) {
        String rtn;
        switch(device_kind) {
            case 0:
                rtn = context.getResources().getString(StringIds.ixdadex_type_blood_pressure);
                break;
            case 1:
                rtn = context.getResources().getString(StringIds.ixdadex_type_weight);
                break;
            case 2:
                rtn = context.getResources().getString(StringIds.ixdadex_type_activity);
                break;
            case 5:
                rtn = context.getResources().getString(StringIds.ixdadex_type_temperature);
                break;
            case 6:
                rtn = context.getResources().getString(StringIds.ixdadex_type_spo2);
                break;
            default:
                rtn = "";
        }

        return rtn;
    }

    /**
     * Ixdadex Connectのバージョンを取得する
     * @return バージョン番号
     */
    public static String ixdadexAppVersion(Context context){
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo;
            // A missing launch intent counts as not installed, the same test isIxdadexInstalled
            // uses.
            Intent startAppIntent = pm.getLaunchIntentForPackage("jp.co.ixdadex.healthcare.ixdadex_connect");

            if (startAppIntent == null) {
                return "";
            } else {
                try{
                    // This is reached only when a launch intent exists, the same test
                    // isIxdadexInstalled applies.
                    packageInfo= pm.getPackageInfo("jp.co.ixdadex.healthcare.ixdadex_connect", PackageManager.GET_META_DATA);
                    return packageInfo.versionName;
                }catch(PackageManager.NameNotFoundException e){
                    e.printStackTrace();
                    return "";
                }
            }
        }catch(Exception e){
            e.getMessage();
            return "";
        }
    }

    /**
     * Returns the brand name of the first entry whose model name equals modelName. The result is
     * "" when the list is null or nothing matches. modelName must be non-null once the list has
     * entries.
     */
    public static String lookupName(String modelName, ArrayList<DeviceInfo2> deviceList) {
        String rtn = "";
        if(deviceList != null) {
            for (DeviceInfo2 dex : deviceList) {
                if (modelName.equals(dex.getModelName())) {
                    rtn = dex.getBrandName();
                    break;
                }
            }
        }
        return rtn;
    }

    /**
     * Returns the current minute as epoch milliseconds with seconds and milliseconds zeroed, or 0
     * if the time text cannot be parsed.
     */
    public static long createEndTime(int device_kind){
        long end = 0;
        try{
            SimpleDateFormat startDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date endDate;
            Calendar calendarEnd = Calendar.getInstance();
            String setValue;

            // Kind 2 reads the same wall-clock fields as GMT. In a zone at UTC+9, the same text
            // then gives an epoch 9 hours later, 32,400,000 ms, than the default-zone value.
            calendarEnd = Calendar.getInstance(TimeZone.getDefault());
            if(device_kind == 2) {
                calendarEnd = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            }
            // currentDateTime must give year, month, day, hour and minute at offsets 0-4, 5-7,
            // 8-10, 11-13 and 14-16. Month is reduced by one because Calendar months start at 0.
            setValue = SerialUtil.currentDateTime();

            calendarEnd.set(
                    Integer.parseInt(setValue.substring(0,4)),
                    Integer.parseInt(setValue.substring(5,7))-1,
                    Integer.parseInt(setValue.substring(8,10)),
                    Integer.parseInt(setValue.substring(11,13)),
                    Integer.parseInt(setValue.substring(14,16)),
                    0);
            // Calendar.set leaves the milliseconds from getInstance in place. This line makes two
            // calls within one minute return the same value.
            calendarEnd.set(Calendar.MILLISECOND, 0);
            endDate = calendarEnd.getTime();
            end = endDate.getTime();
            Log.i("CreateEndTime:",setValue +" " + String.valueOf(end));

        } catch (Exception e) {
            e.getMessage();
            return 0;
        }

        return end;
    }

    /**
     * Returns epoch milliseconds in the default zone for a 19-character "YYYY/MM/DD HH:mm:ss"
     * text. For null or "", it returns the start of tomorrow minus one month. Any parse failure
     * returns 0.
     */
    public static long createStartTimeLocal(String lastDate){
        long start = 0;

        try{
            SimpleDateFormat startDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Calendar calendarEnd = Calendar.getInstance();
            Calendar calendarLast;
            String setValue;

            // Only a non-empty lastDate keeps its seconds (offsets 17-19). The default path always
            // sets seconds to 0.
            if (lastDate != null && !lastDate.equals("")) {
                setValue = lastDate;
                calendarEnd.set(
                        Integer.parseInt(setValue.substring(0,4)),
                        Integer.parseInt(setValue.substring(5,7))-1,
                        Integer.parseInt(setValue.substring(8,10)),
                        Integer.parseInt(setValue.substring(11,13)),
                        Integer.parseInt(setValue.substring(14,16)),
                        Integer.parseInt(setValue.substring(17,19)));
            } else {
                // 1ヶ月前から処理を開始する。
                calendarLast = new GregorianCalendar(calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DAY_OF_MONTH),0,0);
                // Midnight today plus 24 hours is the start of tomorrow, and one month is taken
                // off that. From day 15 this gives day 16 of the previous month at 00:00. Calendar
                // clamps a day that the earlier month lacks, so the 31st becomes the 30th.
                calendarLast.add(Calendar.HOUR_OF_DAY, 24);
                calendarLast.add(Calendar.MONTH, -1);

                // Formatting and re-reading in the same default zone leaves the minute unchanged.
                // It carries calendarLast's fields into calendarEnd.
                setValue = startDate.format(calendarLast.getTimeInMillis());
                calendarEnd.set(
                        Integer.parseInt(setValue.substring(0,4)),
                        Integer.parseInt(setValue.substring(5,7))-1,
                        Integer.parseInt(setValue.substring(8,10)),
                        Integer.parseInt(setValue.substring(11,13)),
                        Integer.parseInt(setValue.substring(14,16)),
                        0);
            }
            // Zeroing the milliseconds keeps the start on an exact second.
            calendarEnd.set(Calendar.MILLISECOND, 0);
            start = calendarEnd.getTime().getTime();
            Log.i("CreateStartTime:",setValue +" " + String.valueOf(start));
        } catch(Exception e){
            e.getMessage();
            return 0;
        }
        return start;
    }

    /**
     * Like createStartTimeLocal, but kind 2 reads the fields as GMT. For kind 2 with no lastDate,
     * the window starts at the current day rather than a month back, and that day's activity rows
     * are deleted first.
     */
    static public long createStartTime(String lastDate, int device_kind){
        long start = 0;

        try{
            SimpleDateFormat startDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date endDate;
            Calendar calendarLast = Calendar.getInstance();
            Calendar calendarEnd;
            String setValue;

            // The zone here decides both which day "today" is, through
            // get(YEAR/MONTH/DAY_OF_MONTH), and how the wall-clock fields below become an epoch.
            if(device_kind == 2) {
                calendarEnd  = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            } else {
                calendarEnd  = Calendar.getInstance(TimeZone.getDefault());
            }
            if (lastDate == null || lastDate.equals("")) {
                // GregorianCalendar uses the default zone, while its year, month and day are
                // copied from calendarEnd. For kind 2 that is the GMT date.
                calendarLast = new GregorianCalendar(calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DAY_OF_MONTH),0,0);
                calendarLast.add(Calendar.HOUR_OF_DAY, 24);
                // Adding 24 hours and then subtracting one day returns kind 2 to 00:00 of that
                // date. Other kinds end at the start of tomorrow minus one month.
                if(device_kind == 2) {
                    // 当日の0時から処理を開始する。
                    calendarLast.add(Calendar.DAY_OF_WEEK, -1);
                } else {
                    // 1ヶ月前から処理を開始する。
                    calendarLast.add(Calendar.MONTH, -1);
                }

                // The default-zone text is re-read into calendarEnd. For kind 2 this makes the
                // start 00:00 GMT on the GMT date.
                setValue = startDate.format(calendarLast.getTimeInMillis());
                calendarEnd.set(
                        Integer.parseInt(setValue.substring(0,4)),
                        Integer.parseInt(setValue.substring(5,7))-1,
                        Integer.parseInt(setValue.substring(8,10)),
                        Integer.parseInt(setValue.substring(11,13)),
                        Integer.parseInt(setValue.substring(14,16)),
                        0);
                calendarEnd.set(Calendar.MILLISECOND, 0);

                endDate = calendarEnd.getTime();
                start = endDate.getTime();
                Log.i("CreateStartTime:",setValue +" " + String.valueOf(start));

                // Only the empty-lastDate path of kind 2 deletes rows. With a lastDate, nothing is
                // removed.
                if(device_kind == 2) {
                    Log.i("DEL_DAY_ACTIVITY", setValue);

                    // Both tables are cleared for the ENTRY_DATE text built from calendarEnd,
                    // formatted by the default-zone formatter. Only the day-table result is
                    // logged.
                    ActivityExtDb.deleteByDate(AppState.mainDb, ComFunc.CreateENTRY_DATE_TEXT(startDate.format(calendarEnd.getTime())));
                    boolean ret = ActivityExtDayRecord.deleteByDateText(AppState.mainDb, ComFunc.CreateENTRY_DATE_TEXT(startDate.format(calendarEnd.getTime())));
                    Log.i("DEL_", ret ? "OK" : "NG");
                }

            } else {
                // lastDate must be at least 19 characters. latestTempDate's output fits this
                // layout, and a shorter text throws and returns 0.
                setValue = lastDate;
                calendarEnd.set(
                        Integer.parseInt(setValue.substring(0,4)),
                        Integer.parseInt(setValue.substring(5,7))-1,
                        Integer.parseInt(setValue.substring(8,10)),
                        Integer.parseInt(setValue.substring(11,13)),
                        Integer.parseInt(setValue.substring(14,16)),
                        Integer.parseInt(setValue.substring(17,19)));
                calendarEnd.set(Calendar.MILLISECOND, 0);
                endDate = calendarEnd.getTime();
                start = endDate.getTime();
                Log.i("CreateStartTime:",setValue +" " + String.valueOf(start));
            }
        } catch(Exception e){
            e.getMessage();
            return 0;
        }
        return start;
    }

    /**
     * 測定値の文字列に指数に応じた小数点を挿入する
     */
    public static String applyExponent(String value, int exponent) {
        // value must parse as an int. Larger numbers or non-digits throw inside the try and give
        // "".
        try {
            // Zero and negative measurements count as missing and give "". Callers test for ""
            // before storing.
            if (Integer.parseInt(value) <= 0) {
                return "";
            }
            // With exponent 0 the text is returned unchanged, so "72" stays "72".
            if (exponent == 0) {
                return value;
            }
            // The point goes exponent places from the right. "365" with -1 gives index 2 and
            // "36.5", and "5" with -1 gives index 0 and ".5".
            int length = value.length();
            // A positive exponent, or a negative one larger than the digit count, puts the index
            // outside the string. For example, "5" with -2 gives -1, substring throws, and the
            // result is "".
            int pointIndex = exponent + length;
            return value.substring(0, pointIndex) + "." + value.substring(pointIndex, length);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * IXDADEX connectアプリがインストールされているかを判定する
     */
    public static boolean isIxdadexInstalled(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // A package with no launch intent is treated as not installed, even if it is present.
            Intent startAppIntent = pm.getLaunchIntentForPackage("jp.co.ixdadex.healthcare.ixdadex_connect");

            // IXDADEXConnectアプリを見つけられない場合は null を返す
            if (startAppIntent == null) {
                return false;
            } else {
                return true;
            }
        }catch(Exception e){
            e.getMessage();
            return false;
        }
    }

    /**
     * IxdadexConnectでデバイスを紐づけるためのActivityを起動するためのURLを作成する
     * @param step     指定されたStepによって生成されるURLが変わる
     */
    public static String buildIxdadexUrl(DeviceConstants.SetupStep step) {
        String mobileAppUrl;
        // A null step throws NullPointerException from the enum switch. Steps with no case return
        // "", which the dialog listeners test for.
        switch (step) {
            case Deviceregist:
                // The return scheme differs by step. Deviceregist uses returnUrlScheme, Setup and
                // Cooperationsetting_2 use ixdadexUrlScheme, and Devicesetting and
                // Cooperationsetting use settingUrlScheme.
                mobileAppUrl = "omronconnect://deviceregist?appName=";
                mobileAppUrl += DeviceConstants.appDisplayName;
                mobileAppUrl += "&";
                mobileAppUrl += "returnUrl";
                mobileAppUrl += "=";
                mobileAppUrl += DeviceConstants.returnUrlScheme;
                break;
            // Only Setup adds cooperateFlag=on and cooperateBundleId, the latter taken from
            // DeviceConstants.appPackage.
            case Setup:
                mobileAppUrl = "omronconnect://startup?appName=";
                mobileAppUrl += DeviceConstants.appDisplayName;
                mobileAppUrl += "&";
                mobileAppUrl += "returnUrl";
                mobileAppUrl += "=";
                mobileAppUrl += DeviceConstants.ixdadexUrlScheme;
                mobileAppUrl += "&cooperateFlag=on&cooperateBundleId=";
                mobileAppUrl += DeviceConstants.appPackage;
                break;
            case Cooperationsetting_2:
                mobileAppUrl = "omronconnect://cooperationsetting?appName=";
                mobileAppUrl += DeviceConstants.appDisplayName;
                mobileAppUrl += "&";
                mobileAppUrl += "returnUrl";
                mobileAppUrl += "=";
                mobileAppUrl += DeviceConstants.ixdadexUrlScheme;
                break;
            case Devicesetting:
                mobileAppUrl = "omronconnect://devicesetting?appName=";
                mobileAppUrl += DeviceConstants.appDisplayName;
                mobileAppUrl += "&";
                mobileAppUrl += "returnUrl";
                mobileAppUrl += "=";
                mobileAppUrl += DeviceConstants.settingUrlScheme;
                break;
            case Cooperationsetting:
                mobileAppUrl = "omronconnect://cooperationsetting?appName=";
                mobileAppUrl += DeviceConstants.appDisplayName;
                mobileAppUrl += "&";
                mobileAppUrl += "returnUrl";
                mobileAppUrl += "=";
                mobileAppUrl += DeviceConstants.settingUrlScheme;
                break;
            default:
                mobileAppUrl = "";
                break;
        }

        return mobileAppUrl;
    }

    /**
     *　OMRON接続先向けアプリID
     */
    public static String appId(){
        // The first true check wins in the order staging, e-SMBP, official build, feature flag.
        // The same order appears in appPackage, returnUrlScheme, ixdadexUrlScheme,
        // settingUrlScheme and appDisplayName, so keeping it identical makes all six answer for
        // one variant.
        if (AppState.isStagingBuild()){
            return "APP_ID_PLACEHOLDER_1";
        }else if(esmbp.ActivityChecker.isEnabled()) {
            return "APP_ID_PLACEHOLDER_2"; //e-SMBP用
        }else if(app.modes.AppVariantChecker.isOfficialBuild()){
            return "APP_ID_PLACEHOLDER_3"; //SmartOneHealth
        }else if(device.FeatureFlags.isEnabled()) {
            return "APP_ID_PLACEHOLDER_4"; //SaluDi
        } else {
            return null;
        }
    }
    /**
     *　OMRON接続先向けアプリパッケージ
     */
    public static String appPackage(){
        // Returns null when no variant check is true, as each of the sibling methods does.
        if (AppState.isStagingBuild()) {
            return "jp.co.vendor.android.DiabetesSmartTool";
        } else if (esmbp.ActivityChecker.isEnabled()) {
            return "jp.co.vendor.android.SmarteSMBPJPN"; //e-SMBP用
        }else if(app.modes.AppVariantChecker.isOfficialBuild()) {
            return "jp.co.partnerone.smartonehealth"; //SmartOneHealth
        }else if(device.FeatureFlags.isEnabled()){
            return "jp.co.partnertwo.saludi"; //SaluDi
        } else {
            return null;
        }
    }

    /**
     *　OMRONデバイス設定画面からのリターンURL
     */
    public static String returnUrlScheme(){
        // Returns the return scheme the device-setting screen comes back to, per variant.
        if (AppState.isStagingBuild()) {
            return "devicurlscheme://returnurl_devic_list";
        } else if (esmbp.ActivityChecker.isEnabled()) {
            return "devicurlscheme_bp://returnurl_bp_devic_list"; //e-SMBP用
        }else if(app.modes.AppVariantChecker.isOfficialBuild()) {
            return "devicurlscheme_soh://returnurl_soh_devic_list"; //SmartOneHealth
        }else if(device.FeatureFlags.isEnabled()){
            return "devicurlscheme_saludi://returnurl_saludi_devic_list"; //SaluDi
        } else {
            return null;
        }
    }

    /**
     * アプリから起動時のOmron連携時にOmron側からのリターンURL
     */
    public static String ixdadexUrlScheme(){
        // Returns the return scheme used after starting the link from the app, per variant.
        if (AppState.isStagingBuild()) {
            return "omronurlscheme://returnurl_ixdadex";
        } else if (esmbp.ActivityChecker.isEnabled()) {
            return "omronurlscheme_bp://returnurl_bp_ixdadex"; //e-SMBP用
        }else if(app.modes.AppVariantChecker.isOfficialBuild()) {
            return "omronurlscheme_soh://returnurl_soh_ixdadex"; //SmartOneHealth
        }else if(device.FeatureFlags.isEnabled()) {
            return "omronurlscheme_saludi://returnurl_saludi_ixdadex"; //SaluDi
        } else {
            return null;
        }
    }
    /**
     * OMRON開始ダイアログ用のリターンURL
     */
    public static String settingUrlScheme(){

        // Returns the return scheme for the start dialog flow, per variant.
        if (AppState.isStagingBuild()) {
            return "urlscheme1://returnurl_setting";
        } else if (esmbp.ActivityChecker.isEnabled()) {
            return "urlscheme_bp://returnurl_bp_setting"; //e-SMBP用
        }else if(app.modes.AppVariantChecker.isOfficialBuild()) {
            return "urlscheme_soh://returnurl_soh_setting"; //SmartOneHealth
        }else if(device.FeatureFlags.isEnabled()) {
            return "urlscheme_saludi://returnurl_saludi_setting"; //SaluDi
        } else {
            return null;
        }
    }

    /**
     * Returns the display name per variant, with the same precedence and null fallback as appId.
     */
    public static String appDisplayName() {
        if (AppState.isStagingBuild()){
            return "e-SMBG";
        }else if(esmbp.ActivityChecker.isEnabled()) {
            return "e-SMBP";
        } else if (app.modes.AppVariantChecker.isOfficialBuild()) {
            return "SmartOneHealth";
        }else if(device.FeatureFlags.isEnabled()){
            return "SaluDi";
        } else {
            return null;
        }
    }

    /**
     * Returns true only if the wrapper lists an entry with the same serial, the same user id (held
     * in status) and the same device type, and with a registered flag of 1. A null device, a null
     * list or any exception gives false.
     */
    public static boolean isDeviceRegistered(Context context, DeviceData device) {
        if(device == null) {
            return false;
        }
        int count = 0;
        try {
            // A fresh wrapper is queried on every call. syncDeviceList therefore makes one wrapper
            // call per stored device during its recheck.
            WrapperApi api = new WrapperApi(context, DeviceConstants.appId, context.getPackageName());
            ArrayList<EquipmentInfo> equipmentInfoList = api.getDeveiceList(true);
            if(equipmentInfoList == null) {
                Log.d("getIXDADEXDeviceData", "equipmentInfoList = null");
                return false;
            }

            for (EquipmentInfo ipiInfo : equipmentInfoList) {
                // device.getSerial() and getName() are dereferenced first. A null field throws, is
                // caught, and reports the device as unregistered.
                if (device.getSerial().equals(ipiInfo.getSerialId()) && device.getStatus() == ipiInfo.getUserId() && device.getName().equals(ipiInfo.getDeviceType())) {
                    // A matching entry with flag 0 does not end the scan. A later duplicate entry
                    // with flag 1 can still make the result true.
                    if (ipiInfo.getRegisteredFlag() == 1) {
                        count++;
                    }
                    if (count > 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
            return false;
        }
        return (count > 0);
    }

    /**
     * OMRON連携を非対応に戻す本体のPreferenceの設定など
     */
    public static void clearIxdadexSettings(Context context, int kind) {
        // Turns the link off for one kind. Kind 2 clears the activity source flags, and kinds 0, 1
        // and 5 clear only their own connect flag. Other kinds change nothing, but the commit
        // still runs.
        try{
            Log.i("SettingGoneIxdadex", "---------GONE!!-----------");

            String key = "";
            SharedPreferences sharedPref;
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Kind 2 has its own branch because activity has one setting type and a group of
            // mutually exclusive source flags, not a single per-kind flag.
            if(kind == 2) {
                // The server is notified only when the setting type actually changes. Calling
                // again with type already 0 skips the thread.
                if (sharedPref.getInt("PrefActivitySettingType", 0) != 0) {
                    editor.putInt("PrefActivitySettingType", 0);
                    Log.i("IXDADEXDtAllSend", "SyncDalvaRenSend UpdateActivitySettingType=" + String.valueOf(0));
                    // These reads happen before the editor commits, so they see the old Tanita and
                    // Aandd flags. With an official package and Tanita on, PrefSyncThread sends
                    // kind 3. If neither official nor feature-enabled applies, or Aandd is off,
                    // ActivityOffThread runs. Otherwise the Aandd key is sent.
                    if (app.modes.AppVariantChecker.isOfficialPackage(context) && sharedPref.getInt("PrefActivityWalkmeterTanitaDisp", 0) == 1) {
                        key = "PrefActivityWalkmeterTanitaDisp";
                        Thread _t = new Thread(new
                                PrefSyncThread(key));
                        _t.start();
                    } else if ((!app.modes.AppVariantChecker.isOfficialPackage(context) && !device.FeatureFlags.isEnabledFor(context)) || sharedPref.getInt("PrefActivityWalkmeterAanddDisp", 0) != 1) {
                        Thread _t = new Thread(new
                                ActivityOffThread());
                        _t.start();
                    } else {
                        key = "PrefActivityWalkmeterAanddDisp";
                        Thread _t = new Thread(new
                                PrefSyncThread(key));
                        _t.start();
                    }
                }
                // All source flags are zeroed whichever thread was chosen. PrefActivityDisp is set
                // to 0 and PrefActivityDisp2 to 1, the reverse of enableIxdadexSettings.
                editor.putInt("PrefActivityWalkmeterWalkwidgetDisp", 0);
                editor.putInt("PrefActivityWalkmeterFitbitDisp", 0);
                editor.putInt("PrefActivityWalkmeterGooglefitDisp", 0);
                editor.putInt("PrefActivityWalkmeterIXDADEXConnectDisp", 0);
                editor.putInt("PrefActivityWalkmeterJawboneDisp", 0);
                editor.putInt("PrefActivityWalkmeterMediwalkDisp", 0);
                editor.putInt("PrefActivityWalkmeterI6HRCDisp", 0);
                editor.putInt("PrefActivityWalkmeterTanitaDisp", 0);
                editor.putInt("PrefActivityWalkmeterAanddDisp", 0);
                editor.putInt("PrefActivityDisp", 0);
                editor.putInt("PrefActivityDisp2", 1);
            }else{
                if(kind == 0){
                    key = "PrefVitalBloodPressureIXDADEXConnectDisp";
                    editor.putInt(key, 0);
                } else if(kind == 1){
                    key = "PrefVitalWeightIXDADEXConnectDisp";
                    editor.putInt(key, 0);
                } else if(kind == 5){
                    key = "PrefVitalBodyTemperatureIXDADEXConnectDisp";
                    editor.putInt(key, 0);
                }
            }
            // commit writes synchronously on this thread. The background sender may already be
            // running, but it reads only the login values, not these keys.
            editor.commit();
        }catch(Exception e) {
            e.getMessage();
        }
    }

    /**
     * OMRON連携を対応に戻す本体のPreferenceの設定など
     */
    public static void enableIxdadexSettings(Context context, int kind) {
        // Mirror of clearIxdadexSettings that turns the link on. Kind 2 sets the setting type to 1
        // and leaves only the connect source flag at 1. Kinds 0, 1 and 5 set their connect flag
        // and then hand any other source for that kind to clearTanitaSettings.
        try {
            Log.i("ettingShowIxdadex", "---------SHOW!!-----------");
            String key = "";
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            if(kind == 2) {
                // As in clearIxdadexSettings, the thread starts only when the setting type
                // changes, here to 1.
                if (sharedPref.getInt("PrefActivitySettingType", 0) != 1) {
                    editor.putInt("PrefActivitySettingType", 1);
                    Log.i("IXDADEXDtAllSend", "SyncDalvaRenSend UpdateActivitySettingType=" + String.valueOf(1));
                    // The thread choice uses the same rule as clearIxdadexSettings. The
                    // ActivityOffThread branch can therefore run while the link is being turned
                    // on.
                    if (app.modes.AppVariantChecker.isOfficialPackage(context) && sharedPref.getInt("PrefActivityWalkmeterTanitaDisp", 0) == 1) {
                        key = "PrefActivityWalkmeterTanitaDisp";
                        Thread _t = new Thread(new
                                PrefSyncThread(key));
                        _t.start();
                    } else if ((!app.modes.AppVariantChecker.isOfficialPackage(context) && !device.FeatureFlags.isEnabledFor(context)) || sharedPref.getInt("PrefActivityWalkmeterAanddDisp", 0) != 1) {
                        Thread _t = new Thread(new
                                ActivityOffThread());
                        _t.start();
                    } else {
                        key = "PrefActivityWalkmeterAanddDisp";
                        Thread _t = new Thread(new
                                PrefSyncThread(key));
                        _t.start();
                    }
                }
                // Setting the connect flag to 1 and every other source to 0 keeps at most one
                // activity source active.
                editor.putInt("PrefActivityWalkmeterWalkwidgetDisp", 0);
                editor.putInt("PrefActivityWalkmeterFitbitDisp", 0);
                editor.putInt("PrefActivityWalkmeterGooglefitDisp", 0);
                editor.putInt("PrefActivityWalkmeterIXDADEXConnectDisp", 1);
                editor.putInt("PrefActivityWalkmeterJawboneDisp", 0);
                editor.putInt("PrefActivityWalkmeterMediwalkDisp", 0);
                editor.putInt("PrefActivityWalkmeterI6HRCDisp", 0);
                editor.putInt("PrefActivityWalkmeterTanitaDisp", 0);
                editor.putInt("PrefActivityWalkmeterAanddDisp", 0);
                editor.putInt("PrefActivityDisp", 1);
                editor.putInt("PrefActivityDisp2", 0);
            }else{
                if(kind == 0){
                    key = "PrefVitalBloodPressureIXDADEXConnectDisp";
                    editor.putInt(key, 1);
                    // clearTanitaSettings uses its own editor and apply() on the same preferences.
                    // Its key differs from the one set here, so the two writes do not overwrite
                    // each other.
                    clearTanitaSettings(context, kind);
                } else if(kind == 1){
                    key = "PrefVitalWeightIXDADEXConnectDisp";
                    editor.putInt(key, 1);
                    clearTanitaSettings(context, kind);
                } else if(kind == 5){
                    key = "PrefVitalBodyTemperatureIXDADEXConnectDisp";
                    editor.putInt(key, 1);
                    clearTanitaSettings(context, kind);
                }
            }
            editor.commit();
        }catch(Exception e) {
            e.getMessage();
        }
    }

    /**
     * Prefキーに対応するデバイス区分をサーバへ送信する
     */
    public static class PrefSyncThread extends Thread {
        /**
         * These codes become DEVICE_KBN. deviceKind stays 0 for any key not listed in the
         * constructor's switch.
         */
        private final int codeOne = 1;
        private final int codeTwo = 2;
        private final int codeThree = 3;
        private final int codeFour = 4;
        private final int codeFive = 5;
        private int deviceKind = 0;
        private Boolean started = false;
        private String prefKey = null;

        /**
         * Runs with no thread of its own. Callers wrap it in a new Thread, which calls this run().
         */
        public PrefSyncThread(String key) {
            prefKey = key;
            // The key maps to a device kind code. For example, "PrefVitalWeightTanitaDisp" gives
            // 1, the blood pressure keys give 2, the walkmeter keys 3, the temperature key 4 and
            // the blood sugar key 5.
            switch (key) {
                case "PrefVitalBloodSugarAanddDisp":
                    deviceKind = codeFive;
                    break;
                case "PrefVitalBloodPressureAanddDisp":
                case "PrefVitalBloodPressureTanitaDisp":
                    deviceKind = codeTwo;
                    break;
                case "PrefVitalBodyTemperatureAanddDisp":
                    deviceKind = codeFour;
                    break;
                case "PrefActivityWalkmeterTanitaDisp":
                case "PrefActivityWalkmeterAanddDisp":
                    deviceKind = codeThree;
                    break;
                case "PrefVitalWeightTanitaDisp":
                case "PrefVitalWeightAanddDisp":
                    deviceKind = codeOne;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void run() {
            // The whole request sits in one try, so a network or preference failure ends the
            // thread silently.
            try{
                // Without both a stored login id and password, nothing is sent.
                if (PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginID", "").equals("") ||
                        PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginPassword", "").equals(""))
                    return;

                // The post goes to healthMeterDelUrl, with the credentials read from the
                // preferences again at send time.
                HttpPostSender ahps = new HttpPostSender(true, AppConstants.healthMeterDelUrl);
                ahps.addParam("USER_ID", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginID", ""));
                ahps.addParam("USER_PW", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginPassword", ""));
                ahps.addParam("DEVICE_INFO", AppState.getDeviceInfo());
                ahps.addParam("APPLI_INFO", AppState.getOsVersionInfo());
                ahps.addParam("SEND_TIME", AppState.currentTimestamp());
                // DEVICE_KBN is the code chosen in the constructor, sent as decimal text.
                ahps.addParam("DEVICE_KBN", String.valueOf(deviceKind));
                ahps.sendForCount(5000, 5000, 1);

            } catch(Exception e){
                e.getMessage();
            }

        }
    }

    /**
     * 活動量設定のオフをサーバへ送信する
     */
    public static class ActivityOffThread implements Runnable {
        /**
         * Sends a request that switches the cloud activity setting off, with USE_KBN 0. It shares
         * the login preconditions of PrefSyncThread.run.
         */
        @Override
        public void run() {
            try {
                AppState.logError("cloud activity_setting off start!!");
                // AppState.urlPrefix is set globally before the credential check. It stays changed
                // even when the method returns without sending.
                AppState.urlPrefix = AppConstants.cloudPrefix;
                if (PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginID", "").equals("") ||
                        PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginPassword", "").equals(""))
                    return;

                HttpPostSender ahps;
                // The URL carries the URL prefix only when isConnected returns false.
                if (FeatureGateOne.ConnectivityChecker.isConnected()) {
                    ahps = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.setActivitySettingUrl);
                } else {
                    ahps = new HttpPostSender(true, AppConstants.urlScheme + AppState.urlPrefix + AppConstants.setActivitySettingUrl);
                }

                ahps.addParam("USER_ID", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginID", ""));
                ahps.addParam("USER_PW", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginPassword", ""));
                ahps.addParam("SEND_TIME", AppState.currentTimestamp());
                ahps.addParam("DEVICE_INFO", AppState.getDeviceInfo());
                ahps.addParam("APPLI_INFO", AppState.getOsVersionInfo());
                // USE_KBN 0 is the value posted for the activity setting.
                ahps.addParam("USE_KBN", String.valueOf(0));
                ahps.sendForCount(5000, 5000, 1);
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    /**
     * 連携を促すメッセージを表示
     */
    public static void showCooperationDialog(Context context) {
        // Shows a dialog whose OK opens the connect app's cooperation-setting link. Cancel only
        // logs.
        try {
            AlertDialog.Builder alertDialog = AlertDialogFactory.createAlertDialog(context);
            SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);

            alertDialog.setTitle(context.getResources().getString(StringIds.ixdadex_dialog_title));
            alertDialog.setMessage(context.getResources().getString(StringIds.ixdadex_cooperation_message));
            // ＯＫを押した時のリスナー
            alertDialog.setPositiveButton(context.getResources().getString(StringIds.dialog_ok), new DialogInterface.OnClickListener() {
                // OKボタン押下時
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The link returns through ixdadexUrlScheme, the same scheme as the Setup
                    // step.
                    String mobileAppUrl = IxdadexSync.buildIxdadexUrl(DeviceConstants.SetupStep.Cooperationsetting_2);

                    // buildIxdadexUrl returns "" rather than null, so the length test is what blocks
                    // a blank link.
                    if(mobileAppUrl != null && mobileAppUrl.length() != 0) {
                        // PrefIXDADEXConnectDisp is committed as true before the view intent
                        // starts. The flag is set even if the start then throws.
                        Uri uri = Uri.parse(mobileAppUrl);
                        SharedPreferences.Editor editor = sf.edit();
                        editor.putBoolean("PrefIXDADEXConnectDisp", true);
                        editor.commit();

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
            });
            // キャンセルを押した時のリスナー
            alertDialog.setNegativeButton(context.getResources().getString(StringIds.dialog_cancel), new DialogInterface.OnClickListener() {
                // Cancelボタン押下時
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("AlertDialog", "Negative which :" + which);
                    //キャンセルを押した場合は、特に動作しない
                }
            });
            // Exceptions here are swallowed. A failure to build or show the dialog leaves no
            // trace.
            alertDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Android版のOmronConnectアプリインストールを促すダイアログを表示
     */
    public static void showInstallDialog(Context context) {
        // Shows a dialog whose OK sets PrefIXDADEXConnectDisp and opens the connect app's store
        // page. No link check is needed because the address is fixed.
        try {
            AlertDialog.Builder alertDialog = AlertDialogFactory.createAlertDialog(context);
            SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);

            alertDialog.setTitle(context.getResources().getString(StringIds.ixdadex_dialog_title));
            alertDialog.setMessage(context.getResources().getString(StringIds.ixdadex_install_message));
            // ＯＫを押した時のリスナー
            alertDialog.setPositiveButton(context.getResources().getString(StringIds.dialog_ok), new DialogInterface.OnClickListener() {
                // OKボタン押下時
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This dialog sets the flag unconditionally, unlike the cooperation and start
                    // dialogs, which set it only for a non-empty link.
                    SharedPreferences.Editor editor = sf.edit();
                    editor.putBoolean("PrefIXDADEXConnectDisp", true);
                    editor.commit();

                    Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=jp.co.ixdadex.healthcare.ixdadex_connect");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
            // キャンセルを押した時のリスナー
            alertDialog.setNegativeButton(context.getResources().getString(StringIds.dialog_cancel), new DialogInterface.OnClickListener() {
                // Cancelボタン押下時
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("AlertDialog", "Negative which :" + which);
                    //キャンセルを押した場合は、特に動作しない
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * IXDADEXConnect起動ダイアログ
     */
    public static void showStartDialog(Context context) {
        // Shows a dialog whose OK opens the connect app's startup link, built for the Setup step.
        try {
            Log.d("getIXDADEXDeviceData","ShowDialog_IXDADEXStart");
            AlertDialog.Builder alertDialog = AlertDialogFactory.createAlertDialog(context);
            SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);

            alertDialog.setTitle(context.getResources().getString(StringIds.ixdadex_dialog_title));
            alertDialog.setMessage(context.getResources().getString(StringIds.ixdadex_start_message));
            // ＯＫを押した時のリスナー
            alertDialog.setPositiveButton(context.getResources().getString(StringIds.dialog_ok), new DialogInterface.OnClickListener() {
                // OKボタン押下時
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The Setup link adds the cooperation flag and bundle id that the other steps
                    // leave out.
                    String mobileAppUrl = IxdadexSync.buildIxdadexUrl(DeviceConstants.SetupStep.Setup);

                    if(mobileAppUrl != null && mobileAppUrl.length() != 0) {
                        Uri uri = Uri.parse(mobileAppUrl);
                        SharedPreferences.Editor editor = sf.edit();
                        editor.putBoolean("PrefIXDADEXConnectDisp", true);
                        editor.commit();

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
            });
            // キャンセルを押した時のリスナー
            alertDialog.setNegativeButton(context.getResources().getString(StringIds.dialog_cancel), new DialogInterface.OnClickListener() {
                // Cancelボタン押下時
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("AlertDialog", "Negative which :" + which);
                    //キャンセルを押した場合は、特に動作しない
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * エラーの場合、エラーメッセージを出す
     */
    public static void showErrorDialog(Context context, int rtn){
        // Shows a message for a wrapper result code and shows nothing for codes 0 to 3.
        try {
            String messageText = "";
            // Codes 0-3 give an empty message and therefore no dialog. Codes 4, -106 and -107 have
            // their own text. Any other code gets the prefix and the number, so syncDeviceList's
            // -10 shows as prefix + "-10".
            if (rtn == 0 || rtn == 1 || rtn == 2 || rtn == 3){
                messageText = "";
            }else if(rtn == 4) {
                messageText = context.getResources().getString(StringIds.ixdadex_error_4);
            }else if(rtn == -106){
                messageText = context.getResources().getString(StringIds.ixdadex_error_106);
            }else if(rtn == -107){
                messageText = context.getResources().getString(StringIds.ixdadex_error_107);
            }else{
                messageText = context.getResources().getString(StringIds.ixdadex_error_code_prefix) + rtn;
            }

            // An empty message returns before a builder is created.
            if(messageText.equals("")){
                return;
            }else {
                AlertDialog.Builder alertDialog = AlertDialogFactory.createAlertDialog(context);

                alertDialog.setTitle(context.getResources().getString(StringIds.ixdadex_dialog_title));
                alertDialog.setMessage(messageText);
                // ＯＫを押した時のリスナー
                alertDialog.setPositiveButton(context.getResources().getString(StringIds.dialog_ok), new DialogInterface.OnClickListener() {
                    // OKボタン押下時
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Shows a fixed notice with a single OK that does nothing more.
     */
    public static void showMessageDialog(Context context) {
        try {
            AlertDialog.Builder alertDialog = AlertDialogFactory.createAlertDialog(context);

            alertDialog.setTitle(context.getResources().getString(StringIds.notice_dialog_title));
            alertDialog.setMessage(context.getResources().getString(StringIds.notice_dialog_message));
            // ＯＫを押した時のリスナー
            alertDialog.setPositiveButton(context.getResources().getString(StringIds.dialog_ok), new DialogInterface.OnClickListener() {
                // OKボタン押下時
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Writes every reading and its divided parts to the debug log. A null list logs nothing.
     */
    public static void logVitalData(ArrayList<VitalData> vitalDataList, int device_kind){

        // The default zone is used unless the kind is 2, which switches to GMT to match how
        // syncActivity formats activity times.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        if(vitalDataList != null) {
            if(device_kind == 2) {
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                Log.d("ShowLog", "[GMT]");
            }
            for(VitalData vitalData : vitalDataList) {
                Log.d("Nyu", "WrapperApi:GetVitalData =============================================");
                Log.d("Nyu", "WrapperApi:GetVitalData getDeviceType     = " + vitalData.getDeviceType());
                // Index ids are logged in hex, so 513 shows as "201", 257 as "101" and 1537 as
                // "601".
                Log.d("Nyu", "WrapperApi:GetVitalData getIndexId        = " + Integer.toHexString(vitalData.getIndexId()));
                Log.d("Nyu", "WrapperApi:GetVitalData getSerialId       = " + vitalData.getSerialId());
                Log.d("Nyu", "WrapperApi:GetVitalData getUserId         = " + vitalData.getUserId());
                Log.d("Nyu", "WrapperApi:GetVitalData getStartDate      = " + vitalData.getStartDate());
                Log.d("Nyu", "WrapperApi:GetVitalData getEndDate        = " + vitalData.getEndDate());
                Log.d("Nyu", "WrapperApi:GetVitalData getStartDateLocal = " + vitalData.getStartDateLocal());
                Log.d("Nyu", "WrapperApi:GetVitalData getEndDateLocal   = " + vitalData.getEndDateLocal());
                Log.d("Nyu", "WrapperApi:GetVitalData getMeasurement    = " + vitalData.getMeasurement());
                Log.d("Nyu", "WrapperApi:GetVitalData getExponent       = " + vitalData.getExponent());
                Log.d("Nyu", "WrapperApi:GetVitalData getUnit           = " + vitalData.getUnit());
                Log.d("Nyu", "WrapperApi:GetVitalData getTimeZone       = " + vitalData.getTimeZone());
                Log.d("ShowLog","指標ID " + Integer.toHexString(vitalData.getIndexId()) + "\n機器ID " + vitalData.getDeviceType() + "\n測定開始日時（UTC） " + df.format(vitalData.getStartDate()) + " " + vitalData.getStartDate() + "\n測定終了日時（UTC） " + df.format(vitalData.getEndDate()) + " " + vitalData.getEndDate() +
                        "\nタイムゾーン " + vitalData.getTimeZone() +
                        "\n測定値 " + vitalData.getMeasurement() +
                        "\n指数 " + vitalData.getExponent() +
                        "\n単位 " + vitalData.getUnit() +
                        "\n個人番号 " + vitalData.getUserId() +
                        "\nシリアル番号 " + vitalData.getSerialId() +
                        "\n====================" + " \n");
                // A null or empty divided list skips the metadata lines.
                ArrayList<DividedVitalData> dividedDataList = null;
                dividedDataList = vitalData.getDividedVitalData();
                if ((dividedDataList != null) && (dividedDataList.size() > 0)) {
                    for (DividedVitalData dividedDex : dividedDataList) {
                        Log.d("ShowLog", "Metadata" + "実測定開始日時(UTC) " + df.format(dividedDex.getStartDate()) + " " + dividedDex.getStartDate() + "\n" +
                                "DataPeriod " + dividedDex.getPeriod() + "\n" +
                                "測定値 " + dividedDex.getMeasurement() + "\n" +
                                "メタデータ値 " + dividedDex.getDetails() +
                                "\n\n"
                        );
                    }
                }
            }
        }

    }


    /**
     * For kinds 0, 1 and 5, turns off one other source for that kind and tells the server. It does
     * nothing unless the package is official or the feature flag is enabled for the context.
     */
    public static void clearTanitaSettings(Context context, int kind) {
        try{
            Log.i("TANITA_Deleate", "---------TANITA_Deleate!!-----------");

            String key = "";
            SharedPreferences sharedPref;
            sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            if(!app.modes.AppVariantChecker.isOfficialPackage(context) && !device.FeatureFlags.isEnabledFor(context)){
                return;
            }
            // The checks run in order, and a later match overwrites key. If both the Tanita and
            // Aandd blood pressure flags are 1, only Aandd is reset and sent, and Tanita stays 1.
            if(kind == 0){
                if(sharedPref.getInt("PrefVitalBloodPressureTanitaDisp", 0) == 1){
                    key = "PrefVitalBloodPressureTanitaDisp";
                }

                // Kind 5 has only an Aandd key. Any kind other than 0, 1 or 5 leaves key empty,
                // and nothing happens.
                if(sharedPref.getInt("PrefVitalBloodPressureAanddDisp", 0) == 1){
                    key = "PrefVitalBloodPressureAanddDisp";
                }
            } else if(kind == 1){
                if(sharedPref.getInt("PrefVitalWeightTanitaDisp", 0) == 1){
                    key = "PrefVitalWeightTanitaDisp";
                }

                if(sharedPref.getInt("PrefVitalWeightAanddDisp", 0) == 1){
                    key = "PrefVitalWeightAanddDisp";
                }
            } else if(kind == 5){
                if(sharedPref.getInt("PrefVitalBodyTemperatureAanddDisp", 0) == 1){
                    key = "PrefVitalBodyTemperatureAanddDisp";
                }
            }
            // The server thread starts before the flag is reset. apply() writes the 0
            // asynchronously, unlike the commit in the caller.
            if(!key.equals("")){
                Thread _t = new Thread(new
                        PrefSyncThread(key));
                _t.start();
                editor.putInt(key, 0);
                editor.apply();
            }
        }catch(Exception e) {
            e.getMessage();
        }
    }

    /**
     * Stores activity day totals and their divided time slices. Every date and time is taken in
     * GMT. Kind 10, which deviceTypeCode never returns, first clears each day in the window.
     */
    public static void syncActivity(Context context, ArrayList<VitalData> vitalDataList, long start, long end, int device_kind){
        try{
            boolean rtn = false;
            String appVersion = ixdadexAppVersion(context);
            SimpleDateFormat startDate = null;
            String setValue = null;
            if(vitalDataList != null) {

                // This GMT formatter is used for the delete dates and the inserted dates. It is
                // the zone createStartTime and createEndTime use for kind 2.
                startDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                startDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                if (device_kind == 10){
                    Date date_s = new Date(start);
                    Date date_e = new Date(end);
                    Calendar calendarS = GregorianCalendar.getInstance();
                    Calendar calendarE = GregorianCalendar.getInstance();
                    calendarS.setTime(date_s);
                    calendarE.setTime(date_e);
                    Log.i("date_s", startDate.format(date_s.getTime()));
                    Log.i("date_e", startDate.format(date_e.getTime()));

                    // Days are stepped from start while still before end, so the end day is
                    // excluded. A window from 00:00 to 00:00 three days later clears three days.
                    for (; calendarS.getTime().before(calendarE.getTime()); calendarS.add(Calendar.DAY_OF_MONTH, 1)) {
                        Log.i("DEL_DAY", startDate.format(calendarS.getTime()));

                        // Both the slice table and the day table are cleared for each date. Only
                        // the day-table result is logged.
                        ActivityExtDb.deleteByDate(AppState.mainDb, ComFunc.CreateENTRY_DATE_TEXT(startDate.format(calendarS.getTime())));
                        boolean ret = ActivityExtDayRecord.deleteByDateText(AppState.mainDb, ComFunc.CreateENTRY_DATE_TEXT(startDate.format(calendarS.getTime())));
                        Log.i("DEL_", ret ? "OK" : "NG");
                    }
                }

                for (int i = 0; i < vitalDataList.size(); i++) {
                    setValue = IxdadexSync.applyExponent(String.valueOf(vitalDataList.get(i).getMeasurement()), vitalDataList.get(i).getExponent());
                    rtn = false;
                    Log.d("IXDADEXConnect", "value:" + setValue);
                    Log.d("IXDADEXConnect", "指標ID:" + vitalDataList.get(i).getIndexId());

                    // Readings with no usable value are skipped entirely, including their divided
                    // data.
                    if (!setValue.equals("")) {
                        // Device id 6 and sub id 2 are fixed for this link. A true result takes
                        // the insert path.
                        if (ActivityExtDayRecord.isNewRecordByTime(vitalDataList.get(i).getStartDate(), 6, 2)) {
                            // A row already stored for that date is deleted first, so the insert
                            // replaces it.
                            if (!ActivityExtDayRecord.isDateFree(vitalDataList.get(i).getStartDate())) {
                                Log.d("IXDADEXConnect", "T_ACTIVITY_EXT_DAY_DT insert DEL");
                                Log.d("T_ACTIVITY_EXT_DAY_DT", String.valueOf(ActivityExtDayRecord.deleteByDate(AppState.mainDb, vitalDataList.get(i).getStartDate())));
                            }
                            String time = startDate.format(vitalDataList.get(i).getStartDate());
                            ActivityExtDayRecord aedrd = new ActivityExtDayRecord();
                            aedrd.setDirty(true);
                            aedrd.setDeviceId(6);
                            aedrd.setSubId(2);
                            aedrd.setSourceDeviceName(0);
                            aedrd.setTimeKbn(0);
                            aedrd.setDalvarenSend(0);
                            aedrd.setDeleteFlg(0);
                            aedrd.setSourceName(AppState.currentTimestamp());
                            aedrd.setDate(ComFunc.CreateENTRY_DATE_TEXT(time));
                            // Index 513 is parsed as an int. A step text with a decimal point
                            // throws NumberFormatException, and the catch ends the rest of the
                            // list. Index 548 is parsed as a double, and 546 inserts a row with
                            // neither value set.
                            if (vitalDataList.get(i).getIndexId() == 513) {
                                aedrd.setStep(Integer.parseInt(setValue));
                            } else if (vitalDataList.get(i).getIndexId() == 548) {
                                aedrd.setValue(Double.parseDouble(setValue));
                            }
                            aedrd.insertRecord(AppState.mainDb);
                        } else {
                            // A true result updates the stored row for this index and time. False
                            // leaves it as it is.
                            rtn = ActivityExtDayRecord.isNewFitRecordByType(vitalDataList.get(i).getIndexId(), vitalDataList.get(i).getStartDate(), 6, 2, setValue);
                            Log.d("IXDADEXConnect", "T_VITAL_BLOOD_DT.IsExistIXDADEXData:" + rtn);
                            boolean count;
                            if (rtn) {
                                count = ActivityExtDayRecord.updateFitRecord(vitalDataList.get(i).getIndexId(), vitalDataList.get(i).getStartDate(), 6, 2, setValue, AppState.mainDb);
                                Log.d("IXDADEXConnect", "T_ACTIVITY_EXT_DAY_DT.UpdateIXDADEXData:" + count);
                            }
                        }

                        // Divided data is processed for each non-empty reading, after either
                        // branch, with the parent reading's index id and exponent.
                        syncDividedData(appVersion, vitalDataList.get(i).getDeviceType(), vitalDataList.get(i).getSerialId(), vitalDataList.get(i).getDividedVitalData(), vitalDataList.get(i).getIndexId(), vitalDataList.get(i).getExponent());
                    }
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Stores the time slices under one reading. Period "60" maps to time kind 2 and "15" to 1, and
     * other periods are skipped. A null list returns at once.
     */
    public static void syncDividedData(String appVersion, String deviceType, String serial, ArrayList<DividedVitalData> dividedDataList, int indexId, int exponent){
        if(dividedDataList == null){
            return;
        }

        try{
            boolean rtn = false;
            SimpleDateFormat startDate = null;
            String setValue = null;
            int timeKbn;

            // Each slice's time is formatted in GMT, so the date and time texts match the day rows
            // that syncActivity writes.
            startDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            startDate.setTimeZone(TimeZone.getTimeZone("GMT"));
            for (int j = 0; j < dividedDataList.size(); j++) {
                setValue = IxdadexSync.applyExponent(String.valueOf(dividedDataList.get(j).getMeasurement()), exponent);
                Log.d("IXDADEXConnect", "value:" + setValue);
                Log.d("IXDADEXConnect", "指標ID:" + indexId);

                if (!setValue.equals("")) {
                    // A null period throws inside the try and ends all remaining slices.
                    if(dividedDataList.get(j).getPeriod().equals("60")){
                        timeKbn = 2;
                    }else if(dividedDataList.get(j).getPeriod().equals("15")){
                        timeKbn = 1;
                    }else{
                        Log.d("T_ACTIVITY_EXT_DT","TIME_KBN_が非対応");
                        continue;
                    }

                    // A true result inserts a new slice row, after deleting any row at that exact
                    // time. A false result goes to the match-then-update path with the same index,
                    // time, device 6 and time kind.
                    if (ActivityExtDb.isNotRegisteredAtTimeKbn(dividedDataList.get(j).getStartDate(), 6, timeKbn)) {
                        if (!ActivityExtDb.isNotRegisteredAtTime(dividedDataList.get(j).getStartDate())) {
                            Log.d("IXDADEXConnect", " T_ACTIVITY_EXT_DAY_DTinsert DEL");
                            Log.d("T_ACTIVITY_EXT_DAY_DT", String.valueOf(ActivityExtDb.deleteByTime(AppState.mainDb,dividedDataList.get(j).getStartDate())));
                        }
                        String time = startDate.format(dividedDataList.get(j).getStartDate());
                        ActivityExtDb aedrd = new ActivityExtDb();
                        aedrd.setDirty(true);
                        aedrd.setDeviceId(6);
                        // The slice's time kind is stored as the sub id, while the time kind field
                        // is always 0.
                        aedrd.setSubId(timeKbn);
                        aedrd.setSourceDeviceName(0);
                        aedrd.setTimeKbn(0);
                        aedrd.setDalvarenSend(0);
                        aedrd.setDeleteFlg(0);
                        aedrd.setSourceName(AppState.currentTimestamp());
                        aedrd.setDate(ComFunc.CreateENTRY_DATE_TEXT(time));
                        aedrd.setTime(ComFunc.CreateENTRY_TIME_TEXT(time));
                        // Steps (513) store -1.0 as the value, and 546 stores -1 as the step. Any
                        // other index, such as 548, sets neither before the insert.
                        if (indexId == 513) {
                            aedrd.setStep(Integer.parseInt(setValue));
                            aedrd.setValue(-1.0);
                        } else if (indexId == 546) {
                            aedrd.setValue(Double.parseDouble(setValue));
                            aedrd.setStep(-1);
                        }
                        aedrd.setSourceName2("IXDADEX connect(" + appVersion + ")");
                        aedrd.setSourceDeviceName(deviceType);
                        aedrd.setSourceDeviceSerial(serial);
                        aedrd.insertRecord(AppState.mainDb);
                        Log.d("IXDADEXConnect", "T_ACTIVITY_EXT_DT insert");

                    } else {
                        //SYNC Dt
                        rtn = ActivityExtDb.isNotRegisteredRecord(indexId, dividedDataList.get(j).getStartDate(), 6, timeKbn, setValue);
                        Log.d("IXDADEXConnect", "T_ACTIVITY_EXT_DT.IsExistIXDADEXData:" + rtn);
                        boolean count;
                        if (rtn) {
                            count = ActivityExtDb.updateFitRecord(indexId, dividedDataList.get(j).getStartDate(), 6, timeKbn, setValue, AppState.mainDb);
                            Log.d("IXDADEXConnect", "T_ACTIVITY_EXT_DT.UpdateIXDADEXData:" + count);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Stores blood pressure readings in the vital table, one reading at a time, with minute fields
     * in the default zone. Empty values are skipped, and any exception stops the remaining
     * readings.
     */
    public static void syncBloodPressure(Context context, ArrayList<VitalData> vitalDataList){

        try {
            String appVersion = ixdadexAppVersion(context);
            SimpleDateFormat startDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            if (vitalDataList != null) {
                for (int i = 0; i < vitalDataList.size(); i++) {
                    String setValue = IxdadexSync.applyExponent(String.valueOf(vitalDataList.get(i).getMeasurement()), vitalDataList.get(i).getExponent());
                    boolean rtn = false;
                    Log.d("IXDADEXConnect", "value:" + setValue);
                    Log.d("IXDADEXConnect", "指標ID:" + vitalDataList.get(i).getIndexId());

                    // Unlike weight and SpO2, an empty value never reaches the table here.
                    if (setValue.equals("")) {
                        continue;
                    }
                    // hasRecordAtTime returning true takes the insert path. Systolic, diastolic
                    // and pulse at one minute each evaluate this again, after any earlier insert
                    // in the same call.
                    if (BloodPressureRecord.hasRecordAtTime(vitalDataList.get(i).getStartDate())) {
                        SimpleDateFormat startData1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        String time = startData1.format(vitalDataList.get(i).getStartDate());
                        BloodPressureRecord bprd = new BloodPressureRecord();
                        bprd.setYear2(Integer.parseInt(time.substring(0, 4)));
                        bprd.setMonth2(Integer.parseInt(time.substring(5, 7)));
                        bprd.setDay2(Integer.parseInt(time.substring(8, 10)));
                        bprd.setHour(Integer.parseInt(time.substring(11, 13)));
                        bprd.setMinute(Integer.parseInt(time.substring(14, 16)));
                        // Index 1 fills BloodH, 2 fills BloodL and 3 fills the pulse. A pulse with
                        // a decimal point fails parseInt and ends the loop.
                        if (vitalDataList.get(i).getIndexId() == 1) {
                            bprd.setBloodHText(setValue);
                        } else if (vitalDataList.get(i).getIndexId() == 2) {
                            bprd.setBloodLText(setValue);
                        } else if (vitalDataList.get(i).getIndexId() == 3) {
                            bprd.setPulse(Integer.parseInt(setValue));
                        }

                        // 測定時刻が12時前なら1、それ以降なら2
                        if (Integer.parseInt(time.substring(11, 13)) < 12) {
                            // The hour is read from the same default-zone text, so 11:59 gives 1
                            // and 12:00 gives 2.
                            bprd.setEntryKbn(1);
                        } else {
                            bprd.setEntryKbn(2);
                        }
                        bprd.setMemo("");
                        bprd.setMedicineFlg(0);
                        bprd.setDeviceId(0);
                        bprd.setLevel(0);
                        bprd.setClearFlg(0);
                        bprd.setStatus(0);
                        bprd.setSyncEntDatetime(AppState.currentTimestamp());
                        bprd.setSyncKeyDatetime(AppState.currentTimestamp());
                        bprd.setSourceName("IXDADEX connect(" + appVersion + ")");
                        bprd.setSourceDeviceName(vitalDataList.get(i).getDeviceType());
                        bprd.setSourceDeviceSerial(vitalDataList.get(i).getSerialId());
                        bprd.setManualFlg(0);

                        bprd.insert(AppState.mainDb);
                        Log.d("IXDADEXConnect", "T_VITAL_BLOOD_DT insert");
                    } else {
                        //SYNC Dt
                        if (esmbp.ActivityChecker.isBloodPressureApp()) {
                            // In the blood pressure app the match uses hasManualRecordWithValue.
                            // Otherwise it uses hasRecordWithValue, and either way a true result
                            // leads to the update.
                            rtn = BloodPressureRecord.hasManualRecordWithValue(vitalDataList.get(i).getIndexId(), vitalDataList.get(i).getStartDate(), setValue);
                        } else {
                            rtn = BloodPressureRecord.hasRecordWithValue(vitalDataList.get(i).getIndexId(), vitalDataList.get(i).getStartDate(), setValue);
                        }
                        Log.d("IXDADEXConnect", "T_VITAL_BLOOD_DT.IsExistIXDADEXData:" + rtn);
                        // No match means the reading is dropped. The continue only ends this pass
                        // early.
                        if (rtn) {
                            boolean count;
                            count = BloodPressureRecord.updateValueAndSyncTime(vitalDataList.get(i).getIndexId(), vitalDataList.get(i).getStartDate(), setValue, AppState.mainDb);
                            Log.d("IXDADEXConnect", "T_VITAL_BLOOD_DT.UpdateIXDADEXData:" + count);
                        } else {
                            //何もしない
                            continue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /** SpO2
     * 振り分け、データ挿入*/
    public static void syncSpo2(Context context, ArrayList<VitalData> vitalDataList){

        // Stores SpO2 and pulse readings with minute fields in the default zone. As in syncWeight,
        // there is no empty-value check, so "" can reach both paths.
        try {
            String appVersion = ixdadexAppVersion(context);
            SimpleDateFormat startDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            if (vitalDataList != null) {
                for (int i = 0; i < vitalDataList.size(); i++) {
                    String setValue = IxdadexSync.applyExponent(String.valueOf(vitalDataList.get(i).getMeasurement()), vitalDataList.get(i).getExponent());
                    boolean rtn = false;
                    Log.d("IXDADEXConnect", "value:" + setValue);
                    Log.d("IXDADEXConnect", "指標ID:" + vitalDataList.get(i).getIndexId());

                    // isNewRecordAtTime returning true inserts a row. False tries the value match
                    // and update.
                    if (Spo2Data.isNewRecordAtTime(vitalDataList.get(i).getStartDate())) {
                        SimpleDateFormat startData1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        String time = startData1.format(vitalDataList.get(i).getStartDate());
                        Spo2Data srd = new Spo2Data();
                        srd.setYear5(Integer.parseInt(time.substring(0, 4)));
                        srd.setMonth5(Integer.parseInt(time.substring(5, 7)));
                        srd.setDay5(Integer.parseInt(time.substring(8, 10)));
                        srd.setHour(Integer.parseInt(time.substring(11, 13)));
                        srd.setMinute(Integer.parseInt(time.substring(14, 16)));
                        srd.setLevel(0);
                        srd.setClearFlg(0);
                        srd.setStatus(0);
                        srd.setSyncEntDatetime(AppState.currentTimestamp());
                        srd.setSyncKeyDatetime(AppState.currentTimestamp());

                        // Index 1537 fills the SpO2 text and 1538 the pulse. Any other id inserts
                        // a row with neither set.
                        if (vitalDataList.get(i).getIndexId() == 1537) {
                            srd.setSpo2Text(setValue);
                        } else if (vitalDataList.get(i).getIndexId() == 1538) {
                            srd.setPulse(setValue);
                        }

                        srd.setSourceName("IXDADEX connect(" + appVersion + ")");
                        srd.setSourceDeviceName(vitalDataList.get(i).getDeviceType());
                        srd.setSourceDeviceSerial(vitalDataList.get(i).getSerialId());

                        srd.insert(AppState.mainDb);
                        Log.d("IXDADEXConnect", "T_VITAL_WEIGHT_DT insert");
                    } else {

                        //SYNC Dt
                        rtn = Spo2Data.isNewRecord(vitalDataList.get(i).getIndexId(), vitalDataList.get(i).getStartDate(), setValue);
                        // A true match updates the value stored for that index and time. False
                        // skips the reading.
                        Log.d("IXDADEXConnect", "T_VITAL_WEIGHT_DT.IsExistIXDADEXData:" + rtn);
                        boolean count;
                        if (rtn) {
                            count = Spo2Data.updateValueByTime(vitalDataList.get(i).getIndexId(), vitalDataList.get(i).getStartDate(), setValue, AppState.mainDb);
                            Log.d("IXDADEXConnect", "T_VITAL_WEIGHT_DT.UpdateIXDADEXData:" + count);
                        } else {
                            //何もしない
                            continue;
                        }
                    }
                }
            }
        } catch (Exception e){
            e.getMessage();
        }

    }

}
