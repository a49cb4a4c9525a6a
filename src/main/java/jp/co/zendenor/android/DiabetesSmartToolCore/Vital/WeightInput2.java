package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.HeightRecord;
import app.db.WeightRecord;

import device.FeatureFlags;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ComNumInputDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import app.diary.BmiRecord;

import app.modes.AppVariantChecker;

import FeatureGateOne.ConnectivityChecker;

/**
 * Screen for entering or editing a weight measurement record.
 *
 * <p>Supports both creating a new record and editing an existing one
 * (identified by {@code recordId} passed in from the calling screen).
 * Displays the BMI result alongside the date of the linked height record.</p>
 */
public class WeightInput2 extends DateTimeInputActivity
{
         // ---- View references ----

         /** Primary weight input field. */
         private EditText weightEdit;

         /** Secondary input field for body fat. */
         private EditText secondEdit;

         /** Button to save (insert or update) the weight record. */
         private Button saveButton;

         /** Button to delete the existing record (visible in edit mode only). */
         private Button deleteButton;

         /** Label showing the current weight unit. */
         private TextView modeLabel;

         // ---- Mode state ----

         /** Mode constant for new entries (unused). */
         private final int modeNew = 0;

         /** Mode constant for editing (unused). */
         private final int modeEdit = 1;

         /** ID of the record being edited, or -1 when creating a new one. */
         private int recordId;

         /** Original weight value loaded from the database (used to detect changes). */
         private Double origValue1;

         /** Original body-fat value loaded from the database. */
         private Double origValue2;

         // ---- BMI result panel ----

         /** Panel that shows the BMI result; hidden when no linked height record exists. */
         private LinearLayout resultPanel;

         /** Label displaying the date of the linked height record. */
         private TextView dateText;

         /** Label displaying the linked height value. */
         private TextView valueText;

         /** Label displaying the calculated BMI value. */
         private TextView resultText;

         // ---- Dialog ----

         /** Builder used for the save-complete confirmation dialog. */
         private AlertDialog.Builder dialogBuilder;

         /** Title string shown in the save-complete dialog. */
         private String dialogTitle;

         /** Body string shown in the save-complete dialog. */
         private String dialogMessage;


