/*
 * Lets the user key in a body temperature on an on-screen keypad, then adds a new temperature
 * record or updates or deletes an existing one. onCreate picks the layout by display height and
 * the title by whether intent extras exist, then calls CreateInit, which binds the views, loads
 * the record named by the "ID" extra or takes the current time for a new entry, and stores the
 * starting value in originalValue. The keypad handlers edit displayText, where "---" stands for an
 * empty entry. btnInput_Click checks the value against a range that depends on the unit, then
 * inserts or updates through AppState.mainDb. Saves and deletes also call
 * BaseActivity.setDoukiFlg(true).
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import esmbp.ActivityChecker;

import app.db.TempRecord;

import device.FeatureFlags;

import app.modes.AppVariantChecker;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 体温入力Activity.
 */
public class TempInput extends DateTimeInputActivity {

    /** 表示テキスト */
    private TextView  displayText;
    
    /** 数字ボタン */
    private Button digit1Button;    
    /**
     * Each digit button is matched by identity against the clicked view in BtnNum_Click, so that
     * one handler serves all ten keys.
     */
    private Button  digit2Button;    
    private Button  digit3Button;    
    private Button  digit4Button;    
    private Button  digit5Button;    
    private Button  digit6Button;    
    private Button  digit7Button;    
    private Button  digit8Button;    
    private Button  digit9Button;    
    private Button  digit0Button;    
    private Button     dotButton;
    private Button   clearButton;

    /** 追加ボタン */
    private Button actionButton;

    /** 削除ボタン */
    private Button    deleteButton;

    /** 戻るボタン */
    private Button    cancelButton;    
    
    /** レコードID */
    private int recordId;

    /** 元の値 */
    private Double originalValue;
    
    /** ダイアログ用 */
    private AlertDialog.Builder confirmDialogBuilder;
    /** ダイアログ用 */
    private String dialogTitle;
    /** ダイアログ用 */
    private String dialogMessage;    

