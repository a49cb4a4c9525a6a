/*
 * A menu screen for output. onCreate sets the layout and then runs CreateInit, which finds the PDF
 * button in that layout. Button_Click builds an intent that always gets FLAG_ACTIVITY_NEW_TASK and
 * is always started. It names the PDF output screen as its target only when the PDF button is the
 * view that was pressed.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

//  ---肯書帳---出力選択 
public class OutputSelect extends SmbgMenuActivity {
	/**
	 * Button_Click compares the pressed view with this reference to choose the target screen.
	 */
	private LinearLayout pdfButtonLayout;
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 
	//　各種ボタンクリック
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public void Button_Click(View view){

		
		//インテント
		Intent intent = new Intent(Intent.ACTION_MAIN);
		
		
		//パラメータ設定	
		if (view==pdfButtonLayout){ //画像表示・ファイル出力
			// Only this button sets a target class on the intent.
			intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluPdfOut");
		}
		
		//実行
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 
	//　画面初期化処理  
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void CreateInit(){

		//各部品取得
		super.CreateInit();
		
		// This reads the inflated layout, so CreateInit must run after setContentView in onCreate.
		pdfButtonLayout = (LinearLayout)findViewById(ViewIds.pdfButtonLayout);
		
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 
	//　Create処理  
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////
	@Override public void onCreate(Bundle savedInstanceState) {
		
		//親処理
		super.onCreate(savedInstanceState);
		
		//レイアウト割り当て
		setContentView(LayoutIds.output_select);

		//画面初期化処理
		CreateInit();

	}
	
}
