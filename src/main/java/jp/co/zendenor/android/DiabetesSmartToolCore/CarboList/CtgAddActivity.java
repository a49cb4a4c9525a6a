/*
 * Lets the user add a menu category with a name, a color and a display order. CreateInit runs on
 * every resume. It wires keyboard hiding, gives the color a white default on first use, and fills
 * the order field with the database's maximum display number. btnClick_Add disables saving and
 * checks that the name is non-empty and the order is a positive integer. It lowers an order above
 * that maximum to the maximum, then inserts a record with a new id, the name, the color text and
 * the order. Success shows a dialog that closes the screen. Any failure shows an error and enables
 * the button again.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboList;

import app.meal.SyncStatusRecord;
import app.meal.MenuDatabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ColorPickerDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class CtgAddActivity extends BottomNavResumeSubActivity {

    /**
     * Color int kept as decimal text, for example "-1" for white. btnClick_Color parses it back,
     * and the picker callback replaces it.
     */
    private String colorValue;
    /**
     * Built afresh for each failure path in btnClick_Add. The success path uses its own builder.
     */
    private AlertDialog.Builder alertBuilder;

    /**
     * キーボード非表示
     */
    private View.OnClickListener hideKeyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboard(view);
        }
    };

    /**
     * キーボード非表示
     * @param view クリックされたビュー
     */
    private void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when nothing has focus. The exception that follows is
            // swallowed below, and the soft-input mode is then left unchanged.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// キーボードを表示しない
        } catch (Exception e) {
            // 何もしない
        }
    }

    /* 「戻る」ボタン押下 */
    public void BtnBack_Click(View v) {
        finish();
    }

    @Override
    protected void CreateInit() {
        // Assigned before super.CreateInit, so that call already sees code 41.
        AppState.currentScreenCode = 41; // Pageを上書き

        super.CreateInit();

        // キーボード非表示
        LinearLayout ll = (LinearLayout) findViewById(ViewIds.baseLayout);
        // Tapping the background of the form hides the keyboard.
        ll.setOnClickListener(hideKeyboardClickListener);

        // Color.WHITE is the color int -1 (0xFFFFFFFF). It is kept as text because it is stored
        // through setSortOrder.
        if (colorValue == null) {
            colorValue = String.valueOf(Color.WHITE);
        }

        MenuDatabase menuDb = new MenuDatabase(this);

        // 表示順 初期値設定機能 ここから
        EditText dispNum = (EditText) findViewById(ViewIds.editDispNum);
        // The same maximum serves as the upper bound in btnClick_Add, so the prefilled value
        // always passes the clamp unchanged.
        dispNum.setText(String.valueOf(menuDb.maxCategoryDispNum()));
        // 表示順 初期値設定機能 ここまで
    }

    // 保存ボタンクリック
    public void btnClick_Add(View v) {
        boolean bnext = true;
        String message = "";

        // 保存ボタン非活性
        Button btnAdd = (Button) findViewById(ViewIds.btnAdd);
        // Disabled at once so a second tap cannot start another save. Each failure path enables it
        // again, while success leaves it off until the dialog closes the screen.
        btnAdd.setEnabled(false);

        // 名前の入力値をチェック
        EditText ctgName = (EditText) findViewById(ViewIds.editCategoryName);
        if (ctgName.getText().toString().length() == 0) {
            bnext = false;
            message = this.getString(StringIds.msgCategoryNameEmpty);
        }

        // 表示順の入力値をチェック
        if (bnext == true) {
            EditText dispNum = (EditText) findViewById(ViewIds.editDispNum);
            String dispNumStr = dispNum.getText().toString();
            if (dispNumStr.length() == 0) {
                bnext = false;
                message = this.getString(StringIds.msgDispNumInvalid);
            } else {
                try {
                    // Integer.valueOf throws on text such as "1.5", "abc" or a number beyond int
                    // range. The catch reports it and clears the field.
                    int num = Integer.valueOf(dispNumStr);
                    // Zero and negative numbers are rejected, so a stored order is at least 1.
                    if (num <= 0) {
                        bnext = false;
                        message = this.getString(StringIds.msgDispNumInvalid);
                    }
                } catch (Exception e) {
                    bnext = false;
                    message = this.getString(StringIds.msgDispNumInvalid);
                    dispNum.setText("");
                }
            }
        }

        if (bnext) {
            // DB保存実行
            MenuDatabase menuDb = new MenuDatabase(this);

            // 表示順 補正機能 ここから
            {
                // Subtracting one here and adding it back below leaves the database maximum
                // unchanged. For example, a max of 7 gives 6 and then 7.
                int maxDispNum = menuDb.maxCategoryDispNum() - 1;

                // edittextの番号補正
                maxDispNum++;
                EditText dispNumMax = (EditText) findViewById(ViewIds.editDispNum);
                int dispNum = Integer.parseInt(dispNumMax.getText().toString());

                // An order above the maximum is lowered to it; entering 20 with a max of 7 stores
                // 7. Smaller values are kept.
                if (maxDispNum < dispNum) {
                    dispNumMax.setText(String.valueOf(maxDispNum));
                }
            }
            // 表示順 補正機能 ここまで

            SyncStatusRecord record = new SyncStatusRecord();
            // Fields are filled as the code maps them: the new id goes to page number, the name to
            // keyword, the color text to sort order and the display order to limit.
            record.setPageNo(menuDb.nextCategoryId());
            record.setKeyword(((EditText) findViewById(ViewIds.editCategoryName)).getText().toString());
            record.setSortOrder(colorValue);
            // The field is read again after the clamp, so the corrected value is the one stored.
            record.setLimit(Integer.parseInt(((EditText) findViewById(ViewIds.editDispNum)).getText().toString()));

            // Only a true result from insertCategory shows the completion dialog.
            if (menuDb.insertCategory(record) == true) {
                new AlertDialog.Builder(this).setTitle(this.getString(StringIds.titleAddComplete))
                        .setMessage(this.getString(StringIds.msgAddComplete))
                        .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The screen closes only when the user confirms the dialog.
                                finish();
                            }

                        }).show();
                // Returning here skips re-enabling the save button.
                return;
            } else {
                alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(this.getString(StringIds.titleAddFailed));
                alertBuilder.setMessage(this.getString(StringIds.msgAddFailed));
            }
        } else {
            alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(this.getString(StringIds.titleInputError));
            alertBuilder.setMessage(message);
        }

        // Shared tail for both failure paths: the built dialog is shown and saving is enabled
        // again.
        alertBuilder.setPositiveButton(this.getString(StringIds.ok), null);
        alertBuilder.show();
        ((Button) findViewById(ViewIds.btnAdd)).setEnabled(true);
    }

    // カラー設定ボタンクリック
    public void btnClick_Color(View view) {
        try {
            // If colorValue does not parse, the exception is swallowed and no picker opens.
            int nowValue = Integer.parseInt(colorValue);
            // カラーピッカーを表示する
            ColorPickerDialog dialog = new ColorPickerDialog(this, new ColorPickerDialog.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    TextView preview = (TextView) findViewById(ViewIds.textColorPreview);
                    preview.setBackgroundColor(color);
                    // Stored as decimal text, the same form as the white default set in
                    // CreateInit.
                    colorValue = String.valueOf(color);
                }
            }, nowValue, getDisplayHeight(), getDisplayWidth());

            dialog.show();
        } catch (Exception e) {
            // 何もしない
        }
    }

    // ライフサイクル

    /** This method is called at activity starting */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // キーボード非表示
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// キーボードを表示しない

        setContentView(LayoutIds.ctgAdd); // 追加、カテゴリ
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, which resets the display order to the current maximum. The color
        // is set to white only on the first run. The name field keeps its text.
        CreateInit();
    }

}
