/*
 * Turns the glucose readings held by an NFC meter tag into SmbgRecord rows, then stores them.
 * parseGlucoseData must run first: it rebuilds the records list, the earliest and latest reading
 * dates and the first sequence number, which the getters expose and which saveRecords writes to
 * AppState.mainDb. The firstSeq argument decides how many readings are kept, and each kept
 * reading's glucose value, flags and clock time are mapped onto record fields.
 */
package app.device;

import com.draratro.nfc.NfcTag;
import com.draratro.nfc.glucosemeter.GlucoseMeterMsFr201;
import com.draratro.nfc.glucosemeter.GlucoseMeterMsFr201Data;

import app.db.SmbgRecord;
import app.db.TimeZoneRecord;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class GlucoseDataParser {

    /**
     * Earliest reading date from the last parse. It starts as a year-2100 sentinel, so any real
     * reading replaces it.
     */
    private Calendar minDate;
    /**
     * Latest reading date. It starts at the current time, so it only changes when a reading is
     * dated later than the parse.
     */
    private Calendar maxDate;
    private ArrayList<SmbgRecord> records = null;
    /**
     * Sequence number of the first array entry, or -1 when that entry was skipped or there was no
     * data.
     */
    private int firstSequence = -1;

    /**
     * firstSeq selects what is kept: -2 keeps every reading, -1 keeps only the first array entry,
     * and any other value keeps readings whose sequence is at least firstSeq. Example: firstSeq 40
     * with sequences 42, 41, 39 keeps 42 and 41 and skips 39.
     */
    public void parseGlucoseData(NfcTag tag, int firstSeq) {

        minDate = Calendar.getInstance();
        minDate.set(2100, 1, 1);
        maxDate = Calendar.getInstance();

        int blood = 0;
        int afterMeal;
        boolean lackData;
        boolean scheduleError;
        boolean tempErr;

        // The cast assumes the tag is this meter type; any other NfcTag subclass throws
        // ClassCastException.
        GlucoseMeterMsFr201 msTag = (GlucoseMeterMsFr201) tag;
        GlucoseMeterMsFr201Data[] datas = msTag.getGlucoseData();
        //数据格式化
        String deviceId = msTag.getDeviceId(); //デバイスID
        String deviceName = msTag.getDeviceName(); //デバイス名

        firstSequence = -1;
        // A fresh list is made on each call, so records from an earlier parse are dropped, not
        // merged.
        records = new ArrayList<SmbgRecord>();
        if (datas != null) {
            for (int cnt = 0; cnt < datas.length; cnt++) {
                Calendar date = datas[cnt].getDate();
                int unit = datas[cnt].getUnit();
                int flag = datas[cnt].getFlags();
                int seq = datas[cnt].getSequenceNum();
                //check sequence
                if( firstSeq != -2 ){
                    if( firstSeq == -1){
                        // Returning here ends the whole parse with only the first entry added.
                        if (cnt == 1) {
                            return; //only get latest data
                        }
                    }else{
                        //skipped the previously read
                        if( seq < firstSeq ) continue;
                    }
                }
                // Set only when entry 0 passes the sequence check; a skipped first entry leaves
                // firstSequence at -1.
                if (cnt == 0) {
                    firstSequence = seq; //save the latest sequence
                }
                if (minDate.compareTo(date) > 0) {
                    minDate = date;
                }
                if (maxDate.compareTo(date) < 0) {
                    maxDate = date;
                }
                // Integer division truncates: a raw value of 123456 becomes 123.
                blood = datas[cnt].getBloodGlucose() / 1000;
                afterMeal = 0;
                // Flags are compared by exact equality, so a flags word matches only when it
                // equals that single value.
                if (datas[cnt].getFlags() == 4) {
                    afterMeal = 1;
                }
                if(datas[cnt].getFlags() == 16777216){
                    tempErr = true;
                }else {
                    tempErr = false;
                }
                if(datas[cnt].getFlags() == 33554432){
                    scheduleError = true;
                }else{
                    scheduleError = false;
                }
                if(datas[cnt].getFlags() == 67108864){
                    lackData = true;
                }else{
                    lackData = false;
                }
                //build record key
                String recordKey = deviceName+"_"+deviceId+String.format("%07d",seq);

                SmbgRecord item = new SmbgRecord();

                int year = date.get(Calendar.YEAR);
                // Calendar months count from 0, so 1 is added to store January as 1.
                int month = date.get(Calendar.MONTH)+1;
                int day = date.get(Calendar.DAY_OF_MONTH);
                int hour = date.get(Calendar.HOUR_OF_DAY);
                int minute = date.get(Calendar.MINUTE);
                int second = date.get(Calendar.SECOND);
                int tunit = date.get(Calendar.MILLISECOND);

                item.setYear(year);
                item.setMonth(month);
                item.setDay(day);
                item.setMeasHour(hour);
                item.setMeasMinute(minute);

                // Capped before storing, so a truncated value of 1500 is stored as 999 and is then
                // also marked high below.
                if(blood > 999){
                    blood = 999;
                }
                item.setGlucose(blood);

                if(afterMeal != 0) {
                    item.setShokugo(1);
                }else {
                    item.setShokugo(0);
                }
                item.setC48EventKbn(0);
                item.setDateText("");
                item.setLevel(0);
                // The zone code depends on the clock time and on the after-meal mark.
                item.setTimeZone(TimeZoneRecord.getZoneCodeAtTime(hour, minute, afterMeal));
                item.setTimeZoneKbn(SmbgRecord.DEFAULT_TZ_KBN);

                item.setDataType(9);
                item.setClearFlg(0);
                item.setDeleteFlg(0);

                // Status 1 is shared by the error, high and low cases, so one record can carry it
                // for more than one reason.
                if(scheduleError){
                    item.setControlFlg(1);
                    item.setStatus(1);
                }
                if(tempErr){
                    item.setTempErrFlg(1);
                    item.setStatus(1);
                }
                if(lackData){
                    item.setStatus(1);
                }
                item.setGlucoseScopeKbn(0);
                item.setCauseKbn(0);

                // The thresholds use the capped value: 601 to 999 is high, 0 to 19 is low, and 20
                // to 600 leaves highlowFlg and status unset here.
                if( blood > 600 ){
                    item.setHighlowFlg(2);
                    item.setStatus(1);             //600＜血糖値 ※HI
                }else if(blood < 20){
                    item.setHighlowFlg(1);          //20＞血糖値 ※Lo
                    item.setStatus(1);
                }
                item.setAfterMealTime(255);
                item.setSyncKeyDatetime(recordKey);
                records.add(item);
            }
        }
    }

    /**
     * Any stored row with the same sync key is deleted before inserting, so reading the same entry
     * again replaces it instead of duplicating it. The first exception stops the loop and returns
     * false, leaving rows already written in place. Calling this before any parse leaves records
     * null, which also lands in the catch and returns false.
     */
    public boolean saveRecords(){
        boolean rst = true;
        try {
            for (SmbgRecord r : records) {
                r.deleteBySyncKey(AppState.mainDb, r.getSyncKeyDatetime()); //eliminate existence by device datetime
                r.insertRecord(AppState.mainDb);
            }
        }catch(Exception e){
            rst = false;
        }
        return rst;
    }

    public int getFirstSequence() {
        return firstSequence;
    }

    public Calendar getMaxDate() {
        return maxDate;
    }

    public Calendar getMinDate() {
        return minDate;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<SmbgRecord> getRecords() {
        return records;
    }
}
