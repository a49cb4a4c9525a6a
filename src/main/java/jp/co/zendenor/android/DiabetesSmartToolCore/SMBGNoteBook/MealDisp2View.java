/*
 * Shows the same day-by-day meal list, with row taps and long presses switched off so rows cannot
 * be opened.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

public class MealDisp2View extends MealDisp2 {

	@Override
	protected void CreateInit() {

		super.CreateInit();

		// リスト行タップ時の処理
		// 表示のみのためここでは処理を無効にする
		listView.setOnItemClickListener(null);

		// 長押し処理を無効にする
		listView.setOnItemLongClickListener(null);

	}
}
