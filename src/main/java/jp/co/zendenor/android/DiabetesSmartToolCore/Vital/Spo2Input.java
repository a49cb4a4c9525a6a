/*
 * Lets the user enter a new blood-oxygen (SpO2) and pulse record, or edit or delete an existing
 * one, with its date and time. onCreate picks the title and CreateInit either loads the record
 * named by the "ID" extra or fills in the current date and time. The two number fields are filled
 * by a separate number-entry activity, and onActivityResult copies its result back by request
 * code. BtnInput_Click checks the SpO2 value and hands off to saveRecord, which inserts or updates
 * the record and shows a completion dialog; confirmDelete marks the record deleted. savedSpo2 and
 * savedPulse hold the last loaded or saved values, so updateEditMode can tell the inherited menu
 * handlers whether the screen has unsaved edits.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.db.Spo2Data;

import app.modes.AppVariantChecker;

import device.FeatureFlags;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.IntUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ComNumInputDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class Spo2Input extends DateTimeInputActivity
{
    // 血中酸素
    private EditText spo2Input;
    // 脈拍
    private EditText pulseInput;

    /**
     * -1 marks a new record. Otherwise this holds the "ID" extra, and saveRecord, confirmDelete
     * and the button labels all branch on it.
     */
    private int     recordId;
    /**
     * This and savedPulse hold the field values as of the last load or save. They are -1 when
     * blank or not numeric, and updateEditMode compares them with the current text.
     */
    private int     savedSpo2;
    private int     savedPulse;

    private Button          saveButton;
    private Button          deleteButton;
    private Button          cancelButton;
    /**
     * Built by saveRecord with the title and message chosen in CreateInit.
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * dialogTitle and dialogMessage are set once in CreateInit to the register or update wording,
     * according to recordId.
     */
    private String dialogTitle;
    private String dialogMessage;

    /**
     * primaryLayout and secondaryLayout are shown one at a time, chosen in CreateInit by the
     * layout flag and the build check.
     */
    private LinearLayout    primaryLayout;
    private LinearLayout    buttonLayout;
    private ImageView       realtimeButton;
    private LinearLayout    secondaryLayout;

    // 新規・修正モードの設定
    private final int       modeNew  = 0;
    /**
     * Sent as the "Mode" extra to the number-entry dialog for both fields.
     */
    private final int       modeEdit = 1;

    // 削除
    private void    confirmDelete( )
    {
        // 削除の確認を行う
        new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.deleteConfirmTitle)).setMessage(getResources().getString(StringIds.deleteConfirmMessage)).setPositiveButton(getResources().getString(StringIds.dialogYes),new DialogInterface.OnClickListener(){
          // Yes deletes by record ID only, marking the row deleted in AppState.mainDb, then shows
          // the deletion-complete dialog.
          public void    onClick(DialogInterface	dialog, int which)
          {
              Spo2Data curData = new Spo2Data();
              curData.setRecordId(Spo2Input.this.recordId);
              curData.markDeleted(AppState.mainDb);
              showSaveComplete();
          }
      	})
          .setNegativeButton(getResources().getString(StringIds.dialogNo),new DialogInterface.OnClickListener(){
              // No leaves the record untouched and only closes the dialog.
              public void    onClick(DialogInterface	dialog, int which)
              {
              }
      			})
          .show();
    }

    /**
     * Shows the deletion-complete message, and its OK button closes this screen.
     */
    private void    showSaveComplete( )
    {
        AlertDialog.Builder	dialogBuilder = new AlertDialog.Builder(this);
        try
        {
            // 削除完了

            dialogBuilder.setTitle(getResources().getString(StringIds.deleteCompleteTitle));
            dialogBuilder.setMessage(getResources().getString(StringIds.deleteCompleteMessage));
            dialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                                            public void	onClick(DialogInterface dialog, int which)
                                            {
                                                Spo2Input.this.finish();
                                            }
                                        }
                                        );
            dialogBuilder.show();

            // The sync flag is raised as soon as the dialog is shown, not when OK is pressed.
            BaseActivity.setDoukiFlg(true);
        }
        catch( Exception e )
        {
        }
    }

    // 直接編集モードの設定
    private void        updateEditMode( )
    {
        try
        {
            boolean	editFlg = false;

            // Blank or non-numeric text parses to -1, the same value a new record's saved fields
            // hold. An untouched new screen therefore counts as unchanged: both fields blank gives
            // -1 == -1 for each, so editFlg is false.
            int curSpo2      = IntUtils.parseIntOrDefault(spo2Input.getText().toString(), -1);
            int curPulse    = IntUtils.parseIntOrDefault(pulseInput.getText().toString(), -1);
            if ( (savedSpo2 == curSpo2) && (savedPulse == curPulse) )
            {
                editFlg = false;
            }
            else{
                editFlg = true;
            }

            // This is an inherited flag. Menu_Click and Smbg_Menu_Click refresh it before calling
            // their superclass versions.
            EditGmnMode = editFlg;
        }
        catch( Exception e )
        {
            // Any failure while reading the fields is treated as having no unsaved edits.
            EditGmnMode = false;
        }
    }

    // ----------------------------------------------------------------
    // Callback
    //
    public void    BtnCancel_Click(View view)
    {
        try
        {
            // Only the cancel button closes the screen; any other view passed here does nothing.
            if ( view == cancelButton )
            {
                finish();
            }
        }
        catch( Exception e )
        {
        }
    }

    public void    BtnDelete_Click(View view)
    {
        try
        {
            // The view is not checked, so any caller of this handler reaches the delete
            // confirmation.
            confirmDelete();
        }
        catch( Exception e )
        {
        }
    }

    public void    BtnInput_Click(View view)
    {
        int     curSpo2;
        AlertDialog.Builder builder;

        // Only SpO2 is validated here. The pulse text goes to saveRecord exactly as typed.
        curSpo2   = IntUtils.parseIntOrDefault(spo2Input.getText().toString(), -1);

        // A negative result means the field was blank, not numeric, or held a negative number.
        if ( curSpo2 < 0 )
        {
            // 血中酸素が入力されていない場合

            builder = new AlertDialog.Builder(this)
                    .setTitle(StringIds.spo2NotEnteredTitle);
            builder.setMessage(StringIds.spo2NotEnteredMessage);

        }
        else if ( ( curSpo2 < 50 ) || ( curSpo2 > 100 ) )
        {
            // 血中酸素の値が範囲外の場合

            builder = new AlertDialog.Builder(this)
                    .setTitle(StringIds.spo2OutOfRangeTitle);
            // Both bounds are inclusive: 50 and 100 pass, while 49 and 101 show this message.
            builder.setMessage(StringIds.spo2OutOfRangeMessage);
        }
        else
        {
            // The value is between 50 and 100 here. A new record saves at
            // once, while an edit asks first.
            if ( recordId < 0 )
            {
                // 新規の場合、直接保存
                saveRecord();
            }
            else
            {
                // 編集の場合、確認をとる
                new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.updateConfirmTitle)).setMessage(getResources().getString(StringIds.updateConfirmMessage)).setPositiveButton(getResources().getString(StringIds.dialogYes),new DialogInterface.OnClickListener(){

                    // Yes on the update confirmation saves. The completion dialog from saveRecord
                    // follows.
                    public void onClick(DialogInterface dialog, int which)
                    {
                        saveRecord();
                    }
                })
                    .setNegativeButton(getResources().getString(StringIds.dialogNo), new DialogInterface.OnClickListener(){
                        // No keeps the current edits on screen without saving them.
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .show();
            }
            // Returning here skips the shared OK-button setup below, which only the two error
            // builders need.
            return;
        }

        // ボタンがタップされた時に表示されるダイアログ
        builder.setPositiveButton(StringIds.okButton, null);
        // Shows whichever error builder was prepared. Its OK button only closes the dialog.
        builder.show();
    }

    /**
     * Opens the number-entry activity for the tapped field. Request code 0 (SpO2) and 1 (pulse)
     * tell onActivityResult which field receives the result.
     */
    public void    BtnNumberInput_Click(View view)
    {
        // 数値入力ダイアログを表示

        Intent	intent = new Intent(this, ComNumInputDialog.class);

        if ( view == spo2Input )
        {
            intent.putExtra("InputMode",12);    // SPO2
            intent.putExtra("TabMode",2);
            intent.putExtra("Mode",modeEdit);
            startActivityForResult(intent,0);
        }

        if ( view == pulseInput )
        {
            intent.putExtra("InputMode",13);    // Pulse
            intent.putExtra("TabMode",2);
            intent.putExtra("Mode",modeEdit);
            startActivityForResult(intent,1);
        }
    }

    @Override
    protected void	onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String	   text;

        // Only a RESULT_OK reply changes a field; a cancelled entry leaves both fields as they
        // were.
        if ( ( requestCode == 0 )&&( resultCode == RESULT_OK ) )
        {
            // On RESULT_OK the reply must carry extras with a "DT" string, or this call throws.
            text  = data.getExtras().getString("DT");

            spo2Input.setText(text);
        }
        else if ( ( requestCode == 1 )&&( resultCode == RESULT_OK ) )
        {
            text  = data.getExtras().getString("DT");

            pulseInput.setText(text);
        }
    }

    /**
     * For the realtime button, the length of the stored "input" preference chooses the activity.
     * Text shorter than 4 characters, including the "" default when the key is missing, opens
     * CnkeyInput; anything longer opens Spo2RealtimeGraph. Any other view does nothing.
     */
    public void Button_Click( View view )
    {
        try
        {
            Intent intent = new Intent( Intent.ACTION_MAIN );    // 転送用

            if( view == realtimeButton )
            {
                String className;
                String input = AppConstants.defaultPrefs.getString("input", "");
                // 入力方式選択
                if ( input.length() < 4 )
                {
                    className = "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.CnkeyInput";
                }
                else
                {
                    className = "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.Spo2RealtimeGraph";
                }
                intent.setClassName(AppConstants.packageName, className);
                // Starts the target activity in a new task rather than on this screen's back
                // stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity( intent );
            }
        }
        catch( Exception e )
        {
        }
    }

    /**
     * The order of steps matters here: views are looked up first, then the date, time and field
     * values are set, then dateFormat and the labels, and UpdateDate comes last so it sees the
     * final date and time.
     */
    @Override
    protected void CreateInit()
    {
        super.CreateInit();

        super.showDeviceLinks();

        // ---------------
        //  クラス初期化
        // ---------------
        spo2Input	= (EditText)findViewById(ViewIds.spo2Edit);
        pulseInput	= (EditText)findViewById(ViewIds.pulseEdit);

        saveButton	= (Button)findViewById(ViewIds.inputButton);
        deleteButton	= (Button)findViewById(ViewIds.deleteButton);
        cancelButton	= (Button)findViewById(ViewIds.cancelButton);

        // 年月日関係
        dateRow  = (LinearLayout)findViewById(ViewIds.dateRow);
        // 時分関係
        timeRow  = (LinearLayout)findViewById(ViewIds.timeRow);
        buttonLayout = (LinearLayout)findViewById(ViewIds.buttonLayout);
        primaryLayout = (LinearLayout)findViewById(ViewIds.primaryLayout);
        realtimeButton = (ImageView) findViewById(ViewIds.realtimeButton);
        secondaryLayout = (LinearLayout)findViewById(ViewIds.secondaryLayout);


        // ------------------
        //  渡されたデータ解析
        // ------------------
        Bundle	extras;
        // The mere presence of extras selects edit mode, the same test onCreate uses for the
        // title. A missing "ID" key reads as 0 through Bundle.getInt.
        extras = this.getIntent().getExtras();

        if ( extras != null )
        {
            // 既存データの変更時
            recordId = extras.getInt("ID");

            // データベースから参照

            Spo2Data curData = new Spo2Data();

            // The loaded record's date and time go into the inherited year through minute fields
            // that UpdateDate and saveRecord use.
            curData.loadById( recordId );

            year  = curData.getYear5();
            month = curData.getMonth5();
            day   = curData.getDay5();
            hour  = curData.getHour();
            minute= curData.getMinute();

            spo2Input.setText(curData.getSpo2());
            pulseInput.setText(curData.getPulse());

            // The saved values are read back from the text actually shown, so later comparisons in
            // updateEditMode are made like for like.
            savedSpo2    = IntUtils.parseIntOrDefault(spo2Input.getText().toString(), -1);
            savedPulse   = IntUtils.parseIntOrDefault(pulseInput.getText().toString(), -1);
        }
        else
        {
            // 新規入力時
            recordId = -1;

            // A new record defaults to the current local time. Calendar.MONTH is zero-based, hence
            // the +1.
            Calendar	today = Calendar.getInstance();
            year  = today.get(Calendar.YEAR);
            month = today.get(Calendar.MONTH) + 1;
            day   = today.get(Calendar.DAY_OF_MONTH);
            hour  = today.get(Calendar.HOUR_OF_DAY);
            minute= today.get(Calendar.MINUTE);

            spo2Input.setText("");
            pulseInput.setText("");

            // -1 matches what parsing the empty fields gives.
            savedSpo2    = -1;
            savedPulse   = -1;
    }

        // Computed only after year through minute are final.
        dateFormat	= formatDateTimeKey();

        // A new record hides Delete and uses the register wording. An existing record shows Delete
        // and uses the update wording.
        if ( recordId < 0 )
        {
            deleteButton.setVisibility(View.GONE);
            saveButton.setText(StringIds.registerButton);
            dialogTitle = getResources().getString(StringIds.registerCompleteTitle);
            dialogMessage = getResources().getString(StringIds.registerCompleteMessage);
        }
        else
        {
            deleteButton.setVisibility(View.VISIBLE);
            saveButton.setText(StringIds.updateButton);
            dialogTitle = getResources().getString(StringIds.updateCompleteTitle);
            dialogMessage = getResources().getString(StringIds.updateCompleteMessage);
        }

        // 画面表示のカスタマイズを行う
        ConstraintLayout.LayoutParams buttonLayoutParams = (ConstraintLayout.LayoutParams) buttonLayout.getLayoutParams();
        LinearLayout.LayoutParams    	    buttonParams = (LinearLayout.LayoutParams) saveButton.getLayoutParams();
        // In the new layout or an official build, the secondary layout replaces the primary one.
        // The margins set here are in raw pixels.
        if ( FeatureFlags.isNewLayout() || AppVariantChecker.isOfficialBuild() )
        {
            primaryLayout.setVisibility(View.GONE);
            buttonLayoutParams.topMargin = 20;
            buttonLayoutParams.bottomMargin = 10;
            buttonParams.leftMargin  = 8;
            buttonParams.rightMargin = 8;
            secondaryLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            primaryLayout.setVisibility(View.VISIBLE);
            secondaryLayout.setVisibility(View.GONE);
        }

        // Refreshes the date and time display from the fields set above.
        UpdateDate();
    }

    @Override
    public void Menu_Click(View view)
    {
        // The edit flag must be current before the superclass handler runs.
        updateEditMode();
        super.Menu_Click(view);
    }

    public void    saveRecord()
    {
        // SpO2データを保存

        try
        {
            if ( recordId < 0 )
            {
                // 未登録の場合、新規登録

                Spo2Data curData = new Spo2Data();

                curData.setYear5(year);
                curData.setMonth5(month);
                curData.setDay5(day);
                curData.setHour(hour);
                curData.setMinute(minute);
                curData.setSpo2Text(spo2Input.getText().toString());
                curData.setPulse(pulseInput.getText().toString());
                // A new record starts with level, clear flag and status all 0. Both sync
                // timestamps are set to now.
                curData.setLevel(0);
                curData.setClearFlg(0);
                curData.setStatus(0);
                curData.setSyncEntDatetime(AppState.currentTimestamp());
                curData.setSyncKeyDatetime(AppState.currentTimestamp());

                // 新規登録であることを記憶
                mUpdFlg = false;

                // データベースの更新
                curData.insert(AppState.mainDb);
            }
            else
            {
                // 既存レコードの場合は更新

                Spo2Data curData = new Spo2Data();

                curData.setRecordId(recordId);
                curData.setYear5(year);
                curData.setMonth5(month);
                curData.setDay5(day);
                curData.setHour(hour);
                curData.setMinute(minute);
                curData.setSpo2Text(spo2Input.getText().toString());
                curData.setPulse(pulseInput.getText().toString());

                // 残しておきたい情報を読み出し
                Spo2Data targetData = new Spo2Data();
                targetData.setRecordId(recordId);
                // If reload returns false, the four setters below are skipped, and curData keeps
                // whatever values a new Spo2Data starts with.
                if ( targetData.reload() )
                {
                    // 対象データが存在するので保存

                    curData.setLevel(targetData.getLevel());
                    curData.setClearFlg(targetData.getClearFlg());
                    curData.setStatus(0);
                    curData.setSyncEntDatetime(AppState.currentTimestamp());
                    // The entry timestamp is refreshed, while the key timestamp is carried over
                    // from the stored row.
                    curData.setSyncKeyDatetime(targetData.getSyncKeyDatetime());
                }

                // 新規登録でないことを記憶
                mUpdFlg = true;

                // データベースの更新
                curData.update(AppState.mainDb);
            }

            // 入力完了を通知する

            savedSpo2   = IntUtils.parseIntOrDefault(spo2Input.getText().toString(), -1);
            // After a save both saved values match the screen, so updateEditMode reports no
            // pending edits.
            savedPulse  = IntUtils.parseIntOrDefault(pulseInput.getText().toString(), -1);

            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(dialogTitle);
            dialogBuilder.setMessage(dialogMessage);
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                                            public void	onClick(DialogInterface dialog, int which){
                                                // After an update (mUpdFlg true), OK closes the
                                                // screen. After an insert it stays open for another
                                                // entry, clearing both fields but keeping the date
                                                // and time.
                                                if(mUpdFlg==true){
                                                    // 終了
                                                    Spo2Input.this.finish();
                                                    System.gc();
                                                }
                                                else {
                                                    // 入力を続ける場合、入力内容をクリア、年月日と時刻は残す

                                                    if (recordId < 0) {
                                                        spo2Input.setText("");
                                                        pulseInput.setText("");
                                                        // Parsing the now-empty fields resets both saved
                                                        // values to -1, matching a fresh new screen.
                                                        savedSpo2 = IntUtils.parseIntOrDefault(spo2Input.getText().toString(), -1);
                                                        savedPulse = IntUtils.parseIntOrDefault(pulseInput.getText().toString(), -1);
                                                    }
                                                }
                                            }
                                        }
            );
            dialogBuilder.show();

            // 同期フラグを立てる
            BaseActivity.setDoukiFlg(true);
        }
        catch( Exception e )
        {
            // If any step throws, no completion dialog appears and the sync flag is not raised.
            e.getMessage();
        }
    }

    // ------------------------
    //  基本機能での関数再定義
    // ------------------------

    @Override
    public void Smbg_Menu_Click(View view)
    {
        // Same order as Menu_Click: refresh the edit flag, then delegate.
        updateEditMode();
        super.Smbg_Menu_Click(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // -------------------------------
        //  レイアウトファイル設定
        // -------------------------------

        setContentView(LayoutIds.spo2Input);

        // Extras present means edit mode, the same test CreateInit applies.
        Bundle bundle = getIntent().getExtras();

        if ( bundle != null ) {

            TextView titleView = (TextView)findViewById(ViewIds.titleText);

            titleView.setText(getText(StringIds.spo2EditTitle));

        } else {
            TextView titleView = (TextView)findViewById(ViewIds.titleText);
            titleView.setText(getText(StringIds.spo2NewTitle));
        }

        // CreateInit needs the layout set above, because it looks up views by ID.
        CreateInit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 画面設定
        boolean newLayout = FeatureFlags.isNewLayout();
        boolean officialBuild = AppVariantChecker.isOfficialBuild();
        // The screen code depends on the same layout and build checks that CreateInit uses.
        AppState.currentScreenCode = newLayout || officialBuild ? 11 : 13;

        AdjustButton(this);
    }
}
