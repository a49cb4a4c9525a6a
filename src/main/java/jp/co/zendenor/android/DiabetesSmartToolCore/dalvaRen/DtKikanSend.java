/*
 * Keeps a start and an end date, shows them in two panels and lets the user change either one with
 * a date picker or a today button. canSend refuses a start later than the end. send turns both
 * dates into GMT entry-time bounds for the engine. The thread, dialogs and running mark all come
 * from DtAllSend.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import app.dalvaren.settings.CloudSyncUpdate;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 期間指定送信: sends the records entered from the start date to the end date that the cloud has
 * not had yet (dalvaRen.Main and SettingMain open it by name). The period starts a month back, as
 * SVT.SendKikan's does.
 */
public class DtKikanSend extends DtAllSend {

    /**
     * Both begin as the current moment; CreateInit moves the start back a month. Calendar clamps
     * the day, so the 31st of a month becomes the last day of the month before.
     */
    private final Calendar startDate = Calendar.getInstance();
    private final Calendar endDate = Calendar.getInstance();
    private View startPanel;
    private View endPanel;

    @Override
    protected int layoutId() {
        return LayoutIds.dtKikanSend;
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();
        startPanel = findViewById(ViewIds.start_date_panel);
        endPanel = findViewById(ViewIds.end_date_panel);
        startDate.add(Calendar.MONTH, -1);
        updateDate();
    }

    private void updateDate() {
        showDate(startPanel, startDate);
        showDate(endPanel, endDate);
    }

    private void showDate(View panel, Calendar date) {
        int year = date.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added for display and for getWeekdayName.
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DATE);
        ((TextView) panel.findViewById(ViewIds.year_text)).setText(String.valueOf(year));
        ((TextView) panel.findViewById(ViewIds.month_text)).setText(String.valueOf(month));
        ((TextView) panel.findViewById(ViewIds.day_text)).setText(String.valueOf(day));
        ((TextView) panel.findViewById(ViewIds.weekday_text)).setText(AppState.getWeekdayName(year, month, day));
    }

    public void btnPicDate_Click(View v) {
        // The pressed button is matched against the one inside startPanel; any other view edits
        // the end date.
        final Calendar date = startPanel.findViewById(ViewIds.pick_date_button) == v ? startDate : endDate;
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's month counts from 0 like Calendar's, so it is passed through
                // unchanged; the time of day is kept.
                date.set(year, month, day);
                updateDate();
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE)).show();
    }

    public void btnPicToday_Click(View v) {
        Calendar date = startPanel.findViewById(ViewIds.today_button) == v ? startDate : endDate;
        date.setTimeInMillis(System.currentTimeMillis());
        updateDate();
    }

    @Override
    protected boolean canSend() {
        // Compares days only, ignoring the time. dayKey makes December 3rd yyyy1203, which sorts
        // below the next year's 0101. Equal days pass, so a one-day period is allowed.
        if (dayKey(startDate) > dayKey(endDate)) {
            new AlertDialog.Builder(this).setTitle(StringIds.date_range_error_title)
                    .setMessage(StringIds.date_range_error_message).setPositiveButton(StringIds.ok, null).show();
            return false;
        }
        return true;
    }

    @Override
    protected void send(CloudSyncUpdate engine) {
        // The end bound is the start of the day after the end date, so the whole end day is
        // included.
        sendPeriod(engine, entryTime(startDate, 0), entryTime(endDate, 1));
    }

    /**
     * Subclasses can override this to send the same bounds another way.
     */
    protected void sendPeriod(CloudSyncUpdate engine, String from, String to) {
        engine.sendPeriod(from, to);
    }

    /** The period's bound in the rows' entry time (GMT): the start of the day, or of the day after. */
    private static String entryTime(Calendar date, int daysAfter) {
        Calendar day = Calendar.getInstance();
        // clear zeroes the time fields, so the bound is local midnight rather than the current
        // time.
        day.clear();
        // A lenient Calendar rolls day 31 + 1 over to the 1st of the next month.
        day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE) + daysAfter);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Local midnight printed in GMT: in a UTC+9 zone it appears as 150000000 on the previous
        // day.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(day.getTime());
    }

    private static int dayKey(Calendar date) {
        return date.get(Calendar.YEAR) * 10000 + (date.get(Calendar.MONTH) + 1) * 100 + date.get(Calendar.DATE);
    }

    @Override
    protected int doneMessage() {
        // Not douki_done_message, so a period send leaves the sync flag, error state and sync time
        // unchanged.
        return StringIds.dtSendDoneMessage;
    }
}
