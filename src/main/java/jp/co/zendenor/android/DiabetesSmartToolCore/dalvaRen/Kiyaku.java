/*
 * Shows the kiyaku layout with two buttons: one starts NewEntry for a result with request code 1,
 * and the other finishes the activity. When request code 1 comes back with result code 9, this
 * screen finishes as well. Other result codes leave it open, and other request codes are passed to
 * the superclass.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

/**
 * 利用規約
 */
public class Kiyaku extends BaseActivity4 {

	/**
	 * 新規登録ボタンのクリック
	 * @param view Viewオブジェクト
	 */
	private void onNewEntryClick(View view)
	{
		// 新規登録画面へ
		startActivityForResult(new Intent(this, NewEntry.class), 1); 
	}

	/**
	 * 閉じるボタンのクリック
	 * @param view Viewオブジェクト
	 */
	private void onCloseClick(View view) 
	{
		finish();
	}
	
	/**
	 * Field initialisers run before onCreate, so both listeners already exist when CreateInit
	 * attaches them.
	 */
	private View.OnClickListener newEntryClickListener = new View.OnClickListener() { public void onClick(View view) { onNewEntryClick(view); } };
	private View.OnClickListener closeClickListener = new View.OnClickListener() { public void onClick(View view) { onCloseClick(view); } };

	/**
	 * OnCreateメソッド
	 * @see Activity#onCreate(Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.kiyaku);
        CreateInit();
    }
    
	/**
	 * 初期化処理
	 */
    @Override
    protected void CreateInit() {
        super.CreateInit();
        ((Button)findViewById(ViewIds.newEntryButton)).setOnClickListener(newEntryClickListener);
        ((Button)findViewById(ViewIds.closeButton)).setOnClickListener(closeClickListener);
    }

	/**
	 * アクティビティ リザルト
	 * @param requestCode リクエストコード
	 * @param resultCode リザルトコード
	 * @param intent intent
	 * @see Activity#startActivityForResult(Intent, int)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		switch(requestCode) {
		case 1:
			// Example: NewEntry returning 9 closes this screen too. RESULT_CANCELED (0), or any
			// code other than 9, leaves it showing.
			if(resultCode == 9)
				finish();
			break;
			
		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
