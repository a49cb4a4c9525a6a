/*
 * An Android screen that edits the start and end times of one stored pump-stop record, chosen by
 * the "ID" intent extra. CreateInit binds the start and end rows, loads the record, then stores
 * the start key in dateFormat and the end key in savedKey as a baseline. Start edits go through
 * the inherited picker handlers. End edits go through several picker paths that write the end
 * fields and call refreshDisplay, which redraws the end row and re-runs the bolus-overlap warning
 * in UpdateDate. Saving and deleting both end by setting BaseActivity.setDoukiFlg(true) and
 * finishing from the result dialog's OK button.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.db.BolusRecord;
import app.db.PompStopRecord;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimePickerDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimePickerDialog2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TimePickerDialog2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Edit screen for one pump-stop record. The start lives in the inherited year, month, day, hour
 * and minute fields, and the end in endYear, endMonth, endDay, endHour and endMinute, with endMonth
 * 1-based. A change is saved only after it passes the order check and the bolus-overlap check in
 * btnInput_Click.
 */
public class PompStopDtEdit extends DateTimeInputActivity {

    /**
     * Shared builder for the error and save-done dialogs in btnInput_Click and saveRecord; a fresh
     * builder is assigned before each use.
     */
    private AlertDialog.Builder dialogBuilder;

    /**
     * Display fields of the end row, filled by refreshDisplay: month and year, day, weekday name
     * (colour-coded), and "HH:mm" time.
     */
    protected TextView dateText, endDayText, weekdayText, endTimeText;
    /**
     * Written by every end picker path and by btnPicNowtime_Click, and read by
     * formatEndDateTimeKey, UpdateDate, btnInput_Click and saveRecord.
     */
    protected int endYear, endMonth, endDay, endHour, endMinute;

    /**
     * Key taken from the "ID" extra and used for load, update and delete.
     */
    private int recordId;
    /**
     * Shown while UpdateDate finds a bolus record inside the start-to-end range, and hidden
     * otherwise.
     */
    private TextView warningText;

    /**
     * inputButtonRow is bound to the start area and valueRow to the end area; child views are
     * looked up inside one or the other.
     */
    private LinearLayout inputButtonRow, valueRow;
    private Button actionButton;

    /**
     * End-area counterparts of the inherited timeRow and dateRow; the click handlers compare the
     * clicked view against these to decide whether an edit targets the end or the start.
     */
    private LinearLayout timeButtonRow;
    private LinearLayout dateButtonRow;

    /**
     * End key at load or last save. updateEditFlag compares the current end key with it, just as
     * it compares the start key with the inherited dateFormat.
     */
    private String savedKey;
    /**
     * Tells dateTimeSetListener4 whether a picked date-time belongs to the end (true) or the start
     * (false). It is set true only for the end row in btnPicDatetime_Click, and cleared after use.
     */
    private Boolean pendingDateTime = false;

    /**
     * Zero-pads each field to a fixed width, so comparing two keys as strings matches time order.
     * For example month 3 becomes "03", which sorts before "11", whereas an unpadded "3" would
     * sort after "11".
     */
    protected String formatEndDateTimeKey() {
        return String.format("%04d%02d%02d%02d%02d",
                endYear, endMonth, endDay, endHour, endMinute);
    }

