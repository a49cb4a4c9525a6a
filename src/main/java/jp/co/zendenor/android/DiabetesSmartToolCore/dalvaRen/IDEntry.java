/*
 * Edits the login ID and password that are stored in the default SharedPreferences under
 * prefeSMBGLoginID and prefeSMBGLoginPassword. CreateInit attaches the click listeners, caches the
 * two text fields and the preferences, and then LoadPref fills the fields. Saving trims both
 * values and shows an error dialog naming the first empty one. Otherwise it writes both
 * preferences, resets the MetaSetting device ID to 0 and shows a completion dialog whose OK button
 * closes the screen. Tapping the root layout hides the soft keyboard.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.MetaSetting;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * IDエントリ
 */
public class IDEntry extends BaseActivity4 {
	/**
	 * Each listener is an anonymous wrapper that forwards to a private handler, so CreateInit can
	 * pass it to setOnClickListener.
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() { public void onClick(View view) { btnSave_OnClick(view); } };
	private View.OnClickListener closeClickListener = new View.OnClickListener() { public void onClick(View view) { onCloseClick(view); } };
	private View.OnClickListener reminderClickListener = new View.OnClickListener() { public void onClick(View view) { onReminderClick(view); } };
	private View.OnClickListener hideKeyboardClickListener = new View.OnClickListener() { public void onClick(View view) { onHideKeyboardClick(view); } };
	/**
	 * Being static, this is shared by all instances. CreateInit reassigns it, and LoadPref and
	 * btnSave_OnClick read it, so they depend on CreateInit having run first.
	 */
	private static SharedPreferences prefs;
	private TextView login;
	private TextView passwd;

	/**
	 * 閉じるボタンのクリック
	 * @param view Viewオブジェクト
	 */
	private void onCloseClick(View view) 
	{
		finish();
	}

	/**
	 * お知らせ拒否ボタンのクリック
	 * @param view Viewオブジェクト
	 */
	private void onReminderClick(View view) 
	{
		// お知らせ拒否画面へ
		startActivityForResult(new Intent(this, Reminder.class), 1);
	}

	/**
	 * ソフトキーボードの非表示
	 * @param view Viewオブジェクト
	 */
	private void onHideKeyboardClick(View view) 
	{
		// ソフトキーボードの非表示
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() returns null when no view has focus. The exception that follows is
			// caught and ignored, and the soft input mode on the next line is then not applied.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		catch(Exception ex) {
		}
	}

	/**
	 * OnCreateメソッド
	 * @see Activity#onCreate(Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.idEntry);
        // Stops the soft keyboard from opening by itself when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        CreateInit();
    }

	/**
	 * 初期化処理
	 */
    @Override
    protected void CreateInit() {
        super.CreateInit();

		// クリックリスナの割り当て
        ((Button)findViewById(ViewIds.saveButton)).setOnClickListener(saveClickListener);
        ((Button)findViewById(ViewIds.closeButton)).setOnClickListener(closeClickListener);
        ((Button)findViewById(ViewIds.reminderButton)).setOnClickListener(reminderClickListener);
		((LinearLayout)findViewById(ViewIds.rootLayout)).setOnClickListener(hideKeyboardClickListener);

		login = (TextView)findViewById(ViewIds.loginIdText);
		passwd = (TextView)findViewById(ViewIds.passwordText);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		LoadPref();
	}

    /**
     * 設定値読み込み
     */
	private void LoadPref(){

		// Missing keys load as empty strings, so the fields are blank on first use.
		login.setText(prefs.getString("prefeSMBGLoginID", ""));
		passwd.setText(prefs.getString("prefeSMBGLoginPassword", ""));
	}

    /**
     * 保存ボタンのクリック
     * @param view the view
     */
    private void btnSave_OnClick(View view) {

        AlertDialog.Builder dialog;
        // Despite its name, hasError being true means the input passed; each failed check sets it
        // to false. Example: a login of "  abc " trims to "abc" and a password of "  " trims to
        // "", so message becomes the password-empty text and the error dialog is shown.
        boolean hasError = true;
        String message = "";
        String strLoginID = login.getText().toString().trim();
        String strPassword = "";

        if (strLoginID.length() == 0) {
            // ログインID未設定
            message = getString(StringIds.loginIdEmpty);
            hasError = false;
        }
        if (hasError) {
            // The password is read only when the login ID passed. With an empty login it stays "",
            // so the message names only the login ID.
            strPassword = passwd.getText().toString().trim();
            if (strPassword.length() == 0) {
                // パスワード未設定
                message = getString(StringIds.passwordEmpty);
                hasError = false;
            }
        }

        if (strLoginID.length() == 0 || strPassword.length() == 0) {
            // 未設定
            hasError = false;
        }


        if (hasError) {

            // 設定登録
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("prefeSMBGLoginID", strLoginID);
            ed.putString("prefeSMBGLoginPassword", strPassword);
            // commit() writes synchronously, so the new credentials are stored before the device
            // ID is reset below.
            ed.commit();

            // デバイスIDをクリアする
            MetaSetting meta = new MetaSetting();
            meta.loadFromDb();
            // The device ID is set to 0 on every successful save, after the stored meta settings
            // have been loaded from the database.
            meta.setDeviceId(0);
            meta.update(AppState.metaDb);

            // 登録完了のダイアログ
            dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(StringIds.saveCompleteTitle));
            dialog.setMessage(getResources().getString(StringIds.saveCompleteMessage));
            // The dialog cannot be cancelled, so the only way out is OK, which finishes the
            // activity.
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });

        } else {
            // エラーダイアログ
            dialog = new AlertDialog.Builder(this)
                    .setTitle(StringIds.errorTitle)
                    .setMessage(message)
                    .setPositiveButton(StringIds.ok, null);
        }
        // The error dialog's OK button has no listener. It only closes the dialog, and the screen
        // stays open so the input can be corrected.
        dialog.show();
    }

}
