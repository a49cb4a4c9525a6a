/*
 * Lets the user enter, edit or delete one HbA1c value for a date. onCreate picks the title from
 * the extras and then calls CreateInit, which loads an existing record or sets the date for a new
 * entry. The digit, dot and clear buttons build the value as text in displayText, with "---" as
 * the empty state. BtnInput_Click checks the value, adds or updates the record and shows a done
 * dialog, which closes the screen after an edit or delete but clears the display for another entry
 * after an add. updateEditMode compares the display with originalValue before menu navigation so
 * the base class can ask about unsaved input.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.db.Hba1cRecord;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * HbA1c入力Activity.
 * 起動元: MainSMBG, Main, AppShortcuts_HbA1cInput (extrasなし: 今日の新規入力),
 * DailyGraphAddMeasMenu (MeasYear/MeasMonth/MeasDay: その日の新規入力),
 * HbA1cDisp (ID/Year/Month/Day: 既存レコードの編集).
 */
public class HbA1cInput extends DateTimeInputActivity {

    /** 有効範囲 (Hba1cDateView.loadInRange と同じ 3〜20 %) */
    private static final double HBA1C_MIN = 3.0;
    /**
     * Both bounds are inclusive: 3.0 and 20.0 are accepted, while 2.9 or 20.1 get the range error.
     */
    private static final double HBA1C_MAX = 20.0;

    /** 表示テキスト */
    private TextView displayText;

    /** 数字ボタン */
    private Button[] digitButtons = new Button[10];
    private Button dotButton;
    private Button clearButton;

    /** 追加ボタン */
    private Button actionButton;
    /** 削除ボタン */
    private Button deleteButton;
    /** 戻るボタン */
    private Button cancelButton;

    /** レコードID (新規は-1) */
    private int recordId;

    /** 元の値 */
    private Double originalValue;