    /**
     * 削除確認ダイアログを表示（ボタン配置：はい/いいえ）
     */
    private void showDeleteConfirm() {
        // Only the positive button acts: it deletes the current record, then shows the completion
        // dialog. The negative listener is empty, so the dialog simply closes.
        new AlertDialog.Builder(this)
            .setTitle(getResources().getString(StringIds.delete_confirm_title))
            .setMessage(getResources().getString(StringIds.delete_confirm_message))
            .setPositiveButton(getResources().getString(StringIds.delete_confirm_yes), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    // Only recordId is set on this fresh record before markDeleted is called with
                    // the main database.
                    TempRecord record = new TempRecord();
                    record.setRecordId(recordId);
                    record.markDeleted(AppState.mainDb);
                    // The activity stays open until the user confirms the completion dialog.
                    showSavedAndFinish();
                }
            })
            .setNegativeButton(getResources().getString(StringIds.delete_confirm_no), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                }
            })
            .show();
    }

    /**
     * 保存完了ダイアログを表示し、OKでFinish
     */
    private void showSavedAndFinish() {
        // Uses the delete-done strings, so this dialog is only shown after a delete; finish runs
        // only when OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            builder.setTitle(getResources().getString(StringIds.delete_done_title));
            builder.setMessage(getResources().getString(StringIds.delete_done_message));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    finish();
                }
            });
            builder.show();
            // Set as soon as the dialog is shown, before the user presses OK.
            BaseActivity.setDoukiFlg(true);
        } catch (Exception e) {
        }
    }

    /**
     * 編集モードを更新.
     */
    private void updateEditMode() {
        // Parsed with the same -1.0 default that CreateInit and btnInput_Click use for
        // originalValue, so both sides of the comparison treat the entry the same way.
        Double currentValue = jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils.parseDoubleOrDefault(displayText.getText().toString(), -1.0);
        // The inherited EditGmnMode becomes true only when equalsRounded reports that the shown
        // value differs from the value at load or after the last save.
        EditGmnMode = !jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils.equalsRounded(originalValue, currentValue);
    }
        
    /**
     * キャンセルボタン押下. 戻る
     * @param view 当該ビュー
     */
    public void BtnCancel_Click(View view) {

        try {
            // Leaves without saving; any typed value is discarded.
            if(view == cancelButton) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clearボタン押下. クリア処理
     * @param view 当該ビュー
     */    
    public void BtnClear_Click(View view) {


        if(view == clearButton) {
        	// "---" is the placeholder that BtnNum_Click and BtnTen_Click treat as an empty entry.
        	displayText.setText("---");
        }

    }

    /**
     * 削除ボタン押下
     * @param view 当該ビュー
     */
    public void BtnDelete_Click(View view) {
        try {
            // Delete always goes through the confirmation dialog rather than deleting directly.
            showDeleteConfirm();
        } catch (Exception e) {
        }
    }

    /**
     * 数字ボタン押下. 表示値に数字を追加
     * @param view 当該ビュー
     */
    public void BtnNum_Click(View view) {

        try {
            int numPoint;
            // The placeholder is cleared so the first digit replaces it instead of being appended
            // to it.
            if(displayText.getText().toString().equals("---")) {
            	displayText.setText("");
            }
            // The integer-digit limit applies only while no dot has been typed. After the dot, the
            // fraction limit below applies instead.
            numPoint = displayText.getText().toString().indexOf(".");
            if (numPoint == -1) {
                // "."が無い場合
                // °F表示なら整数部3桁まで、それ以外は2桁まで
                int setlen;
                // Unit 1 is °F, which allows three integer digits (e.g. "100"); °C allows two
                // (e.g. "36").
                if (AppState.getTempUnitKbn() == 1) {
                    setlen = 3;
                } else {
                    setlen = 2;
                }
                // Example in °C: with "36" shown, length 2 >= 2, so further digits are ignored
                // until the dot is pressed.
                if (displayText.getText().toString().length() >= setlen) {
                    return;
                }
            } else {
                // "."が有る場合は、小数点第2位まで
                if( (displayText.getText().toString().length() - displayText.getText().toString().indexOf(".")) >= 3) {
                    return;                        
                }
            }       

           	// A lone leading zero is replaced, so pressing 0 then 7 gives "7" rather than "07".
           	if(displayText.getText().toString().equals("0")) {
           		displayText.setText("");
           	}
            
            
            
            // Only one of these identity tests can match the clicked view, so exactly one digit is
            // appended per press.
            if(view == digit1Button) {
            	displayText.setText(displayText.getText() + "1");
            }
            if(view == digit2Button) {
            	displayText.setText(displayText.getText() + "2");
            }
            if(view == digit3Button) {
            	displayText.setText(displayText.getText() + "3");
            }
            if(view == digit4Button) {
               	displayText.setText(displayText.getText() + "4");
            }
            if(view == digit5Button) {
               	displayText.setText(displayText.getText() + "5");
            }
            if(view == digit6Button) {
            	displayText.setText(displayText.getText() + "6");
            }
            if(view == digit7Button) {
            	displayText.setText(displayText.getText() + "7");
            }
            if(view == digit8Button) {
            	displayText.setText(displayText.getText() + "8");
            }
            if(view == digit9Button) {
            	displayText.setText(displayText.getText() + "9");
            }
            if(view == digit0Button) {
            	displayText.setText(displayText.getText() + "0");
            }
            
        } catch (Exception e) {
        }
    }

    /**
     * 小数点ボタン押下
     * @param view 当該ビュー  
     */
    public void BtnTen_Click(View view) {
        // A dot on the placeholder becomes "0."; otherwise one is appended only if none exists
        // yet, so a second press does nothing.
        if(view == dotButton) {
        	String disp;
        	disp = displayText.getText().toString();
        	if(disp.equals("---")) {
        		displayText.setText("0.");
        	} else if (disp.indexOf(".") == -1){
        		displayText.setText(disp + ".");
        	}
        }

    }

    /**
     * 初期表示設定.
     */
    @Override
    protected void CreateInit() {
        // Must run after setContentView, because every view below is looked up with findViewById.
        super.CreateInit();
        super.showDeviceLinks();

        // コントロール設定
        displayText     = findViewById(ViewIds.txt_temp_value);
        // The placeholder is shown first; it is overwritten further down when an existing record
        // is loaded.
        displayText.setText("---");

        digit1Button    = findViewById(ViewIds.btn_num1);
        digit2Button    = findViewById(ViewIds.btn_num2);
        digit3Button    = findViewById(ViewIds.btn_num3);
        digit4Button    = findViewById(ViewIds.btn_num4);
        digit5Button    = findViewById(ViewIds.btn_num5);
        digit6Button    = findViewById(ViewIds.btn_num6);
        digit7Button    = findViewById(ViewIds.btn_num7);
        digit8Button    = findViewById(ViewIds.btn_num8);
        digit9Button    = findViewById(ViewIds.btn_num9);
        digit0Button    = findViewById(ViewIds.btn_num0);
        
        dotButton       = findViewById(ViewIds.btn_dot);
        
        clearButton     = findViewById(ViewIds.btn_clear);

        actionButton    = findViewById(ViewIds.btn_input);
        deleteButton    = findViewById(ViewIds.btn_delete);
        cancelButton    = findViewById(ViewIds.btn_cancel);

        // dateRow and timeRow are inherited from DateTimeInputActivity.
        dateRow         = findViewById(ViewIds.layout_date);
        timeRow         = findViewById(ViewIds.layout_time);
        
        // The same two backgrounds are set in each branch; only the drawable-loading call changes
        // with the SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {    //オレオ以降の設定
            actionButton.setBackgroundResource(DrawableIds.btnInputBackground);
            clearButton.setBackgroundResource(DrawableIds.btnClearBackground);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {	//ロリポップ以降の設定
        	actionButton.setBackground(getApplicationContext().getDrawable(DrawableIds.btnInputBackground));
            clearButton.setBackground(getApplicationContext().getDrawable(DrawableIds.btnClearBackground));
        } else {
        	actionButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), DrawableIds.btnInputBackground));
            clearButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), DrawableIds.btnClearBackground));
        }


        Bundle extras = getIntent().getExtras();
        // Any extras at all put the screen in edit mode for the record id passed as "ID".
        if( extras != null ) {
            recordId = extras.getInt("ID");
            TempRecord tr = new TempRecord();
            // The loaded record fills the inherited date and time fields, and its value is shown
            // as text from getTempConverted.
            tr.loadById(recordId);
            year = tr.getYear();
            month = tr.getMonth();
            day = tr.getDay();
            hour = tr.getHour();
            minute = tr.getMinute();
            displayText.setText(tr.getTempConverted());
        } else {
            // A negative recordId marks a new entry; the code below and btnInput_Click branch on
            // recordId < 0.
            recordId = -1;
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so March (2) is stored as 3.
            month = c.get(Calendar.MONTH)+1;
            day = c.get(Calendar.DAY_OF_MONTH);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            displayText.setText("---");
        }
        
        // Needs the date and time fields set above, so it must stay after both branches.
        dateFormat = formatDateTimeKey();
        // Baseline for updateEditMode and for the range check's success path. A new entry starts
        // from "---", which gives the -1.0 default.
        originalValue = jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils.parseDoubleOrDefault(displayText.getText().toString(), -1.0);

        // ボタン表記設定
        if (recordId < 0) {
            deleteButton.setVisibility(View.GONE);
            actionButton.setText(StringIds.btn_add_label);

            dialogTitle = getResources().getString(StringIds.add_done_title);
            dialogMessage = getResources().getString(StringIds.add_done_message);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            actionButton.setText(StringIds.btn_update_label);

            dialogTitle = getResources().getString(StringIds.update_done_title);
            dialogMessage = getResources().getString(StringIds.update_done_message);
        }

        // ヘッダ・日付
        TextView tv;
        tv = findViewById(ViewIds.txt_header);
        tv.setText(AppState.getHeaderTitle());
        
        // Refreshes the date display from the year to minute fields set above.
        UpdateDate();

    }

    /**
     * メニュー選択
     * @param view 当該ビュー
     */
    @Override
    public void Menu_Click(View view) {
        // Runs before the base handler so that the base class sees an up-to-date EditGmnMode.
        updateEditMode();
        super.Menu_Click(view);
    }

    /**
     * SMBGメニュー選択
     * @param view 当該ビュー
     */
    @Override
    public void Smbg_Menu_Click(View view) {
        // Runs before the base handler so that the base class sees an up-to-date EditGmnMode.
        updateEditMode();
        super.Smbg_Menu_Click(view);
    }

    /**
     * 記録するボタン押下
     * @param view 当該ビュー
     */
    public void btnInput_Click(View view) {

        try {
            Float tempF_hi;
            Float tempF_low;

            // The placeholder or any text that cannot be parsed falls back to -1.0, which is
            // caught by the negative test below.
            Double tempd = jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils.parseDoubleOrDefault(displayText.getText().toString(), -1.0);
            if (tempd < 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(StringIds.input_error_title));
                builder.setMessage(getResources().getString(StringIds.input_error_message));
                        
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                    }
                });

                builder.show();
                return;
            }


            // 入力チェック
            tempF_hi = 45.0f;
            // Defaults are the °C bounds 20.0 to 45.0; unit 1 (°F) replaces them with 68.0 to
            // 113.0.
            tempF_low = 20.0f;

            if (AppState.getTempUnitKbn() == 1) {           //°F
                tempF_hi = 113.0f;
                tempF_low = 68.0f;
            }

            // Both bounds are inclusive. Example in °C: "45" passes, while "45.1" and "19.9" show
            // the range error with the Celsius range text.
            if (!((Float.parseFloat(displayText.getText().toString()) >= tempF_low)
                    && (Float.parseFloat(displayText.getText().toString()) <= tempF_hi))) {
                String es = getResources().getString(StringIds.temp_range_celsius);	// ℃ 範囲
                if (AppState.getTempUnitKbn() == 1) {
                    es = getResources().getString(StringIds.temp_range_fahrenheit);	// ℉ 範囲
                }
                new AlertDialog.Builder(this)
                    .setTitle(StringIds.range_error_title)
                    .setMessage(es)
                    .setPositiveButton(StringIds.ok, null)
                    .show();
                return;
            }

            // Add path: a new row with level, clear flag and status 0, and both sync timestamps
            // set to now.
            if (recordId < 0) {
                TempRecord tr = new TempRecord();
                tr.setYear(year);
                tr.setMonth(month);
                tr.setDay(day);
                tr.setHour(hour);
                tr.setMinute(minute);
                tr.setTempConverted(displayText.getText().toString());
                tr.setLevel(0);
                tr.setClearFlg(0);
                tr.setStatus(0);
                tr.setSyncEntDatetime(AppState.currentTimestamp());
                tr.setSyncKeyDatetime(AppState.currentTimestamp());
                // false makes the OK handler below keep the screen open and reset it for another
                // entry.
                mUpdFlg = false;                        // 追加
                tr.insert(AppState.mainDb);
                
            } else {
                // Update path: level, clear flag and the sync key time are copied from the stored
                // row, status is reset to 0 and the entry time becomes now. If reloadSelf fails,
                // those fields are left unset on tr.
                TempRecord tr = new TempRecord();
                tr.setRecordId(recordId);
                tr.setYear(year);
                tr.setMonth(month);
                tr.setDay(day);
                tr.setHour(hour);
                tr.setMinute(minute);
                tr.setTempConverted(displayText.getText().toString());
                TempRecord reload = new TempRecord();
                reload.setRecordId(recordId);
                if (reload.reloadSelf()) {
                    tr.setLevel(reload.getLevel());
                    tr.setClearFlg(reload.getClearFlg());
                    tr.setStatus(0);
                    tr.setSyncEntDatetime(AppState.currentTimestamp());
                    tr.setSyncKeyDatetime(reload.getSyncKeyDatetime());
                    // ====== MC-6800BJ =======
                    if (reload.getSourceDeviceName().equals("MC-6800B-J")) {
                        tr.setSourceDeviceSerial(getString(StringIds.mc_6800b_j_serial));
                    }
                }
                // true makes the OK handler below close the screen.
                mUpdFlg = true;                         // 更新
                tr.updateRecordFields(AppState.mainDb);
                
            }
            
            // Resets the baseline so that updateEditMode sees no pending change after a save.
            originalValue = jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils.parseDoubleOrDefault(displayText.getText().toString(), -1.0);

            confirmDialogBuilder = new AlertDialog.Builder(this);
            confirmDialogBuilder.setTitle(dialogTitle);
            confirmDialogBuilder.setMessage(dialogMessage);
            confirmDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Update closes the screen. Add clears the entry back to "---" and re-derives
                    // the baseline so that the next value can be typed.
                    if (mUpdFlg) {
                        finish();
                        System.gc();
                    } else {
                        if (recordId < 0) {
                            displayText.setText("---");
                           
                            originalValue = jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils.parseDoubleOrDefault(displayText.getText().toString(), -1.0);
                        }
                    }
                        
                }
            });
                
            confirmDialogBuilder.show();
                
            // Set right after the dialog is shown, before OK is pressed.
            BaseActivity.setDoukiFlg(true);

        } catch (Exception e) {
        }
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both branches choose the same layout (the small one below a display height of 854); only
        // the title text differs.
        super.onCreate(savedInstanceState);
        TextView titleText;
        if (getIntent().getExtras() != null) {
            if (getDisplayHeight() < 854) {
                setContentView(LayoutIds.temp_input_small);
            } else {
                setContentView(LayoutIds.temp_input);
            }
            titleText = findViewById(ViewIds.txt_title);
            titleText.setText(getText(StringIds.title_temp_edit)); // 体温編集
        } else {
            if (getDisplayHeight() < 854) {
                setContentView(LayoutIds.temp_input_small);
            } else {
                setContentView(LayoutIds.temp_input);
            }
            titleText = findViewById(ViewIds.txt_title);
            titleText.setText(getText(StringIds.title_temp_new)); // 体温新規入力
        }

        // CreateInit depends on the content view set above.
        CreateInit();
    }
    
    
    @Override
    protected void onResume() {
        // Screen code is 11 when the feature flag is on or the build is official, and 13
        // otherwise; ActivityChecker.isActive() overrides either with 14.
        super.onResume();
        final boolean isRegistered = FeatureFlags.isEnabled();
        final boolean isOfficial = AppVariantChecker.isOfficialBuild();
        if (isRegistered || isOfficial) {
            AppState.currentScreenCode = 11;
        } else {
            AppState.currentScreenCode = 13;
        }
    	
        if (ActivityChecker.isActive()) {
        	AppState.currentScreenCode = 14;
        }
        AdjustButton(this);
    }
    
    
}
