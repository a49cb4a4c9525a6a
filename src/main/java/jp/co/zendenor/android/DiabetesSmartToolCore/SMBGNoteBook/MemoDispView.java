/*
 * A read-only version of the memo list: after the parent's set-up, it clears the row click and
 * long-click listeners, so tapping a row no longer opens the input screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

//  ---肯書帳---メモ一覧画面（閲覧）
public class MemoDispView extends MemoDisp {

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 
	//　画面初期化処理
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////
	@Override protected void CreateInit(){

		//親処理
		super.CreateInit();
		
		//リスト選択処理を停止
		listView.setOnItemClickListener(null);
		listView.setOnItemLongClickListener(null);
		
	}
	
}
