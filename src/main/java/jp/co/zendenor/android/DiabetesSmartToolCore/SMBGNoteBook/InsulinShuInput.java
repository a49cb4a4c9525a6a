/*
 * Lets the user edit five fixed insulin slots, each with a name, a colour and a radio choice
 * marking it for default display, all stored in the InsulinRecord2 table. CreateInit makes sure
 * the table holds exactly five rows, resetting it to default rows otherwise, and then copies each
 * row into the matching name field, colour preview and radio button. Tapping a name field opens
 * the insulin search screen with request code 64, and onActivityResult writes the returned name
 * and code into that slot. Colour buttons open ColorPickerDialog, which updates color1..color5 and
 * the previews. The input button checks that at least one name is filled and asks for
 * confirmation, after which saveInsulins updates all five rows, clears the PrefInsuDo01..05
 * preferences, raises the sync flag and calls CreateInit again to reload the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import app.db.InsulinRecord2;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ColorPickerDialog;

public class InsulinShuInput extends BaseActivity4 {

    /**
     * Attached to the base layout in CreateInit, so a tap on empty background hides the soft
     * keyboard.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // キーボード非表示
            hideKeyboard(v);
        }
    };

    /**
     * Slot number 1..5 returned by the search screen, used to choose which name field and
     * beforeCodes entry to overwrite.
     */
    private int editId;                                                            //選択したId
    /**
     * Name returned by the most recent search result.
     */
    private String strIns="";                                                      //選択した名称　他画面からの戻りデータを保存
    /**
     * One code per slot, indexed slot-1, filled from row titles on load and from search results,
     * and written back as each row's title on save.
     */
    private String[] beforeCodes={"","","","","",};                                //選択前のコード

    private Button searchButton;                                                   //検索ボタン
    private Button colorButton1,colorButton2,colorButton3,colorButton4,colorButton5;   //色カラーボタン
    private ImageView colorView1,colorView2,colorView3,colorView4,colorView5;          //色カラープレビュー
    private EditText nameInput1,nameInput2,nameInput3,nameInput4,nameInput5;            //名称
    private RadioGroup dispGroup;                                                       //表示ルール
    private RadioButton dispRadio1,dispRadio2,dispRadio3,dispRadio4,dispRadio5;         //表示ルールボタン
    /**
     * Current colour per slot; set from loaded rows or the picker and saved as is by saveInsulins.
     */
    private int color1,color2,color3,color4,color5;                                     //選択後のカラーコード

    /**
     * Maps slot 1..5 to its name field; any other value falls back to nameInput1, so an unexpected
     * record id reuses the first field rather than throwing.
     */
    private EditText editChk(int i) {
        switch (i) {
            case 1:
                return nameInput1;
            case 2:
                return nameInput2;
            case 3:
                return nameInput3;
            case 4:
                return nameInput4;
            case 5:
                return nameInput5;
            default:
                return nameInput1;
        }
    }

    //インスリン名クリック
    public void Btn_Click_InsulinName(View v) {
        // Each branch compares the tapped view by identity, sends that field's current text and
        // its slot number 1..5, and uses request code 64, which onActivityResult matches. Any
        // exception is swallowed, so a failed launch leaves the screen unchanged.
        try {
            Intent i;
            // インスリン検索画面呼び出し
            if (v == nameInput1) {
                i = new Intent();
                i.putExtra("INSULIN_NAME", String.valueOf(nameInput1.getText()));
                i.putExtra("INSULIN_EDIT_ID", 1);
                i.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinShuSearchInput");
                // The search screen opens only while both checks are false; otherwise the tap does
                // nothing.
                if (!FeatureGateOne.ConnectivityChecker.isConnected() && !app.integrity.PackageChecker.isTrustedBuild())
                    startActivityForResult(i, 64);
            }
            // インスリン検索画面呼び出し
            if (v == nameInput2) {
                i = new Intent();
                i.putExtra("INSULIN_NAME", String.valueOf(nameInput2.getText()));
                i.putExtra("INSULIN_EDIT_ID", 2);
                i.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinShuSearchInput");
                if (!FeatureGateOne.ConnectivityChecker.isConnected() && !app.integrity.PackageChecker.isTrustedBuild())
                    startActivityForResult(i, 64);
            }
            // インスリン検索画面呼び出し
            if (v == nameInput3) {
                i = new Intent();
                i.putExtra("INSULIN_NAME", String.valueOf(nameInput3.getText()));
                i.putExtra("INSULIN_EDIT_ID", 3);
                i.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinShuSearchInput");
                if (!FeatureGateOne.ConnectivityChecker.isConnected() && !app.integrity.PackageChecker.isTrustedBuild())
                    startActivityForResult(i, 64);
            }
            // インスリン検索画面呼び出し
            if (v == nameInput4) {
                i = new Intent();
                i.putExtra("INSULIN_NAME", String.valueOf(nameInput4.getText()));
                i.putExtra("INSULIN_EDIT_ID", 4);
                i.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinShuSearchInput");
                if (!FeatureGateOne.ConnectivityChecker.isConnected() && !app.integrity.PackageChecker.isTrustedBuild())
                    startActivityForResult(i, 64);
            }
            // インスリン検索画面呼び出し
            if (v == nameInput5) {
                i = new Intent();
                i.putExtra("INSULIN_NAME", String.valueOf(nameInput5.getText()));
                i.putExtra("INSULIN_EDIT_ID", 5);
                i.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinShuSearchInput");
                if (!FeatureGateOne.ConnectivityChecker.isConnected() && !app.integrity.PackageChecker.isTrustedBuild())
                    startActivityForResult(i, 64);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    //インスリン検索画面からの応答時に処理を行う
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 64 is handled, so cancelling the search leaves the
        // fields and codes unchanged.
        if(requestCode== 64&&resultCode==RESULT_OK){
            Bundle bundle = data.getExtras();
            strIns = bundle.getString("INSULIN_SEARCH");              //医薬品名
            String code = bundle.getString("INSULIN_HOTCODE");        //医薬品コード
            editId = bundle.getInt("INSULIN_EDIT_ID");

            // Stores the returned code for the slot so saveInsulins writes it as that row's title;
            // the slot number must be 1..5 for this index to be valid.
            beforeCodes[editId-1]=code;//直接入れる

            // Only the slot's text is replaced; its colour and radio state are kept.
            switch (editId){
                case 1:
                    nameInput1.setText(strIns);
                    break;
                case 2:
                    nameInput2.setText(strIns);
                    break;
                case 3:
                    nameInput3.setText(strIns);
                    break;
                case 4:
                    nameInput4.setText(strIns);
                    break;
                case 5:
                    nameInput5.setText(strIns);
                    break;
            }
        }
    }

    /**
     * Hides the keyboard for the focused view and keeps it hidden for the window; if nothing has
     * focus, getCurrentFocus() returns null and the empty catch absorbs the failure.
     */
    private void hideKeyboard(View v) {
        try{
            //キーボード非表示
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }catch(Exception e){
        }
    }


    @Override
    protected void CreateInit() {
        // The base setup runs first, before this screen looks up its views.
        super.CreateInit();

        // findViewById needs the layout set in onCreate before this call, or the lookups return
        // null and the empty catch below ends the setup silently.
        LinearLayout baseLayout = (LinearLayout) findViewById(ViewIds.baseLayout);
        baseLayout.setOnClickListener(clickListener);

        // Receives the rows read by loadAll further down.
        ArrayList<InsulinRecord2> Items =new ArrayList<>();

        try{
            searchButton = (Button) findViewById(ViewIds.searchButton);

            colorButton1 = (Button) findViewById(ViewIds.colorButton1);
            colorButton2 = (Button) findViewById(ViewIds.colorButton2);
            colorButton3 = (Button) findViewById(ViewIds.colorButton3);
            colorButton4 = (Button) findViewById(ViewIds.colorButton4);
            colorButton5 = (Button) findViewById(ViewIds.colorButton5);

            colorView1=(ImageView) findViewById(ViewIds.colorView1);
            colorView2=(ImageView) findViewById(ViewIds.colorView2);
            colorView3=(ImageView) findViewById(ViewIds.colorView3);
            colorView4=(ImageView) findViewById(ViewIds.colorView4);
            colorView5=(ImageView) findViewById(ViewIds.colorView5);

            nameInput1 = (EditText) findViewById(ViewIds.nameInput1);
            // Each field is cleared before loading, so a reload after saving starts from empty
            // text and shows only what the table now holds.
            nameInput1.setText("");
            nameInput2 = (EditText) findViewById(ViewIds.nameInput2);
            nameInput2.setText("");
            nameInput3 = (EditText) findViewById(ViewIds.nameInput3);
            nameInput3.setText("");
            nameInput4 = (EditText) findViewById(ViewIds.nameInput4);
            nameInput4.setText("");
            nameInput5 = (EditText) findViewById(ViewIds.nameInput5);
            nameInput5.setText("");
            // Under the same condition that allows the search screen, the name fields can't be
            // typed into or focused by touch, so their text comes only from search results.
            if (!FeatureGateOne.ConnectivityChecker.isConnected() && !app.integrity.PackageChecker.isTrustedBuild()) {
                nameInput1.setKeyListener(null);
                nameInput2.setKeyListener(null);
                nameInput3.setKeyListener(null);
                nameInput4.setKeyListener(null);
                nameInput5.setKeyListener(null);
                nameInput1.setFocusableInTouchMode(false);
                nameInput2.setFocusableInTouchMode(false);
                nameInput3.setFocusableInTouchMode(false);
                nameInput4.setFocusableInTouchMode(false);
                nameInput5.setFocusableInTouchMode(false);
            }

            dispGroup = (RadioGroup)findViewById(ViewIds.dispGroup);
            dispRadio1 = (RadioButton)findViewById(ViewIds.dispRadio1);
            dispRadio2 = (RadioButton)findViewById(ViewIds.dispRadio2);
            dispRadio3 = (RadioButton)findViewById(ViewIds.dispRadio3);
            dispRadio4 = (RadioButton)findViewById(ViewIds.dispRadio4);
            dispRadio5 = (RadioButton)findViewById(ViewIds.dispRadio5);
            // Slot 1 is checked by default; rows loaded below then set each radio from their
            // stored display value.
            dispRadio1.setChecked(true);
            dispRadio2.setChecked(false);
            dispRadio3.setChecked(false);
            dispRadio4.setChecked(false);
            dispRadio5.setChecked(false);

            InsulinRecord2 infoTable = new InsulinRecord2();
            try {
                // Any row count other than five, for example three left by an earlier state, wipes
                // the table and inserts the default rows. That keeps ids 1..5 in place for the
                // update calls in saveInsulins. Errors here are swallowed and loading still goes
                // ahead.
                if (infoTable.countAll() != 5) {
                    infoTable = new InsulinRecord2();
                    infoTable.deleteAll(AppState.mainDb);
                    infoTable.insertRows(AppState.mainDb, InsulinRecord2.getTableName(), InsulinRecord2.columnNames(), InsulinRecord2.defaultRows());
                }
            } catch (Exception e) {
                e.getMessage();
            }

            // If loadAll returns false the fields keep their cleared state and slot 1 stays
            // checked.
            if (infoTable.loadAll(Items)) {
                for (int i=0;i<Items.size();i++) {
                    // The row's record id, not its list position, chooses the field.
                    editChk(Items.get(i).getRecordId()).setText(Items.get(i).getInsulinName());
                    // This entry is filled by list position i, while saveInsulins reads
                    // beforeCodes[i-1] for slot i.
                    beforeCodes[i]=Items.get(i).getTitle();
                    // Colour is applied to the preview and kept in the slot's field so the picker
                    // opens on it and saving writes it back.
                    switch (Items.get(i).getRecordId()) {
                        case 1:
                            colorView1.setBackgroundColor(Items.get(i).getColor2());
                            color1 = Items.get(i).getColor2();
                            break;
                        case 2:
                            colorView2.setBackgroundColor(Items.get(i).getColor2());
                            color2 = Items.get(i).getColor2();
                            break;
                        case 3:
                            colorView3.setBackgroundColor(Items.get(i).getColor2());
                            color3 = Items.get(i).getColor2();
                            break;
                        case 4:
                            colorView4.setBackgroundColor(Items.get(i).getColor2());
                            color4 = Items.get(i).getColor2();
                            break;
                        case 5:
                            colorView5.setBackgroundColor(Items.get(i).getColor2());
                            color5 = Items.get(i).getColor2();
                            break;
                    }
                    // A row whose display value equals ultraFastDefaultDisp checks its radio;
                    // every other row's radio is cleared.
                    if(Items.get(i).getDefaultDisp()==InsulinRecord2.ultraFastDefaultDisp){
                        radioButtonFor(Items.get(i).getRecordId()).setChecked(true);
                    }else{
                        radioButtonFor(Items.get(i).getRecordId()).setChecked(false);
                    }

                }
            }

            Window window=getWindow();
            // Keeps the keyboard from opening when the screen appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }
    }

    /**
     * Maps slot 1..5 to its radio button; other values fall back to dispRadio1, as editChk does
     * for name fields.
     */
    private RadioButton radioButtonFor (int i){
        switch(i) {

            case 1:return dispRadio1;
            case 2:return dispRadio2;
            case 3:return dispRadio3;
            case 4:return dispRadio4;
            case 5:return dispRadio5;
        }
        return dispRadio1;
    }


    /**
     * The layout must be set before CreateInit, which looks up every view by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.insulinShuInput);
        CreateInit();

    }

    /**
     * Remembers which colour button opened the picker, so the picker's callback knows which slot
     * to update.
     */
    private Button selectedColorButton;

    //カラーボタンクリック
    public void BtnColorDialog_Click(View v) {
        try {
            selectedColorButton = (Button) v;

            // Black is used as the starting colour only when the view matches none of the five
            // buttons.
            int Color=android.graphics.Color.BLACK;
            if(v==colorButton1){Color=color1;}
            if(v==colorButton2){Color=color2;}
            if(v==colorButton3){Color=color3;}
            if(v==colorButton4){Color=color4;}
            if(v==colorButton5){Color=color5;}

            // The picker starts on the slot's current colour and is given the display height and
            // width; the callback updates both the preview and the stored colour for the slot
            // chosen by identity.
            ColorPickerDialog cpd = new ColorPickerDialog(this,
                    new ColorPickerDialog.OnColorSelectedListener() {

                        @Override
                        public void onColorSelected(int color) {
                            // ボタンタッチ時の処理
                            if (selectedColorButton == colorButton1) {
                                colorView1.setBackgroundColor(color);
                                color1=color;
                            }
                            if (selectedColorButton == colorButton2) {
                                colorView2.setBackgroundColor(color);
                                color2=color;
                            }
                            if (selectedColorButton == colorButton3) {
                                colorView3.setBackgroundColor(color);
                                color3=color;
                            }
                            if (selectedColorButton == colorButton4) {
                                colorView4.setBackgroundColor(color);
                                color4=color;
                            }
                            if (selectedColorButton == colorButton5) {
                                colorView5.setBackgroundColor(color);
                                color5=color;
                            }
                        }
                    }, Color, getDisplayHeight(),getDisplayWidth());
            cpd.show();
        } catch (Exception e) {
        }
    }

    //入力ボタンクリック
    public void BtnInput_Click(View v) {
        try {

            // The error dialog only reports the problem; this flag stops the method before any
            // confirmation is shown.
            boolean Err = false;
            // 入力チェック
            if (editChk(1).getText().toString().length() == 0
                    && editChk(2).getText().toString().length() == 0
                    && editChk(3).getText().toString().length() == 0
                    && editChk(4).getText().toString().length() == 0
                    && editChk(5).getText().toString().length() == 0) {

                new AlertDialog.Builder(this)

                        .setTitle(StringIds.inputErrorTitle)
                        .setMessage(StringIds.inputErrorMessage)
                        .setPositiveButton(StringIds.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                Err = true;
            }
            if (Err) {
                return;
            }
            // 確認ポップアップを表示

            String title;
            String message;

            // 現在保存されているレコードがない場合
            if (PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo01", "").equals("")
                    && PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo02", "").equals("")
                    && PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo03", "").equals("")
                    && PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo04", "").equals("")
                    && PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo05", "").equals("")) {
                // When all five PrefInsuDo0x preferences are empty or missing, the register
                // wording is shown; any non-empty one switches to the update wording. saveInsulins
                // removes these keys, so the next save after a save shows the register wording.
                title = getResources().getString(StringIds.registerConfirmTitle);
                message = getResources().getString(StringIds.registerConfirmMessage);
            } else {
                title = getResources().getString(StringIds.updateConfirmTitle);
                message = getResources().getString(StringIds.updateConfirmMessage);
            }
            // Nothing is written until the user confirms; "no" only closes the dialog.
            new AlertDialog.Builder(this)

                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(StringIds.yes),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Saving happens only on the positive button.
                                    saveInsulins();
                                }
                            }
                    )
                    .setNegativeButton(getResources().getString(StringIds.no),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    )
                    .show();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the five slots back to their rows; each step relies on CreateInit having kept rows
     * 1..5 in the table, because only update is called. Any exception stops the remaining steps
     * silently, including clearing the preferences and the completion dialog.
     */
    private void saveInsulins() {
        //登録処理
        try {
            // A single timestamp is taken once, so all five rows share the same sync time.
            String syncEntDatetime = AppState.currentTimestamp();

            // One record object is reused for every slot; each field is set again on each pass, so
            // no value carries over from the previous slot.
            InsulinRecord2 infoTable = new InsulinRecord2();

            // Slots run from 1 to 5, so they line up with the record ids and the editChk and
            // radioButtonFor mappings.
            for(int i=1 ;i<=5;i++) {

                infoTable.setRecordId(i);
                infoTable.setInsulinName(String.valueOf(editChk(i).getText()));

                // The default branch can't be reached inside this loop.
                int color = 0;
                switch(i){
                    case 1:
                        color = color1;
                        break;
                    case 2:
                        color = color2;
                        break;
                    case 3:
                        color = color3;
                        break;
                    case 4:
                        color = color4;
                        break;
                    case 5:
                        color = color5;
                        break;
                    default:
                        color = color1;
                        break;
                }
                infoTable.setColor(color);
                // A checked radio stores ultraFastDefaultDisp and an unchecked one stores
                // otherDefaultDisp, the two values CreateInit compares against when loading.
                infoTable.setDefaultDisp(radioButtonFor(i).isChecked()?InsulinRecord2.ultraFastDefaultDisp:InsulinRecord2.otherDefaultDisp);
                // The title comes from beforeCodes, so a slot never searched keeps the title
                // loaded in CreateInit.
                infoTable.setTitle(beforeCodes[i-1]);
                infoTable.setDeviceId(0);
                infoTable.setSyncEntDatetime(syncEntDatetime);

                // Only updates existing rows; the name can be empty, which is stored as is for
                // that slot.
                infoTable.update(AppState.mainDb);
            }

            // SharedPreferencesの消しこみ
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // Removing these keys makes the check in BtnInput_Click choose the register wording
            // next time.
            editor.remove("PrefInsuDo01");
            editor.remove("PrefInsuDo02");
            editor.remove("PrefInsuDo03");
            editor.remove("PrefInsuDo04");
            editor.remove("PrefInsuDo05");

            // commit writes synchronously and returns only after the preferences are stored.
            editor.commit();

            //登録完了のダイアログを表出させる
            new AlertDialog.Builder(this)

                    .setTitle(StringIds.saveCompleteTitle)
                    .setMessage(StringIds.saveCompleteMessage)
                    .setPositiveButton(StringIds.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }

                            }).show();

            // Raises the shared sync flag after every successful save.
            BaseActivity.setDoukiFlg(true);           //設定同期フラグオン
            // Reloads the screen from the table, so what it shows after saving is what was stored.
            CreateInit();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Records this screen as code 15 before the bottom navigation bar is refreshed from that
        // state.
        AppState.currentScreenCode = 15;//現在地更新
        BottomNavBarUpdate(this);
    }

}
