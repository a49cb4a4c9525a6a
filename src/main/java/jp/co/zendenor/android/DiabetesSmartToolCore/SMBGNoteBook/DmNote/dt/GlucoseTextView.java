/*
 * A TextView that carries a reading's values as plain fields: a stored glucose value with its
 * date, hour, minute and id, a second year/month/day set, a GluType, a flag and a time-zone value.
 * Callers set them with the setters and read them back with the getters. None of them changes the
 * displayed text, and nothing checks or links the two date sets.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.dt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GlucoseTextView extends TextView {

    /**
     * Only the constructor taking an AttributeSet is provided, the one that layout inflation uses.
     */
    public GlucoseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getDBGlucose() {
        return dbGlucose;
    }

    public int getDBMeasDay() {
        return dbMeasDay;
    }

    public int getDBMeasHour() {
        return dbMeasHour;
    }

    public int getDBMeasID() {
        return dbMeasId;
    }

    public int getDBMeasMinute() {
        return dbMeasMinute;
    }

    public int getDBMeasMonth() {
        return dbMeasMonth;
    }

    public int getDBMeasYear() {
        return dbMeasYear;
    }

    public GluType getGluType() {
        return gluType;
    }

    public int getMeasDay() {
        return measDay;
    }

    public int getMeasMonth() {
        return measMonth;
    }

    public int getMeasYear() {
        return measYear;
    }

    public int getShokugoFlg() {
        return shokugoFlg;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setDBGlucose(int value) {
        dbGlucose = value;
    }

    public void setDBMeasDay(int value) {
        dbMeasDay = value;
    }

    public void setDBMeasHour(int value) {
        dbMeasHour = value;
    }

    public void setDBMeasID(int value) {
        dbMeasId = value;
    }

    public void setDBMeasMinute(int value) {
        dbMeasMinute = value;
    }

    public void setDBMeasMonth(int value) {
        dbMeasMonth = value;
    }

    public void setDBMeasYear(int value) {
        dbMeasYear = value;
    }

    public void setGluType(GluType value) {
        gluType = value;
    }

    public void setMeasDay(int value) {
        measDay = value;
    }

    public void setMeasMonth(int value) {
        measMonth = value;
    }

    public void setMeasYear(int value) {
        measYear = value;
    }

    public void setShokugoFlg(int value) {
        shokugoFlg = value;
    }

    public void setTimeZone(int value) {
        timeZone = value;
    }

    /**
     * Every int field stays 0 until set, and gluType stays null until setGluType is called.
     */
    private int dbGlucose;
    private int dbMeasDay;
    private int dbMeasHour;
    private int dbMeasId;
    private int dbMeasMinute;
    private int dbMeasMonth;
    private int dbMeasYear;
    private GluType gluType;
    /**
     * Separate from the dbMeas fields above; setting one set leaves the other untouched.
     */
    private int measDay;
    private int measMonth;
    private int measYear;

    private int shokugoFlg;

    private int timeZone;
    /**
     * Three reading categories; which one applies is decided by callers through setGluType.
     */
    public enum GluType {
        Normal, Lower, Upper
    }
}
