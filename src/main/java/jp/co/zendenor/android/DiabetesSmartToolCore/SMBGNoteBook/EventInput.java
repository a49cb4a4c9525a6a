/*
 * Provides the screen for creating, editing or deleting one event record, which holds a memo, a
 * date and time, and a daily-memo choice made with a radio group. CreateInit fills the form from
 * intent extras (EVENT_KBN, EVENT_ID, date fields, Memo, DailyMemoFlg, FromActivity), and onResume
 * sets the header, the button labels and the completion-dialog text, or finishes if EventMaster
 * has no such kind. BtnInput_Click inserts or updates an EventRecord and keeps the radio choice
 * and the last memo per event kind in the default SharedPreferences. The fields savedMemo and
 * savedMeasTime hold the last saved state of the form. updateEditedFlag compares against them to
 * set EditGmnMode, and startWithConfirm uses that flag to offer a save before it navigates away.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import app.db.EventRecord;
import app.db.EventMaster;
import helpers.AppInitializer;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class EventInput extends DateTimeInputActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Shared by every instance and assigned again in CreateInit and BtnInput_Click. onResume reads
     * it without assigning it, so it depends on CreateInit having run first.
     */
    private static SharedPreferences prefs;
    /**
     * Read from EVENT_KBN, defaulting to defaultEventKind. It is appended to the preference keys,
     * so the remembered memo and radio choice are kept separately for each kind.
     */
    private int eventKind;
    /**
     * A negative value, -1 by default, marks a new entry: saving inserts a record and the delete
     * button is hidden. Any other value is the id of the record to update or delete.
     */
    private int eventId;
    private TextView headerText;
    private Button primaryButton;
    private Button deleteButton;
    private Button cancelButton;
    private Button historyButton;
    private ImageButton pdfButton;
    private LinearLayout optionLayout;
    /**
     * Memo text as of the last load or save. updateEditedFlag compares it with the current text.
     */
    private String savedMemo;
    private EditText memoInput;
    private final int defaultEventKind = 3;
    /**
     * Set only through onCheckedChanged, including the programmatic check() calls in CreateInit.
     * It decides the DailyMemoFlg stored in the record and the 1 or 2 written to the per-kind PDF
     * preference.
     */
    protected boolean isDailyMemo = false;
    private AlertDialog.Builder confirmDialog;
    private boolean fromGluInput;
    protected boolean launchingGluInput = false; // 血糖値入力画面へ遷移する時にtrue
    private boolean fromDailyGraph;
    protected RadioGroup pdfDisplayGroup;
    /**
     * Chooses the layout in onCreate. It also decides whether OK on the save dialog closes the
     * screen or clears the memo so another entry can be made.
     */
    protected boolean useAltLayout = false;
    /**
     * Set in onResume to the register or the update wording, then shown by BtnInput_Click after a
     * save.
     */
    private String dialogTitle;
    private String dialogMessage;
    /**
     * Set only on Android O and later. It records whether AppState.acquire has to be matched by
     * AppState.release in onDestroy.
     */
    private boolean needsCleanup;
    /**
     * Date/time key as of the last load or save. It is compared only for existing records.
     */
    protected String savedMeasTime;

    /**
     * Opens the exercise picker with request code 3. onActivityResult matches that code to append
     * the chosen name to the memo.
     */
    public void btnExecise_Click(View view) {
        try {
            Intent intent = new Intent(this, ExeciseSelect.class);
            startActivityForResult(intent, 3);
        } catch (Exception e) {
        }
    }

    /**
     * Also fires for the check() calls in CreateInit, so isDailyMemo follows the preselected radio
     * before the user touches it. Any other checked id leaves the value unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == pdfDisplayGroup) {
            if (checkedId == ViewIds.notDailyMemoRadio) {
                isDailyMemo = false;
            }
            if (checkedId == ViewIds.dailyMemoRadio) {
                isDailyMemo = true;
            }
        }
    }

    /**
     * Finishes only when the cancel button itself is the source view.
     */
    public void BtnCancel_Click(View view) {
        try {
            if (view == this.cancelButton) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    public void BtnDelete_Click(View view) {
        try {
            showDeleteConfirm();
        } catch (Exception e) {
        }
    }

    /**
     * Also called with a null view from startWithConfirm, so the body must not use the view. A
     * negative eventId inserts a record and anything else updates one.
     */
    public void BtnInput_Click(View view) {
        try {
            if (this.eventId < 0) {
                EventRecord newRecord = new EventRecord();
                newRecord.setYear(year);
                newRecord.setMonth(month);
                newRecord.setDay(day);
                newRecord.setHour(hour);
                newRecord.setMinute(minute);
                newRecord.setEventKbn(eventKind);
                newRecord.setDeviceId(0);
                newRecord.setMemo(memoInput.getText().toString());
                newRecord.setLevel(0);
                newRecord.setClearFlg(0);
                newRecord.setStatus(0);
                // A new record gets the current time for both sync timestamps.
                newRecord.setSyncEntDatetime(AppState.currentTimestamp());
                newRecord.setSyncKeyDatetime(AppState.currentTimestamp());
                // This is the flag CreateInit compares with dailyMemoFlgOn to preselect
                // the radio when an existing record is opened.
                newRecord.setDailyMemoFlg(isDailyMemo ? EventRecord.dailyMemoFlgOn : EventRecord.defaultDailyMemoFlg);
                newRecord.insertRecord(AppState.mainDb);
            } else {
                EventRecord updatedRecord = new EventRecord();
                updatedRecord.setRecordId(this.eventId);
                updatedRecord.setYear(this.year);
                updatedRecord.setMonth(this.month);
                updatedRecord.setDay(this.day);
                updatedRecord.setHour(this.hour);
                updatedRecord.setMinute(this.minute);
                updatedRecord.setEventKbn(this.eventKind);
                updatedRecord.setDeviceId(0);
                updatedRecord.setMemo(this.memoInput.getText().toString());
                // The stored row is reloaded so the update keeps its level, clear flag and key
                // datetime. If loadById returns false, those setters are skipped and the update
                // goes ahead with whatever EventRecord starts with.
                EventRecord storedRecord = new EventRecord();
                storedRecord.setRecordId(this.eventId);
                if (storedRecord.loadById()) {
                    updatedRecord.setLevel(storedRecord.getLevel());
                    updatedRecord.setClearFlg(storedRecord.getClearFlg());
                    updatedRecord.setStatus(0);
                    //更新の場合は更新日の変更はしない
                    updatedRecord.setSyncEntDatetime(AppState.currentTimestamp());
                    // Only the entry datetime moves to now. The key datetime is copied unchanged
                    // from the stored row.
                    updatedRecord.setSyncKeyDatetime(storedRecord.getSyncKeyDatetime());
                }
                updatedRecord.setDailyMemoFlg(isDailyMemo ? EventRecord.dailyMemoFlgOn : EventRecord.defaultDailyMemoFlg);
                updatedRecord.updateRecord(AppState.mainDb);
            }

            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();

            // These values match the inner switch in CreateInit: 1 preselects the daily-memo radio
            // and 2 the other radio. For example, saving kind 7 with the daily-memo radio checked
            // writes 1 under PrefEventPDFDisplayVal7.
            if (isDailyMemo) {
                //PDF表示選択時はデイリーメモ有
                editor.putInt("PrefEventPDFDisplayVal" + String.valueOf(eventKind), 1);
            } else {
                //未選択時はデイリーメモ無し
                editor.putInt("PrefEventPDFDisplayVal" + String.valueOf(eventKind), 2);
            }

            /* メモが空でない時の対処 */
            if (memoInput.getText().toString().equals("") == false) {
                // Only a non-empty memo replaces the stored history for this kind. Saving a blank
                // memo keeps the previous history for BtnRireki_Click.
                editor.putString("pref_event_memo_rireki_" + String.valueOf(eventKind), memoInput.getText().toString());
            }
            // commit() writes synchronously, so the new history exists before this screen or the
            // next one reads it.
            editor.commit();

            // Refreshing the snapshot after the save makes updateEditedFlag treat the saved state
            // as unedited.
            savedMeasTime = formatDateTimeKey();
            savedMemo = memoInput.getText().toString();
            // When saving is part of the move to glucose input, no dialog is shown, because
            // startWithConfirm starts the next screen and finishes right after this call.
            if (!launchingGluInput) {
                confirmDialog = new AlertDialog.Builder(this);
                confirmDialog.setTitle(dialogTitle);
                confirmDialog.setMessage(dialogMessage);
                confirmDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface confirmDialog, int which) {
                        if (useAltLayout) {
                            finish();
                        } else {
                            // On the default layout the screen stays open for another entry.
                            // eventId is unchanged, so after a new entry the next save inserts
                            // another record.
                            memoInput.setText("");
                            savedMemo = memoInput.getText().toString();
                        }

                    }
                });
                confirmDialog.show();

            }
            // Reached only if nothing above threw. A failed save skips this flag and the dialog.
            BaseActivity.setDoukiFlg(true);
        } catch (Exception e) {
        }

    }

    /**
     * Opens GluInput by class name as a new measurement (MeasID -1), passing this screen's date
     * and time and "EventInput" as the origin. launchingGluInput is set first so that a save made
     * through startWithConfirm shows no dialog.
     */
    public void BtnGluInput_Click(View view) {
        launchingGluInput = true;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MeasID", -1);
        intent.putExtra("FromActivity", "EventInput");
        intent.putExtra("MeasYear", this.year);
        intent.putExtra("MeasMonth", this.month);
        intent.putExtra("MeasDay", this.day);
        intent.putExtra("MeasHour", this.hour);
        intent.putExtra("MeasMinute", this.minute);
        // Must run before startWithConfirm, which decides from EditGmnMode whether to ask about
        // saving.
        updateEditedFlag();
        startWithConfirm(intent);
    }

    /**
     * Replaces the memo text with the last memo saved for this kind. An empty history leaves the
     * text unchanged.
     */
    public void BtnRireki_Click(View view) {
        try {
            String str = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_event_memo_rireki_" + String.valueOf(this.eventKind), "");
            if (str.equals("") != true)
                this.memoInput.setText(str);
        } catch (Exception e) {
        }

    }

    /**
     * Expects the launching intent to carry extras. A null bundle throws at the first getInt,
     * outside the try below.
     */
    protected void CreateInit() {
        super.CreateInit();
        Bundle extras = getIntent().getExtras();
        eventKind = extras.getInt("EVENT_KBN", defaultEventKind);
        eventId = extras.getInt("EVENT_ID", -1);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        optionLayout = (LinearLayout) findViewById(ViewIds.optionLayout);
        pdfDisplayGroup = (RadioGroup) findViewById(ViewIds.pdfDisplayGroup);
        pdfDisplayGroup.setOnCheckedChangeListener(this);

        primaryButton = ((Button) findViewById(ViewIds.primaryButton));
        deleteButton = ((Button) findViewById(ViewIds.deleteButton));
        cancelButton = ((Button) findViewById(ViewIds.cancelButton));
        this.historyButton = ((Button) findViewById(ViewIds.historyButton));
        this.pdfButton = ((ImageButton) findViewById(ViewIds.pdfButton));
        dateRow = ((LinearLayout) findViewById(ViewIds.dateRow));
        timeRow = ((LinearLayout) findViewById(ViewIds.timeRow));

        memoInput = ((EditText) findViewById(ViewIds.memoInput));
        headerText = ((TextView) findViewById(ViewIds.headerText));

        // On older versions needsCleanup stays false, so onDestroy never calls release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            needsCleanup = AppState.acquire(this);
        }

        try {
            optionLayout.setVisibility(View.GONE);

            // The history button appears only for kind 4, in a Japanese locale, and when
            // PrefDisplayMode is false. That preference defaults to true, which hides the button.
            if ((eventKind == 4) && (AppState.isJapaneseLocale()) && (!prefs.getBoolean("PrefDisplayMode", true))) {
                historyButton.setVisibility(View.VISIBLE);
            } else {
                historyButton.setVisibility(View.GONE);
            }

            if (eventId < 0) {
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so 1 is added to store January as 1.
                month = (1 + calendar.get(Calendar.MONTH));
                day = calendar.get(Calendar.DAY_OF_MONTH);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
                memoInput.setText("");
                // PrefEventPDFDisplay 0 means the per-kind value saved by BtnInput_Click is used,
                // 1 forces the daily-memo radio, and anything else selects the other radio. For
                // example, 0 with no PrefEventPDFDisplayVal4 saved falls back to 2, which selects
                // the not-daily-memo radio for kind 4.
                int onPDF = prefs.getInt("PrefEventPDFDisplay", 1);
                switch (onPDF) {
                    case 0:
                        /* 利用者が選択した時にこちらを利用する */
                        onPDF = prefs.getInt("PrefEventPDFDisplayVal" + String.valueOf(eventKind), 2);
                        switch (onPDF) {
                            case 1:
                                pdfDisplayGroup.check(ViewIds.dailyMemoRadio);
                                break;
                            case 2:
                                pdfDisplayGroup.check(ViewIds.notDailyMemoRadio);
                                break;
                            default:
                                pdfDisplayGroup.check(ViewIds.notDailyMemoRadio);
                                break;
                        }
                        break;

                    case 1:
                        pdfDisplayGroup.check(ViewIds.dailyMemoRadio);
                        break;
                    case 2:
                        pdfDisplayGroup.check(ViewIds.notDailyMemoRadio);
                        break;
                    default:
                        pdfDisplayGroup.check(ViewIds.notDailyMemoRadio);
                        break;
                }
            } else {
                // When editing, the date, time and memo come from the extras. A missing int key
                // reads as 0.
                year = extras.getInt("MeasYear");
                month = extras.getInt("MeasMonth");
                day = extras.getInt("MeasDay");
                hour = extras.getInt("MeasHour");
                minute = extras.getInt("MeasMinute");
                memoInput.setText(extras.getString("Memo"));

                /* ラジオボタンをOFFにするために必要 */
                int onData = extras.getInt("DailyMemoFlg");

                /* メモのフラグと合わせる場合はこちらを使う */
                if (onData == EventRecord.dailyMemoFlgOn) {
                    pdfDisplayGroup.check(ViewIds.dailyMemoRadio);
                } else {
                    pdfDisplayGroup.check(ViewIds.notDailyMemoRadio);
                }
            }
            // The keyboard does not open on entry.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // The snapshot is taken before the GluInput and daily-graph overrides below, so dates
            // applied there are not part of the saved state.
            savedMeasTime = formatDateTimeKey();
            savedMemo = memoInput.getText().toString();

            String str = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_event_memo_rireki_" + String.valueOf(eventKind), "");

            // With a history, the history button is enabled at full opacity. Without one, it is
            // disabled at half opacity and the empty label is shown.
            if (str.equals("") != true) {
                findViewById(ViewIds.memoHistoryButton).setEnabled(true);
                findViewById(ViewIds.memoHistoryIcon).setAlpha(1);
                findViewById(ViewIds.memoHistoryLabel).setVisibility(View.VISIBLE);
                findViewById(ViewIds.memoHistoryEmptyLabel).setVisibility(View.GONE);

            } else {
                findViewById(ViewIds.memoHistoryButton).setEnabled(false);
                findViewById(ViewIds.memoHistoryIcon).setAlpha((float) 0.5);
                findViewById(ViewIds.memoHistoryLabel).setVisibility(View.GONE);
                findViewById(ViewIds.memoHistoryEmptyLabel).setVisibility(View.VISIBLE);
            }

            // Coming from GluInput, the date and time are replaced with those extras and the
            // parent's UpdateDate is called.
            Bundle gluExtras = getIntent().getExtras();
            if ((gluExtras != null)
                    && (gluExtras.getString("FromActivity") != null)
                    && (gluExtras.getString("FromActivity").equals("GluInput"))) {
                year = gluExtras.getInt("MeasYear");
                month = gluExtras.getInt("MeasMonth");
                day = gluExtras.getInt("MeasDay");
                hour = gluExtras.getInt("MeasHour");
                minute = gluExtras.getInt("MeasMinute");
                super.UpdateDate();
            }

            fromDailyGraph = false;
            Bundle graphExtras = getIntent().getExtras();
            // Coming from the daily graph, only the date is replaced. The hour and minute chosen
            // above stay.
            if ((graphExtras != null) && (graphExtras.getString("FromActivity") != null) && (graphExtras.getString("FromActivity").equals("DailyGraphAddMeasMenu"))) {
                year = graphExtras.getInt("MeasYear");
                month = graphExtras.getInt("MeasMonth");
                day = graphExtras.getInt("MeasDay");
                fromDailyGraph = true;
            }

            // This repeats the GluInput check to set fromGluInput, assigning the same date and
            // time again.
            fromGluInput = false;
            Bundle gluFlagExtras = getIntent().getExtras();
            if ((gluFlagExtras != null) && (gluFlagExtras.getString("FromActivity") != null) && (gluFlagExtras.getString("FromActivity").equals("GluInput"))) {
                year = gluFlagExtras.getInt("MeasYear");
                month = gluFlagExtras.getInt("MeasMonth");
                day = gluFlagExtras.getInt("MeasDay");
                hour = gluFlagExtras.getInt("MeasHour");
                minute = gluFlagExtras.getInt("MeasMinute");
                fromGluInput = true;
            }

            // Refreshes the date/time display after all the overrides above.
            UpdateDate();
        } catch (Exception e) {
            // The exception is discarded, so whatever was set before the failure stays on screen.
            e.getMessage();

        }

    }

    /**
     * Hides the keyboard when the background is tapped. If nothing has focus, getCurrentFocus
     * returns null, and the resulting exception is swallowed.
     */
    public void Layout_Click(View view) {
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes EditGmnMode so it is current when the inherited menu handler runs.
     */
    public void Menu_Click(View view) {
        updateEditedFlag();
        super.Menu_Click(view);
    }

    /**
     * The layout must be set before CreateInit, which looks up every view by id. Any exception is
     * swallowed, leaving a partly set-up screen.
     */
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AppInitializer.initialize(this);
            if (useAltLayout) {
                setContentView(LayoutIds.eventInputAlt);
            } else {
                setContentView(LayoutIds.eventInput);
            }
            CreateInit();
        } catch (Exception e) {
            e.getMessage();
        }
    }


    /**
     * Releases AppState only when CreateInit acquired it.
     */
    protected void onDestroy() {
        super.onDestroy();

        if (needsCleanup) {
            AppState.release(this);
        }
    }

    /**
     * The extras are read again on each resume. If EventMaster has no row for the kind, the screen
     * finishes.
     */
    protected void onResume() {
        super.onResume();

        Bundle extras = getIntent().getExtras();
        eventKind = extras.getInt("EVENT_KBN", defaultEventKind);
        eventId = extras.getInt("EVENT_ID", -1);
        EventMaster eventType = new EventMaster();
        eventType.setEventKbn(eventKind);
        if (Boolean.valueOf(eventType.loadByEventKbn())) {
            // Kind 101 uses the fixed new or edit header chosen by EVENT_ID. Other kinds show the
            // EventMaster name, except on the alt layout, which leaves the header text as it is.
            if (extras.getInt("EVENT_KBN", defaultEventKind) == 101) {
                if (extras.getInt("EVENT_ID", -1) < 0) {
                    headerText.setText(getText(StringIds.newEventHeader));
                } else {
                    headerText.setText(getText(StringIds.editEventHeader));
                }
            } else if (!useAltLayout) {
                headerText.setText(eventType.getEventName());
            }
            optionLayout.setVisibility(View.GONE);
            // Both layouts follow the same rule: a new entry hides delete and gets the register
            // label and dialog, and an existing one shows delete and gets the update label and
            // dialog.
            if (useAltLayout) {
                if (eventId < 0) {
                    deleteButton.setVisibility(View.GONE);
                    primaryButton.setText(StringIds.registerLabel);
                    dialogTitle = getResources().getString(StringIds.registerDoneTitle);
                    dialogMessage = getResources().getString(StringIds.registerDoneMessage);

                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                    primaryButton.setText(StringIds.updateLabel);
                    dialogTitle = getResources().getString(StringIds.updateDoneTitle);
                    dialogMessage = getResources().getString(StringIds.updateDoneMessage);
                }
            } else if (eventId < 0) {
                deleteButton.setVisibility(View.GONE);
                primaryButton.setText(StringIds.registerLabel);
                dialogTitle = getResources().getString(StringIds.registerDoneTitle);
                dialogMessage = getResources().getString(StringIds.registerDoneMessage);

            } else {
                deleteButton.setVisibility(View.VISIBLE);
                primaryButton.setText(StringIds.updateLabel);
                dialogTitle = getResources().getString(StringIds.updateDoneTitle);
                dialogMessage = getResources().getString(StringIds.updateDoneMessage);
            }

            // The PDF button appears only for kind 7.
            if (eventKind == 7) {
                pdfButton.setVisibility(View.VISIBLE);
            } else {
                pdfButton.setVisibility(View.GONE);
            }
            // In a restricted build, the kind-7 rule is applied again when both control-mode
            // preferences are true, and kind 101 always hides the button.
            if (AppState.isRestrictedBuild()) {
                boolean bool = prefs.getBoolean("PrefControlModeGlu", false);
                if (prefs.getBoolean("PrefControlModeInsulin", false) && bool) {
                    if (eventKind == 7) {
                        pdfButton.setVisibility(View.VISIBLE);
                    } else {
                        pdfButton.setVisibility(View.GONE);
                    }
                }
                if (eventKind == 101) {
                    pdfButton.setVisibility(View.GONE);
                }
            }
            UpdateDate();
        } else {
            finish();
        }

    }

    public void Smbg_Menu_Click(View view) {
        updateEditedFlag();
        super.Smbg_Menu_Click(view);
    }


    /**
     * For request 3, resultCode is a 1-based index into exercise_names and 0 means nothing was
     * chosen. RESULT_OK is -1 and fails the >= 0 test. For example, resultCode 2 with memo "A"
     * picks exerciseNames[1], strips it, and sets "A,<name>". A blank memo gets the name alone.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String[] exerciseNames = getResources().getStringArray(ArrayIds.exercise_names);
        if ((requestCode == 3) && (resultCode >= 0)) {
            String newMemo;
            String currentMemo = this.memoInput.getText().toString();
            if (resultCode == 0) {
                newMemo = "";
            } else {
                newMemo = stripAnnotation(exerciseNames[resultCode - 1]);
            }

            if (newMemo.equals("") != true) {
                if (currentMemo.equals("") != true) {
                    newMemo = currentMemo + "," + newMemo;
                }

                this.memoInput.setText(newMemo);
            }
        }
    }

    /**
     * Cuts the name at the first full-width opening parenthesis, so "X（Y）" becomes "X". Names
     * without one are returned whole, and any exception gives "".
     */
    private String stripAnnotation(String name) {
        try {
            if (name.matches(".*（.*"))
                name = name.substring(0, name.indexOf("（"));
        } catch (Exception e) {
            name = "";
        }
        return name;
    }

    /**
     * Yes marks the record with this eventId as deleted and then shows the finish notice. No only
     * closes the dialog. The delete button is hidden for new entries.
     */
    private void showDeleteConfirm() {
        new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.deleteConfirmTitle)).setMessage(getResources().getString(StringIds.deleteConfirmMessage)).setPositiveButton(getResources().getString(StringIds.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EventRecord record = new EventRecord();
                record.setRecordId(eventId);
                record.markDeleted(AppState.mainDb);
                showFinishNotice();
            }
        }).setNegativeButton(getResources().getString(StringIds.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * OK closes the screen. The Douki flag is set once the dialog has been shown.
     */
    private void showFinishNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            builder.setTitle(getResources().getString(StringIds.deleteDoneTitle));
            builder.setMessage(getResources().getString(StringIds.deleteDoneMessage));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
            builder.show();
            BaseActivity.setDoukiFlg(true);
        } catch (Exception e) {
        }
    }

    /**
     * A new entry counts as edited only when the memo differs from savedMemo. An existing record
     * is also edited when the date/time key differs. For example, an unchanged memo with the
     * minute moved sets EditGmnMode true only when editing.
     */
    private void updateEditedFlag() {
        String memo = memoInput.getText().toString();
        String measTime = formatDateTimeKey();

        if (eventId < 0) {
            if (savedMemo.equals(memo))
                EditGmnMode = false;
            else
                EditGmnMode = true;
        } else {
            if (savedMemo.equals(memo) && savedMeasTime.equals(measTime))
                EditGmnMode = false;
            else
                EditGmnMode = true;
        }
    }

    /**
     * When the form is edited, Yes saves through BtnInput_Click and then starts the intent and
     * finishes. No clears launchingGluInput and stays on this screen without navigating. An
     * unedited form navigates and finishes at once.
     */
    public void startWithConfirm(final Intent intent) {
        if (EditGmnMode) {
            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
            confirmBuilder.setTitle(getResources().getString(StringIds.unsavedTitle))
                    .setMessage(getResources().getString(StringIds.unsavedMessage))
                    .setPositiveButton(getResources().getString(StringIds.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //入力処理と併せて画面遷移を行う
                                BtnInput_Click(null);
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton(getResources().getString(StringIds.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    launchingGluInput = false;
                                }
                            }).show();
        } else {
            startActivity(intent);
            finish();
        }
    }

}
