/*
 * Holds one diary reading: its date and time, level, score, blood sugar, icon codes, a flag and a
 * note. The display helpers format these through AppState. The weekday colour is taken from app
 * resources for Saturday and Sunday. Blood sugar is returned as text, with a negative value shown
 * as "---".
 */
package app.diary;

import android.graphics.Color;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class DiaryEntry {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int level;
    private int score;
    /**
     * A negative value means there is no reading; getBloodSugar shows it as "---".
     */
    private int bloodSugar;
    /**
     * DiaryAdapter shows a level icon only when this is 1 or 2.
     */
    private int maxValue;
    /**
     * DiaryAdapter shows its marker only when this is 1.
     */
    private int extra;
    /**
     * In a restricted build, DiaryAdapter hides the sign icon when this is 1.
     */
    private int total;
    /**
     * When true, DiaryAdapter gives this row the date header.
     */
    private boolean flagged;
    private int dayCount;
    /**
     * Null until setNote runs, and DiaryAdapter calls length() on it, so it must be set first.
     */
    private String note;

    public String getNote() {
        return note;
    }

    public int getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getExtra() {
        return extra;
    }

    public int getTotal() {
        return total;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public int getDayCount() {
        return dayCount;
    }

    // ====== Setter ======
    public void setYear(int y) {
        year = y;
    }

    public void setMonth(int m) {
        month = m;
    }

    public void setDay(int d) {
        day = d;
    }

    public void setHour(int h) {
        hour = h;
    }

    public void setNote(String sNote) {
        note = sNote;
    }

    public void setMinute(int min) {
        minute = min;
    }

    public void setLevel(int lvl) {
        level = lvl;
    }

    public void setScore(int s) {
        score = s;
    }

    public void setBloodSugar(int b) {
        bloodSugar = b;
    }

    public void setMaxValue(int max) {
        maxValue = max;
    }

    public void setExtra(int e) {
        extra = e;
    }

    public void setTotal(int t) {
        total = t;
    }

    public void setFlagged(boolean f) {
        flagged = f;
    }

    public void setDayCount(int dc) {
        dayCount = dc;
    }

    // ====== 表示用の補助メソッド ======
    public String getDateText() {
        return AppState.formatDate(year, month, day);
    }

    public String getWeekdayLabel() {
        return AppState.getWeekdayName(year,month,day);
    }

    public int getWeekdayColor() {
        // AppState.appContext must already be set, since the weekend colours are read from its
        // resources.
        int iRet = Color.WHITE;
        // Saturday and Sunday get their own colours; any other day keeps white.
        int iWeek = AppState.getWeekdayNumber(year, month, day);
        // getWeekdayNumber must return Calendar numbering (Saturday 7, Sunday 1) for these
        // branches to match.
        if (iWeek == Calendar.SATURDAY) {
            //土曜日
            iRet = AppState.appContext.getResources().getColor(ColorIds.colorSaturday);
        } else if (iWeek == Calendar.SUNDAY) {
            //日曜日
            iRet = AppState.appContext.getResources().getColor(ColorIds.colorSunday);
        }
        return iRet;
    }

    public String getTimeText() {
        // Both parts are zero-padded to two digits, so hour 9 and minute 0 give "09:00".
        return String.format("%02d:%02d", hour, minute);
    }

    // 負の値なら "---"
    public String getBloodSugar() {
        // Zero counts as a reading and shows as "0".
        return bloodSugar < 0 ? "---" : String.valueOf(bloodSugar);
    }
}
