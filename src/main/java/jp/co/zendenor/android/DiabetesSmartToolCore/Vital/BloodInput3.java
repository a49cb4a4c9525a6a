/*
 * Runs a blood-pressure entry screen that takes up to two readings, A and B, each with systolic,
 * diastolic and pulse, plus a morning/evening/other choice, a medicine yes/no choice and a memo,
 * and writes them as BloodPressureRecord rows to AppState.mainDb. onCreate sets the title and
 * calls CreateInit, which loads an existing record when the intent carries a positive "ID" and
 * otherwise fills defaults for a new entry. BtnInput_Click asks checkInputState which readings are
 * complete, calls saveRecord once or twice, then shows the dialog built by the last saveRecord
 * call. The mSave* fields hold the last loaded or saved values, and statusCheck compares the form
 * with them to set EditGmnMode before menu navigation.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.db.BloodPressureRecord;

import device.FeatureFlags;

import app.modes.AppVariantChecker;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.IntUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ComNumInputDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class BloodInput3 extends DateTimeInputActivity implements
        RadioGroup.OnCheckedChangeListener {
    /**
     * Request codes for the number-pad activity; BtnNumberInput_Click and onActivityResult use the
     * same values 0 to 5 as literals, so the literals and these constants have to match.
     */
    private final int REQUEST_SYS_A = 0;
    private final int REQUEST_DIA_A = 1;
    private final int REQUEST_PULSE_A = 2;
    private final int REQUEST_SYS_B = 3;
    private final int REQUEST_DIA_B = 4;
    private final int REQUEST_PULSE_B = 5;

    /**
     * -1 for a new entry; otherwise the positive id of the record loaded in CreateInit, used by
     * update and delete.
     */
    private int mRecordId;

    private LinearLayout mLayout;


    private RadioGroup mGrpEntryKbn;

    private RadioGroup mGrpCare;

    private EditText mEdtInputSysA, mEdtInputDiaA, mEdtInputPulseA, mEdtInputMemo;

    private EditText mEdtInputSysB, mEdtInputDiaB, mEdtInputPulseB;

    /**
     * Snapshot of the form as last loaded, defaulted or saved; -1 in a numeric field means
     * "blank", matching the fallback used when parsing the edit fields.
     */
    private int mSaveSelGroup, mSaveCare, mSaveInputSysA, mSaveInputDiaA, mSaveInputPulseA;

    private int mSaveInputSysB, mSaveInputDiaB, mSaveInputPulseB;

    private String mSaveMemo;

    /**
     * Current radio choices kept by onCheckedChanged: group 1 morning, 2 evening, 3 other; care 1
     * yes, 0 no.
     */
    private int mSelGroup, mSelCare;

    private Button mBtnInput, mBtnDel;

    /**
     * Built by saveRecord and shown by BtnInput_Click, so it exists only after at least one save
     * in this screen.
     */
    private AlertDialog.Builder mGraphDialog;

    /**
     * Title and message for the save dialog, picked in CreateInit as register or update text
     * depending on mRecordId.
     */
    private String mTitle, mMessage;

    /**
     * Set true only when the intent says FromActivity is DailyGraphAddMeasMenu.
     */
    private boolean mFromDailyGraph;

    /**
     * Any exception while building or showing the confirm dialog is swallowed, so the tap then
     * does nothing.
     */
    public void BtnDelete_Click(View v) {
        try {
            showDeleteDialog();
        } catch (Exception e) {
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(StringIds.deleteConfirmTitle));
        builder.setMessage(getResources().getString(StringIds.deleteConfirmMessage));
        builder.setPositiveButton(
                getResources().getString(StringIds.deleteConfirmYes),
                new DialogInterface.OnClickListener() {
                    // Only the id is set before markDeleted, so the delete is keyed on mRecordId
                    // alone; the done dialog that follows closes the screen when its OK is
                    // pressed.
                    public void onClick(DialogInterface dialog, int which) {
                        BloodPressureRecord record = new BloodPressureRecord();
                        record.setRecordId(mRecordId);
                        record.markDeleted(AppState.mainDb);
                        showSaveCompleteDialog();

                    }
                });
        builder.setNegativeButton(
                getResources().getString(StringIds.deleteConfirmNo),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining just dismisses the dialog and leaves the screen and record
                        // unchanged.
                        return;
                    }
                });

        builder.show();

    }

    private void showSaveCompleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        try {
            builder.setTitle(getResources().getString(StringIds.deleteDoneTitle));
            builder.setMessage(getResources().getString(StringIds.deleteDoneMessage));
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing the activity here is the only way out of the delete flow
                            // after a delete succeeds.
                            BloodInput3.this.finish();

                        }
                    });

            builder.show();
            // The flag is raised once the done dialog is shown, the same call saveRecord makes
            // after writing.
            BaseActivity.setDoukiFlg(true);
        } catch (Exception e) {

        }
    }

    /**
     * Sets the inherited EditGmnMode to true when the form differs from the mSave* snapshot, false
     * when it matches or when reading the form throws.
     */
    private void statusCheck() {

        try {

            // Blank or unreadable fields get -1 here, the same marker the snapshot uses, so an
            // untouched blank field compares equal.
            int bhA_thin = IntUtils.parseIntOrDefault(mEdtInputSysA.getText().toString(), -1);
            int bloodPressureDiastolicA = IntUtils.parseIntOrDefault(mEdtInputDiaA.getText().toString(), -1);
            int pulseA = IntUtils.parseIntOrDefault(mEdtInputPulseA.getText().toString(), -1);

            int bhB_thin = IntUtils.parseIntOrDefault(mEdtInputSysB.getText().toString(), -1);
            int bloodPressureDiastolicB = IntUtils.parseIntOrDefault(mEdtInputDiaB.getText().toString(), -1);
            int pulseB = IntUtils.parseIntOrDefault(mEdtInputPulseB.getText().toString(), -1);
            String memo = mEdtInputMemo.getText().toString();
            String dateTimeKey = formatDateTimeKey();

            // New entry: reading B is part of the comparison. For example, typing "120" into
            // systolic A makes 120 differ from the saved -1, giving true.
            if (mRecordId < 0) {

                if (mSaveInputSysA == bhA_thin && mSaveInputDiaA == bloodPressureDiastolicA && mSaveInputPulseA == pulseA
                        && mSaveSelGroup == mSelGroup && mSaveCare == mSelCare
                        && mSaveMemo.equals(memo)) {

                    if (mSaveInputSysB == bhB_thin && mSaveInputDiaB == bloodPressureDiastolicB && mSaveInputPulseB == pulseB) {
                        EditGmnMode = false;
                    } else {
                        EditGmnMode = true;

                    }

                } else {
                    EditGmnMode = true;

                }
            } else {
                // Existing record: reading B is not compared, but the date and time are, against
                // the dateFormat key taken in CreateInit.
                if (mSaveInputSysA == bhA_thin && mSaveInputDiaA == bloodPressureDiastolicA && mSaveInputPulseA == pulseA
                        && mSaveSelGroup == mSelGroup && mSaveCare == mSelCare
                        && mSaveMemo.equals(memo)) {
                    if (dateFormat.equals(dateTimeKey)) {
                        EditGmnMode = false;
                    } else {
                        EditGmnMode = true;

                    }
                } else {
                    EditGmnMode = true;
                }
            }

        } catch (Exception ex) {
            // Any failure counts as "no changes", so navigation goes ahead as if nothing were
            // edited.
            EditGmnMode = false;
        }
    }

    private void initDefaultValues() {
        try {
            // A zero "ID" extra also ends here, so mRecordId is -1 for every new entry, which the
            // later `< 0` checks rely on.
            mRecordId = -1;

            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to get months 1 to 12.
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);

            // Before noon defaults to morning, otherwise evening; 11:59 gives morning and 12:00
            // evening.
            if (hour < 12) {
                mGrpEntryKbn.check(ViewIds.rdoMorning);
            } else {
                mGrpEntryKbn.check(ViewIds.rdoEvening);
            }

            // Must match the radio choice just made, otherwise statusCheck would see a change on
            // an untouched screen.
            mSaveSelGroup = hour < 12 ? 1 : 2;
            mSaveInputSysA = -1;

            mSaveInputDiaA = -1;
            mSaveInputPulseA = -1;

            // The care radio is not checked here, but the snapshot and mSelCare start at 0.
            mSaveCare = 0;
            mSaveMemo = "";
            mSaveInputSysB = -1;
            mSaveInputDiaB = -1;
            mSaveInputPulseB = -1;

        } catch (Exception e) {
        }
    }



    /**
     * Order matters: views are found first, then the record or defaults fill them, then the date
     * key is taken, the button mode is set, listeners are attached, and the daily-graph date
     * override is applied before UpdateDate shows the date.
     */
    @Override
    protected void CreateInit() {
        super.CreateInit();

        super.showDeviceLinks();

        mGrpEntryKbn = (RadioGroup) findViewById(ViewIds.grpEntryKbn);
        mGrpCare = (RadioGroup) findViewById(ViewIds.grpMedicine);
        mEdtInputSysA = (EditText) findViewById(ViewIds.edtSysA);
        mEdtInputDiaA = (EditText) findViewById(ViewIds.edtDiaA);
        mEdtInputPulseA = (EditText) findViewById(ViewIds.edtPulseA);
        mEdtInputMemo = (EditText) findViewById(ViewIds.edtMemo);

        mEdtInputSysB = (EditText) findViewById(ViewIds.edtSysB);
        mEdtInputDiaB = (EditText) findViewById(ViewIds.edtDiaB);
        mEdtInputPulseB = (EditText) findViewById(ViewIds.edtPulseB);

        mBtnInput = (Button) findViewById(ViewIds.btnInput);
        mBtnDel = (Button) findViewById(ViewIds.btnDelete);
        mLayout = (LinearLayout) findViewById(ViewIds.layoutInput);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // getInt returns 0 when "ID" is absent, which goes to the default branch below.
            mRecordId = extras.getInt("ID");

            if (mRecordId > 0) {
                BloodPressureRecord _BloodPressureRecord = new BloodPressureRecord();
                _BloodPressureRecord.loadById(mRecordId);

                year = _BloodPressureRecord.getYear2();
                month = _BloodPressureRecord.getMonth2();
                day = _BloodPressureRecord.getDay2();
                hour = _BloodPressureRecord.getHour();
                minute = _BloodPressureRecord.getMinute();

                // Entry kind 1 is morning, 2 evening, and any other stored value shows as "other"
                // with snapshot 3.
                if (_BloodPressureRecord.getEntryKbn() == 1) {
                    mGrpEntryKbn.check(ViewIds.rdoMorning);
                    mSaveSelGroup = 1;
                } else if (_BloodPressureRecord.getEntryKbn() == 2) {
                    mGrpEntryKbn.check(ViewIds.rdoEvening);
                    mSaveSelGroup = 2;
                } else {
                    mGrpEntryKbn.check(ViewIds.rdoOther);
                    mSaveSelGroup = 3;
                }

                mEdtInputSysA.setText(String.valueOf(_BloodPressureRecord
                        .getBloodH()));
                mEdtInputDiaA.setText(String.valueOf(_BloodPressureRecord.getBloodL
                        ()));
                // A stored pulse of -1 means no pulse, shown as an empty field so a save parses it
                // back to -1.
                if (_BloodPressureRecord.getPulse() != -1) {
                    mEdtInputPulseA.setText(String.valueOf(_BloodPressureRecord
                            .getPulse()));
                } else {
                    mEdtInputPulseA.setText("");
                }
                if (_BloodPressureRecord.getMedicineFlg() == 1) {
                    mGrpCare.check(ViewIds.rdoMedicineYes);
                    mSaveCare = 1;
                } else {
                    mGrpCare.check(ViewIds.rdoMedicineNo);
                    mSaveCare = 0;
                }
                mEdtInputMemo.setText(_BloodPressureRecord.getMemo());

                // Only reading A is snapshotted for a loaded record; the B snapshot fields stay at
                // their Java default of 0, and statusCheck does not compare B in this mode.
                mSaveInputSysA = _BloodPressureRecord.getBloodH();
                mSaveInputDiaA = _BloodPressureRecord.getBloodL();
                mSaveInputPulseA = _BloodPressureRecord.getPulse();

                mSaveMemo = _BloodPressureRecord.getMemo();

            } else {
                initDefaultValues();

            }
        } else {

            initDefaultValues();

        }

        // Date/time key as loaded or defaulted; statusCheck compares the current key with it to
        // detect a changed date for an existing record.
        dateFormat = formatDateTimeKey();

        // Seeded from the snapshot because the check() calls above ran before the listeners were
        // attached at the end of this method and so did not update these fields.
        mSelGroup = mSaveSelGroup;
        mSelCare = mSaveCare;

        // New entries hide Delete and label the main button as register; existing records show
        // Delete and label it as update.
        if (mRecordId < 0) {
            mBtnDel.setVisibility(View.GONE);
            mBtnInput.setText(StringIds.btnRegister);

            mTitle = getResources().getString(StringIds.registerDoneTitle);

            String strMessage = getResources().getString(StringIds.registerDoneMessage);
            mMessage = strMessage;

        } else {
            mBtnDel.setVisibility(View.VISIBLE);
            mBtnInput.setText(StringIds.btnUpdate);
            mTitle = getResources().getString(StringIds.updateDoneTitle);
            mMessage = getResources().getString(StringIds.updateDoneMessage);

        }

        // From here on, every check() on these groups, including the reset in the save dialog,
        // goes through onCheckedChanged.
        mGrpEntryKbn.setOnCheckedChangeListener(this);
        mGrpCare.setOnCheckedChangeListener(this);

        mFromDailyGraph = false;

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("FromActivity") != null) {
                // The daily graph passes the day to record on; only year, month and day change,
                // and this happens after dateFormat was taken.
                if (bundle.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {

                    year = bundle.getInt("MeasYear");
                    month = bundle.getInt("MeasMonth");
                    day = bundle.getInt("MeasDay");

                    mFromDailyGraph = true;
                }


            }
        }


        UpdateDate();

    }

    /**
     * If nothing has focus, getCurrentFocus returns null and the resulting exception is caught, so
     * the soft-input mode below is not set in that case.
     */
    public void Layout_Click(View v) {
        try {
            InputMethodManager imeManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imeManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);

            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            );

        } catch (Exception e) {
        }
    }

    /**
     * Codes 1 and 2 save one reading; 3 saves A, then B as a second record. Codes 0, 4 and 5
     * return before any save, and checkInputState has already shown an error for them.
     */
    public void BtnInput_Click(View v) {

        int count = checkInputState();

        switch (count) {
            case 1:

                saveRecord(1);

                break;
            case 2:

                saveRecord(2);

                break;

            case 3:
                saveRecord(1);

                saveRecord(3);

                break;

            default:
                return;
        }

        // Shows the dialog built by the last saveRecord call, so after code 3 it is the one from
        // the B save.
        mGraphDialog.show();

    }


    /**
     * Classifies each reading as 1 both blank, 2 systolic only, 3 diastolic only or 4 both, then
     * combines the two into a save code. Shows its own error dialog for codes 4, 5 and for values
     * over 299.
     */
    public int checkInputState() {

        int returnValue = 0;
        int inputStateA = 0;
        int bhA_thin = IntUtils.parseIntOrDefault(mEdtInputSysA.getText().toString(), -1);
        int bloodPressureDiastolicA = IntUtils.parseIntOrDefault(mEdtInputDiaA.getText().toString(), -1);

        // Pulse plays no part in completeness; a reading counts as complete with a blank pulse.
        if (bhA_thin == -1 && bloodPressureDiastolicA == -1) {
            inputStateA = 1;
        } else if (bhA_thin != -1 && bloodPressureDiastolicA == -1) {
            inputStateA = 2;
        } else if (bhA_thin == -1 && bloodPressureDiastolicA != -1) {
            inputStateA = 3;
        } else {
            inputStateA = 4;
        }

        int inputStateB = 0;
        int bhB_thin = IntUtils.parseIntOrDefault(mEdtInputSysB.getText().toString(), -1);
        int bloodPressureDiastolicB = IntUtils.parseIntOrDefault(mEdtInputDiaB.getText().toString(), -1);

        if (bhB_thin == -1 && bloodPressureDiastolicB == -1) {
            inputStateB = 1;
        } else if (bhB_thin != -1 && bloodPressureDiastolicB == -1) {
            inputStateB = 2;
        } else if (bhB_thin == -1 && bloodPressureDiastolicB != -1) {

            inputStateB = 3;
        } else {
            inputStateB = 4;
        }

        // 1: save A only, 2: save B only, 3: save A and B, 4/5: incomplete input
        if (inputStateA == 1) {
            if (inputStateB == 4) {
                returnValue = 2;
            } else if (inputStateB == 2) {
                returnValue = 5;
            } else {
                returnValue = 4;
            }
        }
        else if (inputStateA == 2) {
            returnValue = 5;
        }
        else if (inputStateA == 3) {
            returnValue = 4;
        }
        else if (inputStateB == 1) {
            returnValue = 1;
        }
        else if (inputStateB == 2) {
            returnValue = 5;
        }
        else if (inputStateB == 3) {
            returnValue = 4;
        } else {
            returnValue = 3;
        }


        // Code 4 means a systolic value is missing and shows the systolic message; code 5 means a
        // diastolic value is missing and shows the diastolic message. Code 1 needs no error.
        int errorTmp = 0;
        if (returnValue == 1) {
            errorTmp = 1;
        } else if (returnValue == 4) {
            errorTmp = 2;
        } else if (returnValue == 5) {
            errorTmp = 3;
        }

        if (errorTmp == 3 || errorTmp == 2) {
            String errorMessage = getString(errorTmp == 2 ? StringIds.errorSystolicRequired : StringIds.errorDiastolicRequired);

            new AlertDialog.Builder(this).setTitle(StringIds.inputErrorTitle)
                    .setMessage(errorMessage)
                    .setPositiveButton(StringIds.btnOk, null)
                    .show();
        } else {

            // Runs only for codes 1, 2 and 3. Blank values are -1, so they never pass 299. The
            // message names diastolic only when both systolic values are within range, so 320/80
            // reports systolic and 140/310 reports diastolic.
            if (bhA_thin > 299 || bhB_thin > 299 || bloodPressureDiastolicA > 299 || bloodPressureDiastolicB > 299) {

                String errorMessage = getString((bhA_thin <= 299 && bhB_thin <= 299) ? StringIds.errorDiastolicOverLimit : StringIds.errorSystolicOverLimit);

                new AlertDialog.Builder(this).setTitle(StringIds.inputErrorTitle)
                        .setMessage(errorMessage)
                        .setPositiveButton(StringIds.btnOk, null)
                        .show();

                // 0 falls to the default branch in BtnInput_Click, so nothing is saved.
                returnValue = 0;
            }
        }

        return returnValue;
    }

    /**
     * Slot 1 reads reading A; slots 2 and 3 read reading B. Slot 3 always inserts a new row, while
     * slots 1 and 2 update the loaded record when mRecordId is not negative.
     */
    public void saveRecord(int readingSlot) {

        BloodPressureRecord _BloodPressureRecord = new BloodPressureRecord();

        _BloodPressureRecord.setYear2(year);
        _BloodPressureRecord.setMonth2(month);
        _BloodPressureRecord.setDay2(day);
        _BloodPressureRecord.setHour(hour);
        _BloodPressureRecord.setMinute(minute);

        // If no entry-kind radio is checked, setEntryKbn is not called and the record keeps
        // whatever its constructor set.
        int selectedId = mGrpEntryKbn.getCheckedRadioButtonId();
        if (selectedId == ViewIds.rdoMorning) {
            _BloodPressureRecord.setEntryKbn(1);

        }
        else if (selectedId == ViewIds.rdoEvening) {
            _BloodPressureRecord.setEntryKbn(2);

        }
        else if (selectedId == ViewIds.rdoOther) {
            _BloodPressureRecord.setEntryKbn(3);
        }

        EditText valueA;

        valueA = readingSlot == 1 ? mEdtInputSysA : mEdtInputSysB;

        int inputValue = IntUtils.parseIntOrDefault(valueA.getText().toString(), -1);
        _BloodPressureRecord.setBloodH(inputValue);

        valueA = readingSlot == 1 ? mEdtInputDiaA : mEdtInputDiaB;
        inputValue = IntUtils.parseIntOrDefault(valueA.getText().toString(), -1);
        _BloodPressureRecord.setBloodL(inputValue);

        valueA = readingSlot == 1 ? mEdtInputPulseA : mEdtInputPulseB;
        inputValue = IntUtils.parseIntOrDefault(valueA.getText().toString(), -1);
        _BloodPressureRecord.setPulse(inputValue);

        int selectedCare = mGrpCare.getCheckedRadioButtonId();
        if (selectedCare == ViewIds.rdoMedicineYes) {
            _BloodPressureRecord.setMedicineFlg(1);
        }
        else if (selectedCare == ViewIds.rdoMedicineNo) {
            _BloodPressureRecord.setMedicineFlg(0);
        }

        _BloodPressureRecord.setMemo(mEdtInputMemo.getText().toString());


        // Insert path: a new entry, or reading B saved alongside A. mUpdFlg is true only when
        // editing, so the dialog then closes the screen instead of clearing it.
        if (mRecordId < 0 || readingSlot == 3) {
            _BloodPressureRecord.setLevel(0);
            _BloodPressureRecord.setClearFlg(0);
            _BloodPressureRecord.setStatus(0);
            _BloodPressureRecord
                    .setSyncEntDatetime(AppState.currentTimestamp());
            _BloodPressureRecord
                    .setSyncKeyDatetime(AppState.currentTimestamp());

            mUpdFlg = mRecordId >= 0;
            _BloodPressureRecord.insert(AppState.mainDb);
        } else {

            // Update path: level, clear flag and the sync key time are copied from the stored row
            // when reloadById succeeds, status goes back to 0, and the entry time becomes now.
            _BloodPressureRecord.setRecordId(mRecordId);

            BloodPressureRecord BpData = new BloodPressureRecord();
            BpData.setRecordId(mRecordId);
            if (BpData.reloadById() == true) {
                _BloodPressureRecord.setLevel(BpData.getLevel());
                _BloodPressureRecord.setClearFlg(BpData.getClearFlg());
                _BloodPressureRecord.setStatus(0);
                _BloodPressureRecord
                        .setSyncEntDatetime(AppState.currentTimestamp());
                _BloodPressureRecord.setSyncKeyDatetime(BpData
                        .getSyncKeyDatetime());

            }
            // Set true for every update, so the OK button in the save dialog always closes the
            // screen after an edit.
            mUpdFlg = true;
            _BloodPressureRecord
                    .update(AppState.mainDb);
        }

        // Refreshes the snapshot for the reading just written so statusCheck sees no change; slot
        // 3 refreshes the B fields.
        mSaveSelGroup = mSelGroup;
        if (readingSlot == 1) {
            mSaveInputSysA = _BloodPressureRecord.getBloodH();
            mSaveInputDiaA = _BloodPressureRecord.getBloodL();
            mSaveInputPulseA = _BloodPressureRecord.getPulse();
        } else {
            mSaveInputSysB = _BloodPressureRecord.getBloodH();
            mSaveInputDiaB = _BloodPressureRecord.getBloodL();
            mSaveInputPulseB = _BloodPressureRecord.getPulse();
        }

        mSaveCare = mSelCare;
        mSaveMemo = _BloodPressureRecord.getMemo();

        mGraphDialog = new AlertDialog.Builder(this);
        mGraphDialog.setTitle(mTitle);
        mGraphDialog.setMessage(mMessage);

        mGraphDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // After an edit the screen closes; after a new entry the form and snapshot
                        // go back to defaults, ready for another entry with the same date and
                        // time.
                        if (mUpdFlg) {
                            BloodInput3.this.finish();
                            System.gc();
                        } else if (mRecordId < 0) {
                            // Uses the screen's hour field, not the clock, to pick morning or
                            // evening again.
                            if (hour < 12) {
                                mGrpEntryKbn.check(ViewIds.rdoMorning);
                            } else {
                                mGrpEntryKbn.check(ViewIds.rdoEvening);
                            }
                            mEdtInputSysA.setText("");
                            mEdtInputDiaA.setText("");
                            mEdtInputPulseA.setText("");

                            mEdtInputSysB.setText("");
                            mEdtInputDiaB.setText("");
                            mEdtInputPulseB.setText("");

                            mGrpCare.check(ViewIds.rdoMedicineNo);
                            mEdtInputMemo.setText("");
                            // Kept in step with the radio check above, as in initDefaultValues.
                            mSaveSelGroup = hour < 12 ? 1 : 2;
                            mSaveInputSysA = -1;
                            mSaveInputDiaA = -1;
                            mSaveInputPulseA = -1;

                            mSaveInputSysB = -1;
                            mSaveInputDiaB = -1;
                            mSaveInputPulseB = -1;

                            mSaveCare = 0;
                            mSaveMemo = "";

                        }
                    }
                });

        BaseActivity.setDoukiFlg(true);

    }

    /**
     * Opens the number-pad activity for the tapped field; the request code tells onActivityResult
     * where to put the result. Pressure fields send InputMode 5 and pulse fields 6, with TabMode 2
     * and Mode 1 for all.
     */
    public void BtnNumberInput_Click(View v) {
        Intent intent = new Intent(BloodInput3.this, ComNumInputDialog.class);

        if (v == mEdtInputSysA) {
            intent.putExtra("InputMode", 5);
            intent.putExtra("TabMode", 2);
            intent.putExtra("Mode", 1);
            startActivityForResult(intent, 0);
        }

        if (v == mEdtInputDiaA) {
            intent.putExtra("InputMode", 5);
            intent.putExtra("TabMode", 2);
            intent.putExtra("Mode", 1);
            startActivityForResult(intent, 1);
        }

        if (v == mEdtInputPulseA) {
            intent.putExtra("InputMode", 6);
            intent.putExtra("TabMode", 2);
            intent.putExtra("Mode", 1);
            startActivityForResult(intent, 2);
        }

        if (v == mEdtInputSysB) {
            intent.putExtra("InputMode", 5);
            intent.putExtra("TabMode", 2);
            intent.putExtra("Mode", 1);
            startActivityForResult(intent, 3);
        }

        if (v == mEdtInputDiaB) {
            intent.putExtra("InputMode", 5);
            intent.putExtra("TabMode", 2);
            intent.putExtra("Mode", 1);
            startActivityForResult(intent, 4);
        }

        if (v == mEdtInputPulseB) {
            intent.putExtra("InputMode", 6);
            intent.putExtra("TabMode", 2);
            intent.putExtra("Mode", 1);
            startActivityForResult(intent, 5);
        }
    }

    @Override
    public void Menu_Click(View v) {
        // EditGmnMode has to be set before the base class handles navigation, so the
        // unsaved-changes state reflects the form as it is now.
        statusCheck();
        super.Menu_Click(v);
    }

    @Override
    public void Smbg_Menu_Click(View v) {
        statusCheck();
        super.Smbg_Menu_Click(v);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        EditText valueA;

        // Only a RESULT_OK reply with a known request code is used; a cancel or any other code
        // leaves every field untouched.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            valueA = mEdtInputSysA;

        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            valueA = mEdtInputDiaA;
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            valueA = mEdtInputPulseA;
        }

        else if (requestCode == 3 && resultCode == RESULT_OK) {
            valueA = mEdtInputSysB;
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            valueA = mEdtInputDiaB;
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            valueA = mEdtInputPulseB;
        } else {
            return;
        }
        // The number-pad result comes back as the "DT" string and replaces the field text
        // unchanged; parsing happens later when saving or checking.
        String str = data.getExtras().getString("DT");
        valueA.setText(str);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkgId) {

        // Radio ids outside the listed ones leave the stored choice as it was.
        if (group == mGrpEntryKbn) {
            if (checkgId == ViewIds.rdoMorning) {
                mSelGroup = 1;
            } else if (checkgId == ViewIds.rdoEvening) {
                mSelGroup = 2;
            } else if (checkgId == ViewIds.rdoOther) {
                mSelGroup = 3;
            }
        }
        if (group == mGrpCare) {
            if (checkgId == ViewIds.rdoMedicineYes) {
                mSelCare = 1;
            } else if (checkgId == ViewIds.rdoMedicineNo) {
                mSelCare = 0;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.bloodInput3);
        // Keeps the soft keyboard hidden on entry; numbers are meant to come from the number-pad
        // activity.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // With extras the title is "edit" unless the caller is DailyGraphAddMeasMenu, which gets
        // "new"; without extras it is "new".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            TextView _TextView = (TextView) findViewById(ViewIds.txtTitle);
            _TextView.setText(getText(StringIds.titleBloodEdit));

            if (extras.getString("FromActivity") != null) {
                if (extras.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {
                    TextView _TextView2 = (TextView) findViewById(ViewIds.txtTitle);
                    _TextView2.setText(getText(StringIds.titleBloodNew));

                }
            }

        } else {
            TextView _TextView = (TextView) findViewById(ViewIds.txtTitle);
            _TextView.setText(getText(StringIds.titleBloodNew));


        }

        // CreateInit needs the layout set above, since it looks up every view by id.
        CreateInit();
    }


    @Override
    protected void onResume() {
        super.onResume();
        boolean flagEnabled = FeatureFlags.isEnabled();
        boolean variantMatched = AppVariantChecker.check();
        // Screen code is 13 only when the feature flag is off and the variant check fails; any
        // other combination gives 11.
        AppState.currentScreenCode = !flagEnabled && !variantMatched ? 13 : 11;

        this.AdjustButton(this);

    }

}
