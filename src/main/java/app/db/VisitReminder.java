/*
 * Represents one visit reminder row of T_VISIT_REMINDER_DT in AppState.mainDb and supplies the
 * table's schema, default rows and queries. The static members describe fourteen columns and seven
 * default rows. The instance methods load rows into VisitReminder objects through readFromCursor,
 * write them back with insert, update and updateAddEvent, and derive display text and visibility
 * from the stored date fields. Date filtering in SQL packs year, month, day, hour and minute into
 * one number, and the dateNum arguments must use the same packing. Unset dates are stored as -1
 * and are left out of sorting, display and event selection.
 */
package app.db;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class VisitReminder extends RecordBase {
    /**
     * Computed once from columnNames(), giving 14; it follows any column added there.
     */
    private static final int columnCount = columnNames().length;
    private int measHour;
    private int measMinute;
    private String medicalName;
    private String medicalTel;
    private String memo;
    private int displayKbn;
    private int calendarFlg;
    private String calendarId;
    private String displayMsg;
    private int addEvent;
    /**
     * Resolves string resources for the default display message and is passed on to every object
     * the load methods create.
     */
    private Context context;

    /**
     * Builds a blank reminder. A value of -1 in the date and time fields marks it as unset, which
     * isDisplayable, getDateText and the SQL filters rely on. The display message starts as the
     * default resource text.
     */
    public VisitReminder(int recordId, Context context) {
        this.recordId = recordId;
        this.year = -1;
        this.month = -1;
        this.day = -1;
        this.measHour = -1;
        this.measMinute = -1;
        this.medicalName = "";
        this.medicalTel = "";
        this.memo = "";
        this.displayKbn = 0;
        this.calendarFlg = 0;
        this.calendarId = "";
        this.displayMsg = context.getString(StringIds.defaultVisitMessage);
        this.addEvent = 0;
        this.context = context;
    }

    /**
     * Leaves every other field at its Java default (0 or null); the load methods use this
     * constructor and then fill all fields through readFromCursor.
     */
    public VisitReminder(Context context) {
        this.context = context;
    }

    public static String[] columnNames() {
        return new String[]{"ID", "MEAS_YEAR", "MEAS_MONTH", "MEAS_DAY", "MEAS_HOUR", "MEAS_MINUTE", "MEDICAL_NAME", "MEDICAL_TEL", "MEMO", "DISPLAY_KBN", "CALENDAR_FLG", "CALENDAR_ID", "DISPLAY_MSG", "ADD_EVENT"};
    }

    public static String[] columnTypes() {
        return new String[]{"INTEGER PRIMARY KEY", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "TEXT", "TEXT", "TEXT", "INTEGER", "INTEGER", "TEXT", "TEXT", "INTEGER"};
    }

    public static String createTableSql() {
        return " CREATE TABLE T_VISIT_REMINDER_DT  (  ID                INTEGER PRIMARY KEY,  MEAS_YEAR         INTEGER,  MEAS_MONTH        INTEGER,  MEAS_DAY          INTEGER,  MEAS_HOUR         INTEGER,  MEAS_MINUTE       INTEGER,  MEDICAL_NAME      TEXT,  MEDICAL_TEL       TEXT,  MEMO              TEXT,  DISPLAY_KBN       INTEGER,  CALENDAR_FLG      INTEGER,  CALENDAR_ID       TEXT,  DISPLAY_MSG       TEXT,  ADD_EVENT         INTEGER  ) ";
    }

    /**
     * Older twelve-column layout without DISPLAY_MSG and ADD_EVENT; the other columns match
     * createTableSql in name and order.
     */
    public static String createTableLegacySql() {
        return " CREATE TABLE T_VISIT_REMINDER_DT  (  ID                INTEGER PRIMARY KEY,  MEAS_YEAR         INTEGER,  MEAS_MONTH        INTEGER,  MEAS_DAY          INTEGER,  MEAS_HOUR         INTEGER,  MEAS_MINUTE       INTEGER,  MEDICAL_NAME      TEXT,  MEDICAL_TEL       TEXT,  MEMO              TEXT,  DISPLAY_KBN       INTEGER,  CALENDAR_FLG      INTEGER,  CALENDAR_ID       TEXT  ) ";
    }

    /**
     * Returns seven rows with IDs 1 to 7, each already in SQL literal form and in columnNames
     * order. Text values are wrapped in single quotes, so '' is an empty string, and numbers are
     * plain digits.
     */
    public static String[][] buildDefaultRows(Context context) {
        int displayMsgName = StringIds.defaultVisitMessage;
        return new String[][]{
                {"1", "-1", "-1", "-1", "-1", "-1", "''", "''", "''", String.valueOf(0), String.valueOf(0), "''", "'" + context.getString(displayMsgName) + "'", String.valueOf(0)},
                {"2", "-1", "-1", "-1", "-1", "-1", "''", "''", "''", String.valueOf(0), String.valueOf(0), "''", "'" + context.getString(displayMsgName) + "'", String.valueOf(0)},
                {"3", "-1", "-1", "-1", "-1", "-1", "''", "''", "''", String.valueOf(0), String.valueOf(0), "''", "'" + context.getString(displayMsgName) + "'", String.valueOf(0)},
                {"4", "-1", "-1", "-1", "-1", "-1", "''", "''", "''", String.valueOf(0), String.valueOf(0), "''", "'" + context.getString(displayMsgName) + "'", String.valueOf(0)},
                {"5", "-1", "-1", "-1", "-1", "-1", "''", "''", "''", String.valueOf(0), String.valueOf(0), "''", "'" + context.getString(displayMsgName) + "'", String.valueOf(0)},
                {"6", "-1", "-1", "-1", "-1", "-1", "''", "''", "''", String.valueOf(0), String.valueOf(0), "''", "'" + context.getString(displayMsgName) + "'", String.valueOf(0)},
                {"7", "-1", "-1", "-1", "-1", "-1", "''", "''", "''", String.valueOf(0), String.valueOf(0), "''", "'" + context.getString(displayMsgName) + "'", String.valueOf(0)}
        };
    }

    public static int getColumnCount() {
        return columnCount;
    }

    public static String getTableName() {
        return "T_VISIT_REMINDER_DT";
    }

    /**
     * Appends every row in ID order to the given list without clearing it. Returns false on any
     * exception, in which case the list may already hold some of the rows.
     */
    public boolean loadAll(ArrayList<VisitReminder> arrVisitReminderDt) {
        Boolean bOk;
        try {
            String strSql = "SELECT * FROM " + getTableName() + " ORDER BY ID ";
            SQLiteCursor crs = (SQLiteCursor) AppState.mainDb.rawQuery(strSql, null);
            int iTotalCnt = crs.getCount();
            crs.moveToFirst();
            for (int i = 0; i < iTotalCnt; i++) {
                VisitReminder dt = new VisitReminder(this.context);
                dt.readFromCursor(crs);
                arrVisitReminderDt.add(dt);
                crs.moveToNext();
            }
            crs.close();
            bOk = true;
        } catch (Exception e) {
            bOk = false;
        }
        return bOk;
    }

    public boolean loadAllSorted(ArrayList<VisitReminder> arrVisitReminderDt) {
        Boolean bOk;
        try {
            // Only rows with MEAS_YEAR above 0 are returned, so unset reminders stored with -1 are
            // left out. The rest come in chronological order from year down to minute.
            String strSql = "SELECT * FROM " + getTableName() + " WHERE " + "MEAS_YEAR" + " > 0 ";
            String strSql2 = strSql + " ORDER BY MEAS_YEAR, ";
            String strSql3 = strSql2 + "          MEAS_MONTH, ";
            String strSql4 = strSql3 + "          MEAS_DAY, ";
            String strSql5 = strSql4 + "          MEAS_HOUR, ";
            String strSql6 = strSql5 + "          MEAS_MINUTE ";
            SQLiteCursor crs = (SQLiteCursor) AppState.mainDb.rawQuery(strSql6, null);
            int iTotalCnt = crs.getCount();
            crs.moveToFirst();
            for (int i = 0; i < iTotalCnt; i++) {
                VisitReminder dt = new VisitReminder(this.context);
                dt.readFromCursor(crs);
                arrVisitReminderDt.add(dt);
                crs.moveToNext();
            }
            crs.close();
            bOk = true;
        } catch (Exception e) {
            bOk = false;
        }
        return bOk;
    }

    /**
     * Refreshes this object from the row whose ID equals recordId. Returns true only when such a
     * row exists, and leaves the fields as they were when it does not.
     */
    public boolean reloadById() {
        Boolean bOk;
        try {
            String strSql = "SELECT * FROM " + getTableName() + " WHERE ID = " + this.recordId + " ";
            SQLiteCursor crs = (SQLiteCursor) AppState.mainDb.rawQuery(strSql, null);
            int iTotalCnt = crs.getCount();
            crs.moveToFirst();
            bOk = false;
            for (int i = 0; i < iTotalCnt; i++) {
                readFromCursor(crs);
                crs.moveToNext();
                bOk = true;
            }
            crs.close();
        } catch (Exception e) {
            bOk = false;
        }
        return bOk;
    }

    /**
     * Appends reminders flagged with ADD_EVENT = 1 whose packed date and time is at or before
     * dateNum. Returns true whenever the query runs, even if nothing matched.
     */
    public boolean loadEventsUntil(long dateNum, ArrayList<VisitReminder> arrVisitReminderDt) {
        boolean bOk = false;
        try {
            String strSql = "SELECT * FROM " + getTableName() + " WHERE ";
            // The packing gives each part its own decimal digits: year Y, month 3, day 5, hour 9
            // and minute 30 become Y * 100000000 + 3050930. Comparing the numbers therefore
            // compares moments, as long as dateNum is packed the same way.
            String strSql2 = strSql + "(MEAS_YEAR * 100000000 + ";
            String strSql3 = strSql2 + "        MEAS_MONTH * 1000000 + ";
            String strSql4 = strSql3 + "        MEAS_DAY * 10000 + ";
            String strSql5 = strSql4 + "        MEAS_HOUR * 100 + ";
            String strSql6 = strSql5 + "        MEAS_MINUTE) <= " + dateNum + " ";
            // This check is needed because an unset row packs to -101010101 and would otherwise
            // always pass the comparison.
            String strSql7 = strSql6 + "   AND MEAS_YEAR != -1 ";
            String strSql8 = strSql7 + "   AND ADD_EVENT = 1;";
            SQLiteCursor crs = (SQLiteCursor) AppState.mainDb.rawQuery(strSql8, null);
            int iTotalCnt = crs.getCount();
            crs.moveToFirst();
            for (int i = 0; i < iTotalCnt; i++) {
                VisitReminder dt = new VisitReminder(this.context);
                dt.readFromCursor(crs);
                arrVisitReminderDt.add(dt);
                crs.moveToNext();
            }
            crs.close();
            bOk = true;
        } catch (Exception e) {
        }
        return bOk;
    }

    /**
     * Writes recordId as the ID column together with every other field; exceptions are logged
     * rather than thrown.
     */
    public void insert(SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            values.put("ID", Integer.valueOf(this.recordId));
            values.put("MEAS_YEAR", Integer.valueOf(this.year));
            values.put("MEAS_MONTH", Integer.valueOf(this.month));
            values.put("MEAS_DAY", Integer.valueOf(this.day));
            values.put("MEAS_HOUR", Integer.valueOf(this.measHour));
            values.put("MEAS_MINUTE", Integer.valueOf(this.measMinute));
            values.put("MEDICAL_NAME", this.medicalName);
            values.put("MEDICAL_TEL", this.medicalTel);
            values.put("MEMO", this.memo);
            values.put("DISPLAY_KBN", Integer.valueOf(this.displayKbn));
            values.put("CALENDAR_FLG", Integer.valueOf(this.calendarFlg));
            values.put("CALENDAR_ID", this.calendarId);
            values.put("DISPLAY_MSG", this.displayMsg);
            values.put("ADD_EVENT", Integer.valueOf(this.addEvent));
            db.insert("T_VISIT_REMINDER_DT", null, values);
        } catch (Exception e) {
            AppState.logError("T_VISIT_REMINDER_DT Insert err! msg=" + e.getMessage());
        }
    }

    /**
     * Sets ADD_EVENT to 1 on each reminder whose packed date and time lies after dateNum and is
     * not already marked, using the packing shown in loadEventsUntil. A row with an unset year
     * packs to -101010101, so it is never marked when dateNum is zero or more. Marked rows are the
     * ones loadEventsUntil picks up once dateNum reaches them.
     */
    public boolean setEventFlagAfter(SQLiteDatabase db, long dateNum) {
        Boolean bOk;
        try {
            String strSql = "UPDATE " + getTableName() + " SET " + "ADD_EVENT" + " = " + 1 + " ";
            String strSql2 = strSql + " WHERE (MEAS_YEAR * 100000000 + ";
            String strSql3 = strSql2 + "        MEAS_MONTH * 1000000 + ";
            String strSql4 = strSql3 + "        MEAS_DAY * 10000 + ";
            String strSql5 = strSql4 + "        MEAS_HOUR * 100 + ";
            String strSql6 = strSql5 + "        MEAS_MINUTE) > " + dateNum + " ";
            String strSql7 = strSql6 + "   AND ADD_EVENT = 0;";
            db.execSQL(strSql7);
            bOk = true;
        } catch (Exception e) {
            bOk = false;
        }
        return bOk;
    }

    /**
     * Rewrites every column except ID in the row whose ID equals recordId. If no such row exists,
     * nothing is written and nothing is reported.
     */
    public void update(SQLiteDatabase db) {
        try {
            ContentValues values = new ContentValues();
            values.put("MEAS_YEAR", Integer.valueOf(this.year));
            values.put("MEAS_MONTH", Integer.valueOf(this.month));
            values.put("MEAS_DAY", Integer.valueOf(this.day));
            values.put("MEAS_HOUR", Integer.valueOf(this.measHour));
            values.put("MEAS_MINUTE", Integer.valueOf(this.measMinute));
            values.put("MEDICAL_NAME", this.medicalName);
            values.put("MEDICAL_TEL", this.medicalTel);
            values.put("MEMO", this.memo);
            values.put("DISPLAY_KBN", Integer.valueOf(this.displayKbn));
            values.put("CALENDAR_FLG", Integer.valueOf(this.calendarFlg));
            values.put("CALENDAR_ID", this.calendarId);
            values.put("DISPLAY_MSG", this.displayMsg);
            values.put("ADD_EVENT", Integer.valueOf(this.addEvent));
            db.update("T_VISIT_REMINDER_DT", values, "ID = ?", new String[]{String.valueOf(this.recordId)});
        } catch (Exception e) {
            AppState.logError("T_VISIT_REMINDER_DT Update err! msg=" + e.getMessage());
        }
    }

    /**
     * Writes only this object's addEvent into the ADD_EVENT column of its own row, so callers set
     * it with setAddEvent first. Returns true once the statement runs and false if it throws.
     */
    public boolean updateAddEvent(SQLiteDatabase db) {
        boolean bOk = false;
        try {
            String strSql = "UPDATE " + getTableName() + " SET " + "ADD_EVENT" + " = " + this.addEvent + " ";
            String strSql2 = strSql + "WHERE ID = " + this.recordId + ";";
            db.execSQL(strSql2);
            bOk = true;
            return true;
        } catch (Exception e) {
            return bOk;
        }
    }

    public int getCalendarFlg() {
        return this.calendarFlg;
    }

    public String getCalendarId() {
        return this.calendarId;
    }

    public int getDisplayKbn() {
        return this.displayKbn;
    }

    /**
     * The reminder is hidden when the year is unset or daysUntil is negative, which includes its
     * -1 on failure. displayKbn 0 shows it for any non-negative count, 2 limits it to at most 7
     * days, 1 to at most 30, and any other value hides it. For example, with displayKbn 2 a count
     * of 7 shows and 8 hides.
     */
    public boolean isDisplayable() {
        if (this.year < 0) {
            return false;
        }
        try {
            int iElapsed = daysUntil();
            if (iElapsed < 0) {
                return false;
            }
            if (this.displayKbn == 0) {
                return true;
            }
            if (this.displayKbn == 2) {
                if (iElapsed > 7) {
                    return false;
                }
                return true;
            } else if (this.displayKbn != 1 || iElapsed > 30) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An explicitly stored empty message stays empty. Only a null message falls back to the
     * default resource text, and only when a context is available.
     */
    public String getDisplayMsg() {
        if (this.displayMsg != null) {
            if (this.displayMsg.length() == 0) {
                return "";
            }
            return this.displayMsg;
        } else if (this.context != null) {
            return this.context.getString(StringIds.defaultVisitMessage);
        } else {
            return "";
        }
    }

    /**
     * MONTH is zero-based, hence month - 1. The target is truncated to midnight so
     * the stored hour and minute do not affect the day count. Any failure yields -1, which
     * isDisplayable() treats as hidden.
     */
    public int daysUntil() {
        try {
            Date dtNow = Calendar.getInstance().getTime();
            // Calendar is lenient by default, so an out-of-range day, such as 31 in a 30-day
            // month, rolls into the following month instead of throwing.
            Calendar calNext = Calendar.getInstance();
            calNext.set(Calendar.YEAR, this.year);
            calNext.set(Calendar.MONTH, this.month - 1);
            calNext.set(Calendar.DAY_OF_MONTH, this.day);
            calNext.set(Calendar.HOUR_OF_DAY, 0);
            calNext.set(Calendar.MINUTE, 0);
            calNext.set(Calendar.SECOND, 0);
            calNext.set(Calendar.MILLISECOND, 0);
            Date dtNext = calNext.getTime();
            return AppState.daysBetweenDates(dtNext, dtNow);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A negative year returns the not-set resource string; otherwise AppState.formatDate receives
     * the stored year, month and day as they are.
     */
    public String getDateText(Context context) {
        if (this.year < 0) {
            return context.getString(StringIds.dateNotSet);
        }
        return AppState.formatDate(this.year, this.month, this.day);
    }

    public String getDateTimeText(Context context) {
        if (this.year < 0) {
            return context.getString(StringIds.dateNotSet);
        }
        return getDateText(context) + " " + getTimeText();
    }

    /**
     * Returns ID, the primary-key column name in createTableSql.
     */
    @Override
    String getSubId() {
        return "ID";
    }

    /**
     * Pads each part to two digits, so hour 9 and minute 5 give 09:05; an unset hour or minute of
     * -1 prints as -1.
     */
    public String getTimeText() {
        return String.format("%02d", Integer.valueOf(this.measHour)) + ":" + String.format("%02d", Integer.valueOf(this.measMinute));
    }

    public int getMeasHour() {
        return this.measHour;
    }

    public int getMeasMinute() {
        return this.measMinute;
    }

    public String getMedicalName() {
        return this.medicalName;
    }

    /**
     * An empty name is replaced by the resource prefix followed by recordId, so unnamed reminder 3
     * shows the prefix and then 3.
     */
    public String getMedicalNameOrDefault(Context context) {
        if (this.medicalName.length() == 0) {
            return context.getString(StringIds.unnamedMedicalPrefix) + String.valueOf(this.recordId);
        }
        return this.medicalName;
    }

    public String getMedicalTel() {
        return this.medicalTel;
    }

    public String getMemo() {
        return this.memo;
    }

    public void setAddEvent(int addEvent) {
        this.addEvent = addEvent;
    }

    public void setCalendarFlg(int calendarFlg) {
        this.calendarFlg = calendarFlg;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public void setDisplayKbn(int displayKbn) {
        this.displayKbn = displayKbn;
    }

    public void setDisplayMsg(String displayMsg) {
        this.displayMsg = displayMsg;
    }

    public void setMeasHour(int measHour) {
        this.measHour = measHour;
    }

    public void setMeasMinute(int measMinute) {
        this.measMinute = measMinute;
    }

    public void setMedicalName(String medicalName) {
        this.medicalName = medicalName;
    }

    public void setMedicalTel(String medicalTel) {
        this.medicalTel = medicalTel;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Reads columns by position in columnNames order, from ID at 0 to ADD_EVENT at 13. Any
     * exception is swallowed, so fields read before it keep their new values and the rest keep
     * their old ones.
     */
    public void readFromCursor(SQLiteCursor crs) {
        try {
            this.recordId = crs.getInt(0);
            this.year = crs.getInt(1);
            this.month = crs.getInt(2);
            this.day = crs.getInt(3);
            this.measHour = crs.getInt(4);
            this.measMinute = crs.getInt(5);
            this.medicalName = crs.getString(6);
            this.medicalTel = crs.getString(7);
            this.memo = crs.getString(8);
            this.displayKbn = crs.getInt(9);
            this.calendarFlg = crs.getInt(10);
            this.calendarId = crs.getString(11);
            this.displayMsg = crs.getString(12);
            this.addEvent = crs.getInt(13);
        } catch (Exception e) {
        }
    }
}
