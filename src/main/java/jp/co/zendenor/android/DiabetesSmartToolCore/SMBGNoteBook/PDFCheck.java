/*
 * Runs a title-less activity whose only content is a notice dialog, and closes the activity
 * together with the dialog. The dialog width is taken from the display width, and a check box
 * writes its state at once to the default shared preferences under PrefPDFCheck. The back key, a
 * cancel and the close button each dismiss the dialog and finish the activity.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

//  ---肯書帳---結果表示
public class PDFCheck extends BaseActivity {
	/**
	 * The dialog is kept in a field so the listeners can dismiss it through PDFCheck.this.
	 */
	private Dialog dialog;
	private int dialogWidth;
	private int dialogHeight;

	private void savePdfCheckPref(boolean booChecked) {
		//SharedPreferences参照
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		//設定値保存
		editor.putBoolean("PrefPDFCheck",booChecked);
		// commit writes synchronously, so a read right after this call sees the new flag.
		editor.commit();
		
	}

	
	@Override public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any content is set, so it runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//親処理
		super.onCreate(savedInstanceState);

		//ダイアログ設定
		try{
			//保存画像表示用ダイアログ準備
			dialog = new Dialog(this,StyleRes.statusDialogTheme);
			dialog.setContentView(LayoutIds.pdfCheckLayout);
			// Displays up to 1080 wide get 95 percent of the width and wider ones get 90 percent.
			// For example, 1440 gives (int)(1440*0.90) = 1296.
			if (getDisplayWidth()<=1080){
				dialogWidth = (int)( getDisplayWidth()*(float)0.95 );
			} else {
				dialogWidth = (int)( getDisplayWidth()*(float)0.90 );
			}
			dialogHeight = (int)( getDisplayHeight()*(float)0.65 );
			// Only the width is fixed; the height wraps the dialog content.
			dialog.getWindow().setLayout(dialogWidth, LayoutParams.WRAP_CONTENT );
			
			//戻るキー有効化
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean  onKey(DialogInterface dialog, int keyCode, KeyEvent event){
                    // On the key press-down, the back key dismisses the dialog and finishes the
                    // activity. Returning false leaves the key to the dialog's own handling.
                    if(keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
						PDFCheck.this.dialog.dismiss();
						PDFCheck.this.finish();
                    }
					return false;
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){//キャンセル時処理追加
				@Override
				public void onCancel(DialogInterface dlg) {
					PDFCheck.this.dialog.dismiss();
					PDFCheck.this.finish();
				}
			});

			//クローズボタン追加処理
			final Button closeButton = (Button) dialog.findViewById(ViewIds.closeButton);
			closeButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					
					//閉じる
					PDFCheck.this.dialog.dismiss();
					PDFCheck.this.finish();
					
				}
			});
			
			//チェックボックス設定処理追加
			final CheckBox checkBox = (CheckBox) dialog.findViewById(ViewIds.pdfCheckBox);
			// The preference is saved on every click, so the stored flag matches the box right
			// after each tap.
			checkBox.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					savePdfCheckPref(checkBox.isChecked());
				}
			});
			
			
			//画面表示
			dialog.show();
		
		} catch (Exception em) {
		}


	}

}