         @Override
         public void onCreate(Bundle savedInstanceState)
         {
                 super.onCreate(savedInstanceState);
                 setContentView(LayoutIds.weightInput2);
                 // Values are typed through the numeric input dialog, so the soft keyboard stays
                 // hidden when the screen opens.
                 getWindow().setSoftInputMode(
                     WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                 TextView titleLabel = (TextView) findViewById(ViewIds.titleText);
                 // The presence of any extras selects the edit title, the same test CreateInit
                 // uses to enter edit mode.
                 if(getIntent().getExtras() != null)
                 {
                     titleLabel.setText(
                         getText(StringIds.weightEditTitle));
                 }
                 else
                 {
                     titleLabel.setText(
                         getText(StringIds.weightNewTitle));
                 }

                 if(ConnectivityChecker.isTablet())
                 {
                     findViewById(ViewIds.tabletLayout).setVisibility(
                         View.VISIBLE);
                 }

                 CreateInit();
         }

         @Override
         protected void onResume()
         {
             super.onResume();

             boolean featureEnabled = FeatureFlags.isEnabled();
             boolean officialBuild = AppVariantChecker.isOfficialBuild();
             int modeCode;
             if(!featureEnabled
                 && !officialBuild)
             {
                 modeCode = 13;
             }
             else
             {
                 modeCode = 11;
             }
             // Set on every resume so the value is re-established after returning from another
             // screen, before AdjustButton runs. 13 is used only when the feature flag is off and
             // this is not an official build.
             AppState.currentScreenCode = modeCode;

             AdjustButton(this);
         }

         /**
          * Initialises all views, reads intent extras, and populates the weight/body-fat
          * fields from the existing database record when entering edit mode.
          */
         @Override
         protected void CreateInit()
         {
                             super.CreateInit();

                 super.showDeviceLinks();

                 // Resolve views
                 weightEdit = (EditText) findViewById(ViewIds.weightEdit);
                 secondEdit = (EditText) findViewById(ViewIds.bodyFatEdit);
                 saveButton = (Button) findViewById(ViewIds.inputButton);
                 deleteButton = (Button) findViewById(ViewIds.deleteButton);
                 modeLabel = (TextView) findViewById(ViewIds.unitLabel);
                 resultPanel = (LinearLayout) findViewById(ViewIds.bmiPanel);
                 dateText = (TextView) findViewById(ViewIds.bmiDate);
                 valueText = (TextView) findViewById(ViewIds.bmiHeight);
                 resultText = (TextView) findViewById(ViewIds.bmiValue);

                 Bundle intentExtras = getIntent().getExtras();
                 if(intentExtras != null)
                 {
                     // Edit mode: load the existing record from the database
                     recordId = intentExtras.getInt("ID");
                     year = intentExtras.getInt("Year");
                     month = intentExtras.getInt("Month");
                     day = intentExtras.getInt("Day");
                     hour = intentExtras.getInt("Hour");
                     minute = intentExtras.getInt("Minute");

                     WeightRecord existing = new WeightRecord();
                     existing.setRecordId(recordId);
                     existing.loadSelf();

                     weightEdit.setText(
                         existing.getWeightForDisplay());
                     secondEdit.setText(
                         existing.getBodyFatFormatted());

                     // -1.0 marks a field that is empty or does not parse. Weight and body fat are
                     // never negative, so it cannot collide with a real value.
                     Double defaultDouble = -1.0;
                     // The baseline is parsed back from the text just written to the field, not
                     // taken from the record. A later comparison therefore sees the value as
                     // displayed, and an unchanged field never counts as an edit.
                     origValue1 = NumberUtils.parseDoubleOrDefault(
                             weightEdit.getText().toString(),
                             defaultDouble);
                     origValue2 = NumberUtils.parseDoubleOrDefault(
                             secondEdit.getText().toString(),
                             defaultDouble);
                 }
                 else
                 {
                     // New-entry mode
                     recordId = -1;
                     weightEdit.setText("");
                     secondEdit.setText("");

                     Double defaultDouble = -1.0;
                     origValue1 = defaultDouble;
                     origValue2 = defaultDouble;
                 }

                 // Fills the BMI panel for the loaded weight. In new mode the field is empty, so
                 // the panel is hidden.
                 updateDateInfo();
                 // Records the date/time key as the baseline for change detection. It must run
                 // after the extras have set year, month, day, hour and minute. updateEditMode
                 // compares against it only in edit mode.
                 dateFormat = formatDateTimeKey();

                 // Configure button labels and dialog text based on mode
                 if(recordId < 0)
                 {
                     // New mode
                     deleteButton.setVisibility(View.GONE);
                     saveButton.setText(StringIds.buttonTextNew);
                     dialogTitle = getResources().getString(
                         StringIds.saveDoneTitle);
                     dialogMessage = getResources().getString(
                         StringIds.saveDoneMessage);
                 }
                 else
                 {
                     // Edit mode
                     deleteButton.setVisibility(View.VISIBLE);
                     saveButton.setText(StringIds.buttonTextUpdate);
                     dialogTitle = getResources().getString(
                         StringIds.updateDoneTitle);
                     dialogMessage = getResources().getString(
                         StringIds.updateDoneMessage);
                 }

                 // Show the unit label
                 if(AppState.getWeightUnitKbn() == 0)
                 {
                     modeLabel.setText(StringIds.unitLabelKg);
                 }
                 else
                 {
                     modeLabel.setText(StringIds.unitLabelLb);
                 }

                 UpdateDate();
         }


         /**
          * Computes and displays the BMI result for the currently entered weight
          * by finding the most recently recorded height record on or before
          * the entered date.
          *
          * <p>If no height record is found, the result panel is hidden.</p>
          */
         void updateDateInfo()
         {
             try
             {
                 // An empty weight field hides the panel without looking up a height record.
                 if(0 == weightEdit.getText().toString().length())
                 {
                     resultPanel.setVisibility(View.GONE);
                     return;
                 }

                 HeightRecord referenceHeightRecord = new HeightRecord();
                 referenceHeightRecord.setYear3(
                         year);
                 referenceHeightRecord.setMonth3(
                         month);
                 referenceHeightRecord.setDay3(
                         day);

                 // The record carries the entered year, month and day as the search key and is
                 // passed as its own argument. On success it holds the found height record's date
                 // and height.
                 if(referenceHeightRecord.loadLatestBefore(
                         referenceHeightRecord))
                 {
                     Date heightDate = null;
                     SimpleDateFormat recordDateFormat
                             = new SimpleDateFormat();
                     DateFormat shortDateFormat
                             = DateFormat.getDateInstance();

                     // Builds an unpadded "year/month/day" string, which the locale's default date
                     // format then parses. If parsing throws, the catch below leaves the panel as
                     // it was.
                     String dateString
                             = String.valueOf(
                                 referenceHeightRecord.getYear3())
                             + "/"
                             + String.valueOf(
                                 referenceHeightRecord.getMonth3())
                             + "/"
                             + String.valueOf(
                                 referenceHeightRecord.getDay3());
                     heightDate = shortDateFormat.parse(
                             dateString);

                     recordDateFormat = new SimpleDateFormat(
                         getResources().getString(StringIds.datePattern));
                     String formattedDate
                             = recordDateFormat.format(heightDate);

                     WeightRecord tempWeight = new WeightRecord();
                     // Goes through setWeightConverted, the same path saveRecord uses, so the BMI
                     // shown is computed from the value that would be stored.
                     tempWeight.setWeightConverted(
                         weightEdit.getText().toString());

                     String bmi = BmiRecord.calcBmi(
                             tempWeight.getWeight(),
                             referenceHeightRecord.getHeight());

                     dateText.setText(formattedDate);
                     valueText.setText(
                             referenceHeightRecord.getHeight());
                     resultText.setText(bmi);

                     resultPanel.setVisibility(View.VISIBLE);
                 }
                 else
                 {
                     resultPanel.setVisibility(View.GONE);
                 }
             }
             catch(Exception e) {}
         }

         /**
          * Called when a number-input dialog returns a result.
          *
          * <p>Updates the text field that matches the request code.</p>
          */
         @Override
         protected void onActivityResult(
                 int requestCode, int resultCode, Intent data)
         {
             // Request codes 0 and 1 must match those used in BtnNumberInput_Click. Only a weight
             // change recalculates BMI, since body fat does not enter the BMI.
             if((requestCode == 0) && (resultCode == RESULT_OK))
             {
                 // The result Intent is expected to carry the entered text under "DT" whenever the
                 // result is RESULT_OK.
                 weightEdit.setText(
                         data.getExtras().getString("DT"));

                 updateDateInfo();
             }
             else if((requestCode == 1) && (resultCode == RESULT_OK))
             {
                 secondEdit.setText(
                         data.getExtras().getString("DT"));
             }
         }

         /**
          * Hides the soft keyboard and keeps it hidden when the background
          * layout is tapped.
          *
          * @param view The view that was clicked.
          */
         public void Layout_Click(View view)
         {
                     try
                     {
                         InputMethodManager imm
                                 = (InputMethodManager)getSystemService(
                                     Context.INPUT_METHOD_SERVICE);
                         // If nothing has focus, this throws and the catch ends the handler
                         // without changing the soft input mode.
                         imm.hideSoftInputFromWindow(
                                 getCurrentFocus().getWindowToken(), 0);

                         getWindow().setSoftInputMode(
                             WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                     }catch(Exception e) {}
         }

         /**
          * Opens the numeric input dialog for the tapped field.
          *
          * @param view The view that was clicked (weightEdit or secondEdit).
          */
         public void BtnNumberInput_Click(View view)
         {
             Intent intent = new Intent(
                     this, ComNumInputDialog.class);
             // Request code 0 returns to the weight field and 1 to the body-fat field; see
             // onActivityResult.
             if(view == weightEdit)
             {
                 intent.putExtra("InputMode", 9); // weight
                 intent.putExtra("TabMode", 2);
                 intent.putExtra("Mode", 1);
                 startActivityForResult(intent, 0);
             }
             if(view == secondEdit)
             {
                 intent.putExtra("InputMode", 10); // body fat
                 intent.putExtra("TabMode", 2);
                 intent.putExtra("Mode", 1);
                 startActivityForResult(intent, 1);
             }
         }

         /**
          * Called when the user taps the navigation or action menu button.
          * Updates {@code EditGmnMode} from the current input state before
          * delegating to the base class handler.
          *
          * @param view The view that triggered the menu event.
          */
         @Override
         public void Menu_Click(View view)
         {
             // Must run before the base handler so that it acts on the current unsaved-changes
             // state.
             updateEditMode();
             super.Menu_Click(view);
         }

         /**
          * Evaluates whether the current input differs from the original data loaded
          * from the database.
          *
          * <p>Sets {@code EditGmnMode} to {@code true} when unsaved changes exist,
          * which causes the base class to prompt the user before navigating away.</p>
          */
         private void updateEditMode()
         {
             try
             {
                 Double defaultDouble = -1.0;

                 Double value1 = NumberUtils.parseDoubleOrDefault(
                         weightEdit.getText().toString()
                         , defaultDouble);
                 Double value2 = NumberUtils.parseDoubleOrDefault(
                         secondEdit.getText().toString()
                         , defaultDouble);

                 // In new mode the date is not compared, so changing only the date/time of an
                 // empty new entry does not count as an unsaved change.
                 String temp = formatDateTimeKey();

                 // In new mode the baselines are -1.0 (or reset to -1.0 after a save), so any
                 // value typed into either field marks the screen as edited.
                 if(recordId < 0)
                 {
                     if((NumberUtils.equalsRounded(origValue1, value1))
                     && (NumberUtils.equalsRounded(origValue2, value2)))
                     {
                         EditGmnMode = false;
                     }
                     else
                     {
                         EditGmnMode = true;
                     }
                 }
                 else if((NumberUtils.equalsRounded(origValue1, value1))
                      && (NumberUtils.equalsRounded(origValue2, value2))
                      && dateFormat.equals(temp))
                     {
                         EditGmnMode = false;
                     }
                     else
                     {
                         EditGmnMode = true;
                     }
                 }
             catch(Exception e)
             {
                 // Any failure clears the flag, so navigation proceeds without an unsaved-changes
                 // prompt.
                 EditGmnMode = false;
             }
         }

         /**
          * Called when the user taps the "Enter" (save) button.
          *
          * <p>Shows an error if the weight is missing or exceeds the maximum
          * for the current unit. Otherwise saves directly for a new record, or
          * asks for confirmation before updating an existing one, then calls
          * {@link #saveRecord()}.</p>
          *
          * @param view The view that was clicked.
          */
         public void BtnInput_Click(View view)
         {
                     try
                     {
                         Double defaultDouble = -1.0;
                        Double weightValue = NumberUtils.parseDoubleOrDefault(
                                weightEdit.getText().toString(), defaultDouble);

                         // Catches an empty field and unparseable text, both of which give -1.0,
                         // as well as negative input.
                         if(weightValue < 0)
                         {
                             AlertDialog.Builder dialog
                                     = new AlertDialog.Builder(this);
                             dialog.setTitle(
                                 getResources().getString(StringIds.inputErrorTitle));
                             dialog.setMessage(
                                 getResources().getString(StringIds.inputErrorMessage));
                             dialog.setPositiveButton("OK",
                                 new DialogInterface.OnClickListener(){
                                 public void onClick(DialogInterface dialog
                                     , int which){}});
                             dialog.show();

                             return;
                         }

                         // Upper limit depends on the weight unit (661 lb or 300 kg).
                         float maxValue;
                         if(AppState.getWeightUnitKbn() == 1)
                         {
                             maxValue = 661;
                         }
                         else
                         {
                             maxValue = 300;
                         }

                         float inputValue1
                                 = Float.parseFloat(weightEdit.getText().toString());
                         if(inputValue1 <= maxValue)
                         {
                             // A new record is saved at once. An existing record is written only
                             // after the user confirms the update.
                             if(0 > recordId)
                             {
                         saveRecord();
                             }
                             else
                             {
                                 AlertDialog.Builder confirm
                                         = new AlertDialog.Builder(this)
                                     .setTitle(getResources().getString(StringIds.updateConfirmTitle))
                                     .setMessage(getResources().getString(StringIds.updateConfirmMessage))
                                     .setPositiveButton(
                                             getResources().getString(StringIds.yes)
                                             , new DialogInterface.OnClickListener(){
                                         public void onClick(
                                                 DialogInterface dialog, int which)
                                         {
                                             saveRecord();
                                         }
                                     })
                                     .setNegativeButton(
                                             getResources().getString(StringIds.no)
                                             , new DialogInterface
                                                 .OnClickListener(){
                                         public void onClick(
                                                 DialogInterface dialog, int which){}
                                     });

                                 confirm.show();
                             }
                         }
                         else
                         {
                             String message = getResources()
                                 .getString(StringIds.weightLimitMessageKg);
                             if(AppState.getWeightUnitKbn() == 1)
                             {
                                 message = getResources()
                                         .getString(StringIds.weightLimitMessageLb);
                             }

                             AlertDialog.Builder dialog
                                     = new AlertDialog.Builder(this)
                                 .setTitle(StringIds.weightLimitTitle)
                                 .setMessage(message)
                                 .setPositiveButton(StringIds.ok, null);

                             dialog.show();
                         }
                     }catch(Exception e) {}
         }

         /**
          * Called when the user taps the "Delete" button.
          * Shows a confirmation dialog, then marks the record as deleted.
          *
          * @param view The view that was clicked.
          */
         public void BtnDelete_Click(View view)
         {
                     try
                     {
                         showDeleteConfirm();
                     }catch(Exception e) {}
         }

         // ---------------------------------------------------------------
         // Save / delete helpers
         // ---------------------------------------------------------------

         /**
          * Persists the entered weight and body-fat values.
          *
          * <p>Creates a new {@link WeightRecord} or updates the existing one,
          * then shows a completion dialog. If in edit mode, finishes the activity
          * on confirm; if in new mode, clears the fields for the next entry.</p>
          */
         public void saveRecord()
         {
                     try
                     {
                         if(recordId < 0)
                         {
                             WeightRecord record = new WeightRecord();
                             record.setYear(year);
                             record.setMonth(month);
                             record.setDay(day);
                             record.setHour(hour);
                             record.setMinute(minute);
                             record.setWeightConverted(
                                     weightEdit.getText().toString());
                             record.setLevel(0);
                             record.setClearFlg(0);
                             record.setStatus(0);
                             // A new record gets the same current timestamp for both sync fields
                             // and starts with level, clear flag and status at 0.
                             record.setSyncEntDatetime(
                                     AppState.currentTimestamp());
                             record.setSyncKeyDatetime(
                                     AppState.currentTimestamp());
                             record.setBodyFat(
                                     secondEdit.getText().toString());

                             // mUpdFlg is set before the write and later read by the OK handler to
                             // decide between closing the screen and clearing it for another
                             // entry.
                             mUpdFlg = false;
                             record.insertWeightRecord(AppState.mainDb);
                         }
                         else
                         {
                             WeightRecord updated = new WeightRecord();
                             updated.setRecordId(recordId);
                             updated.setYear(year);
                             updated.setMonth(month);
                             updated.setDay(day);
                             updated.setHour(hour);
                             updated.setMinute(minute);
                             updated.setWeightConverted(
                                     weightEdit.getText().toString());

                             WeightRecord original = new WeightRecord();
                             original.setRecordId(recordId);
                             if(original.loadSelf())
                             {
                                 updated.setLevel(
                                         original.getLevel());
                                 updated.setClearFlg(
                                         original.getClearFlg());
                                 updated.setStatus(0);
                                 updated.setSyncEntDatetime(
                                         AppState.currentTimestamp());
                                 // On update, level and clear flag are carried over from the
                                 // stored row, status is reset to 0 and the entry timestamp is
                                 // refreshed, but the key timestamp keeps its stored value. These
                                 // fields are set only when the stored row loads.
                                 updated.setSyncKeyDatetime(
                                         original.getSyncKeyDatetime());
                             }

                             updated.setBodyFat(
                                     secondEdit.getText().toString());

                             mUpdFlg = true;
                             updated.updateRecord(AppState.mainDb);
                         }

                         // Update original values to reflect the saved state
                         Double indefinite = -1.0;
                         // Resetting the baselines to the saved values means that leaving right
                         // after a save is not reported as an unsaved change.
                         origValue1 = NumberUtils.parseDoubleOrDefault(
                                 weightEdit.getText().toString(),
                                 indefinite);
                         origValue2 = NumberUtils.parseDoubleOrDefault(
                                 secondEdit.getText().toString(),
                                 indefinite);

                         dialogBuilder = new AlertDialog.Builder(this);
                         dialogBuilder.setTitle(dialogTitle);
                         dialogBuilder.setMessage(dialogMessage);
                         dialogBuilder.setPositiveButton("OK",
                             new DialogInterface.OnClickListener()
                         {
                             public void onClick(
                                     DialogInterface dialog
                                     , int which)
                             {
                                 if(mUpdFlg)
                                 {
                                     // Edit mode: close the screen
                                     finish();
                                     // Only in the update path: the screen closes after the user
                                     // acknowledges the update.
                                     System.gc();
                                 }
                                 else if(recordId < 0)
                                 {
                                     // New mode: clear fields for the next entry
                                     weightEdit.setText("");
                                     secondEdit.setText("");

                                     Double defaultDouble = -1.0;
                                     // Parsing the now empty fields yields -1.0, which restores
                                     // the same baselines a fresh new entry starts with.
                                     origValue1 = NumberUtils.parseDoubleOrDefault(
                                             weightEdit.getText().toString()
                                             , defaultDouble);
                                     origValue2 = NumberUtils.parseDoubleOrDefault(
                                             secondEdit.getText().toString()
                                             , defaultDouble);
                                 }
                             }
                         });

                         dialogBuilder.show();
                         // Reached only if the write and the dialog setup did not throw.
                         BaseActivity.setDoukiFlg(true);
                     }catch(Exception e) {}
         }

         /**
         * Shows a confirmation dialog before deleting the record, then calls
         * {@link #showDeleteDone()} after the deletion is performed.
          */
         private void showDeleteConfirm()
         {
             new AlertDialog.Builder(this)
                 .setTitle(getResources().getString(StringIds.deleteConfirmTitle))
                 .setMessage(getResources().getString(StringIds.deleteConfirmMessage))
                 .setPositiveButton(
                         getResources().getString(StringIds.yes)
                         , new DialogInterface.OnClickListener(){
                     public void onClick(
                             DialogInterface dialog, int which)
                     {
                         // The record is changed only when the user answers Yes. The deletion
                         // finishes before the done dialog is shown.
                         WeightRecord record = new WeightRecord();
                         record.setRecordId(recordId);
                         record.markDeleted(AppState.mainDb);

                         showDeleteDone();
                     }
                 })
                 .setNegativeButton(
                         getResources().getString(StringIds.no)
                         , new DialogInterface.OnClickListener(){
                     public void onClick(
                             DialogInterface dialog, int which){}
                 }).show();
         }

         /**
         * Shows a deletion-complete confirmation dialog and finishes the activity
         * when the user taps OK.
          */
         private void showDeleteDone()
         {
             AlertDialog.Builder dialog
                 = new AlertDialog.Builder(this);
             try
             {
                 dialog.setTitle(
                         getResources().getString(StringIds.deleteDoneTitle));
                 dialog.setMessage(
                         getResources().getString(StringIds.deleteDoneMessage));
                 dialog.setPositiveButton("OK",
                     new DialogInterface.OnClickListener()
                 {
                     public void onClick(DialogInterface dialog
                         , int which)
                     {
                         // The screen closes only after the user acknowledges the deletion.
                         finish();
                     }
                 });
                 dialog.show();

                 // Set once the delete-done dialog is shown, matching the behaviour after a save.
                 BaseActivity.setDoukiFlg(true);
             }catch(Exception e) {}
         }

         /**
          * Called when the SMBG menu is tapped.
          *
          * <p>Updates {@code EditGmnMode} before delegating so that unsaved changes
          * are detected before navigating away.</p>
          *
          * @param view The view that triggered the menu event.
          */
         @Override
         public void Smbg_Menu_Click(View view)
         {
             // Must run before the base handler so that it acts on the current unsaved-changes
             // state.
             updateEditMode();
             super.Smbg_Menu_Click(view);
         }

         /**
          * Updates the displayed date and recalculates the linked BMI value
          * whenever the date changes.
          */
         @Override
         protected void UpdateDate()
         {
             super.UpdateDate();

             // BMI depends on which height record precedes the selected date, so it is recomputed
             // on every date change.
             updateDateInfo();
         }

         /**
          * Opens the basic-info page in the device browser.
          *
          * @param view The view that was clicked.
          */
         public void BtnLink_Click(View view)
         {
             try
             {
                 Context context = this.context;
                 SharedPreferences pref = PreferenceManager
                         .getDefaultSharedPreferences(context);

                  // Query parameter item list
                  String cd = pref.getString(
                          "SmartOneHealthUserPrefID", "");
                  cd += ",";
                 cd += pref.getString(
                         "SmartOneHealthUserPrefDoukiErrMsg", "");
                  cd += ",";
                 cd += formatTimestampUtc();

                  // The joined string is encoded as a whole before being attached as the _cd
                  // parameter.
                  cd = AppState.encryptDesEde(cd, "e-smbg");

                  // Query parameter
                  cd = "?_cd=" + cd;

                  // The base address comes from preferences. If it is empty, the URI consists of
                  // the query string alone.
                  Uri uri = Uri.parse(
                          pref.getString("BasicInfoUri", "") + cd);

                  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                  startActivity(intent);
             }
             catch (Exception e)
             {
                 // Any failure, including no activity able to open the URI, is only logged and the
                 // screen stays open.
                 e.printStackTrace();
             }
         }

         /**
         * Returns the current UTC timestamp formatted as {@code "yyyyMMddHHmmss"}.
          *
          * @return UTC timestamp string
          */
         public static String formatTimestampUtc()
         {
             // A new formatter is created on each call because SimpleDateFormat is not
             // thread-safe. The UTC zone keeps the value independent of the device time zone, and
             // the pattern yields 14 digits.
             SimpleDateFormat dateFormat
                 = new SimpleDateFormat("yyyyMMddHHmmss");
             dateFormat.setTimeZone(
                     TimeZone.getTimeZone("UTC"));

             Date now = new Date();
             return dateFormat.format(now);
         }
     }
