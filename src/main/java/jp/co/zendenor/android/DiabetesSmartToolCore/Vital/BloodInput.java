/*
 * Lets the user enter a pair of blood-pressure values (high and low) for a date with an on-screen
 * keypad, and stores them as a new or updated BloodPressureRecord. The activity runs in one of two
 * modes, chosen in CreateInit. If intent extras are present, it edits the record whose id they
 * carry. If not, it creates a record for today. The values live only as text in two TextViews;
 * numbers are parsed from that text when validating, saving and detecting edits. A baseline pair
 * of values (originalHigh/originalLow) is compared with the current text so that navigation
 * through the menu handlers can tell whether the user changed anything.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.db.BloodPressureRecord;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.IntUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class BloodInput extends DateTimeInputActivity2 implements RadioGroup.OnCheckedChangeListener {
    private TextView bloodHighView;
    private TextView bloodLowView;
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
    private Button optionButton;
    private Button actionButton;
    private Button deleteButton;
    private Button cancelButton;
    private RadioGroup valueSelectGroup;

    /**
     * Negative (-1) means a new record will be inserted; otherwise this is the id taken from the
     * "ID" extra and used for update and delete.
     */
    private int recordId;
    /**
     * Baseline values for edit detection in checkEdited. They are reset whenever values are loaded
     * from storage or saved, so only the user's own keypad changes count as edits.
     */
    private int originalHigh;
    private int originalLow;
    /**
     * Title and message of the dialog shown after a successful save. CreateInit chooses the
     * registered or updated wording once, based on recordId.
     */
    private String resultTitle;
    private String resultMessage;
    private AlertDialog.Builder resultDialogBuilder;


    /**
     * Keeps the selected value visually enlarged: the field whose radio is checked gets 32dip text
     * and the other gets 26dip. Checks from other groups or other ids are ignored.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == valueSelectGroup) {
            if (checkedId == ViewIds.bloodLowRadio) {
                bloodLowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
                bloodHighView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
            }
            else if (checkedId == ViewIds.bloodHighRadio) {
                bloodLowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
                bloodHighView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finds the views, picks the mode from the intent extras, fills the value fields, records the
     * baseline values and sets up the action and delete buttons. It must run after setContentView,
     * because every findViewById here depends on the layout.
     */
    protected void CreateInit() {
        super.CreateInit();

        bloodHighView = (TextView) this.findViewById(ViewIds.bloodHighText);
        bloodHighView.setText("---");
        bloodLowView = (TextView) this.findViewById(ViewIds.bloodLowText);
        bloodLowView.setText("---");

        yearView = (TextView) this.findViewById(ViewIds.yearText);
        yearView.setText("");
        dayView = (TextView) this.findViewById(ViewIds.dayText);
        dayView.setText("");

        summaryView = (TextView) this.findViewById(ViewIds.summaryText);
        summaryView.setText("");

        digit1Button = (Button) this.findViewById(ViewIds.num1Button);
        digit2Button = (Button) this.findViewById(ViewIds.num2Button);
        digit3Button = (Button) this.findViewById(ViewIds.num3Button);
        digit4Button = (Button) this.findViewById(ViewIds.num4Button);
        digit5Button = (Button) this.findViewById(ViewIds.num5Button);
        digit6Button = (Button) this.findViewById(ViewIds.num6Button);
        digit7Button = (Button) this.findViewById(ViewIds.num7Button);
        digit8Button = (Button) this.findViewById(ViewIds.num8Button);
        digit9Button = (Button) this.findViewById(ViewIds.num9Button);
        digit0Button = (Button) this.findViewById(ViewIds.num0Button);
        clearButton = (Button) this.findViewById(ViewIds.clearButton);
        optionButton = (Button) this.findViewById(ViewIds.optionButton);
        actionButton = (Button) this.findViewById(ViewIds.inputButton);
        deleteButton = (Button) this.findViewById(ViewIds.deleteButton);
        cancelButton = (Button) this.findViewById(ViewIds.cancelButton);
        dateRow = (LinearLayout) this.findViewById(ViewIds.dateRow);

        // Extras present means edit mode: the id, date and both values come from the caller. The
        // date row is hidden, so the date of an existing record cannot be changed here.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            recordId  = extras.getInt("ID");
            year      = extras.getInt("Year");
            month     = extras.getInt("Month");
            day       = extras.getInt("Day");

            bloodHighView.setText("" + extras.getInt("BloodH"));
            bloodLowView.setText("" + extras.getInt("BloodL"));

            dateRow.setVisibility(View.GONE);
        }
        else {
            recordId  = -1;

            // No extras means new-record mode for the current day. Calendar.MONTH is zero-based,
            // so 1 is added; for example, a Calendar month of 0 becomes month 1.
            final Calendar calendar = Calendar.getInstance();
            year      = calendar.get(Calendar.YEAR);
            month     = calendar.get(Calendar.MONTH) + 1;
            day       = calendar.get(Calendar.DAY_OF_MONTH);
            
            BloodPressureRecord bloodRecord = new BloodPressureRecord();
            bloodRecord.setYear2(year);
            bloodRecord.setMonth2(month);
            bloodRecord.setDay2(day);
            bloodRecord.setBloodHText("---");
            bloodRecord.setBloodLText("---");
            
            // Pre-fills the fields with any values already stored for today. A value of zero or
            // less leaves the "---" placeholder in place.
            bloodRecord.loadDayBloodValues();
            
            if (bloodRecord.getBloodH() > 0) bloodHighView.setText(String.valueOf(bloodRecord.getBloodH()));
            if (bloodRecord.getBloodL() > 0) bloodLowView.setText(String.valueOf(bloodRecord.getBloodL()));

            dateRow.setVisibility(View.VISIBLE);
        }
        
        // Captures the starting values. The "---" placeholder is parsed with the -1 default, so an
        // untouched empty field and a cleared field compare as equal.
        originalHigh = IntUtils.parseIntOrDefault(bloodHighView.getText().toString(), -1);
        originalLow  = IntUtils.parseIntOrDefault(bloodLowView.getText().toString(), -1);

        // In new-record mode the delete button is hidden, so confirmDelete is only reachable when
        // recordId refers to an existing record.
        if (recordId < 0) {
            deleteButton.setVisibility(View.GONE);

            actionButton.setText(StringIds.registerLabel);
            
            resultTitle = getResources().getString(StringIds.registeredTitle);
            resultMessage = getResources().getString(StringIds.registeredMessage);
        }
        else {
            deleteButton.setVisibility(View.VISIBLE);

            actionButton.setText(StringIds.updateLabel);

            resultTitle = getResources().getString(StringIds.updatedTitle);
            resultMessage = getResources().getString(StringIds.updatedMessage);
        }

        // Runs last, so that any values stored for the chosen date override what was filled in
        // above.
        UpdateDate();
    }

    /**
     * Reloads the stored values for the current year, month and day. A stored value of zero keeps
     * whatever text the field already had. A non-zero stored value replaces the text and also
     * becomes the new baseline, so loading it does not count as a user edit.
     */
    protected void UpdateDate() {
        super.UpdateDate();

        // The current texts are saved first so they can be put back when nothing is stored for
        // that date.
        String hstr = bloodHighView.getText().toString();
        String lstr = bloodLowView.getText().toString();

        BloodPressureRecord bloodRecord = new BloodPressureRecord();
        bloodRecord.setYear2(year);
        bloodRecord.setMonth2(month);
        bloodRecord.setDay2(day);
        bloodRecord.setBloodHText("---");
        bloodRecord.setBloodLText("---");

        bloodRecord.loadDayBloodValues();

        if (bloodRecord.getBloodH() == 0) 
            bloodHighView.setText(hstr);
        else {
            bloodHighView.setText(String.valueOf(bloodRecord.getBloodH()));
            originalHigh = IntUtils.parseIntOrDefault(bloodHighView.getText().toString(), -1);
        }
        if (bloodRecord.getBloodL() == 0)
            bloodLowView.setText(lstr);
        else {
            bloodLowView.setText(String.valueOf(bloodRecord.getBloodL()));
            originalLow  = IntUtils.parseIntOrDefault(bloodLowView.getText().toString(), -1);
        }
    }

    /**
     * Inflates the layout, initialises the fields and then attaches the radio listener. The
     * listener is set after CreateInit, so setting the initial text does not trigger any resizing.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);


        setContentView(LayoutIds.bloodInput);

        CreateInit();

        valueSelectGroup = (RadioGroup) this.findViewById(ViewIds.bloodRadioGroup);
        valueSelectGroup.setOnCheckedChangeListener(this);

        // The starting sizes match the emphasis onCheckedChanged applies when the high radio is
        // checked.
        bloodHighView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        bloodLowView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  26);
    }

    /**
     * Refreshes the edited flag before the superclass handles the menu, so the superclass sees
     * whether unsaved changes exist.
     */
    public void Smbg_Menu_Click(View v) {
        checkEdited();

        super.Smbg_Menu_Click(v);
    }
    
    public void Menu_Click(View v) {
        checkEdited();
        
        super.Menu_Click(v);
    }

    /**
     * Sets EditGmnMode when either value differs from its baseline. For example, a baseline of
     * 120/80 with the high field now reading 125 gives true, while retyping exactly 120 gives
     * false.
     */
    private void checkEdited() {
        int newHigh = IntUtils.parseIntOrDefault(bloodHighView.getText().toString(), -1);
        int newLow  = IntUtils.parseIntOrDefault(bloodLowView.getText().toString(), -1);

        EditGmnMode = (originalHigh != newHigh || originalLow != newLow);
    }

    /**
     * Tapping a value's text selects its radio button. That in turn fires onCheckedChanged, which
     * enlarges the tapped field.
     */
    public void Text_Click(View v) {
        if (v == (TextView) this.findViewById(ViewIds.bloodHighText)) {
            valueSelectGroup.check(ViewIds.bloodHighRadio);
        }
        if (v == (TextView) this.findViewById(ViewIds.bloodLowText)) {
            valueSelectGroup.check(ViewIds.bloodLowRadio);
        }
    }

    /**
     * Appends the tapped digit to whichever field is selected. The low field is used whenever the
     * high radio is not checked. Each field holds at most three digits; for example, "12" followed
     * by 3 becomes "123", and any further digits are ignored.
     */
    public void BtnNum_Click(View v) {
        try {
            if (((RadioButton)this.findViewById(ViewIds.bloodHighRadio)).isChecked()) {
                // The placeholder is cleared before the length check. Otherwise "---" would count
                // as three characters and block the first digit.
                if (bloodHighView.getText().toString().equals("---")){
                    bloodHighView.setText("");
                }
                if (bloodHighView.getText().toString().length() >= 3) return;

                if (v == digit1Button) {
                    bloodHighView.setText(bloodHighView.getText() + "1");
                }
                if (v == digit2Button) {
                    bloodHighView.setText(bloodHighView.getText() + "2");
                }
                if (v == digit3Button) {
                    bloodHighView.setText(bloodHighView.getText() + "3");
                }
                if (v == digit4Button) {
                    bloodHighView.setText(bloodHighView.getText() + "4");
                }
                if (v == digit5Button) {
                    bloodHighView.setText(bloodHighView.getText() + "5");
                }
                if (v == digit6Button) {
                    bloodHighView.setText(bloodHighView.getText() + "6");
                }
                if (v == digit7Button) {
                    bloodHighView.setText(bloodHighView.getText() + "7");
                }
                if (v == digit8Button) {
                    bloodHighView.setText(bloodHighView.getText() + "8");
                }
                if (v == digit9Button) {
                    bloodHighView.setText(bloodHighView.getText() + "9");
                }
                if (v == digit0Button) {
                    bloodHighView.setText(bloodHighView.getText() + "0");
                }
            }
            else{
                // Same rules as the high branch: the placeholder is cleared first and the field is
                // capped at three digits.
                if (bloodLowView.getText().toString().equals("---")){
                    bloodLowView.setText("");
                }
                if (bloodLowView.getText().toString().length() >= 3) return;

                if (v == digit1Button) {
                    bloodLowView.setText(bloodLowView.getText() + "1");
                }
                if (v == digit2Button) {
                    bloodLowView.setText(bloodLowView.getText() + "2");
                }
                if (v == digit3Button) {
                    bloodLowView.setText(bloodLowView.getText() + "3");
                }
                if (v == digit4Button) {
                    bloodLowView.setText(bloodLowView.getText() + "4");
                }
                if (v == digit5Button) {
                    bloodLowView.setText(bloodLowView.getText() + "5");
                }
                if (v == digit6Button) {
                    bloodLowView.setText(bloodLowView.getText() + "6");
                }
                if (v == digit7Button) {
                    bloodLowView.setText(bloodLowView.getText() + "7");
                }
                if (v == digit8Button) {
                    bloodLowView.setText(bloodLowView.getText() + "8");
                }
                if (v == digit9Button) {
                    bloodLowView.setText(bloodLowView.getText() + "9");
                }
                if (v == digit0Button) {
                    bloodLowView.setText(bloodLowView.getText() + "0");
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Any exception raised while building or showing the confirmation dialog is swallowed, so the
     * tap simply has no effect.
     */
    public void BtnDelete_Click(View v) {
        try {
            confirmDelete();
        }
        catch (Exception e) {}
    }

    /**
     * Resets only the selected field to the "---" placeholder. That placeholder then fails the
     * non-negative check in BtnInput_Click until a value is entered.
     */
    public void BtnClear_Click(View v) {
        if (v == clearButton) {
            if (((RadioButton)this.findViewById(ViewIds.bloodHighRadio)).isChecked()) {
                bloodHighView.setText("---");
            }
            else {
                bloodLowView.setText("---");
            }
        }
    }

    /**
     * Validates both values, then either updates the existing record or inserts a new one. Before
     * an insert, the user must confirm if readings already exist for that day. Any exception
     * aborts the action silently.
     */
    public void BtnInput_Click(View v) {
        try {
            // 入力チェック
            int bloodH = IntUtils.parseIntOrDefault(bloodHighView.getText().toString(), -1);
            int bloodL = IntUtils.parseIntOrDefault(bloodLowView.getText().toString(), -1);

            // A field still showing "---" parses to -1 here, so both values must be entered before
            // anything is saved.
            if (bloodH < 0 || bloodL < 0) {
                new AlertDialog.Builder(this).setTitle(StringIds.inputErrorTitle)
                                 .setMessage(StringIds.inputErrorMessage)
                                 .setPositiveButton(StringIds.okLabel, null)
                                 .show();
                return;
            }

            // Upper bound check: 250 is accepted and 251 is rejected. The earlier check guarantees
            // both texts are numeric, so parseFloat is not reached with the placeholder.
            if (Float.parseFloat(bloodHighView.getText().toString()) > 250.0F ||
                    Float.parseFloat(bloodLowView.getText().toString()) > 250.0F) {
                new AlertDialog.Builder(this).setTitle(StringIds.inputErrorTitle)
                                 .setMessage(StringIds.inputErrorMessage)
                                 .setPositiveButton(StringIds.okLabel, null)
                                 .show();
                return;
            }

            if (recordId >= 0) {
                // UPDATE
                saveRecord();
            }
            else {
                // INSERT
                // 1日2件以上入力のチェック
                BloodPressureRecord bRecord = new BloodPressureRecord();
                bRecord.setYear2(year);
                bRecord.setMonth2(month);
                bRecord.setDay2(day);
                bRecord.setBloodHText(bloodHighView.getText().toString());
                bRecord.setBloodLText(bloodLowView.getText().toString());
                
                // Choosing "no" in the duplicate dialog only closes it. The values stay on screen
                // and nothing is written.
                if (bRecord.hasDayReadings())
                    new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.duplicateEntryTitle))
                                     .setMessage(getResources().getString(StringIds.duplicateEntryMessage))
                                     .setPositiveButton(getResources().getString(StringIds.yes), 
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                saveRecord();
                                                            }
                                                        })
                                    .setNegativeButton(getResources().getString(StringIds.no), 
                                                       new DialogInterface.OnClickListener() {
                                                           public void onClick(DialogInterface dialog, int whichButton) {
                                                           }
                                                       })
                                     .show();
                else
                    saveRecord();
            }
        }
        catch (Exception e) {}
    }

    /**
     * Writes the current field values for year/month/day, then resets the baseline and shows the
     * result dialog. The activity stays open after saving, so the user can keep editing.
     */
    public void saveRecord() {
        try {
            if (recordId < 0) {
            	// 新規
            	BloodPressureRecord bloodRecord = new BloodPressureRecord();
            	bloodRecord.setYear2(year);
            	bloodRecord.setMonth2(month);
            	bloodRecord.setDay2(day);
            	bloodRecord.setBloodHText(bloodHighView.getText().toString());
            	bloodRecord.setBloodLText(bloodLowView.getText().toString());
            	// New records start with level, clear flag and status all 0, and both sync
            	// timestamps set to the current time.
            	bloodRecord.setLevel(0);
            	bloodRecord.setClearFlg(0);
            	bloodRecord.setStatus(0);
            	bloodRecord.setSyncEntDatetime(AppState.currentTimestamp());
            	bloodRecord.setSyncKeyDatetime(AppState.currentTimestamp());
            	
            	bloodRecord.insert(AppState.mainDb);
            }
            else {
            	// 更新
            	BloodPressureRecord bloodRecord = new BloodPressureRecord();
            	bloodRecord.setRecordId(recordId);
            	bloodRecord.setYear2(year);
            	bloodRecord.setMonth2(month);
            	bloodRecord.setDay2(day);
            	bloodRecord.setBloodHText(bloodHighView.getText().toString());
            	bloodRecord.setBloodLText(bloodLowView.getText().toString());

            	BloodPressureRecord oldRecord = new BloodPressureRecord();
            	oldRecord.setRecordId(recordId);
            	
            	// When the stored record is found, its level, clear flag and key timestamp carry
            	// over. The status is reset to 0 and the entry timestamp is refreshed. When it is
            	// not found, these setters are skipped and the update runs with whatever the new
            	// object holds.
            	if (oldRecord.reloadById()) {
                	bloodRecord.setLevel(oldRecord.getLevel());
                	bloodRecord.setClearFlg(oldRecord.getClearFlg());
                	bloodRecord.setStatus(0);
                	bloodRecord.setSyncEntDatetime(AppState.currentTimestamp());
                	bloodRecord.setSyncKeyDatetime(oldRecord.getSyncKeyDatetime());
            	}
            	
            	bloodRecord.update(AppState.mainDb);
            }
            // After a successful write the saved values become the baseline, so checkEdited
            // reports no pending changes.
            originalHigh = IntUtils.parseIntOrDefault(bloodHighView.getText().toString(), -1);
            originalLow  = IntUtils.parseIntOrDefault(bloodLowView.getText().toString(), -1);

            // The builder is kept in a field, but it is created fresh on each save using the
            // strings chosen in CreateInit.
            resultDialogBuilder = new AlertDialog.Builder(this);
            resultDialogBuilder.setTitle(resultTitle);
            resultDialogBuilder.setMessage(resultMessage);
            resultDialogBuilder.setPositiveButton("OK", null);
            resultDialogBuilder.show();
        }
        catch (Exception e) {}
    }

    /**
     * Closes the activity without saving. Unsaved values are discarded.
     */
    public void BtnCancel_Click(View v) {
        try {
            if (v == cancelButton) {
                finish();
            }
        }
        catch (Exception e) {}
    }

    /**
     * Asks for confirmation before deleting the record identified by recordId. "No" only closes
     * the dialog.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.deleteConfirmTitle))
                         .setMessage(getResources().getString(StringIds.deleteConfirmMessage))
                         .setPositiveButton(getResources().getString(StringIds.yes), 
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    BloodPressureRecord bloodRecord = new BloodPressureRecord();
                                                    bloodRecord.setRecordId(recordId);
                                                    // The record is marked as deleted by id through
                                                    // mainDb rather than removed here. The closing
                                                    // dialog then follows.
                                                    bloodRecord.markDeleted(AppState.mainDb);

                                                    showSavedAndFinish();
                                                }
                                            })
                         .setNegativeButton(getResources().getString(StringIds.no), 
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                }
                                            })
                         .show();
    }

    /**
     * Shows the deletion result. The activity finishes only when the user presses OK, not when the
     * dialog is dismissed in some other way.
     */
    private void showSavedAndFinish() {
        final AlertDialog.Builder resultDialog = new AlertDialog.Builder(this);
        try {
            resultDialog.setTitle(getResources().getString(StringIds.deletedTitle));
            resultDialog.setMessage(getResources().getString(StringIds.deletedMessage));
            resultDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            resultDialog.show();
        }
        catch (Exception e) {}
    }
}