    /**
     * Applies a date picked in the platform DatePickerDialog to the end date, or shows the
     * past-date alert when the check below fails.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker picker, int y, int m, int d) {
            Calendar nowDate = Calendar.getInstance();
            // Built with MONTH + 1 so today's string has the same 1-based, zero-padded "yyyymmdd"
            // shape as selectedStr. Only then is the comparison meaningful.
            String todayStr = String.format("%04d%02d%02d", nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH) + 1, nowDate.get(Calendar.DATE));
            // DatePicker months are 0-based, hence m + 1 here and for endMonth. selectedMonth keeps
            // the 0-based value because it is handed straight back to DatePickerDialog when the
            // picker is reopened.
            String selectedStr = String.format("%04d%02d%02d", y, m + 1, d);
            // A negative result from AppState.daysBetweenDateStrings rejects the pick. The picked
            // values are kept so the reopened picker shows them rather than the current end date.
            if (AppState.daysBetweenDateStrings("yyyymmdd", selectedStr, todayStr) < 0) {
                selectedYear = y;
                selectedMonth = m;
                selectedDay = d;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(context.getResources().getString(StringIds.pastDateTitle));
                alertDialog.setMessage(context.getResources().getString(StringIds.pastDateMessage));
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The reopened picker reuses this same listener, so every new pick is
                        // checked again until one passes.
                        datePicker = new DatePickerDialog(context, dateSetListener, selectedYear, selectedMonth, selectedDay);
                        datePicker.onCreatePanelView(selectedYear);
                        datePicker.onCreatePanelView(selectedMonth);
                        datePicker.onCreatePanelView(selectedDay);
                        datePicker.show();
                    }
                });
                alertDialog.show();
            }
            else {
                endYear = y;
                endMonth = m + 1;
                endDay = d;
                refreshDisplay();
            }
        }
    };

    /**
     * Sets only the end time. Unlike the date listeners, it applies no range check.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener4 = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            endHour = hourOfDay;
            endMinute = minute;
            refreshDisplay();
        }
    };

    /**
     * Serves both the start and the end row. The past-date check only applies while the inherited
     * minDateEnabled is true, and pendingDateTime then picks which set of fields receives the
     * result.
     */
    DateTimePickerDialog.OnDateTimeSetListener dateTimeSetListener4 = new DateTimePickerDialog.OnDateTimeSetListener() {
        public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker,
                                  int y, int m, int d, int h, int min) {
            Calendar nowDate = Calendar.getInstance();
            String todayStr = String.format("%04d%02d%02d", nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH) + 1, nowDate.get(Calendar.DATE));
            String selectedStr = String.format("%04d%02d%02d", y, m + 1, d);
            if (AppState.daysBetweenDateStrings("yyyymmdd", selectedStr, todayStr) < 0 && minDateEnabled) {
                selectedYear = y;
                selectedMonth = m;
                selectedDay = d;
                selectedHour = h;
                selectedMinute = min;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(context.getResources().getString(StringIds.pastDateTitle));
                alertDialog.setMessage(context.getResources().getString(StringIds.pastDateMessage));
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // From Android 13 (TIRAMISU) on, the dialog gets the holo light theme and
                        // an explicit title. Earlier versions use the constructor without a theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            dateTimePicker = new DateTimePickerDialog(context,
                                    AlertDialog.THEME_HOLO_LIGHT,
                                    dateTimeSetListener4, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, true);
                            dateTimePicker.setTitle(context.getText(StringIds.dateTimePickerTitle));
                        } else {
                            dateTimePicker = new DateTimePickerDialog(context,
                                    dateTimeSetListener4, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, true);
                        }
                        dateTimePicker.onCreatePanelView(selectedYear);
                        dateTimePicker.onCreatePanelView(selectedMonth);
                        dateTimePicker.onCreatePanelView(selectedDay);
                        dateTimePicker.onCreatePanelView(selectedHour);
                        dateTimePicker.onCreatePanelView(selectedMinute);
                        // Anchors the reopened dialog to the top of the window.
                        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
                        wl.gravity = Gravity.TOP;
                        dateTimePicker.getWindow().setAttributes(wl);
                        dateTimePicker.show();

                    }
                });
                alertDialog.show();
            } else {
                // True only when the end row opened the picker in btnPicDatetime_Click.
                if (pendingDateTime) {
                    endYear = y;
                    endMonth = m + 1;
                    endDay = d;
                    endHour = h;
                    endMinute = min;
                    refreshDisplay();
                    // Cleared so that a later pick started from the start row is not written into
                    // the end fields.
                    pendingDateTime = false;
                } else {
                    // Start month is stored 1-based, like endMonth.
                    year = y;
                    month = m + 1;
                    day = d;
                    hour = h;
                    minute = min;
                    // Re-runs the overlap warning with the new start; the end path reaches it
                    // through refreshDisplay instead.
                    UpdateDate();
                }
            }
        }
    };

    /**
     * Asks for confirmation first. "Yes" builds a record holding only the id and marks it deleted
     * in AppState.mainDb, then shows the completion dialog; "No" leaves everything unchanged.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle(this.getResources().getString(StringIds.deleteConfirmTitle))
                .setMessage(this.getResources().getString(StringIds.deleteConfirmMessage))
                .setPositiveButton(this.getResources().getString(StringIds.yesLabel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                PompStopRecord dr = new PompStopRecord();
                                dr.setRecordId(recordId);
                                dr.markDeleted(AppState.mainDb);
                                showDeleteComplete();
                            }
                        })
                .setNegativeButton(this.getResources().getString(StringIds.noLabel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {

                            }
                        })
                .show();
    }

    /**
     * The sync flag is set as soon as the dialog is shown, not when OK is pressed. Pressing OK
     * closes this screen. Any exception while building the dialog is swallowed, so then no dialog
     * appears and the flag stays unset.
     */
    private void showDeleteComplete() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        try {

            alertDialog.setTitle(this.getResources().getString(StringIds.deleteDoneTitle));
            alertDialog.setMessage(this.getResources().getString(StringIds.deleteDoneMessage));
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    finish(); // return back of the previous screen
                }
            });
            alertDialog.show();
            BaseActivity.setDoukiFlg(true);

        } catch (Exception e) {
        }
    }

    /**
     * Sets the inherited EditGmnMode when either key differs from its baseline. For example,
     * moving the end minute from 30 to 45 changes the last two characters of the end key, so the
     * flag becomes true even though the start is unchanged.
     */
    private void updateEditFlag() {
        String startTime = formatDateTimeKey();
        String endTime = formatEndDateTimeKey();
        EditGmnMode = !dateFormat.equals(startTime) || !savedKey.equals(endTime);
    }

    /**
     * Fills the start fields first, then the end fields. The UpdateDate call after the start still
     * sees the old end values, but refreshDisplay calls UpdateDate again once the end is set, so
     * the final warning state covers the loaded range. If load() returns false, every field keeps
     * its current value.
     */
    private void loadRecord() {
        PompStopRecord dr;
        try {
            dr = new PompStopRecord();
            dr.setRecordId(recordId);
            if (dr.load()) {
                year = dr.getMeasYearStart();
                month = dr.getMeasMonthStart();
                day = dr.getMeasDayStart();
                hour = dr.getMeasHourStart();
                minute = dr.getMeasMinuteStart();
                UpdateDate();
                endYear = dr.getMeasYearEnd();
                endMonth = dr.getMeasMonthEnd();
                endDay = dr.getMeasDayEnd();
                endHour = dr.getMeasHourEnd();
                endMinute = dr.getMeasMinuteEnd();
                refreshDisplay();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes all ten time fields, with device id 0, under the same record id. Level, clear flag
     * and sync key are copied from the stored copy, status is set to 0 and the sync entry time is
     * set to now. If that copy cannot be loaded, these extra fields are not set here.
     */
    private void saveRecord() {
        try {
            PompStopRecord dr = new PompStopRecord();
            dr.setRecordId(recordId);
            dr.setMeasYearStart(year);
            dr.setMeasMonthStart(month);
            dr.setMeasDayStart(day);
            dr.setMeasHourStart(hour);
            dr.setMeasMinuteStart(minute);
            dr.setMeasYearEnd(endYear);
            dr.setMeasMonthEnd(endMonth);
            dr.setMeasDayEnd(endDay);
            dr.setMeasHourEnd(endHour);
            dr.setMeasMinuteEnd(endMinute);
            dr.setDeviceId(0);

            // keep the stored record's level, clear flag and sync key
            PompStopRecord dr2 = new PompStopRecord();
            dr2.setRecordId(recordId);
            if (dr2.load()) {
                dr.setLevel(dr2.getLevel());
                dr.setClearFlg(dr2.getClearFlg());
                dr.setStatus(0);
                dr.setSyncEntDatetime(AppState.currentTimestamp());
                dr.setSyncKeyDatetime(dr2.getSyncKeyDatetime());

            }
            dr.update(AppState.mainDb);
            // Moves both baselines to the saved values, so updateEditFlag reports no change
            // afterwards.
            dateFormat = formatDateTimeKey();
            savedKey = formatEndDateTimeKey();
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getResources().getString(StringIds.saveDoneTitle));
            dialogBuilder.setMessage(getResources().getString(StringIds.saveDoneMessage));
            dialogBuilder.setPositiveButton(getResources().getString(StringIds.okButton), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish(); // return back of the previous screen
                }
            });
            dialogBuilder.show();
            // Set right after the dialog is shown, before the user presses OK.
            BaseActivity.setDoukiFlg(true);
        } catch (Exception e) {
        }
    }

    public void BtnDelete_Click(View target) {
        try {
            confirmDelete();
        } catch (Exception e) {
        }
    }

    /**
     * Runs the inherited setup first, then binds this screen's views. onCreate must call
     * setContentView before this, or every findViewById lookup below fails.
     */
    @Override
    protected void CreateInit() {
        try {
            super.CreateInit();
            inputButtonRow = (LinearLayout) findViewById(ViewIds.startArea);
            valueRow = (LinearLayout) findViewById(ViewIds.endArea);

            actionButton = (Button) findViewById(ViewIds.actionButton);
            dateText = (TextView) valueRow.findViewById(ViewIds.txtYear);
            dateText.setText("");
            endDayText = (TextView) valueRow.findViewById(ViewIds.txtDay);
            endDayText.setText("");
            weekdayText = (TextView) valueRow.findViewById(ViewIds.txtWeek);
            weekdayText.setText("");
            endTimeText = (TextView) valueRow.findViewById(ViewIds.txtTime);
            endTimeText.setText("");
            warningText = (TextView) findViewById(ViewIds.warningText);
            // Both rows contain views with the same layoutDate and layoutTime ids. Scoping each
            // lookup to inputButtonRow or valueRow is what keeps the start and end controls apart.
            dateRow = (LinearLayout) inputButtonRow.findViewById(ViewIds.layoutDate);
            timeRow = (LinearLayout) inputButtonRow.findViewById(ViewIds.layoutTime);
            dateButtonRow = (LinearLayout) valueRow.findViewById(ViewIds.layoutDate);
            timeButtonRow = (LinearLayout) valueRow.findViewById(ViewIds.layoutTime);

            Window win = this.getWindow();
            // Keeps the soft keyboard hidden, since every value is entered through pickers.
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                recordId = extras.getInt("ID");
                loadRecord();
            } else {
                // finish() does not return early, so the lines after this block still run.
                finish();
            }
            UpdateDate();
            // Baselines are taken after loadRecord, so a record the user never touches reports no
            // edit.
            dateFormat = formatDateTimeKey();
            savedKey = formatEndDateTimeKey();
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes EditGmnMode before the inherited menu handling runs, so that handling sees the
     * current edit state.
     */
    @Override
    public void Menu_Click(View target) {
        updateEditFlag();
        super.Menu_Click(target);
    }

    /**
     * Compares the weekday number with Calendar.SATURDAY and Calendar.SUNDAY to pick the colour;
     * every other day is white. Ending with UpdateDate means every end-time change also re-checks
     * the overlap warning. Any exception is swallowed, which can leave the row partly updated.
     */
    protected void refreshDisplay() {
        try {
            dateText.setText(AppState.formatMonthYearPadded(endYear, endMonth));
            endDayText.setText(String.valueOf(endDay));
            String wday = AppState.getWeekdayName(endYear, endMonth, endDay);
            weekdayText.setText(wday);
            int wd = AppState.getWeekdayNumber(endYear, endMonth, endDay);
            if (wd == Calendar.SATURDAY) {
                weekdayText.setTextColor(getResources().getColor(ColorIds.saturdayColor));
            } else if (wd == Calendar.SUNDAY) {
                weekdayText.setTextColor(getResources().getColor(ColorIds.sundayColor));
            } else {
                weekdayText.setTextColor(Color.WHITE);
            }
            endTimeText.setText(String.format("%02d:%02d", endHour, endMinute));
            UpdateDate();
        } catch (Exception e) {
        }
    }

    @Override
    public void Smbg_Menu_Click(View target) {
        updateEditFlag();
        super.Smbg_Menu_Click(target);

    }

    /**
     * Packs each date as year*10000 + month*100 + day and each time as hour*100 + minute; for
     * example month 7, day 5 adds 705, and 9:30 becomes 930. The warning shows only when
     * loadFirstInRange returns true and the loaded record id is 0 or more.
     */
    @Override
    protected void UpdateDate() {
        try {
            super.UpdateDate();
            BolusRecord dr = new BolusRecord();
            if (dr.loadFirstInRange(year * 10000 + month * 100 + day, hour * 100 + minute, endYear * 10000 + endMonth * 100 + endDay, endHour * 100 + endMinute)) {
                if (dr.getRecordId() >= 0)
                    warningText.setVisibility(View.VISIBLE);
                else
                    warningText.setVisibility(View.GONE);
            } else {

                warningText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs two checks before asking to save: the start must come strictly before the end, and no
     * bolus record may fall in the range. A failed check shows an error dialog and returns. Only
     * "Yes" in the final confirmation calls saveRecord.
     */
    public void btnInput_Click(View target) {
        try {
            String input1 = String.format("%04d%02d%02d%02d%02d",
                    year, month, day, hour, minute);
            String input2 = String.format("%04d%02d%02d%02d%02d",
                    endYear, endMonth, endDay, endHour, endMinute);

            // The keys are fixed-width digit strings, so string order is time order. Equal keys
            // (for example both ending in "0930" on the same day) count as an error, just as a
            // start after the end does.
            if (input1.compareTo(input2) >= 0) {
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getResources().getString(StringIds.inputErrorTitle));
                dialogBuilder.setMessage(getResources().getString(StringIds.timeOrderErrorMessage));
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialogBuilder.show();
                return;
            } else {
                // Same range query and packing as UpdateDate, so a save is blocked exactly when
                // the warning would be shown.
                BolusRecord dr = new BolusRecord();
                if (dr.loadFirstInRange(year * 10000 + month * 100 + day, hour * 100 + minute, endYear * 10000 + endMonth * 100 + endDay, endHour * 100 + endMinute)) {
                    if (dr.getRecordId() >= 0) {
                        dialogBuilder = new AlertDialog.Builder(this);
                        dialogBuilder.setTitle(getResources().getString(StringIds.inputErrorTitle));
                        dialogBuilder.setMessage(getResources().getString(StringIds.overlapErrorMessage));
                        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialogBuilder.show();
                        return;
                    }
                }
            }
            new AlertDialog.Builder(this)
                    .setTitle(this.getResources().getString(StringIds.saveConfirmTitle))
                    .setMessage(this.getResources().getString(StringIds.saveConfirmMessage))
                    .setPositiveButton(this.getResources().getString(StringIds.yesLabel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    saveRecord();
                                }
                            })
                    .setNegativeButton(this.getResources().getString(StringIds.noLabel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                    .show();
        } catch (Exception e) {
        }
    }

    /**
     * A click on the start row goes to the inherited picker. A click on the end row copies the end
     * date into the selected fields and opens showDatePicker.
     */
    @Override
    public void btnPicDate_Click(View target) {
        if (target == dateRow) {
            super.btnPicDate_Click(target);
        }
        if (target == dateButtonRow) {
            // On this path selectedMonth is 1-based. showDatePicker subtracts 1 for the dialog,
            // and applyPickedEndDate stores the result into endMonth unchanged.
            selectedYear = endYear;
            selectedMonth = endMonth;
            selectedDay = endDay;
            showDatePicker();
        }
    }

    /**
     * Below Android 13, the end row goes through showDateTimePicker and applyPickedDateTime. From
     * Android 13 on, it uses DateTimePickerDialog with dateTimeSetListener4, which relies on
     * pendingDateTime being true to write the end fields.
     */
    @Override
    public void btnPicDatetime_Click(View target) {
        if (target == dateRow) {
            pendingDateTime = false;
            super.btnPicDatetime_Click(target);
        }
        if (target == dateButtonRow) {
            pendingDateTime = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                selectedYear = endYear;
                selectedMonth = endMonth;
                selectedDay = endDay;
                selectedHour = endHour;
                selectedMinute = endMinute;
                showDateTimePicker();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // endMonth - 1 because this dialog takes a 0-based month, which
                    // dateTimeSetListener4 turns back into 1-based with m + 1.
                    dateTimePicker = new DateTimePickerDialog(this,
                            AlertDialog.THEME_HOLO_LIGHT,
                            dateTimeSetListener4, endYear, endMonth - 1, endDay, endHour, endMinute, true);
                    dateTimePicker.setTitle(getText(StringIds.dateTimePickerTitle));
                } else {
                    dateTimePicker = new DateTimePickerDialog(this,
                            dateTimeSetListener4, endYear, endMonth - 1, endDay, endHour, endMinute, true);
                }
                dateTimePicker.onCreatePanelView(endYear);
                dateTimePicker.onCreatePanelView(endMonth - 1);
                dateTimePicker.onCreatePanelView(endDay);
                dateTimePicker.onCreatePanelView(endHour);
                dateTimePicker.onCreatePanelView(endMinute);
                dateTimePicker.show();
            }
        }
    }

    /**
     * Sets the start or the end to the current moment, depending on which row was clicked.
     * Calendar.MONTH is 0-based, hence the + 1, which matches the 1-based month fields.
     * pendingDateTime is cleared here because no date-time dialog result is pending after this.
     */
    @Override
    public void btnPicNowtime_Click(View target) {

        pendingDateTime = false;
        Calendar c = Calendar.getInstance();
        if (target == timeRow) {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DATE);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            UpdateDate();
        }
        if (target == timeButtonRow) {
            endYear = c.get(Calendar.YEAR);
            endMonth = c.get(Calendar.MONTH) + 1;
            endDay = c.get(Calendar.DATE);
            endHour = c.get(Calendar.HOUR_OF_DAY);
            endMinute = c.get(Calendar.MINUTE);
            refreshDisplay();
        }
    }

    /**
     * Start-row clicks use the inherited time picker. End-row clicks open showTimePicker, which
     * edits only endHour and endMinute.
     */
    @Override
    public void btnPicTime_Click(View target) {
        if (target == timeRow) {
            super.btnPicTime_Click(target);
        }
        if (target == timeButtonRow) {
            showTimePicker();
        }
    }

    /**
     * Formats selectedMonth without adjustment, so the selected fields must already hold a 1-based
     * month here. On a failed check, OK reopens showDatePicker with the same selected values, so
     * the user picks again from the rejected date.
     */
    public void applyPickedEndDate() {
        Calendar nowDate = Calendar.getInstance();
        String todayStr = String.format("%04d%02d%02d", nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH) + 1, nowDate.get(Calendar.DATE));
        String selectedStr = String.format("%04d%02d%02d", selectedYear, selectedMonth, selectedDay);
        if (AppState.daysBetweenDateStrings("yyyymmdd", selectedStr, todayStr) < 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(context.getResources().getString(StringIds.pastDateTitle));
            alertDialog.setMessage(context.getResources().getString(StringIds.pastDateMessage));
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showDatePicker();
                }
            });
            alertDialog.show();
        } else {
            endYear = selectedYear;
            endMonth = selectedMonth;
            endDay = selectedDay;
            refreshDisplay();
        }
    }

    /**
     * setContentView must come before CreateInit, because CreateInit looks up views in this
     * layout. The title text size is fitted to the display width.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.pompStopDtEdit);
        ((TextView) findViewById(ViewIds.titleText)).setTextSize(AppState.fitTextSize(getText(StringIds.pompStopEditTitle).toString(), getDisplayWidth(), getMetrics()));
        CreateInit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Counterpart of applyPickedEndDate for the date-time dialog. It checks only the date part,
     * then writes all five end fields. On rejection, OK reopens showDateTimePicker with the same
     * values.
     */
    public void applyPickedDateTime() {
        Calendar nowDate = Calendar.getInstance();
        String todayStr = String.format("%04d%02d%02d", nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH) + 1, nowDate.get(Calendar.DATE));
        String selectedStr = String.format("%04d%02d%02d", selectedYear, selectedMonth, selectedDay);
        if (AppState.daysBetweenDateStrings("yyyymmdd", selectedStr, todayStr) < 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(context.getResources().getString(StringIds.pastDateTitle));
            alertDialog.setMessage(context.getResources().getString(StringIds.pastDateMessage));
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    showDateTimePicker();
                }
            });
            alertDialog.show();
        } else {
            endYear = selectedYear;
            endMonth = selectedMonth;
            endDay = selectedDay;
            endHour = selectedHour;
            endMinute = selectedMinute;
            refreshDisplay();
        }
    }

    /**
     * Passes selectedMonth - 1 to the dialog. The callback stores the dialog's month unchanged and
     * hands it to applyPickedEndDate.
     */
    public void showDatePicker() {
        DatePickerAlertDialog.DateSelectCallback callback = new DatePickerAlertDialog.DateSelectCallback() {

            @Override
            public void onClick(DialogInterface dialog, int which, int year, int month, int day) {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
                applyPickedEndDate();
            }

            @Override
            public void onCancel() {
            }
        };

        DatePickerAlertDialog dialog = new DatePickerAlertDialog(this, callback,
                selectedYear, selectedMonth - 1, selectedDay, "");
        dialog.show();
    }

    /**
     * Opens with the selected fields, month shifted down by 1 as in showDatePicker, and anchors
     * the dialog to the top of the window. Cancelling leaves every field unchanged.
     */
    public void showDateTimePicker() {
        DateTimePickerDialog2.OnDateTimeSetListener callback = new DateTimePickerDialog2.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(DialogInterface dialog, int which, int year, int month, int day, int hour, int minute) {
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
                selectedHour = hour;
                selectedMinute = minute;
                applyPickedDateTime();
            }

            @Override
            public void onCancel() {
            }
        };

        DateTimePickerDialog2 dialog = new DateTimePickerDialog2(this, callback,
                selectedYear, selectedMonth - 1, selectedDay, selectedHour, selectedMinute, "");
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(wl);
        dialog.show();
    }

    /**
     * Opens on the current end time; cancelling leaves the end unchanged.
     */
    public void showTimePicker() {
        TimePickerDialog2.TimePickerCallback callback = new TimePickerDialog2.TimePickerCallback() {

            @Override
            public void onTimeSet(DialogInterface dialog, int which,
                                  int hour, int minute) {
                // A time-only edit changes just endHour and endMinute. No date-range check applies.
                endHour = hour;
                endMinute = minute;
                refreshDisplay();
            }

            @Override
            public void onCancel() {
            }
        };
        TimePickerDialog2 dialog = new TimePickerDialog2(this, callback,
                endHour, endMinute, "");
        dialog.show();
    }

}
