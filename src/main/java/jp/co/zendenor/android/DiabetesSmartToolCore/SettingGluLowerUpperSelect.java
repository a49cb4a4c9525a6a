/*
 * Lets the user set upper and lower glucose limits and switch the graph line and the table line on
 * or off. All four settings live in the default SharedPreferences under the keys
 * PrefGluGraphLineUpper, PrefGluGraphLineLower, PrefGluGraphLine and PrefGluTableLine. A tap on a
 * row reaches Button_Click, which opens either a two-choice dialog for a line setting or a managed
 * text-entry dialog for a limit. saveRangeValue checks and stores a limit entry, and each accepted
 * change ends in refreshSummary, which rewrites the value labels and hides the limit rows when
 * both lines are off. Limits are stored as integers, and the decimal-entry mode passes them
 * through AppState conversion helpers on the way in and out.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.MetaSetting;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;

public class SettingGluLowerUpperSelect extends BaseActivity4 {

	/**
	 * Reloaded from the database on each refreshSummary call, which reads only its glucose unit
	 * setting.
	 */
	private MetaSetting glucoseSettings;	// 設定情報保持

	// 設定情報
	private static SharedPreferences prefs;	// プリファレンス

	/**
	 * Button_Click finds the tapped row by comparing the View reference with these fields, so
	 * CreateInit must set them before any tap is handled.
	 */
	private LinearLayout graphLineRow;	// 線を表示行
	private LinearLayout tableLineRow;	// テーブル線を表示行
	private LinearLayout upperRangeRow;	// 上限範囲行
	private LinearLayout lowerRangeRow;	// 下限範囲行
	/**
	 * refreshSummary shows or hides this section together with the two limit rows.
	 */
	private LinearLayout graphSection;	// グラフ軸設定表示用

	/**
	 * Shared by both two-choice dialogs. It is seeded with the current setting's label when a
	 * dialog opens, replaced by the label the user taps, and compared with the "on" label when OK
	 * is pressed.
	 */
	private String selectedChoice;	// リスト選択用strings

	/**
	 * Keys passed to showDialog and matched in onCreateDialog and saveRangeValue; they only need
	 * to differ from each other.
	 */
	private final int upperDialogId = 38;			// 対象項目判定用ID(上限値)
	private final int lowerDialogId = 39;			// 対象項目判定用ID(下限値)
	/**
	 * Tags passed to createInputLayout to choose the keyboard. Any other value, such as the 0 used
	 * for an unknown dialog id, leaves the EditText's input type unchanged.
	 */
	private final int numberInputType = 3;		// 入力形式(整数)
	private final int decimalInputType = 4;		// 入力形式(小数点)

	// 上限値下限値画面初期化
	@Override
	protected void CreateInit() {
		super.CreateInit();


		try {

			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			// 選択表示位置の設定
			graphLineRow = (LinearLayout)findViewById(ViewIds.graphLineRow);				// 線を表示
			tableLineRow = (LinearLayout)findViewById(ViewIds.tableLineRow);				// テーブル線を表示

			upperRangeRow = (LinearLayout)findViewById(ViewIds.upperRangeRow);				// 上限範囲行
			lowerRangeRow = (LinearLayout)findViewById(ViewIds.lowerRangeRow);				// 下限範囲行
			graphSection = (LinearLayout)findViewById(ViewIds.graphSection);				// グラフ

			// Must run before the block below, because that block reads back the table-line label
			// that refreshSummary writes.
			refreshSummary();

			// テーブル線表示
			SharedPreferences.Editor editor;
			editor = prefs.edit();
			TextView vw = (TextView)findViewById(ViewIds.tableLineValueText);
			// The table-line preference is written to match the label. refreshSummary chose that
			// label from the same key with a default of true, so when it completes a missing key
			// ends up stored explicitly as true.
			if( vw.getText().equals(getString(StringIds.tableLineOn)) ){

				editor.putBoolean("PrefGluTableLine", true );	// 制御:表示
			}
			else{
				editor.putBoolean("PrefGluTableLine", false );	// 制御:無効
			}
			editor.commit();

		} catch (Exception er) {
			// Any failure here, such as a missing view, leaves the screen as it is and reports
			// nothing.
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.settingGluLowerUpperSelect);
		((TextView)findViewById(ViewIds.titleText)).setTextSize(AppState.fitTextSize(getText(StringIds.screenTitle).toString(), getDisplayWidth(), getMetrics()));
		// onResume also calls CreateInit, so a fresh start runs it twice; each run repeats the
		// same lookups and writes the same value.
		CreateInit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppState.currentScreenCode = 15;				// 上下限画面

		BottomNavBarUpdate(this);
		CreateInit();
	}

	/**
	 * 戻る
	 *
	 * @param v
	 */
	public void BtnBack_Click(View v) {
		finish();
	}

	/**
	 * ダイアログ以外ボタンアクション
	 *
	 * @param v
	 */
	public void Button_Click(View v) {

		try{
			// The defaults here (false for the graph line, true for the table line) match the ones
			// refreshSummary uses, so each dialog opens on the option the screen already shows.
			if (v == graphLineRow) {
				showGraphLineChoice(prefs.getBoolean("PrefGluGraphLine", false));		// グラフ線選択確認
			}
			else if (v == tableLineRow) {															// テーブル線選択確認
				showTableLineChoice(prefs.getBoolean("PrefGluTableLine", true));
			}
			else if (v == upperRangeRow) {															// 上限値範囲選択
				// showDialog is the managed-dialog call and ends in onCreateDialog with the same
				// id.
				showDialog(upperDialogId);
			}
			else if (v == lowerRangeRow) {															// 下限値範囲選択
				showDialog(lowerDialogId);
			}
		}
		catch(Exception e){
			return;
		}
	}

	/**
	 * ダイアログ生成
	 *
	 * @param id
	 */
	@SuppressWarnings({ "deprecation", "static-access" })
	@Override
	protected Dialog onCreateDialog(final int id) {

		Dialog dialog = null;									// ダイアログ
		AlertDialog.Builder dialogBuilder = null;				// ダイアログレイアウト

		// ダイアログレイアウト用変数
		String title = "";										// ダイアログタイトル
		String msg = "";										// ダイアログメッセージ
		String value = "";										// 入力値(咥えられた値)
		int maxLength = 0;										// 入力制限
		// Starts as whole-number entry and switches to decimal entry only for a non-zero unit
		// setting.
		int inputType = numberInputType;						// 入力形式デフォルトは数値
		float inpGlu;
		
		final View inputLayout;


		try{

			// ダイアログ対象チェック
			switch (id) {		
				case upperDialogId:								// 上限値入力

					// Unit setting 0 takes up to three digits. Any other setting allows four
					// characters including a decimal point, so an entry such as 10.5 fits.
					if( AppState.getGlucoseUnitKbn() == 0 ){
						title = getString(StringIds.upperLimitTitle);
						msg = getString(StringIds.upperLimitMgdlMessage);
						maxLength = 3;
					}
					else{
						title = getString(StringIds.upperLimitTitle);
						msg = getString(StringIds.upperLimitMmolMessage);
						maxLength = 4;
						inputType = decimalInputType;
					}

					// The stored integer, 180 when unset, is converted and formatted by AppState
					// so the field opens showing the current limit.
					inpGlu = AppState.convertGlucoseUnitInt( prefs.getInt("PrefGluGraphLineUpper", 180) );
					value = AppState.formatGlucoseValue( inpGlu );
					break;

				case lowerDialogId:								// 下限値入力

					if( AppState.getGlucoseUnitKbn() == 0 ){					// mg/dL
						title = getString(StringIds.lowerLimitTitle);
						msg = getString(StringIds.lowerLimitMgdlMessage);
						maxLength = 3;
					}
					else{																			// mmol/L
						title = getString(StringIds.lowerLimitTitle);
						msg = getString(StringIds.lowerLimitMmolMessage);
						maxLength = 4;
						inputType = decimalInputType;
					}

					inpGlu = AppState.convertGlucoseUnitInt( prefs.getInt("PrefGluGraphLineLower", 70) );
					value = AppState.formatGlucoseValue( inpGlu );
					break;

				default:										// 対象外: 入力形式指定なし
					// An unknown id gets a blank title and message and no input type.
					inputType = 0;
					break;
			}

			// createInputLayout adds the message at child 0 and the EditText at child 1, and the
			// OK handler below depends on that order.
			inputLayout = createInputLayout(msg, maxLength, inputType, value);	// 入力ダイアログ作成

			dialogBuilder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(title);
			dialogBuilder.setView(inputLayout);
			dialogBuilder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
				/**
				 * @param dialog
				 * @param which
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {

					boolean bResult = false;

					// 入力値取得
					EditText edt = (EditText)((LinearLayout)inputLayout).getChildAt(1);
					String str = edt.getText().toString();

					str = edt.getText().toString();

					// saveRangeValue returns false only when it rejects the value. On true the
					// summary is redrawn; on false the invalid-range alert is shown and the limit
					// stays unchanged.
					bResult =saveRangeValue(id, str);		// 入力値チェック/保存

					// The dialog is removed rather than dismissed so the next showDialog rebuilds
					// it and fills the field from the newly saved preference, instead of reusing
					// the cached dialog.
					removeDialog(id);

					if( bResult ){
						refreshSummary();
					}
					else{
						showInvalidValueAlert();
					}
				}
			});
			dialogBuilder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
				/**
				 * @param dialog
				 * @param which
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removed on cancel for the same reason, so the next open starts from the
					// stored value.
					removeDialog(id);
				}
			});
			dialog = dialogBuilder.create();
			return dialog;

		} catch (Exception er) {
			// Any failure while building the dialog yields no dialog.
			dialog = null;
			return dialog;
		}
	}

	/**
	 * ダイアログレイアウト作成
	 *
	 * @param aMsg
	 * @param aMaxCount
	 * @param aInputType
	 * @param aText
	 * @return
	 */
	private View createInputLayout(String aMsg, int aMaxCount, int aInputType, String aText) {		// IN: 表示文字 / 最大文字数 / キー入力種類 / 初期文字列

		LinearLayout layout = null;										// レイアウト
		LinearLayout.LayoutParams layoutParams1 = null;					// レイアウト高さの調整用
		LinearLayout.LayoutParams layoutParams2 = null;					// レイアウト高さの調整用
		TextView textView = null;										// 表示メッセージ用
		EditText editText = null;										// 入力ダイアログ用
		DisplayMetrics metrics;
		float density;

		try {
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// scaledDensity converts the 10 and 5 margins into pixels; at a scale of 2.0 they
			// become 20 and 10.
			density = metrics.scaledDensity;

			layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);				// 表示位置指定

			// 表示レイアウト調整用変数
			layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams1.setMargins( (int)(10*density), (int)(5*density), (int)(10*density), 0 );

			// 入力レイアウト調整用変数
			layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.setMargins( (int)(10*density), (int)(5*density), (int)(10*density), 0 );

			// 表示文字列作成
			textView = new TextView(this);
			textView.setTextSize(16);
			textView.setText(aMsg);
			textView.setGravity(Gravity.LEFT);										// 左に寄せる

			// 入力文字列作成
			editText = new EditText(this);
			editText.setText(aText);									// 表示文字
			if( aInputType==numberInputType ){
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);		// 数値入力
			}
			else if( aInputType==decimalInputType ){
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);		// 小数点入力
			}

			InputFilter[] lengthFilter = new InputFilter[1];			// 入力制限用
			// aMaxCount limits the number of characters typed, not the numeric value; the 0 passed
			// for an unknown dialog id would block all typing.
			lengthFilter[0] = new InputFilter.LengthFilter(aMaxCount);
			editText.setFilters(lengthFilter);							// 数値入力制限

			editText.setGravity(Gravity.FILL_HORIZONTAL);										// 横方向に広げて表示

			// レイアウトに文字と入力ダイアログを張り付け
			layout.addView(textView, layoutParams1);
			layout.addView(editText, layoutParams2);


			return layout;

		} catch (Exception er) {
			return null;
		}
	}

	/**
	 * 上下限値保存/チェック(入力OK/NG判定) true:入力OK false:入力NG
	 *
	 * @param aId:対象ID
	 * @param aInputVal:入力値
	 * @return
	 */
	private boolean saveRangeValue(int aId, String aInputVal) {		// IN: 対象ID / 入力値
		SharedPreferences.Editor editor;
		// Stays false unless a check rejects the input. A parse failure leaves it false, so the
		// substituted default text is what gets saved.
		boolean isError = false;


		try {
			editor = prefs.edit();

			// Returns false only when a rejected value leaves the method; every other path,
			// including an unknown id and any exception, returns true.
			switch(aId){
				case upperDialogId:
					// With unit setting 0 the entry is read as an integer and stored as typed.
					// This branch always returns or breaks, so the decimal block after it runs
					// only for other unit settings.
					if( AppState.getGlucoseUnitKbn() == 0 ){
						try{
							if( Integer.parseInt(aInputVal) < 0 ){
								isError = true;
								aInputVal = String.valueOf(AppState.convertGlucoseUnitInt(180));
							}
							else if( (Integer.parseInt(aInputVal) == prefs.getInt("PrefGluGraphLineLower", 70))
									|| (Integer.parseInt(aInputVal) <= AppState.convertGlucoseUnitInt(prefs.getInt("PrefGluGraphLineLower", 70))) ){
								// An upper limit equal to the stored lower limit, or not above its
								// converted value, is rejected. For example, with the lower limit
								// stored as 70, entering 70 returns false.
								isError = true;
							}
							else{
								isError = false;
							}
						}
						catch(Exception e){
							aInputVal = String.valueOf(AppState.convertGlucoseUnitInt(180));		// 数値でない場合は既定値
						}
						
						if( isError ){
							return false;
						}
						else{
							// If this parse fails, the outer handler catches it and closes the
							// screen.
							editor.putInt("PrefGluGraphLineUpper", Integer.parseInt(aInputVal.trim()));		// 上限値を保存
							break;
						}
					}

					try{
						// A decimal entry must be between 0 and 50 inclusive and above the
						// converted lower limit; for example, 55.5 is rejected before the limit
						// comparison runs.
						if( Float.parseFloat(aInputVal) < 0.0F ){
							aInputVal = String.valueOf(AppState.convertGlucoseUnitInt(180));
							isError = true;
						}
						else if( Float.parseFloat(aInputVal) > 50.0F ){
							aInputVal = String.valueOf(AppState.convertGlucoseUnitInt(180));
							isError = true;
						}
						else if( (Float.parseFloat(aInputVal) == prefs.getInt("PrefGluGraphLineLower", 70))
								|| (Float.parseFloat(aInputVal) <= AppState.convertGlucoseUnitInt(prefs.getInt("PrefGluGraphLineLower", 70))) ){
							isError = true;
						}
						else{
							isError = false;
						}
					}
					catch(Exception e){
						aInputVal = String.valueOf(AppState.convertGlucoseUnitInt(180));			// 数値でない場合は既定値
					}

					if( isError ){
						return false;
					}
					else{
						// reverseConvertGlu maps the decimal entry back to the stored scale, and
						// the (int) cast drops the fraction, so a result of 179.9 is stored as
						// 179.
						editor.putInt("PrefGluGraphLineUpper", (int)AppState.reverseConvertGlu(Float.parseFloat(aInputVal.trim())));	// 上限値を保存
						break;
					}

				case lowerDialogId:
					if( AppState.getGlucoseUnitKbn() == 0 ){
						try{
							if( Integer.parseInt(aInputVal) < 0 ){
								aInputVal = String.valueOf(AppState.convertGlucoseUnitInt(70));
								isError = false;
							}
							else if( (Integer.parseInt(aInputVal) == prefs.getInt("PrefGluGraphLineUpper", 180))
									|| (Integer.parseInt(aInputVal) >= AppState.convertGlucoseUnitInt(prefs.getInt("PrefGluGraphLineUpper", 180))) ){
								// A lower limit equal to the stored upper limit, or not below its
								// converted value, is rejected. For example, with the upper limit
								// stored as 180, entering 180 returns false.
								isError = true;
							}
							else{
								isError = false;
							}
						}
						catch(Exception e){
							aInputVal = String.valueOf(AppState.convertGlucoseUnitInt(70));		// 数値でない場合は既定値
							isError = false;
						}
						
						if( isError ){
							return false;
						}
						else{
							editor.putInt("PrefGluGraphLineLower", Integer.parseInt(aInputVal.trim()));	// 下限値を保存
							break;
						}
					}

					try{
						// Uses the same 0 to 50 window as the upper limit, but the entry must be
						// below the converted upper limit.
						if( Float.parseFloat(aInputVal) < 0.0F ){
							aInputVal = String.valueOf(AppState.convertGlucoseUnitInt(70));
							isError = true;
						}
						else if( Float.parseFloat(aInputVal) > 50.0F ){
							aInputVal = String.valueOf(AppState.convertGlucoseUnitInt(70));
							isError = true;
						}
						else if( (Float.parseFloat(aInputVal) == prefs.getInt("PrefGluGraphLineUpper", 180))
								|| (Float.parseFloat(aInputVal) >= AppState.convertGlucoseUnitInt(prefs.getInt("PrefGluGraphLineUpper", 180))) ){
							isError = true;
						}
						else{
							isError = false;
						}
					}
					catch(Exception e){
						aInputVal = String.valueOf(AppState.convertGlucoseUnitInt(70));			// 数値でない場合は既定値
					}
						
					if( isError ){
						return false;
					}
					else{
						// Converted and truncated to an integer the same way as the upper limit.
						editor.putInt("PrefGluGraphLineLower", (int)AppState.reverseConvertGlu(Float.parseFloat(aInputVal.trim())));	// 下限値を保存
						break;
					}

				default:
					return true;
			}

			// Reached only through a break, so the editor is committed only for an accepted value.
			editor.commit();

		} catch (Exception er) {
			// An unexpected failure closes the screen and reports success, so the caller shows no
			// invalid-value alert.
			finish();
			return true;
		}
		return true;
	}

	/**
	 * グラフ線選択確認
	 */
	private void showGraphLineChoice(boolean aGraphLine) {	// IN: グラフ線表示設定

		int SelectChoice = 0;										// 選択肢
		String	title;												// 選択したタイトル

		try {
			final String[] choices = { getResources().getString(StringIds.graphLineOn), getResources().getString(StringIds.graphLineOff) };

			// Index 0 is the "on" label and index 1 the "off" label. The current setting
			// preselects one and seeds selectedChoice, so pressing OK without a tap keeps the
			// setting.
			if( aGraphLine == false ){								// 無効を指定した場合
				selectedChoice = getString(StringIds.graphLineOff);
				SelectChoice = 1;
			}
			else{
				selectedChoice = getString(StringIds.graphLineOn);
			}

			title = getString(StringIds.graphLineTitle);

			// グラフ線表示選択
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(title)
				.setSingleChoiceItems(choices, SelectChoice, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
	                    // 選択した項目を保持
					 selectedChoice = choices[whichButton];
	                }
	            })
				.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Boolean showGraphLine;
						SharedPreferences.Editor editor;

						// チェック項目取得
						if( selectedChoice.equals(getString(StringIds.graphLineOn)) ){
							showGraphLine = true;
						}
						else{
							showGraphLine = false;
						}

						// グラフ線表示設定保存
						editor = prefs.edit();
						// Committed before refreshSummary so the redraw reads the new value.
						editor.putBoolean("PrefGluGraphLine", showGraphLine);
						editor.commit();

						refreshSummary();
					}
				})
				.setNegativeButton(StringIds.cancel,	new DialogInterface.OnClickListener() {
					// Cancel writes nothing, so the stored setting stays as it was.
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();

		} catch (Exception er) {
			// A failure while building the dialog closes the whole screen.
			finish();
		}
	}


	/**
	 * テーブル線選択チェック確認
	 */
	private void showTableLineChoice(boolean aTableLine) {	// IN: テーブル線表示設定

		int SelectChoice = 0;										// 選択肢
		String	title;												// 選択したタイトル

		try {
			final String[] choices = { getResources().getString(StringIds.tableLineOn), getResources().getString(StringIds.tableLineOff) };

			// Same flow as the graph-line dialog, applied to PrefGluTableLine; CreateInit also
			// rewrites that key from the displayed label.
			if( aTableLine == false ){								// 無効を指定した場合
				selectedChoice = getString(StringIds.tableLineOff);
				SelectChoice = 1;
			}
			else{
				selectedChoice = getString(StringIds.tableLineOn);
			}

			title = getString(StringIds.tableLineTitle);

			// テーブル線表示選択
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(title)
				.setSingleChoiceItems(choices, SelectChoice, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
	                    // 選択した項目を保持
					 selectedChoice = choices[whichButton];
	                }
	            })
				.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Boolean showTableLine;
						SharedPreferences.Editor editor;

						// チェック項目取得
						if( selectedChoice.equals(getString(StringIds.tableLineOn)) ){
							showTableLine = true;
						}
						else{
							showTableLine = false;
						}

						// テーブル線表示設定保存
						editor = prefs.edit();
						editor.putBoolean("PrefGluTableLine", showTableLine);
						editor.commit();

						refreshSummary();
					}
				})
				.setNegativeButton(StringIds.cancel,	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();

		} catch (Exception er) {
			finish();
		}
	}

	/**
	 * 上下限入力値チェックメッセージ
	 */
	private void showInvalidValueAlert() {	// IN: なし

		// Only informs the user. The dialog that produced the value has already been removed, so
		// the user reopens the row to try again.
		new AlertDialog.Builder(this)
				.setTitle(getString(StringIds.infoTitle))
				.setMessage(getString(StringIds.invalidRangeMessage))
				.setPositiveButton("OK", null).show();
		return;
	}


	/*
	 * 設定内容を画面に表示、単位は設定情報の血糖単位
	 * @param
	 * @return
	 */
	private void refreshSummary()
	{
		TextView vw;

		try{
			// Reloaded on every call, so a unit change made elsewhere appears when this runs from
			// onResume. The unit here comes from MetaSetting, while the entry dialogs read it from
			// AppState.getGlucoseUnitKbn.
			glucoseSettings = new MetaSetting();
			// 血糖 設定情報読み込み
			glucoseSettings.loadFromDb();
	
			prefs = PreferenceManager
					.getDefaultSharedPreferences(SettingGluLowerUpperSelect.this);
	
			// Unit setting 0 shows the stored integers as they are; any other setting shows them
			// after AppState.convertGlucoseUnitInt.
			if ( glucoseSettings.getGlucoseTaniKbn() == 0 ) {
				vw = (TextView)findViewById(ViewIds.upperValueText);
				vw.setText( prefs.getInt("PrefGluGraphLineUpper", 180) + getString(StringIds.unitMgdl) );

				vw = (TextView)findViewById(ViewIds.lowerValueText);
				vw.setText( prefs.getInt("PrefGluGraphLineLower", 70) + getString(StringIds.unitMgdl) );
			}
			else {
				vw = (TextView)findViewById(ViewIds.upperValueText);
				vw.setText( AppState.convertGlucoseUnitInt( prefs.getInt("PrefGluGraphLineUpper", 180) ) + getString(StringIds.unitMmol) );

				vw = (TextView)findViewById(ViewIds.lowerValueText);
				vw.setText( AppState.convertGlucoseUnitInt( prefs.getInt("PrefGluGraphLineLower", 70) ) + getString(StringIds.unitMmol) );
			}
	
			// The limit rows and the graph section appear when either line is on; with both keys
			// unset, the table-line default of true keeps them visible.
			if( prefs.getBoolean("PrefGluGraphLine", false) || prefs.getBoolean("PrefGluTableLine", true) ){					// 線又はテーブル線を表示する場合
				graphSection.setVisibility(LinearLayout.VISIBLE);
				upperRangeRow.setVisibility(LinearLayout.VISIBLE);
				lowerRangeRow.setVisibility(LinearLayout.VISIBLE);
			}
			else {																					// 線表示「無効」の場合
				graphSection.setVisibility(LinearLayout.GONE);
				upperRangeRow.setVisibility(LinearLayout.GONE);
				lowerRangeRow.setVisibility(LinearLayout.GONE);
			}
	
			// グラフ線の設定
			if( prefs.getBoolean("PrefGluGraphLine", false)){ // 線を表示「可」の場合
				vw = (TextView)findViewById(ViewIds.graphLineValueText);
				vw.setText( getString(StringIds.graphLineOn) );
			}
			else
			{
				vw = (TextView)findViewById(ViewIds.graphLineValueText);
				vw.setText( getString(StringIds.graphLineOff) );
			}
			
			// テーブル線の設定
			if( prefs.getBoolean("PrefGluTableLine", true)){	// テーブル線を表示「可」の場合
				// CreateInit reads this label back to rewrite PrefGluTableLine.
				vw = (TextView)findViewById(ViewIds.tableLineValueText);
				vw.setText( getString(StringIds.tableLineOn) );
			}
			else
			{
				vw = (TextView)findViewById(ViewIds.tableLineValueText);
				vw.setText( getString(StringIds.tableLineOff) );
			}
		}catch(Exception e){
			// Any failure here, such as a missing view, closes the screen.
			finish();
			return;
		}
	}
}
