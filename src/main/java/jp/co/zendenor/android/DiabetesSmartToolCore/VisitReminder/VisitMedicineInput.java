/*
 * Edits one visit reminder record, chosen by the integer "ID" intent extra, and saves it back
 * through VisitReminder.update on AppState.mainDb. CreateInit loads the record into the form.
 * Saving can first insert a row into the device calendar provider, and after the confirm dialog it
 * can build a CalendarEvent and run CreateEventTask with the CalendarAuthHelper credential. Cancel
 * and delete reset the record and may delete the provider event, using pendingAction so a
 * permission callback can resume the same action. The fields eventId and pendingAction, and the
 * inherited year, month, day, hour and minute, are shared by every save path, and onCreate must
 * build accountManager before CreateInit runs.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.VisitReminder;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.SignInButton;

import app.calendar3.CalendarAuthHelper;
import app.calendar3.CalendarEvent;
import app.calendar3.CreateEventTask;
import app.db.VisitReminder;
import app.modes.AppVariantChecker;

import java.util.Calendar;
import java.util.TimeZone;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import helpers.AppInitializer;

import constants.CalendarDefaults;

/**
 * Screen that reads and writes one VisitReminder row. The date and time values come from
 * DateTimeInputActivity fields, and the other values come from the form widgets bound in
 * CreateInit.
 */
public class VisitMedicineInput extends DateTimeInputActivity {
    /**
     * Credential helper built in onCreate. CreateInit, showConfirmDialog, syncToGoogleCalendar,
     * runAccountAction and onActivityResult all use this one instance, so it has to exist before
     * CreateInit is called.
     */
    CalendarAuthHelper accountManager;
    private EditText medicineEdit;
    private EditText titleEdit;
    private EditText detailEdit;
    private TextView previewText;
    private Button actionButton;
    private Button cancelButton;
    private Button deleteButton;
    private TextView headerText;
    private EditText remarksEdit;
    private RadioGroup radioGroup;
    private RadioButton firstRadio;
    private RadioButton secondRadio;
    private RadioButton thirdRadio;
    private CheckBox syncCheckBox;
    /**
     * Kept as a field but only set and shown by validateTitleInput; other dialogs use local
     * builders.
     */
    private AlertDialog.Builder alertBuilder;

    private int visitId;
    /**
     * Row id of the event in CalendarContract.Events, or NO_EVENT_ID / -1 when none is known.
     * insertCalendarEvent sets it, deleteCalendarEvent clears it, and every save stores it as the
     * record's calendar id string.
     */
    private Long eventId;
    /**
     * Flag values for pendingAction. A value of 0 means no action is pending.
     */
    private final int cancelMode = 0x01;
    private final int deleteMode = 0x02;
    /**
     * Set by the cancel and delete dialogs just before applyPendingAction. It persists so that
     * onRequestPermissionsResult (code 112) can call applyPendingAction again and still know which
     * reset to perform.
     */
    private int pendingAction = 0;

    public VisitMedicineInput() {
        super();
    }