    /**
     * Chosen once in CreateInit from add or update mode and shown after a successful save.
     */
    private String dialogTitle;
    private String dialogMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.hba1c_input);

        TextView title = findViewById(ViewIds.hba1c_input_title);
        Bundle extras = getIntent().getExtras();
        // Only the presence of ID decides the title; whether the record actually loads is checked
        // later in CreateInit.
        if (extras != null && extras.containsKey("ID")) {
            title.setText(getText(StringIds.hba1c_edit_title));
        } else {
            title.setText(getText(StringIds.hba1c_new_title));
        }

        // Called after setContentView because CreateInit looks up views in that layout.
        CreateInit();
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();

        displayText = findViewById(ViewIds.hba1c_value_text);
        int[] digitIds = { ViewIds.btn_num0, ViewIds.btn_num1, ViewIds.btn_num2, ViewIds.btn_num3,
                ViewIds.btn_num4, ViewIds.btn_num5, ViewIds.btn_num6, ViewIds.btn_num7,
                ViewIds.btn_num8, ViewIds.btn_num9 };
        for (int i = 0; i < digitIds.length; i++) {
            digitButtons[i] = findViewById(digitIds[i]);
        }
        dotButton = findViewById(ViewIds.btn_dot);
        clearButton = findViewById(ViewIds.btn_clear);
        actionButton = findViewById(ViewIds.btn_input);
        deleteButton = findViewById(ViewIds.btn_delete);
        cancelButton = findViewById(ViewIds.btn_cancel);

        // HbA1cは日付のみ記録する
        timeRow.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        // Stays -1 unless loadById succeeds, so an ID whose record does not load opens in
        // new-entry mode.
        recordId = -1;
        displayText.setText("---");
        if (extras != null && extras.containsKey("ID")) {
            Hba1cRecord record = new Hba1cRecord();
            record.setRecordId(extras.getInt("ID"));
            if (record.loadById()) {
                recordId = record.getRecordId();
                year = record.getYear4();
                month = record.getMonth4();
                day = record.getDay4();
                displayText.setText(record.getHba1c());
            }
        } else if (extras != null && extras.containsKey("MeasYear")) {
            year = extras.getInt("MeasYear");
            month = extras.getInt("MeasMonth");
            day = extras.getInt("MeasDay");
        } else {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so March gives 2 and is stored as 3.
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        // The baseline for updateEditMode; for a new entry it comes from the "---" placeholder
        // through the same parse as later input, so the two compare equal until something is
        // typed.
        originalValue = NumberUtils.parseDoubleOrDefault(displayText.getText().toString(), -1.0);

        if (recordId < 0) {
            deleteButton.setVisibility(View.GONE);
            actionButton.setText(StringIds.hba1c_button_add);
            dialogTitle = getResources().getString(StringIds.hba1c_added_title);
            dialogMessage = getResources().getString(StringIds.hba1c_added_message);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            actionButton.setText(StringIds.hba1c_button_update);
            dialogTitle = getResources().getString(StringIds.hba1c_updated_title);
            dialogMessage = getResources().getString(StringIds.hba1c_updated_message);
        }

        UpdateDate();
    }

    /**
     * 数字ボタン押下. 整数部2桁、小数部1桁まで
     */
    public void BtnNum_Click(View view) {
        String disp = displayText.getText().toString();
        // A lone "0" is replaced as well, so pressing 5 after 0 gives "5" rather than "05", while
        // "0." is kept so 0.5 can be typed.
        if (disp.equals("---") || disp.equals("0")) {
            disp = "";
        }
        int point = disp.indexOf(".");
        // Without a point the limit is two digits, so "12" takes no more; with a point, "6.5"
        // gives 3 - 1 = 2 and is full, while "6." gives 1 and takes one more digit.
        if (point == -1 ? disp.length() >= 2 : disp.length() - point >= 2) {
            return;
        }
        // The digit appended is the index of the pressed button in digitButtons.
        for (int i = 0; i < digitButtons.length; i++) {
            if (view == digitButtons[i]) {
                displayText.setText(disp + i);
            }
        }
    }

    /**
     * 小数点ボタン押下
     */
    public void BtnTen_Click(View view) {
        String disp = displayText.getText().toString();
        // A dot on the empty display gives "0."; a second dot is ignored.
        if (disp.equals("---")) {
            displayText.setText("0.");
        } else if (disp.indexOf(".") == -1) {
            displayText.setText(disp + ".");
        }
    }

    /**
     * Clearボタン押下
     */
    public void BtnClear_Click(View view) {
        displayText.setText("---");
    }

    /**
     * キャンセルボタン押下
     */
    public void BtnCancel_Click(View view) {
        finish();
    }

    /**
     * 削除ボタン押下. 確認後に削除フラグを立てる
     */
    public void BtnDelete_Click(View view) {
        new AlertDialog.Builder(this)
            .setTitle(getResources().getString(StringIds.hba1c_delete_confirm_title))
            .setMessage(getResources().getString(StringIds.hba1c_delete_confirm_message))
            .setPositiveButton(getResources().getString(StringIds.buttonYes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the ID is set before markDeleted; mUpdFlg is set to true so that OK in
                    // the done dialog closes the screen with RESULT_OK.
                    Hba1cRecord record = new Hba1cRecord();
                    record.setRecordId(recordId);
                    record.markDeleted(AppState.mainDb);
                    mUpdFlg = true;
                    showDoneDialog(getResources().getString(StringIds.hba1c_deleted_title),
                            getResources().getString(StringIds.hba1c_deleted_message));
                }
            })
            .setNegativeButton(getResources().getString(StringIds.buttonNo), null)
            .show();
    }

    /**
     * 記録するボタン押下
     */
    public void BtnInput_Click(View view) {
        double value = NumberUtils.parseDoubleOrDefault(displayText.getText().toString(), -1.0);
        // A negative result means the text did not give a usable number, as with the "---"
        // placeholder, which parses to the -1.0 default.
        if (value < 0) {
            new AlertDialog.Builder(this)
                .setTitle(StringIds.hba1c_input_error_title)
                .setMessage(StringIds.hba1c_input_error_message)
                .setPositiveButton("OK", null)
                .show();
            return;
        }
        if (value < HBA1C_MIN || value > HBA1C_MAX) {
            new AlertDialog.Builder(this)
                .setTitle(StringIds.hba1c_range_error_title)
                .setMessage(StringIds.hba1c_range_error_message)
                .setPositiveButton("OK", null)
                .show();
            return;
        }
        // The stored text has one decimal, so 6 becomes "6.0" and 6.5 stays "6.5".
        String text = String.format("%.1f", value);

        if (recordId < 0) {
            // 同じ日の記録は新しい値に置き換える
            Hba1cRecord record = new Hba1cRecord();
            record.setYear4(year);
            record.setMonth4(month);
            record.setDay4(day);
            record.setHba1c(text);
            record.setDeviceId(0);
            record.setLevel(0);
            record.setClearFlg(0);
            record.setStatus(0);
            // False here so the done dialog keeps the screen open and clears it for the next
            // entry.
            mUpdFlg = false;
            record.replaceRecord(AppState.mainDb);
        } else {
            // Loaded separately so the level, clear flag and sync key datetime of the stored row
            // carry over; if the load fails those three are not set on the new record.
            Hba1cRecord stored = new Hba1cRecord();
            stored.setRecordId(recordId);
            Hba1cRecord record = new Hba1cRecord();
            record.setRecordId(recordId);
            record.setYear4(year);
            record.setMonth4(month);
            record.setDay4(day);
            record.setHba1c(text);
            record.setDeviceId(0);
            if (stored.loadById()) {
                record.setLevel(stored.getLevel());
                record.setClearFlg(stored.getClearFlg());
                record.setSyncKeyDatetime(stored.getSyncKeyDatetime());
            }
            record.setStatus(0);
            // Only updates stamp the sync entry datetime here; the add branch leaves it alone.
            record.setSyncEntDatetime(AppState.currentTimestamp());
            mUpdFlg = true;
            record.updateRecord(AppState.mainDb);
        }
        // After a save the display matches the baseline, so updateEditMode reports no unsaved
        // change.
        originalValue = value;
        showDoneDialog(dialogTitle, dialogMessage);
    }

    /**
     * 完了ダイアログ. 編集・削除はOKで閉じ、新規は次の入力のため残る
     */
    private void showDoneDialog(String title, String message) {
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // True after an update or delete, so the screen closes with RESULT_OK; false
                    // after an add, so the display and baseline go back to the empty state.
                    if (mUpdFlg) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        displayText.setText("---");
                        originalValue = -1.0;
                    }
                }
            })
            .show();
        // Runs as soon as the dialog is shown, for every save and delete, not when OK is pressed.
        BaseActivity.setDoukiFlg(true);
    }

    /** 未保存の入力があれば、画面を離れる前に確認させる */
    private void updateEditMode() {
        // True when the displayed value differs from originalValue after rounding; with a baseline
        // of 6.5, a display of "6.5" gives false and "7" gives true.
        EditGmnMode = !NumberUtils.equalsRounded(originalValue,
                NumberUtils.parseDoubleOrDefault(displayText.getText().toString(), -1.0));
    }

    @Override
    public void Menu_Click(View view) {
        // The flag is refreshed before the base class handles the menu so that it sees the current
        // state.
        updateEditMode();
        super.Menu_Click(view);
    }

    @Override
    public void Smbg_Menu_Click(View view) {
        updateEditMode();
        super.Smbg_Menu_Click(view);
    }
}
