/*
 * An Android screen for choosing an insulin product, either from a search of the local insulin
 * database or by typing a name by hand, and handing the choice back to the screen that opened it.
 * On creation it reads the edit row id from the intent and binds the views. It then starts a
 * download of the insulin master database when a network is active, and opens an InsulinDBManager.
 * The search button hides the keyboard and runs search(), which fills the list from the database
 * and keeps the matches in searchResults. Tapping a row, or confirming the manual-entry dialog,
 * returns INSULIN_SEARCH, INSULIN_HOTCODE and INSULIN_EDIT_ID with RESULT_OK and finishes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;

public class InsulinShuSearchInput extends SmbgMenuActivity {

	/**
	 * Visible only after a search that produced at least one row; emptyView takes its place in
	 * every other state.
	 */
	private ListView resultList;
	private EditText searchInput;
	private FrameLayout emptyView;
	/**
	 * Status line; search() sets it to a progress message first, then to a no-network or no-result
	 * message as needed.
	 */
	private TextView statusText;
	/**
	 * Assigned in CreateInit after the download has been started; search() reads it.
	 */
	private InsulinDBManager insulinDb;
	//検索結果
	private ArrayList<InsulinItem> searchResults;

	//遷移元の編集行ID
    private int editId;

    //インスリン名称
    private String insulinName;

	// ------------------------------------------------------------
	// DB操作
	// ------------------------------------------------------------

	/**
	 * インスリンデータをダウンロード
	 */
	private void downloadInsulinData() {

		try {

			// ネット接続確認
			ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			// A null result means no active network, so no download is started.
			NetworkInfo info = cm.getActiveNetworkInfo();

			if(info == null){
				log("DownloadInsulinData-info == null ネットワークがない");
				return;
			}

			// Path of this app's private database file, passed to the task as the place the
			// download writes to.
			String path = getDatabasePath("insulinMaster.db").getPath();
			log("DownloadInsulinData-path:"+path);
			// Only the URL construction here can throw the caught MalformedURLException.
			new InsulinDbDownloadTask(path).execute(new URL(jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants.insulinGetUrl));

		} catch (MalformedURLException e) {
			e.printStackTrace();
			log("DownloadInsulinData-err:" + e.getMessage());
		}
	}

	/**
	 * 検索実行
	 */
	private void search() {
		// Any exception in the search ends in the catch block below, which shows the no-result
		// state.
		try {

			log("Search");
			// The progress message is set before the network check, so the user sees feedback even
			// when the check fails.
			statusText.setText(getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.Bw));

			//ネット接続確認
			ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			// With no network the method returns early, leaving the list and empty view as they
			// were.
			if( info == null ){
				log("Search-not internet");
				statusText.setText(getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.Ab));
				return;
			}

			//Insulinデータ取得中
			try{
				log("DownloadInsulinData-sleep-*-*-*");
				// Pauses one second before querying; an interrupt only ends the pause early, and
				// the search still proceeds.
				Thread.sleep(1000);
				log("DownloadInsulinData-sleep-*-*-*");
			}
			catch ( InterruptedException e ) {
			}

			// Only logs; with a null manager the next line throws and the catch block shows the
			// no-result state.
			if(insulinDb == null){
				log("DownloadInsulinData-dbm==null");
			}

			// The EditText content is passed as its Editable, without conversion or trimming.
			searchResults = insulinDb.search(searchInput.getText());

			if(searchResults != null){

				ArrayList<Map<String,String>> searchInsulin = new ArrayList<Map<String, String>>();


				// One map per item, in the same order as searchResults, so adapter position i
				// matches searchResults.get(i) in the row click handler.
				for(int i = 0; i < searchResults.size(); i++){
					//アイテム分登録

					Map<String,String> row = new HashMap<String, String>();
					row.put("sales_name_text", searchResults.get(i).getSalesName());
					// The maker line is the maker name prefixed with a string resource.
					row.put("maker_text", getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.cz) + searchResults.get(i).getMakerName());

					searchInsulin.add(row);
				}

				// The two keys map in order onto the two view ids in the row layout.
				SimpleAdapter adapter = new SimpleAdapter(this, searchInsulin,
						jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds.R0,
						new String[] { "sales_name_text", "maker_text" },
						new int[] { jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.xF, jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.yF });

				//リストに検索結果表示
				resultList.setAdapter(adapter);

				// For example, 3 matches show the list and hide the empty view; 0 matches hide the
				// list and show the empty view with the no-result message.
				if(searchInsulin.size() > 0){
					resultList.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);

				}else{
					//検索結果
					statusText.setText(getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.Aw));
					resultList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}else{

				// A null result is shown the same way as zero matches.
				log("Search-insulin_data ==null");
				statusText.setText(getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.Aw));
				resultList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log("Search-err" + e.getMessage());
			String error = e.getMessage();
			// Views are touched only when statusText has been bound.
			if(statusText != null){
				statusText.setText(getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.Aw));
				resultList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	// ------------------------------------------------------------
	// イベント
	// ------------------------------------------------------------

	/**
	 * 戻るボタン押下
	 * @param view
	 */
	@Override
	public void BtnBack_Click(View view) {
		try {
			// No result is set, so the caller receives RESULT_CANCELED under standard Activity
			// behaviour.
			finish();

		} catch (Exception e) {
			finish();
		}
	}
	/**
	 * 手入力ボタン押下
	 * @param view
	 */
	public void BtnInput_Click(View view) {

		try{
			// Id 1 selects the manual-entry case in onCreateDialog.
			showDialog(1);
		}catch(Exception e){
			String error = e.getMessage();
		}

	};

	/**
	 * 検索ボタン押下
	 * @param view
	 */
	public void BtnSearch_Click(View view) {
		//キーボードを非表示にする
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden using the clicked button's window token before the search starts.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		search();
	}

	@Override
	protected void CreateInit() {
		try {
			// The superclass initialisation runs first, before this screen reads extras and views.
			super.CreateInit();
            log("CreateInit");

            //遷移元から値受け取り
            Bundle bundle = getIntent().getExtras();

            // Without extras, editId stays 0 and insulinName stays null.
            if(bundle != null){

                //編集対象IDを取得
                editId = bundle.getInt("INSULIN_EDIT_ID");

                insulinName = bundle.getString("INSULIN_NAME");
            }

			//各オブジェクト取得
			resultList = (ListView)findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.aB);
			searchInput = (EditText)findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.q6);
			emptyView = (FrameLayout)findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.Te);
			statusText = (TextView)findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.TK);

			//初期表示（検索結果リストを隠し、待機表示を出す）
			resultList.setVisibility(View.GONE);
			// Initial state: the empty view is shown until a search finds rows.
			emptyView.setVisibility(View.VISIBLE);

            // The download is started before InsulinDBManager is created, and the manager is
            // created before any search can run.
            log("CreateInit-dbを上書き");

			//最新Insulinデータ取得
			downloadInsulinData();
			//フィールド変数にデータベースを代入
			insulinDb = new InsulinDBManager(this);

			//検索結果データ初期化
			searchResults = new ArrayList<InsulinItem>();

			//インスリン選択時のオプション
			resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 // position indexes searchResults, which search() filled in the same order as the
				 // adapter rows.
				 @Override
				 public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				 {
					  Intent intent=new Intent();
					  Bundle bundle = new Bundle();

					  if(searchResults != null){
						  bundle.putString("INSULIN_SEARCH", searchResults.get(position).getSalesName());

						  // A null hot code is replaced by an empty string, so each branch puts a
						  // non-null INSULIN_HOTCODE.
						  if( searchResults.get(position).getHotCode() != null){
							  bundle.putString("INSULIN_HOTCODE", searchResults.get(position).getHotCode());

						  } else {
						      bundle.putString("INSULIN_HOTCODE", "");
						  }
					  }else{
						  // With no result list, empty name and hot code are returned.
						  bundle.putString("INSULIN_SEARCH", "");
						  bundle.putString("INSULIN_HOTCODE", "");
					  }

					  // 編集対象行
					  bundle.putInt("INSULIN_EDIT_ID", editId);

					  intent.putExtras(bundle);
					  // The result is set before finish() so the caller receives it together with
					  // INSULIN_EDIT_ID.
					  setResult(RESULT_OK,intent);
					  finish();
				 }
			});

		} catch (Exception e) {
			// An exception during initialisation is swallowed, and the screen stays with whatever
			// had been bound.
			String error = e.getMessage();

		}
	}

	// ------------------------------------------------------------
	// overrides
	// ------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log("onCreate");

		// The layout must be set before CreateInit, because findViewById there looks up views in
		// it.
		setContentView(jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds.H4);
		//初期化処理
		CreateInit();
	}

	// ------------------------------------------------------------
	// 変数
	// ------------------------------------------------------------

	// ダイアログの仕様 -------

	// 標準
	private final int inputTypeText = 1;
	// 標準
	private final int inputTypeNormal = 1;
	// 標準（改行可）
	private final int inputTypeTextMultiLine = 2;
	// 数値
	private final int inputTypeNumber = 3;
	// 数値(小数)
	private final int inputTypeNumberDecimal = 4;
	// E-mailアドレス
	private final int inputTypeEmailAddress = 5;
	// パスワード（表示あり）
	private final int inputTypePassword = 6;


	/**
	 * ダイアログ作成
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {

		try{
			// タイトル
			String title = "";

			String s = "";
			int dialogInputType = 0;
			int inputLen = 0;

			// 該当するIDのダイアログを作成する
			switch (id) {
			// Manual entry: dialog title, field label, plain text input and a limit of 50
			// characters.
			case 1:
				// 薬品名入力
				title = getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.bz);
				s = getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.az);
				dialogInputType = inputTypeNormal;
				inputLen = 50;
				break;

			// Any other id keeps an empty title and label, input type 0 (which matches no branch
			// in createInputDialogView) and a length of 0.
			default:
				break;
			}

			// ----------------------------
			// ビューの作成
			// ----------------------------
			final View inputView =
				createInputDialogView(s, inputLen, dialogInputType, "");


			// setIcon(0) requests no icon; the button labels are string resource ids.
			return new AlertDialog.Builder(InsulinShuSearchInput.this)
			.setIcon(0)
			.setTitle(title)
			.setView(inputView)
			.setPositiveButton(
					jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.I2,
					new DialogInterface.OnClickListener() {
				// The EditText is child index 1 because createInputDialogView adds the TextView
				// first and the EditText second.
				@Override
				public void onClick(DialogInterface dialog,
						int which) {

					// ----------------------------
					// 入力データを取得
					// ----------------------------

					// ViewGroup取得
					LinearLayout lllDialog = (LinearLayout) inputView;
					// EditText取得
					EditText etDialog = (EditText) lllDialog.getChildAt(1);
					// テキスト取得
					String text = etDialog.getText().toString().trim();

					//セーブ不要に
					removeDialog(id);

					//値を返す
					Intent intent=new Intent();
					// The hot code is an empty string because a typed name has no product code
					// attached.
					Bundle bundle = new Bundle();

					//alertダイアログで入力した値を取得
					bundle.putString("INSULIN_SEARCH", text);

					//hotcodeには空文字列
				    bundle.putString("INSULIN_HOTCODE", "");

					// 編集対象行
					  bundle.putInt("INSULIN_EDIT_ID", editId);

					intent.putExtras(bundle);
					setResult(RESULT_OK,intent);
					finish();
				}
			})
			.setNegativeButton(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.D2,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					// Removing the dialog discards it, so the next showDialog(1) builds a fresh
					// one with an empty field.
					removeDialog(id);
				}
			}).create();
		}catch(Exception e){
			// On failure, no dialog is returned.
			String s = e.getMessage();
			return null;
		}
	}

	/**
	 * Input用ビュー
	 * @param str 初期文字列
	 * @return
	 */
	private View createInputDialogView(
			String title, int maxLength,int inputType, String str) {
		try{
			// 実行中のアクティビティを取得
			Activity activity = this;

			// 画面の密度を取得
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Margins scale with scaledDensity; at 2.0, lr is 20 px and tb is 10 px, and the casts
			// truncate fractions.
			float scale = metrics.scaledDensity;
			int lr = (int)(10 * scale);
			int tb = (int)(5  * scale);
			// 左、右、上、下
			int pl = lr;
			int pr = lr;
			int pt = tb;
			// There is no bottom margin; only the top, left and right get spacing.
			int pb = 0;

			LinearLayout lllDialog = new LinearLayout(activity);
			lllDialog.setOrientation(LinearLayout.VERTICAL);

			// EditView
			EditText editText = new EditText(activity);
			// ダイアログの初期文字列
			editText.setText(str);
			// 入力タイプ
			if(inputType == inputTypeText) {
			    // テキスト
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			else if(inputType == inputTypeTextMultiLine ) {
				// テキスト（改行可能）
				editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}
			else if(inputType == inputTypeNumber ) {
				// 数値
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			else if(inputType == inputTypeNumberDecimal ) {
				// 数値(小数)
				editText.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			else if(inputType == inputTypeEmailAddress ) {
				// E-mailアドレス
				editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
			else if(inputType == inputTypePassword ) {
				// パスワード（表示あり）
				editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			// 入力文字数オーバーのフィルター
			editText.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(maxLength) });
			// 横方向いっぱいに配置
			editText.setGravity(Gravity.FILL_HORIZONTAL);

			// lllDialog
			LinearLayout.LayoutParams lllTitle = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Title and field share the same margins; the title wraps its content, while the field
			// fills the dialog width.
			lllTitle.setMargins(pl, pt, pr, pb);
			// edittext
			LinearLayout.LayoutParams lllEdit = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lllEdit.setMargins(pl, pt, pr, pb);

			TextView tv = new TextView(activity);
			// setTextSize(float) uses scaled pixels, so 16 follows the user's font-size setting.
			tv.setTextSize(16);
			// タイトル
			tv.setText(title);
			// 左寄せ
			tv.setGravity(Gravity.LEFT);


			// The order of addView fixes the child indexes (label 0, field 1) that the positive
			// button handler depends on.
			lllDialog.addView(tv, lllTitle);
			lllDialog.addView(editText, lllEdit);

			return lllDialog;
		}catch(Exception e){
			log("getTextInputDialogView err" + e.getMessage());
			return null;
		}
	}

	/**
	 * The body is empty, so each log call in this class has no effect.
	 */
	public static void log(String txt){
	}
}
