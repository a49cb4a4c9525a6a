/*
 * Edits one stored menu record. onCreate takes the record ID from the launching intent, and every
 * onResume reloads that record from MenuDatabase into the text fields and fills the category
 * spinner from the stored categories. The spinner listener keeps selected_carbo_id in step with
 * the chosen keyword, while original_carbo_id and dispNumBefore keep the values as they were
 * loaded. btnClick_Update validates the fields in a fixed order, then either calls saveRecord
 * directly or first asks for confirmation when only the fiber field is filled. saveRecord clamps
 * the calorie field against the category's maximum display number and writes the record back
 * through updateMenu.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboList;

import app.meal.MealSearchRecord;
import app.meal.MenuDatabase;
import app.meal.SyncStatusRecord;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MenuUpdateActivity extends BottomNavResumeSubActivity {
	private Spinner item_Spinner; //炭水化物アイテムのスピナー

	/**
	 * Filled by loadAllCategories in CreateInit; the spinner listener searches it by keyword,
	 * matching the selected text against getKeyword to find a page number.
	 */
	private ArrayList<SyncStatusRecord>		carbo_items; //炭水化物アイテム一覧

	private MealSearchRecord carbo_record; //炭水化物レコード

	private int recordID; //炭水化物レコードID（炭水化物ID）

	/**
	 * Set only when the record's sort index matches a listed category, otherwise it keeps its
	 * previous value (0 on the first load). saveRecord compares it with selected_carbo_id to
	 * choose the clamping rule and passes it to updateMenu along with dispNumBefore.
	 */
	private int original_carbo_id; //炭水化物ID（もともとのカテゴリ）

	/**
	 * Reset to -1 on every CreateInit, then set to the record's category if that category is
	 * listed; the spinner listener overwrites it with the page number of the selected keyword.
	 */
	private int selected_carbo_id;   //炭水化物ID

	/**
	 * Value of getCalorie at load time, kept unchanged while the user edits the calorie field and
	 * handed to updateMenu in saveRecord.
	 */
	private int dispNumBefore; //元の表示順

	private AlertDialog.Builder mDialogBuilder;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		//キーボードのフォーカス制御
		getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// レイアウトを設定
		setContentView(LayoutIds.menu_update);

		//状態復元時は画面を閉じる
		if(bundle != null
				&& !bundle.isEmpty()){
			// Returning right after finish also skips reading the ID extra, so a recreated
			// instance never reads getIntent.
			finish();
			return;

		}

		// 炭水化物IDの受け取り
		recordID = getIntent().getExtras().getInt("ID");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the fields, spinner and selected category are reloaded from the
		// database each time the screen returns to the front, and a record that can no longer be
		// loaded closes the screen.
		CreateInit();
	}

	//画面を閉じるボタン処理
	public void BtnBack_Click(View v) {
		//画面を閉じる
		finish();
	}

	protected void CreateInit() {

		AppState.currentScreenCode = 43;

		super.CreateInit();
		// スピナーを取得
		item_Spinner = (Spinner) findViewById(ViewIds.spinner_category);
		item_Spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int pos, long id) {
						// ドロップダウンが選ばれた時
						// 選んだアイテム
						String item = (String) ((Spinner) parent)
								.getSelectedItem();

						// 選んだアイテムの炭水化物IDを保持
						for (int i = 0; i < carbo_items.size(); i++) {
							// If several categories share the keyword, the last match wins; if
							// none matches, selected_carbo_id keeps its previous value.
							if (item.equals(carbo_items.get(i).getKeyword())) {
								selected_carbo_id = carbo_items.get(i)
										.getPageNo();
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// 何も選択されなかった時の処理
					}

				});

		//非アクティブ部分タッチ時にキーボードを非表示にする
		LinearLayout layout = (LinearLayout)findViewById(ViewIds.layout_root);
		layout.setOnClickListener(mHideKeyboardOnClick);

		carbo_record = new MealSearchRecord();
		MenuDatabase menu_database = new MenuDatabase(this);
		// loadMenu fills carbo_record in place; a false result sends control to the else branch,
		// which closes the screen.
		if (menu_database.loadMenu(recordID, carbo_record)) {
			((EditText) findViewById(ViewIds.edt_store_name)).setText(carbo_record
					.getStoreName()); //店舗名（メニュー名）
			((EditText) findViewById(ViewIds.edt_image_url)).setText(String
					.valueOf(carbo_record.getImageUrl())); //画像URL

			// Without this check String.valueOf would write the text null into the field.
			if(carbo_record.getFiber() == null){
				//食物繊維はnull許容
				((EditText) findViewById(ViewIds.edt_fiber)).setText(""); //食物繊維
			}else{
				((EditText) findViewById(ViewIds.edt_fiber)).setText(String
						.valueOf(carbo_record.getFiber())); //食物繊維
			}

			if(carbo_record.getPercent() == null){
				//食塩はnull許容
				((EditText) findViewById(ViewIds.edt_percent)).setText(""); //食塩相当量
			}else{
				((EditText) findViewById(ViewIds.edt_percent)).setText(String
						.valueOf(carbo_record.getPercent())); //食塩相当量
			}
			((EditText) findViewById(ViewIds.edt_menu_id)).setText(carbo_record.getMenuId()); //メニューID

			((EditText) findViewById(ViewIds.edt_calorie)).setText(String
					.valueOf(carbo_record.getCalorie())); //炭水化物量

			// The calorie value doubles as the display number to restore, so it is captured here
			// before the user can edit the field.
			dispNumBefore = carbo_record.getCalorie(); //戻し用の表示順保存

			// DBにアクセス
			carbo_items = new ArrayList<SyncStatusRecord>();
			menu_database.loadAllCategories(carbo_items);

			//メニューカテゴリのドロップダウン作成
			//ドロップダウンのアイテムを追加
			item_Spinner.setPromptId(StringIds.prompt_category);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			int spinner_select_index = 0;   //選択中のスピナーインデックス
			//選択なしで初期化
			selected_carbo_id    = -1;

			for (int j = 0; j < carbo_items.size(); j++) {
				//炭水化物IDのデータを比較(ID 998は除外)
				if(carbo_items.get(j).getPageNo() != 998) {
					// If no listed page number equals the record's sort index, the spinner falls
					// back to index 0 and selected_carbo_id stays -1 until the listener sets it.
					if (carbo_items.get(j).getPageNo() == carbo_record
							.getSortIndex()) {
						//選択中のアイテムを現在選択中の炭水化物IDに決定
						selected_carbo_id = carbo_items.get(j).getPageNo();
						original_carbo_id = carbo_items.get(j).getPageNo();
						// getCount is read before the matching keyword is added, so it equals that
						// keyword's position. With page numbers 1, 998 and 3 and a sort index of
						// 3, one item has been added when 3 is reached, giving index 1.
						spinner_select_index = adapter.getCount();
					}
					adapter.add(carbo_items.get(j).getKeyword());
				}
			}
			//アダプタを設定
			item_Spinner.setAdapter(adapter);
			item_Spinner.setSelection(spinner_select_index);

		} else {
			finish();
			return;
		}

	}

	//非アクティブ時にキーボードを非表示にする
	private View.OnClickListener mHideKeyboardOnClick =  new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//キーボードを非表示にする
			HideKeyBoard(v);
		}
	};

	//キーボード非表示処理
	private void HideKeyBoard(View v) {
		//キーボードを隠す
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus; the resulting exception, like
			// any other here, is caught and ignored, leaving the keyboard as it is.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}catch(Exception ex) {

		}

	}

	//更新ボタン処理
	public void btnClick_Update(View v) {

		//更新ボタンを無効化
		((Button) findViewById(ViewIds.btn_update)).setEnabled(false);

		// Checks run in the order store name, image URL, fiber, percent, calorie. Each later check
		// runs only while bln_flg is still true, so err_msg holds only the first failure.
		boolean bln_flg = true; //入力問題無しflg
		String err_msg = ""; //エラーメッセージ格納変数

		//店舗名のチェック
		if (((EditText) findViewById(ViewIds.edt_store_name)).getText().toString()
				.length() == 0) {
			err_msg = getResources().getString(StringIds.err_store_name);
			bln_flg = false;
		}

		//画像URLの入力チェック
		if(bln_flg){
			String strUrl = ((EditText) findViewById(ViewIds.edt_image_url)).getText().toString();

			if(strUrl.length() != 0){
				//入力時は範囲チェック
				try {
					// The accepted range is 0 inclusive to 10000 exclusive, and text that does not
					// parse as a float lands in the catch. On success the text is rewritten in
					// Float form, so 5 becomes 5.0.
					if(  (Float.parseFloat(strUrl)  < 0)
							|| (Float.parseFloat(strUrl)  >= 10000)){
						err_msg = getString(StringIds.err_image_url);
						bln_flg = false;
					} else {

						//数値表記に整える
						((EditText) findViewById(ViewIds.edt_image_url)).setText(String
								.valueOf(Float.parseFloat(strUrl)));

					}

				} catch (Exception e) {
					err_msg = getString(StringIds.err_image_url);
					bln_flg = false;
				}

			}else{
				//画像URL未入力の場合
				err_msg = getString(StringIds.err_image_url);
				bln_flg = false;
			}
		}

		//食物繊維の入力チェック
		if(bln_flg){
			String strFiber = ((EditText) findViewById(ViewIds.edt_fiber)).getText().toString();

			if(strFiber.length() != 0){
				//食物繊維入力時は範囲チェック
				try {
					if((Float.parseFloat(strFiber) < 0)
							|| (Float.parseFloat(strFiber) >= 10000)){
						err_msg = getString(StringIds.err_fiber_salt);
						bln_flg = false;
					} else {
						//数値表記に整える
						((EditText) findViewById(ViewIds.edt_fiber)).setText(String
								.valueOf(Float.parseFloat(strFiber)));
					}

				} catch (Exception e) {
					err_msg = getString(StringIds.err_fiber_salt);
					bln_flg = false;
				}
			}else{
				// Fiber is empty here, so hasAnyInput is true only when the percent field has
				// text.
				if(hasAnyInput()){
					//食塩相当量が入力されていれば食物繊維は空のまま通す
					((EditText) findViewById(ViewIds.edt_fiber)).setText("");
				}else{
					//食物繊維・食塩相当量とも未入力の場合
					err_msg = getString(StringIds.err_fiber_salt);
					bln_flg = false;
				}

			}
		}

		//食塩相当量の入力チェック
		if(bln_flg){
			String strPercent = ((EditText) findViewById(ViewIds.edt_percent)).getText().toString();

			if(strPercent.length() != 0){
				//食塩入力時は範囲チェック
				try {
					if((Float.parseFloat(strPercent)  < 0 )
							|| (Float.parseFloat(strPercent)  >= 10000)){
						err_msg = getString(StringIds.err_fiber_salt);
						bln_flg = false;
					} else {
						//数値表記に整える
						((EditText) findViewById(ViewIds.edt_percent)).setText(String
								.valueOf(Float.parseFloat(strPercent)));
					}

				} catch (Exception e) {
					err_msg = getString(StringIds.err_fiber_salt);
					bln_flg = false;
				}
			}else{
				// Percent is empty here, so this passes when the fiber field has text.
				if(hasAnyInput()){
					//食物繊維が入力されていれば食塩相当量は空のまま通す
					((EditText) findViewById(ViewIds.edt_percent)).setText("");
				}else{
					//食物繊維・食塩相当量とも未入力の場合
					err_msg = getString(StringIds.err_fiber_salt);
					bln_flg = false;
				}
			}
		}

		//文字量の入力チェック
		if(bln_flg){
			if (((EditText) findViewById(ViewIds.edt_calorie)).getText().toString()
					.length() == 0) {
				err_msg = getResources().getString(StringIds.err_calorie);
				bln_flg = false;

			}else{
				Integer monji_ryo_tmp = 0; //入力された炭水化物量をint化したもの
				try{
					// Integer.valueOf accepts only whole numbers, so an entry such as 1.5 throws
					// and the field is cleared; zero and negatives are rejected by the check
					// below.
					monji_ryo_tmp = Integer.valueOf(((EditText) findViewById(ViewIds.edt_calorie)).getText()
							.toString());

					if(monji_ryo_tmp <= 0){
						err_msg = getResources().getString(StringIds.err_calorie);
						bln_flg = false;
					}

				}catch(Exception ex){
					err_msg = getResources().getString(StringIds.err_calorie);
					bln_flg = false;
					((EditText) findViewById(ViewIds.edt_calorie)).setText("");
				}
			}
		}

		//入力に問題が無ければ保存する
		try{
			if(bln_flg) {
				// Only the case of fiber filled with percent empty asks for confirmation first,
				// and any other valid combination saves at once. On the direct path the update
				// button stays disabled, and saveRecord re-enables it only when the update fails.
				if (!isFirstOnlyFilled()) {
					//保存実行
					saveRecord();
					return;
				} else {
					//確認ダイアログを表示
					((Button) findViewById(ViewIds.btn_update)).setEnabled(true);
					//AlertDialog.Builderを利用して、ダイアログを表示するためのbuilderを作成
					mDialogBuilder = new AlertDialog.Builder(this);
					//ダイアログタイトルを設定
					mDialogBuilder.setTitle(
							getString(StringIds.title_confirm));
					//ダイアログメッセージを設定
					mDialogBuilder.setMessage(
							getString(StringIds.msg_fiber_only_confirm));
					//カスタムアラートの「はい」ボタン
					mDialogBuilder.setPositiveButton(
							getResources().getString(StringIds.btn_yes),
							new DialogInterface.OnClickListener(){
								// Yes saves the record as the fields now stand; No simply
								// dismisses the dialog and leaves the form open for editing.
								public void onClick(DialogInterface dialog, int whichButton){

									//はい
									saveRecord();

								}
							});
					//カスタムアラートの「いいえ」ボタン
					mDialogBuilder.setNegativeButton(
							getResources().getString(StringIds.btn_no),
							new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int whichButton){

									//いいえ(そのまま)
									//何もしない

								}
							});
					//表示する
					mDialogBuilder.show();
					((Button) findViewById(ViewIds.btn_secondary)).setEnabled(true);

				}
			}else{
				// AlertDialog.Builderクラスを使ってAlertDialogの準備をする
				mDialogBuilder = new AlertDialog.Builder(this);
				// The error dialog shows the first failed check, and its OK button only dismisses
				// it; the update button is re-enabled below so the user can correct the entry and
				// retry.
				mDialogBuilder
						// 表示するメッセージを設定する。
						.setTitle(getResources().getString(StringIds.title_input_error))
						.setMessage(err_msg)
						.setPositiveButton(getString(StringIds.btn_ok),
								null);
				//アラートダイアログを表示する。
				mDialogBuilder.show();
				((Button) findViewById(ViewIds.btn_update)).setEnabled(true);
			}
		}catch(Exception ex){
			String msg10 = ex.getMessage();
		}
	}

	//メニュー登録
	private void saveRecord(){

		// maxMenuDispNum gives the highest display number in the selected category, and a calorie
		// entry above it is clamped before the record is built. Integer.parseInt here relies on
		// the earlier validation having passed.
		MenuDatabase record_db = new MenuDatabase(this);

		//選択中カテゴリの表示番号の最大値を取得
		int disp_no = record_db.maxMenuDispNum(selected_carbo_id);

		// Worked case with a maximum of 5 and an entry of 9: the same category as loaded gives 5,
		// a different category gives 6, and a maximum of 0 or less gives 1. An entry at or below
		// the maximum is kept as typed.
		if(disp_no < Integer.parseInt(((EditText) findViewById(ViewIds.edt_calorie)).getText()
				.toString())){
			//最大値を超えている場合、補正
			if(disp_no > 0){
				//先頭のメニュー以外の場合
				if(selected_carbo_id == original_carbo_id){

					//同一カテゴリ更新時
					((EditText) findViewById(ViewIds.edt_calorie)).setText(String.valueOf(disp_no));

				}else{
					//カテゴリ変更時
					((EditText) findViewById(ViewIds.edt_calorie)).setText(String.valueOf(disp_no + 1));

				}
			}else{
				//先頭のメニューの場合
				((EditText) findViewById(ViewIds.edt_calorie)).setText(String.valueOf(1));

			}
		}

		// The record is built fresh from the fields, with the record ID stored through setCount
		// and the selected category through setSortIndex. Fiber and percent go in as text, so an
		// empty field is passed as an empty string.
		MealSearchRecord record = new MealSearchRecord();

		//db保存

		//sortIndexの保存
		record.setSortIndex(selected_carbo_id);

		//レコードID
		record.setCount(recordID);

		//店舗名
		record.setStoreName(((EditText) findViewById(ViewIds.edt_store_name)).getText().toString());

		//画像URL
		record.setImageUrl(((EditText) findViewById(ViewIds.edt_image_url)).getText().toString());

		//食物情報
		record.setFiber(((EditText) findViewById(ViewIds.edt_fiber)).getText().toString());
		record.setPercent(((EditText) findViewById(ViewIds.edt_percent)).getText().toString());
		record.setMenuId(((EditText) findViewById(ViewIds.edt_menu_id)).getText().toString());

		//炭水化物量
		record.setCalorie(Integer.parseInt(((EditText) findViewById(ViewIds.edt_calorie)).getText()
				.toString()));

		// updateMenu also receives the category and display number captured at load time. On
		// success the screen closes only after the user dismisses the done dialog with OK.
		if(record_db.updateMenu(record, original_carbo_id, dispNumBefore)){
			//更新に成功した場合

			// 処理正常時は更新成功のメッセージを表示
			new AlertDialog.Builder(this)
					.setTitle(getString(StringIds.title_update_done))
					.setMessage(getString(StringIds.msg_update_done))
					.setPositiveButton(
							StringIds.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									//画面を閉じる
									finish();
								}
							}).show();
		} else {
			//更新に失敗した場合

			//AlertDialog.Builderを利用して、ダイアログを表示するためのbuilderを作成
			this.mDialogBuilder = new AlertDialog.Builder(this);
			//ダイアログタイトルを設定
			this.mDialogBuilder.setTitle(
					getString(StringIds.title_update_error));
			//ダイアログメッセージを設定
			this.mDialogBuilder.setMessage(
					getString(StringIds.msg_update_error));
			//カスタムアラートの「OK」ボタン
			this.mDialogBuilder.setPositiveButton(
					getString(StringIds.btn_ok),
					null);
			//表示する
			this.mDialogBuilder.show();

			//メニューを登録ボタンを有効化
			((Button) findViewById(ViewIds.btn_update)).setEnabled(true);
		}
	}

	//食物繊維のみ入力され、食塩相当量が未入力かどうかの判定
	private boolean isFirstOnlyFilled(){
		boolean result;

		//食物繊維の文字数チェック
		int fiberLen = ((EditText) findViewById(ViewIds.edt_fiber))
				.getText().toString().length();

		//食塩の文字数チェック
		int percentLen = ((EditText) findViewById(ViewIds.edt_percent))
				.getText().toString().length();

		// Called after validation has normalized both fields, so a non-empty fiber field here
		// holds a number in range.
		if((fiberLen > 0) && (percentLen == 0)){
			result = true;
		}else{
			result = false;
		}

		return result;

	}

	//食物繊維、食塩のいずれかが入力されているかどうかの判定
	private boolean hasAnyInput(){
		boolean result;

		//食物繊維の文字数チェック
		int fiberLen = ((EditText) findViewById(ViewIds.edt_fiber))
				.getText().toString().length();

		//食塩の文字数チェック
		int percentLen = ((EditText) findViewById(ViewIds.edt_percent))
				.getText().toString().length();

		// Used by the fiber and percent checks so that one field may stay empty when the other has
		// text.
		if((fiberLen > 0) || (percentLen > 0)){
			result = true;
		}else{
			result = false;
		}

		return result;

	}
}