    /**
     * Binds the widgets, sets defaults, then overwrites them from the record when an "ID" extra is
     * present. Any exception in the inner block leaves the form at the defaults set above it, and
     * the outer catch hides failures of the binding itself.
     */
    @Override
    protected void CreateInit() {
        try {
            super.CreateInit();
            // 処理モード
            pendingAction = 0;
            // 日付/時刻選択の設定
            minDateEnabled = false;
            maxDateEnabled = true;
            headerText = (TextView) findViewById(ViewIds.JK);
            headerText.setText("");
            // 服用薬剤
            medicineEdit = (EditText) findViewById(ViewIds.VH);
            medicineEdit.setText("");
            // 医療機関名
            titleEdit = (EditText) findViewById(ViewIds.TH);
            titleEdit.setText("");
            // 医療機関詳細
            detailEdit = (EditText) findViewById(ViewIds.UH);
            detailEdit.setText("");
            previewText = (TextView) findViewById(ViewIds.Ay);
            remarksEdit = (EditText) findViewById(ViewIds.aH);
            actionButton = (Button) findViewById(ViewIds.l1);
            cancelButton = (Button) findViewById(ViewIds.z0);
            deleteButton = (Button) findViewById(ViewIds.M0);
            cancelButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            // 表示選択
            radioGroup = (RadioGroup) findViewById(ViewIds.rD);
            firstRadio = (RadioButton) findViewById(ViewIds.sD);
            secondRadio = (RadioButton) findViewById(ViewIds.tD);
            thirdRadio = (RadioButton) findViewById(ViewIds.uD);
            // カレンダー同期
            syncCheckBox = (CheckBox) findViewById(ViewIds.y5);
            // 初期のラジオボタン選択
            firstRadio.setChecked(true);
            secondRadio.setChecked(false);
            thirdRadio.setChecked(false);
            syncCheckBox.setChecked(false);
            // Starts with no calendar event. It is replaced only if the loaded record has a
            // calendar id that parses as a long.
            eventId = CalendarDefaults.NO_EVENT_ID;
            // Keeps the keyboard closed when the screen opens, so the user starts at the form
            // rather than in a text field.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // getInt returns 0 when the key is missing, so a bundle without "ID" loads
                    // record 0.
                    visitId = extras.getInt("ID");
                    VisitReminder visitMedicineReminder = new VisitReminder(context);
                    visitMedicineReminder.setRecordId(visitId);
                    // When reloadById returns false, the form keeps its blank defaults and only
                    // the header changes, showing the text from StringIds.nC followed by the id.
                    if(visitMedicineReminder.reloadById()) {
                        titleEdit.setText(visitMedicineReminder.getMedicalName());
                        headerText.setText(visitMedicineReminder.getMedicalNameOrDefault(this));
                        String medicalName = visitMedicineReminder.getMedicalName();
                        // A non-empty stored name marks an existing entry. It changes the action
                        // button text and shows the delete button, which starts as GONE. An empty
                        // name leaves delete hidden and shows the grey placeholder.
                        if(medicalName.length() != 0) {
                            actionButton.setText(getString(StringIds.iC));
                            deleteButton.setVisibility(View.VISIBLE);
                            previewText.setTextColor(Color.BLACK);
                            previewText.setText(medicalName);
                        } else {
                            previewText.setTextColor(Color.GRAY);
                            previewText.setText(StringIds.oC);
                        }
                        detailEdit.setText(visitMedicineReminder.getMedicalTel());
                        // Maps the stored display value 0, 1 or 2 to one of the three radios. Any
                        // other value hits default and leaves the first radio checked from the
                        // defaults above.
                        switch(visitMedicineReminder.getDisplayKbn()) {
                            case 0:
                                firstRadio.setChecked(true);
                                secondRadio.setChecked(false);
                                thirdRadio.setChecked(false);
                                break;
                            case 1:
                                firstRadio.setChecked(false);
                                secondRadio.setChecked(true);
                                thirdRadio.setChecked(false);
                                break;
                            case 2:
                                firstRadio.setChecked(false);
                                secondRadio.setChecked(false);
                                thirdRadio.setChecked(true);
                                break;
                            default:
                                break;
                        }
                        // A non-zero calendar flag re-checks the sync box. When sync is enabled,
                        // the credential is initialised and reset when no account name is
                        // selected, so a later sync starts from a fresh credential.
                        if(visitMedicineReminder.getCalendarFlg() == 0) {
                            syncCheckBox.setChecked(false);
                        } else {
                            syncCheckBox.setChecked(true);
                            if(!AppState.isSyncDisabled(context)) {
                                accountManager.initCredential();
                                if(accountManager.getCredential().getSelectedAccountName() == null) {
                                    prepareAccount();
                                }
                            }
                        }
                        // A missing or non-numeric calendar id makes parseLong throw. eventId then
                        // becomes -1, which applyPendingAction treats as no provider event because
                        // it only deletes when eventId >= 0.
                        try {
                            eventId = Long.parseLong(visitMedicineReminder.getCalendarId());
                        } catch (Exception ex) {
                            ex.getMessage();
                            eventId = (long) -1;
                        }
                        // A negative year means the record has no scheduled visit; both reset
                        // paths write -1 to every date and time field. The pickers then keep their
                        // defaults, and the cancel button stays hidden. The saves read that
                        // visibility to decide whether to call AppState.registerDoctorAppts.
                        if(visitMedicineReminder.getYear() < 0) {
                            medicineEdit.setText(getString(StringIds.jC));
                        } else {
                            medicineEdit.setText(visitMedicineReminder.getMemo());
                            year = visitMedicineReminder.getYear();
                            month = visitMedicineReminder.getMonth();
                            day = visitMedicineReminder.getDay();
                            hour = visitMedicineReminder.getMeasHour();
                            minute = visitMedicineReminder.getMeasMinute();
                            cancelButton.setVisibility(View.VISIBLE);
                        }
                        String remarks = visitMedicineReminder.getDisplayMsg();
                        remarksEdit.setText(remarks);
                    } else {
                        // Record not found: the header shows the text from StringIds.nC plus the
                        // requested id, for example id 7 appends "7".
                        headerText.setText(getString(StringIds.nC) + String.valueOf(visitId));
                    }
                }
            }
            catch(Exception e) {
                e.getMessage();
            }
            // Runs after the record is loaded, so with sync disabled the box is hidden and
            // unchecked even if the stored calendar flag was 1. saveInput then takes the plain
            // saveRecord path.
            syncCheckBox.setVisibility(View.VISIBLE);
            if(AppState.isSyncDisabled(context)) {
                syncCheckBox.setChecked(false);
                syncCheckBox.setVisibility(View.GONE);
            }
            final EditText titleField = (EditText) findViewById(ViewIds.TH);
            // Mirrors the title field into the preview while typing. It applies the same
            // empty/non-empty rule as the load above: black text with the name, or grey text from
            // StringIds.oC when empty. UpdateDate then refreshes the date buttons from the year to
            // minute fields just loaded.
            titleField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    String medicalName = titleField.getText().toString();
                    if(medicalName.length() != 0) {
                        previewText.setTextColor(Color.BLACK);
                        previewText.setText(medicalName);
                    }else {
                        previewText.setTextColor(Color.GRAY);
                        previewText.setText(StringIds.oC);
                    }
                }
            });
            //日付ボタンの初期化
            UpdateDate();
        }
        catch(Exception e) {
            //例外処理が発生したときはキャッチして処理しない
        }
    }

    /**
     * Closes the screen without saving. Edits not yet passed to VisitReminder.update are lost.
     */
    @Override
    public void BtnBack_Click(View view) {
        try {
            finish();
        }
        catch(Exception e) {
            //例外処理が発生したときはキャッチして処理しない
        }
    }

    /**
     * Tapping the background hides the keyboard.
     */
    public void Layout_Click(View view) {
        try {
            InputMethodManager imeMgr = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus. The resulting
            // NullPointerException is caught, so the tap then does nothing.
            imeMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        catch(Exception e) {
            //例外処理が発生したときはキャッチして処理しない
        }
    }

    /**
     * Asks for confirmation before removing the scheduled date. Only the positive button acts, and
     * the negative listener just lets the dialog close.
     */
    public void BtnCancel_Click(View view) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(StringIds.gC))
                    .setMessage(getResources().getString(StringIds.eC))
                    .setPositiveButton(getResources().getString(StringIds.hC),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // pendingAction must be set before applyPendingAction, which
                                    // reads it now and again after a permission grant.
                                    pendingAction = cancelMode;
                                    applyPendingAction();
                                }
                            })
                    .setNegativeButton(getResources().getString(StringIds.fC),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .show();
        }
        catch(Exception e) {
            //例外処理が発生したときはキャッチして処理しない
        }
    }

    /**
     * Same confirmation flow as BtnCancel_Click, but for deleteMode, which clears the whole record
     * through saveEmptyRecord.
     */
    public void BtnDelete_Click(View view) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(StringIds.i8))
                    .setMessage(getResources().getString(StringIds.f8))
                    .setPositiveButton(getResources().getString(StringIds.j8),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    pendingAction = deleteMode;
                                    applyPendingAction();
                                }
                            })
                    .setNegativeButton(getResources().getString(StringIds.h8),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .show();
        }
        catch(Exception e) {
            //例外処理が発生したときはキャッチして処理しない
        }
    }

    public void BtnInput_Click(View view) {
        saveInput();
    }

    /**
     * Chooses a save path from the sync box and the calendar permission check. Unchecked box, or
     * sync disabled: plain saveRecord. Result 1 or 2: insert a provider event, then save. Result
     * 3: stop. Any other result falls through to the inline save below, which writes the same
     * fields as saveRecord without inserting an event.
     */
    private void saveInput() {
        try {
            // An empty title shows an alert and aborts the save; nothing is written.
            if(!validateTitleInput()) {
                return;
            }

            if(syncCheckBox.isChecked()) {
                if (AppState.isSyncDisabled(context)) {
                    saveRecord();
                    return;
                }
                // 111: calendar write permission request code
                int ret = AppState.checkWriteCalendarPermission(this, 111);
                // insertCalendarEvent must run first because it sets eventId, which saveRecord
                // then stores as the record's calendar id.
                if (ret == 1 || ret == 2) {
                    insertCalendarEvent();
                    saveRecord();
                    return;
                }
                // Returns without saving. For request code 111, onRequestPermissionsResult
                // performs the insert and save once the permission is granted.
                if (ret == 3) {
                    return;
                }
            }
            else {
                saveRecord();
                return;
            }

            if(cancelButton.getVisibility() == View.VISIBLE) {
                AppState.registerDoctorAppts(context);
            }
            // Reached only with the sync box checked and a permission result other than 1, 2 or 3.
            // The calendar flag below is therefore 1, and eventId keeps its previous value because
            // no event is inserted.
            VisitReminder visitMedicineReminder = new VisitReminder(context);

            visitMedicineReminder.setRecordId(visitId);
            visitMedicineReminder.setMedicalName(titleEdit.getText().toString());
            visitMedicineReminder.setMedicalTel(detailEdit.getText().toString());
            visitMedicineReminder.setYear(year);
            visitMedicineReminder.setMonth(month);
            visitMedicineReminder.setDay(day);

            visitMedicineReminder.setMeasHour(hour);
            visitMedicineReminder.setMeasMinute(minute);

            // If no radio is checked, setDisplayKbn is never called and the record keeps
            // VisitReminder's own default.
            if (firstRadio.isChecked()) {
                visitMedicineReminder.setDisplayKbn(0);
            } else if (secondRadio.isChecked()) {
                visitMedicineReminder.setDisplayKbn(1);
            } else if (thirdRadio.isChecked()) {
                visitMedicineReminder.setDisplayKbn(2);
            }

            if (syncCheckBox.isChecked()) {
                visitMedicineReminder.setCalendarFlg(1);
            }
            else {
                visitMedicineReminder.setCalendarFlg(0);
            }

            visitMedicineReminder.setMemo(medicineEdit.getText().toString());
            visitMedicineReminder.setCalendarId(String.valueOf(eventId));
            visitMedicineReminder.setDisplayMsg(remarksEdit.getText().toString());

            Calendar calendar = Calendar.getInstance();
            int nYear = calendar.get(Calendar.YEAR);
            int nMonth = (calendar.get(Calendar.MONTH) + 1);
            int nDay = calendar.get(Calendar.DATE);
            int nHour = calendar.get(Calendar.HOUR_OF_DAY);
            int nMinute = calendar.get(Calendar.MINUTE);

            // Packs each moment into one comparable long: year·10^8 + month·10^6 + day·10^4 +
            // hour·100 + minute. Month at most 12 adds up to 12,000,000, below one year step, so
            // fields never overlap; for example month 3, day 5, 09:07 adds 3,050,907 to the year
            // part. A past visit gets AddEvent 0; a future one, or one equal to the current
            // minute, gets 1.
            long lNow = nYear * 100000000L + nMonth * 1000000 + nDay * 10000 + nHour * 100 + nMinute;
            long lEvt = year * 100000000L + month * 1000000 + day * 10000 + hour * 100 + minute;
            if(lNow > lEvt) {
                visitMedicineReminder.setAddEvent(0);
            } else {
                visitMedicineReminder.setAddEvent(1);
            }

            // The record is written before showConfirmDialog, so the data is stored even if the
            // later sign-in or sync step is abandoned.
            visitMedicineReminder.update(AppState.mainDb);
            showConfirmDialog();
        }
        catch(Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Cancel path: keeps the name, telephone and remarks, but writes -1 to every date and time
     * field and clears the memo, display choice, calendar flag and calendar id.
     * AppState.registerDoctorAppts is called here unconditionally, unlike in saveRecord.
     */
    private void saveWithoutSchedule() {
        AppState.registerDoctorAppts(context);
        VisitReminder visitMedicineReminder = new VisitReminder(context);

        visitMedicineReminder.setRecordId(visitId);
        visitMedicineReminder.setMedicalName(titleEdit.getText().toString());
        visitMedicineReminder.setMedicalTel(detailEdit.getText().toString());

        visitMedicineReminder.setYear(-1);
        visitMedicineReminder.setMonth(-1);
        visitMedicineReminder.setDay(-1);
        visitMedicineReminder.setMeasHour(-1);
        visitMedicineReminder.setMeasMinute(-1);

        visitMedicineReminder.setMemo("");
        visitMedicineReminder.setDisplayKbn(0);
        visitMedicineReminder.setCalendarFlg(0);
        // Written as NO_EVENT_ID whether or not deleteCalendarEvent later succeeds, so the record
        // never points to the removed event.
        visitMedicineReminder.setCalendarId(String.valueOf(CalendarDefaults.NO_EVENT_ID));
        visitMedicineReminder.setDisplayMsg(remarksEdit.getText().toString());

        visitMedicineReminder.update(AppState.mainDb);
    }

    /**
     * Deletes the provider row whose id is eventId. Any failure is caught and leaves eventId
     * unchanged.
     */
    private void deleteCalendarEvent() {
        try {
            ContentResolver cr = this.getContentResolver();
            Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            cr.delete(deleteUri, null, null);
            // Cleared only after delete returns, so a thrown exception keeps the old id in memory.
            eventId = CalendarDefaults.NO_EVENT_ID;
        }
        catch(Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Delete path: blanks the name and telephone as well, applies the same -1 date and time fields
     * and calendar reset as saveWithoutSchedule, and stores the text from StringIds.rC as the
     * display message instead of the user's remarks.
     */
    private void saveEmptyRecord() {
        AppState.registerDoctorAppts(context);
        VisitReminder visitMedicineReminder = new VisitReminder(context);

        visitMedicineReminder.setRecordId(visitId);
        visitMedicineReminder.setMedicalName("");
        visitMedicineReminder.setMedicalTel("");

        visitMedicineReminder.setYear(-1);
        visitMedicineReminder.setMonth(-1);
        visitMedicineReminder.setDay(-1);
        visitMedicineReminder.setMeasHour(-1);
        visitMedicineReminder.setMeasMinute(-1);

        visitMedicineReminder.setMemo("");
        visitMedicineReminder.setDisplayKbn(0);
        visitMedicineReminder.setCalendarFlg(0);
        visitMedicineReminder.setCalendarId(String.valueOf(CalendarDefaults.NO_EVENT_ID));
        visitMedicineReminder.setDisplayMsg(getString(StringIds.rC));

        visitMedicineReminder.update(AppState.mainDb);
    }

    /**
     * Shown after a cancel or delete. The activity is finished only when the user presses OK.
     */
    private void showCompletionDialog() {
        AlertDialog.Builder alertBuilder  = new AlertDialog.Builder(this);
        try {
            alertBuilder.setTitle(getResources().getString(StringIds.l8));
            alertBuilder.setMessage(getResources().getString(StringIds.k8));
            alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    if (!AppState.isSyncDisabled(context)) {
                        // Passes the same "gcevt00" + visitId id that syncToGoogleCalendar gives
                        // the event, so the deleteEvent call targets the event created for this
                        // record.
                        runAccountAction("gcevt00" + String.valueOf(visitId));
                    }
                }
            });
            alertBuilder.show();
        }
        catch(Exception e) {
            e.getMessage();
        }
    }

    /**
     * After a save, with the sync box checked and no selected account, shows the inflated sign-in
     * layout whose button leads to finishAfterSync. In every other case it shows a confirm dialog
     * whose button also leads to finishAfterSync.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder alertBuilder  = new AlertDialog.Builder(this);

        if(syncCheckBox.isChecked()) {
            accountManager.initCredential();
            // initCredential runs first so getSelectedAccount reflects the current credential
            // state rather than a stale one.
            if (accountManager.getCredential().getSelectedAccount() == null) {
                View myView = LayoutInflater.from(this).inflate(LayoutIds.V3, null);
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                SignInButton btn = (SignInButton)myView.findViewById(ViewIds.h1);
                btn.setSize(SignInButton.SIZE_WIDE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSignInClick(view);
                    }
                });
                alertDialog.setView(myView);
                alertDialog.show();
            }
            else {
                alertBuilder.setTitle(getResources().getString(StringIds.n8));
                alertBuilder.setMessage(getResources().getString(StringIds.m8));
                // Positive button leads to finishAfterSync, which either closes the screen or
                // starts the event upload.
                alertBuilder.setPositiveButton(getResources().getString(StringIds.I2), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finishAfterSync();
                    }
                });
                alertBuilder.show();
            }
        }
        else {
            alertBuilder.setTitle(getResources().getString(StringIds.n8));
            alertBuilder.setMessage(getResources().getString(StringIds.m8));
            alertBuilder.setPositiveButton(getResources().getString(StringIds.I2), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finishAfterSync();
                }
            });
            alertBuilder.show();
        }
    }

    /**
     * Standard save. It writes every form value plus eventId and the AddEvent flag, then shows
     * showConfirmDialog. Callers that want a provider event call insertCalendarEvent first so
     * eventId is current.
     */
    private void saveRecord() {
        try {
            if(cancelButton.getVisibility() == View.VISIBLE) {
                AppState.registerDoctorAppts(context);
            }
            VisitReminder visitMedicineReminder = new VisitReminder(context);

            visitMedicineReminder.setRecordId(visitId);
            visitMedicineReminder.setMedicalName(titleEdit.getText().toString());
            visitMedicineReminder.setMedicalTel(detailEdit.getText().toString());
            visitMedicineReminder.setYear(year);
            visitMedicineReminder.setMonth(month);
            visitMedicineReminder.setDay(day);

            visitMedicineReminder.setMeasHour(hour);
            visitMedicineReminder.setMeasMinute(minute);

            if(firstRadio.isChecked()) {
                visitMedicineReminder.setDisplayKbn(0);
            }
            else if(secondRadio.isChecked()) {
                visitMedicineReminder.setDisplayKbn(1);
            }
            else if(thirdRadio.isChecked()) {
                visitMedicineReminder.setDisplayKbn(2);
            }

            if(syncCheckBox.isChecked()) {
                visitMedicineReminder.setCalendarFlg(1);
            }
            else {
                visitMedicineReminder.setCalendarFlg(0);
            }

            visitMedicineReminder.setMemo(medicineEdit.getText().toString());
            visitMedicineReminder.setCalendarId(String.valueOf(eventId));
            visitMedicineReminder.setDisplayMsg(remarksEdit.getText().toString());

            Calendar calendar = Calendar.getInstance();
            int nYear = calendar.get(Calendar.YEAR);
            int nMonth = (calendar.get(Calendar.MONTH) + 1);
            int nDay = calendar.get(Calendar.DATE);
            int nHour = calendar.get(Calendar.HOUR_OF_DAY);
            int nMinute = calendar.get(Calendar.MINUTE);

            long lNow = nYear * 100000000L + nMonth * 1000000 + nDay * 10000 + nHour * 100 + nMinute;
            long lEvt = year * 100000000L + month * 1000000 + day * 10000 + hour * 100 + minute;
            // Same packed comparison as in saveInput. When the pickers still hold the record's -1
            // values, lEvt is negative, so AddEvent becomes 0.
            if(lNow > lEvt) {
                visitMedicineReminder.setAddEvent(0);
            } else {
                visitMedicineReminder.setAddEvent(1);
            }

            visitMedicineReminder.update(AppState.mainDb);

            showConfirmDialog();
         }
        catch(Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Resets the credential before deleteEvent, as syncToGoogleCalendar does before creating an
     * event.
     */
    private void runAccountAction(String strEventId) {
        accountManager.resetCredential();
        accountManager.deleteEvent(strEventId);
    }

    /**
     * Called from CreateInit when a synced record is opened and no account name is selected.
     */
    private void prepareAccount() {
        accountManager.resetCredential();
    }

    /**
     * Performs the reset chosen in pendingAction. With a known provider event (eventId >= 0),
     * result 1 or 2 saves, deletes the event and shows completion, while result 3 waits for
     * onRequestPermissionsResult code 112, which calls this method again. Any other result, or
     * eventId < 0, saves and shows completion without touching the provider.
     */
    private void applyPendingAction() {
        try {
            if(eventId >= 0) {
                // 112: calendar event permission request code
                int ret = AppState.checkWriteCalendarPermission(this, 112);
                switch(ret) {
                    case 1:
                    case 2:
                        if(pendingAction == deleteMode) {
                            saveEmptyRecord();
                        }
                        else if(pendingAction == cancelMode) {
                            saveWithoutSchedule();
                        }
                        // Runs after the record is saved, because deleteCalendarEvent needs the
                        // current eventId and the save paths write NO_EVENT_ID whatever happens
                        // here.
                        deleteCalendarEvent();
                        showCompletionDialog();
                        return;
                    case 3:
                        return;
                    default:
                        break;
                }
            }

            // Fallback path: the provider event, if any, is left in place.
            if(pendingAction == deleteMode) {
                saveEmptyRecord();
            }
            else if(pendingAction == cancelMode) {
                saveWithoutSchedule();
            }
            showCompletionDialog();
        }
        catch(Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Inserts a one-hour event into calendar "1" of CalendarContract.Events at the chosen date and
     * time, titled with the text from StringIds.kC followed by the title field. eventId is taken
     * from the returned URI's last path segment.
     */
    private Long insertCalendarEvent() {
        Long ret = (long) -1;
        try {
            ContentResolver cr = this.getContentResolver();
            ContentValues values = new ContentValues();

            Calendar startTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            // java.util.Calendar months are zero-based, so the stored month 1–12 is reduced by
            // one; for example month 3 becomes index 2. Seconds and milliseconds keep the current
            // time's values because set does not clear them.
            startTime.set(year, month - 1, day, hour, minute);
            endTime.set(year, month - 1, day, hour, minute);
            // Adding 60 minutes lets Calendar roll the hour and day; a start of 23:30 ends at
            // 00:30 on the next day.
            endTime.add(Calendar.MINUTE, 60);

            String title = getString(StringIds.kC) + titleEdit.getText().toString();

            // CALENDAR_ID is fixed rather than looked up from the provider's calendar list.
            values.put(CalendarContract.Events.CALENDAR_ID, "1");
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.DTSTART, startTime.getTimeInMillis());
            values.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis());

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                eventId = Long.parseLong(uri.getLastPathSegment());
            }
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // If insert returns null, reading its path segment throws, and the catch leaves
            // eventId at its previous value.
            eventId = Long.parseLong(uri.getLastPathSegment());
        }
        catch(Exception ex) {
            ex.getMessage();
        }
        return ret;
    }

    /**
     * Builds a one-hour CalendarEvent with the id "gcevt00" + visitId, the title prefix used by
     * insertCalendarEvent, and the memo text as its description. It starts CreateEventTask only
     * when the reset credential has a selected account name. Otherwise nothing is sent and no
     * error is shown.
     */
    private void syncToGoogleCalendar() {
        try {
            CalendarEvent evnt = new CalendarEvent();

            Calendar startTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();

            String title = getString(StringIds.kC) + titleEdit.getText().toString();

            startTime.set(year, month - 1, day, hour, minute);
            endTime.set(year, month - 1, day, hour, minute);
            endTime.add(Calendar.MINUTE, 60);

            // A fixed id derived from visitId, so the record and its uploaded event can be matched
            // later by runAccountAction.
            evnt.setId("gcevt00" + String.valueOf(visitId));
            evnt.setSummary(title);
            evnt.setDescription(medicineEdit.getText().toString());
            evnt.setStartTime(startTime.getTimeInMillis());
            evnt.setEndTime(endTime.getTimeInMillis());

            accountManager.resetCredential();
            if (accountManager.getCredential().getSelectedAccountName() != null) {
                CreateEventTask task = new CreateEventTask(accountManager.getCredential(), this, evnt);
                task.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step after a save. With sync disabled it closes the screen; otherwise it starts the
     * upload and does not call finish itself.
     */
    private void finishAfterSync() {
        if(AppState.isSyncDisabled(context)) {
            finish();
            System.gc();
        }
        else {
            syncToGoogleCalendar();
        }
    }

    /**
     * Returns false and shows a non-cancelable alert when the title is empty. Any exception also
     * returns false, which blocks the save.
     */
    private boolean validateTitleInput() {
        try {
            if(titleEdit.getText().toString().length() == 0) {
                alertBuilder  = new AlertDialog.Builder(this);
                alertBuilder.setTitle(getResources().getString(StringIds.mC));
                alertBuilder.setMessage(getResources().getString(StringIds.lC));
                alertBuilder.setCancelable(false);
                alertBuilder.setPositiveButton(getResources().getString(StringIds.I2), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertBuilder.show();
                return(false);
            }
            return(true);
        }
        catch(Exception e) {
            //例外処理が発生したときはキャッチして処理しない
            return(false);
        }
    }
    /**
     * Sign-in button handler from showConfirmDialog. It goes straight to finishAfterSync, whose
     * upload step checks for a selected account again.
     */
    private void onSignInClick(View view) {
        finishAfterSync();
    }

    /**
     * Handles results for the request codes 1000, 1001 and 1002 noted below. Any other code falls
     * through the switch after the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Google Play Services
            case 1002:
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(getApplicationContext(),
                            "This app requires Google Play Services. Please install " +
                                    "Google Play Services on your device and relaunch this app.", Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    accountManager.verifyAccount();
                }
                break;
            // account picker
            case 1000:
                // Only a successful pick that carries an account name continues. Cancelling the
                // picker leaves the credential unchanged and no upload happens.
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // getPreferences is private to this activity, so the "accountName" value
                        // is stored separately from the "PrefScreenZoom" preferences used in
                        // onCreate.
                        SharedPreferences settings =
                                getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("accountName", accountName);
                        editor.apply();
                        accountManager.getCredential().setSelectedAccountName(accountName);
                        accountManager.verifyAccount();
                        // Retries the upload now that the credential has an account.
                        syncToGoogleCalendar();
                    }
                }
                break;
            // authorization
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    // A successful authorization without a selected account only resets the
                    // credential; the upload runs only when an account is present.
                    if (accountManager.getCredential().getSelectedAccount() == null) {
                        accountManager.resetCredential();
                    } else {
                        syncToGoogleCalendar();
                    }
                }
                else {
                    // A failed authorization goes back to verifyAccount rather than closing the
                    // screen.
                    accountManager.verifyAccount();
                }
                break;
        }
    }

    /**
     * Applies the stored screen zoom and app initialization before setContentView inflates the
     * layout. It then creates accountManager ahead of CreateInit, which may call initCredential on
     * it when the loaded record has its calendar flag set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = getSharedPreferences("PrefScreenZoom", Context.MODE_PRIVATE);
        AppInitializer AppInit = new AppInitializer(this, pref);
        AppInit.applyScreenZoom(this);
        AppInitializer.initialize(this);
        setContentView(LayoutIds.Z6);
        accountManager = new CalendarAuthHelper(this);
        CreateInit();
    }

    /**
     * Continues a save or reset that stopped at permission result 3. Code 111 inserts the event
     * and saves, and code 112 reruns applyPendingAction with the stored pendingAction. Only the
     * first grant result is read, and a denial just logs a warning.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int ret = 0;
        try {
            // An empty result array, for example from an interrupted request, is ignored so that
            // grantResults[0] is never read out of range.
            if (grantResults.length <= 0) {
                return;
            }
            if (111 == requestCode) {
                if (grantResults[ret] == PackageManager.PERMISSION_GRANTED) {
                    insertCalendarEvent();
                    saveRecord();
                }
                else {
                    Log.w("Permission", "[WRITE_CALENDAR]-------cancel");
                }
            }
            else {
                if (112 == requestCode) {
                    if (grantResults[ret] == PackageManager.PERMISSION_GRANTED) {
                        applyPendingAction();
                    }
                    else {
                        Log.w("Permission", "[WRITE_CALENDAR]-------cancel");
                    }
                }
            }
        }
        catch(Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Sets the current screen code to 14 or 15 depending on AppVariantChecker, then redraws the
     * bottom navigation bar from it.
     */
    public void updateBottomNav() {
        AppState.currentScreenCode = AppVariantChecker.isEnabled() ? 14 : 15;
        BottomNavBarUpdate(this);
    }
    /**
     * Refreshes the bottom navigation each time the screen returns to the foreground, including
     * after the dialogs and result screens used by the save paths.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateBottomNav();
    }



}
