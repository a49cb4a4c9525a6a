/*
 * Collects a temporary basal entry (a rate or a percentage, plus a duration) for the date and time
 * held by DateTimeInputActivity, and stores it as a BasalTempRecord. The keypad handlers build the
 * value as text in valueText. rdoPtn_Click switches between rate and percent mode, which have
 * different input limits. A save goes from btnInput_Click to a confirmation dialog, then to
 * confirmAndSave, which may ask about overwriting before saveRecord writes. savedValue,
 * savedSpinnerPos and savedRadioId snapshot the form at setup and after each save, and
 * updateEditState compares the form against them to set EditGmnMode before menu navigation.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.BasalTempRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DeepRadioGroup;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class BasalDtTempInput extends DateTimeInputActivity {

    private Button digit1Button;
    private Button digit2Button;
    private Button digit3Button;
    private Button digit4Button;
    private Button digit5Button;
    private Button digit6Button;
    private Button digit7Button;
    private Button digit8Button;
    private Button digit9Button;
    private Button digit0Button;
    private Button clearButton;
    private Button dotButton;
    private TextView valueText;
    private TextView modeLabel;
    private RadioButton firstModeRadio;
    private RadioButton secondModeRadio;
    private DeepRadioGroup typeGroup;
    private Spinner timeSpinner;

    /**
     * Reused by saveRecord for the completion dialog; btnInput_Click builds its own local builder
     * instead.
     */
    private AlertDialog.Builder dialogBuilder;

    private boolean fromGraph;

    /**
     * Snapshot of the form as of the last setup or save; updateEditState compares the current
     * value, spinner position and checked radio id against these three fields.
     */
    private Double savedValue;
    private int savedSpinnerPos;
    private int savedRadioId;

    /**
     * Shown while no value has been typed; the digit and dot handlers replace it on the first
     * keystroke.
     */
    private String emptyPlaceholder = "---";

    /**
     * Sets the inherited EditGmnMode flag to true when the value, duration or mode differs from
     * the snapshot, and to false otherwise.
     */
    private void updateEditState() {
        // Uses the same -1.0 default as the snapshot lines, so both sides are parsed alike.
        Double value = NumberUtils.parseDoubleOrDefault(valueText.getText().toString(), -1.0);
        int timeIdx = timeSpinner.getSelectedItemPosition();
        int typeIdx = typeGroup.getCheckedRadioButtonId();

        boolean unchanged = NumberUtils.equalsRounded(savedValue, value)
            && savedSpinnerPos == timeIdx
            && savedRadioId == typeIdx;
        EditGmnMode = !unchanged;
    }

    /**
     * Writes a new record for the current date and minute, then marks the record found earlier at
     * that minute as deleted by its id. Any exception, including a number parse failure, ends the
     * method silently with no dialog.
     */
    private void saveRecord() {
        try {
            // Stays -1 when loadByMinute loads nothing for this minute.
            int existingId = -1;

            BasalTempRecord oldRec = new BasalTempRecord();
            oldRec.setYear(year);
            oldRec.setMonth(month);
            oldRec.setDay(day);
            oldRec.setMeasHour(hour);
            oldRec.setMeasMinute(minute);

            if (oldRec.loadByMinute()) {
                existingId = oldRec.getRecordId();
            }

            BasalTempRecord rec = new BasalTempRecord();
            rec.setYear(year);
            rec.setMonth(month);
            rec.setDay(day);
            rec.setMeasHour(hour);
            rec.setMeasMinute(minute);
            // Spinner position 0 stands for 30 minutes, then 15 minute steps
            rec.setTimeLength((timeSpinner.getSelectedItemPosition() + 2) * 15);

            // In rate mode the text may hold a decimal; in percent mode the rate is stored as
            // -1.0. A parse failure here throws before any database write.
            if (typeGroup.getCheckedRadioButtonId() == ViewIds.rdoPtnRate) {
                rec.setInsulinRate(Double.parseDouble(valueText.getText().toString()));
            } else if (typeGroup.getCheckedRadioButtonId() == ViewIds.rdoPtnPercent) {
                rec.setInsulinRate(-1.0);
            } else {
                rec.setInsulinRate(Double.parseDouble(valueText.getText().toString()));
            }

            // Percent mode hides the dot button, so the text holds only digits for
            // Integer.parseInt; in rate mode the percent is stored as -1.
            int pct = -1;
            if (typeGroup.getCheckedRadioButtonId() == ViewIds.rdoPtnPercent) {
                pct = Integer.parseInt(valueText.getText().toString());
            }
            rec.setInsulinPercent(pct);

            rec.setDeviceId(0);
            rec.setCancelDatetime("");
            rec.setDeviceId(0);
            rec.markDeletedByMeasTime(AppState.mainDb);
            rec.setLevel(0);
            rec.setClearFlg(0);
            rec.setStatus(0);
            rec.setSyncEntDatetime(AppState.currentTimestamp());
            rec.setSyncKeyDatetime(AppState.currentTimestamp());
            rec.replaceRecord(AppState.mainDb);

            // Uses the id captured before the write, so the row marked here is the one that
            // existed at this minute beforehand; when there was none, the id passed is -1.
            BasalTempRecord oldRecord = new BasalTempRecord();
            oldRecord.setRecordId(existingId);
            oldRecord.markDeletedById(AppState.mainDb);

            // Refreshes the snapshot, so leaving the screen right after a save does not count as
            // an edit.
            savedValue = NumberUtils.parseDoubleOrDefault(valueText.getText().toString(), -1.0);
            savedSpinnerPos = timeSpinner.getSelectedItemPosition();
            savedRadioId = typeGroup.getCheckedRadioButtonId();

            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getResources().getString(StringIds.saveDoneTitle));
            dialogBuilder.setMessage(getResources().getString(StringIds.saveDoneMessage));
            // OK clears the form for another entry and snapshots that cleared state, so the empty
            // form also counts as unchanged.
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    valueText.setText(emptyPlaceholder);
                    timeSpinner.setSelection(0);
                    savedValue = NumberUtils.parseDoubleOrDefault(valueText.getText().toString(), -1.0);
                    savedSpinnerPos = timeSpinner.getSelectedItemPosition();
                    savedRadioId = typeGroup.getCheckedRadioButtonId();
                }
            });
            dialogBuilder.show();
            BaseActivity.setDoukiFlg(true);
        } catch (Exception exc) {
            return;
        }
    }

    public void BtnClear_Click(View view) {

        // Resets to the placeholder, which the next digit or dot press replaces.
        if (view == clearButton) valueText.setText(emptyPlaceholder);

    }

    /**
     * Appends the pressed digit within length limits. In rate mode that is up to three characters
     * without a point and at most three digits after it. In percent mode it is up to three
     * characters, for example "100".
     */
    public void BtnNum_Click(View view) {

        try {
            String current = valueText.getText().toString();
            // The placeholder is cleared first so its characters don't count toward the length
            // limit.
            if (current.equals(emptyPlaceholder)) valueText.setText("");

            RadioButton selRadio = (RadioButton) findViewById(typeGroup.getCheckedRadioButtonId());
            if (selRadio == firstModeRadio) {
                current = valueText.getText().toString();
                if (current.indexOf(".") == -1) {
                    if (valueText.getText().toString().length() >= 3) {
                        return;
                    }
                } else {
                    // Counts the point and the characters after it. For "1.23" this is 4 - 1 = 3,
                    // so one more digit gives "1.234". The count then reaches 4 and further digits
                    // are refused.
                    if (valueText.getText().toString().length() - valueText.getText().toString().indexOf(".") >= 4) {
                        return;
                    }
                }
            } else {
                if (valueText.getText().toString().length() >= 3) {
                    return;
                }
            }

            // A lone zero is replaced, so pressing 5 after "0" gives "5" rather than "05"; "0." is
            // kept because it is not exactly "0".
            if (valueText.getText().toString().equals("0")) {
                valueText.setText("");
            }
            if (view == digit1Button) valueText.setText(valueText.getText() + "1");
            if (view == digit2Button) valueText.setText(valueText.getText() + "2");
            if (view == digit3Button) valueText.setText(valueText.getText() + "3");
            if (view == digit4Button) valueText.setText(valueText.getText() + "4");
            if (view == digit5Button) valueText.setText(valueText.getText() + "5");
            if (view == digit6Button) valueText.setText(valueText.getText() + "6");
            if (view == digit7Button) valueText.setText(valueText.getText() + "7");
            if (view == digit8Button) valueText.setText(valueText.getText() + "8");
            if (view == digit9Button) valueText.setText(valueText.getText() + "9");
            if (view == digit0Button) valueText.setText(valueText.getText() + "0");
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Adds a decimal point at most once; while the placeholder shows, it starts the value as "0.".
     */
    public void BtnTen_Click(View view) {

        if (view == dotButton) {
            String current = valueText.getText().toString();
            if (current.equals(emptyPlaceholder)) {
                valueText.setText("0.");
            } else {
                if (current.indexOf(".") == -1) {
                    valueText.setText(current + ".");
                }
            }
        }

    }

    /**
     * Resolves the views, shows the placeholder and takes the first snapshot. It then applies a
     * date passed from the daily graph menu before UpdateDate refreshes the date display. Any
     * exception stops setup silently, leaving later fields unset.
     */
    @Override
    protected void CreateInit() {

        try {
            super.CreateInit();

            // Keypad buttons are looked up inside the numPad container rather than across the
            // whole layout.
            int containerId = ViewIds.numPad;
            digit1Button = (Button) findViewById(containerId).findViewById(ViewIds.btnNum1);
            digit2Button = (Button) findViewById(containerId).findViewById(ViewIds.btnNum2);
            digit3Button = (Button) findViewById(containerId).findViewById(ViewIds.btnNum3);
            digit4Button = (Button) findViewById(containerId).findViewById(ViewIds.btnNum4);
            digit5Button = (Button) findViewById(containerId).findViewById(ViewIds.btnNum5);
            digit6Button = (Button) findViewById(containerId).findViewById(ViewIds.btnNum6);
            digit7Button = (Button) findViewById(containerId).findViewById(ViewIds.btnNum7);
            digit8Button = (Button) findViewById(containerId).findViewById(ViewIds.btnNum8);
            digit9Button = (Button) findViewById(containerId).findViewById(ViewIds.btnNum9);
            digit0Button = (Button) findViewById(containerId).findViewById(ViewIds.btnNum0);
            clearButton = (Button) findViewById(containerId).findViewById(ViewIds.btnClear);
            dotButton = (Button) findViewById(containerId).findViewById(ViewIds.btnTen);
            typeGroup = (DeepRadioGroup) findViewById(ViewIds.rdoGroupPtn);
            firstModeRadio = (RadioButton) findViewById(ViewIds.rdoPtnRate);
            secondModeRadio = (RadioButton) findViewById(ViewIds.rdoPtnPercent);
            timeSpinner = (Spinner) findViewById(ViewIds.spinTime);
            modeLabel = (TextView) findViewById(ViewIds.txtUnit);

            valueText = (TextView) findViewById(ViewIds.txtValue);
            valueText.setText(emptyPlaceholder);

            // Taken after the placeholder is set, so an untouched form matches the snapshot.
            savedValue = NumberUtils.parseDoubleOrDefault(valueText.getText().toString(), -1.0);
            savedSpinnerPos = timeSpinner.getSelectedItemPosition();
            savedRadioId = typeGroup.getCheckedRadioButtonId();

            fromGraph = false;

            Bundle extras = getIntent().getExtras();

            if (extras != null && extras.getString("FromActivity") != null) {

                // Only this caller's extras are read; MeasYear, MeasMonth and MeasDay replace the
                // inherited date fields, while hour and minute are not changed here.
                if (extras.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {

                    year = extras.getInt("MeasYear");
                    month = extras.getInt("MeasMonth");
                    day = extras.getInt("MeasDay");
                    fromGraph = true;
                }
            }

            // Runs after the extras are applied, so the shown date reflects them.
            UpdateDate();
        } catch (Exception exc) {
            return;
        }
    }

    @Override
    public void Menu_Click(View view) {

        // Runs first so the superclass handler sees a current EditGmnMode.
        updateEditState();
        super.Menu_Click(view);

    }

    /**
     * Looks up a record at the current date and minute and continues only when loadByMinute
     * returns true. With a non-negative id, the user must confirm overwriting before saveRecord
     * runs; otherwise saveRecord runs directly.
     */
    public void confirmAndSave() {
        try {
            BasalTempRecord checkRec = new BasalTempRecord();
            // Preset to -1, so a non-negative id afterwards shows that loadByMinute supplied one.
            checkRec.setRecordId(-1);
            checkRec.setYear(year);
            checkRec.setMonth(month);
            checkRec.setDay(day);
            checkRec.setMeasHour(hour);
            checkRec.setMeasMinute(minute);

            if (checkRec.loadByMinute()) {
                if (checkRec.getRecordId() >= 0) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(StringIds.overwriteTitle))
                            .setMessage(getResources().getString(StringIds.overwriteMessage))
                            .setPositiveButton(getResources().getString(StringIds.positiveButton), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    saveRecord();
                                }
                            })
                            .setNegativeButton(getResources().getString(StringIds.negativeButton), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else {
                    saveRecord();
                }
            }
        } catch (Exception exc) {
            return;
        }
    }

    @Override
    public void Smbg_Menu_Click(View view) {

        // Runs first so the superclass handler sees a current EditGmnMode.
        updateEditState();
        super.Smbg_Menu_Click(view);

    }

    /**
     * Checks the value before any save dialog. A parsed value below zero, which includes the -1.0
     * default passed in, shows an input error; otherwise a confirmation leads to confirmAndSave.
     */
    public void btnInput_Click(View view) {

        try {
            Double insulinValue = NumberUtils.parseDoubleOrDefault(valueText.getText().toString(), -1.0);
            if (insulinValue < 0) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getResources().getString(StringIds.inputErrorTitle));
                dialogBuilder.setMessage(getResources().getString(StringIds.inputErrorMessage));
                dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialogBuilder.show();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(StringIds.saveConfirmTitle))
                        .setMessage(getResources().getString(StringIds.saveConfirmMessage))
                        .setPositiveButton(getResources().getString(StringIds.positiveButton), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                confirmAndSave();
                            }
                        })
                        .setNegativeButton(getResources().getString(StringIds.negativeButton), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        } catch (Exception exc) {
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before CreateInit, because CreateInit looks up every view by id.
        setContentView(LayoutIds.basal_dt_temp_input);
        // The title's text size is fitted to the display width.
        float fontSize = AppState.fitTextSize(getText(StringIds.basalDtTempInputTitle).toString(), getDisplayWidth(), getMetrics());
        ((TextView) findViewById(ViewIds.txtTitle)).setTextSize(fontSize);
        this.CreateInit();
    }

    /**
     * Switching mode clears the value and changes the unit label. The dot is hidden in percent
     * mode, so percentages stay whole numbers for Integer.parseInt in saveRecord.
     */
    public void rdoPtn_Click(View view) {

        try {
            RadioButton selRadio = (RadioButton) findViewById(typeGroup.getCheckedRadioButtonId());
            if (selRadio == firstModeRadio) {
                modeLabel.setText(getResources().getText(StringIds.unitRate));
                valueText.setText(emptyPlaceholder);
                dotButton.setVisibility(View.VISIBLE);
            } else if (selRadio == secondModeRadio) {
                modeLabel.setText(getResources().getText(StringIds.unitPercent));
                valueText.setText(emptyPlaceholder);
                dotButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception exc) {
            return;
        }
    }

}
