/*
 * Shows a four-column table of menu records for the category picked in a spinner. onCreate finds
 * the views, installs the spinner listener, derives column widths and pixel paddings from the
 * display, and clears the saved category. onResume then runs CreateInit, which refills the spinner
 * from the database and restores the saved selection. Picking a spinner entry calls populateTable,
 * which clears the table and rebuilds it from a header row, entry rows and divider rows.
 * AppState.selectedCategoryId links the listener, which writes it, to CreateInit, which reads it
 * to restore the selection. CreateInit needs categorySpinner, so onCreate must have run first.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboList;

import app.meal.MealSearchRecord;
import app.meal.MenuDatabase;
import app.meal.SyncStatusRecord;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CarboMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 栄養成分表一覧画面
 */
public class MainActivity extends CarboMenuActivity {

	/**
	 * Display scaled density from DisplayMetrics; the dp fields below are derived from it.
	 */
	private float scaledDensity;			// 画面解像度
	/**
	 * Whole pixel counts: each is the dp amount times scaledDensity, truncated. With density
	 * 2.625, dp1=2, dp2=5, dp3=7 and dp4=10. dp12 is dp2*6=30 rather than floor(12*2.625)=31.
	 */
	private int dp1, dp2, dp3, dp4, dp12;			// dp値
	/**
	 * Maximum pixel width of first-column text, set in onCreate as a fraction of screen width. The
	 * header builders and addEntryRow all use it.
	 */
	private int column1Width;			// 1列目幅
	private int column2Width;			// 2列目幅
	private int column3Width;			// 3列目幅
	private int column4Width;			// 4列目幅
	/**
	 * Assigned in onCreate; CreateInit fails if it is still null.
	 */
	private Spinner categorySpinner;	// カテゴリ
	private TableLayout tableLayout;	// テーブル
	/**
	 * Filled by CreateInit on every resume. The spinner listener matches the selected label
	 * against each keyword here to find the page number to load.
	 */
	private ArrayList<SyncStatusRecord> categories;	// カテゴリリスト

	/**
	 * Sets the screen code and runs the parent init, then reloads the categories. It builds a
	 * fresh adapter whose labels are the category keywords and reselects the category saved in
	 * AppState. Because onResume calls it each time, the spinner adapter and the categories list
	 * are replaced on every resume.
	 */
	@Override
	protected void CreateInit() {

		AppState.currentScreenCode = 40;

		super.CreateInit();

		try {
			// A new database helper and a new list on each call, so the listener always searches
			// the categories most recently loaded.
			MenuDatabase db = new MenuDatabase(this);
			categories = new ArrayList<SyncStatusRecord>();
			db.loadAllCategories(categories);
			// Needs categorySpinner, which onCreate assigns before the first onResume.
			categorySpinner.setPromptId(StringIds.categoryPrompt);

			// Spinnerのアイテムを作成
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item);

			// Spinner内のアイテムの定義
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Spinner内にアイテムを追加
			int selectIndex = -1;
			// The loop has no break, so if several categories share the saved page number, the
			// last one becomes selectIndex.
			for (int i = 0; i < categories.size(); i++) {
				adapter.add(categories.get(i).getKeyword());
				if (AppState.selectedCategoryId == categories.get(i).getPageNo()) {
					selectIndex = i;
				}
			}

			// ドロップダウンリストとSpinnerを関連づけ
			categorySpinner.setAdapter(adapter);

			// 前回選択時、選択状態に設定
			if (selectIndex != -1) {
				// Moving the spinner to the restored position lets the listener rebuild the table
				// for that category. With selectIndex still -1, the adapter's default position is
				// left as it is.
				categorySpinner.setSelection(selectIndex);
			}


		} catch (Exception e) {
			// Any exception from the database or adapter ends the rest of the setup here. Nothing
			// is rethrown or shown, so the spinner may stay partly filled.
			e.getMessage();
			e.getMessage();
		}
	}

	/**
	 * Runs before the first onResume. It wires the views and listener, computes the sizes that
	 * every row builder reads, and finally clears the saved category.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウト設定
		setContentView(LayoutIds.carboList);

		// カテゴリコンボボックス初期化
		categorySpinner = (Spinner) findViewById(ViewIds.categorySpinner);
		// Target of every addView in the row builders; populateTable empties it before each
		// rebuild.
		tableLayout = (TableLayout) findViewById(ViewIds.carboTable);

		// Only this listener calls populateTable. The table is therefore rebuilt only when the
		// spinner reports a selection.
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The all-categories entry is matched by its label and loads page -1. It resets
				// AppState.selectedCategoryId to -1.
				String keyword = (String) ((Spinner)parent).getSelectedItem();
				// 全カテゴリー選択時
				if (keyword.equals("全カテゴリー")) {
					populateTable(-1);
					AppState.selectedCategoryId = -1;
				} else {
					// The keyword search has no break. With duplicate keywords each match reloads
					// the table, and the last match decides the rows shown and the saved id. If
					// nothing matches, the table and the saved id stay as they were.
					for (int i = 0; i < categories.size(); i++) {
						// キーワード一致時
						if (keyword.equals(categories.get(i).getKeyword())) {
							// populateTable clears the table before adding rows, so repeated
							// matches replace rows instead of stacking them.
							populateTable(categories.get(i).getPageNo());
							// 選択済み状態を保持
							AppState.selectedCategoryId = categories.get(i).getPageNo();
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 画面サイズ取得
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Fills displayMetrics for the default display; widthPixels reflects the current
		// orientation.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		scaledDensity = displayMetrics.scaledDensity;

		// 列幅設定
		int width = displayMetrics.widthPixels;
		// The four fractions 3, 2, 1.5 and 1.5 eighths add up to the full width. For a width of
		// 1080 they give 405, 270, 202 and 202; truncation loses one pixel in total.
		column1Width = (int) (width * 3.0f / 8.0f);
		column2Width = (int) (width * 2.0f / 8.0f);
		column3Width = (int) (width * 1.5f / 8.0f);
		column4Width = (int) (width * 1.5f / 8.0f);

		// DP値設定（小数点以下切り捨て）
		dp1 = Integer.parseInt(new BigDecimal(1 * scaledDensity).setScale(0, BigDecimal.ROUND_DOWN).toString());
		dp2 = Integer.parseInt(new BigDecimal(2 * scaledDensity).setScale(0, BigDecimal.ROUND_DOWN).toString());
		dp3 = Integer.parseInt(new BigDecimal(3 * scaledDensity).setScale(0, BigDecimal.ROUND_DOWN).toString());
		dp4 = Integer.parseInt(new BigDecimal(4 * scaledDensity).setScale(0, BigDecimal.ROUND_DOWN).toString());
		dp12 = dp2 * 6;

		// After this reset, CreateInit restores a selection only if some category has page number
		// -1.
		AppState.selectedCategoryId = -1;

	}

	/**
	 * Activityが再度表示された時
	 */
    @Override
    protected void onResume() {

    	// The parent resume comes first, then the bottom bar refresh, then CreateInit. The table
    	// itself is rebuilt later, through the spinner selection.
    	super.onResume();

    	// ボトムナビゲーションバーの表示更新処理
    	BottomNavBarUpdate(this);

		// 共通初期化処理
		CreateInit();

    }

	/**
	 * テーブルに行を追加
	 * @param menuRecord MealSearchRecord
	 * @param lastRow 最終行フラグ
	 * @param isRowColored 行カラーフラグ（trueのときは白）
	 */
	private void addEntryRow(MealSearchRecord menuRecord, boolean lastRow, boolean isRowColored){

		// Builds one data row: a plain first cell, then three cells each wrapped in a
		// LinearLayout. The row is appended to tableLayout. Any exception, including a failed
		// colour parse, drops the row without a message.
		try {

			// 行の背景色を決定
			TableRow tr = (TableRow) findViewById(ViewIds.carboListRow);
			int rowColor;
			if (!isRowColored) {
				// Uncoloured rows take their background from the record's getSourceUrl parsed as a
				// decimal colour int. A value that is not an integer throws, and the row is
				// skipped. Coloured rows are plain white.
				rowColor = Integer.parseInt(menuRecord.getSourceUrl());
			} else {
				rowColor = Color.rgb(255, 255, 255);
			}

			// 行を追加
			TableRow tableRow = new TableRow(this);
			tableRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

			// 最終行以外の場合
			if (!lastRow) {
				// The row's dark background shows through its padding as a one-dp frame. Only the
				// last row adds bottom padding, because each following row's top padding already
				// draws the line between rows.
				tableRow.setPadding(dp1, dp1, dp1 ,0);
			} else {
				tableRow.setPadding(dp1, dp1, dp1 ,dp1);
			}
			tableRow.setBackgroundColor(Color.rgb(61, 61, 61));

			// 1列目を作成
			TextView textView1 = new TextView(this);
			textView1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			textView1.setGravity(Gravity.CENTER);
			textView1.setTextColor(Color.rgb(0, 0, 0));
			textView1.setPadding(dp2, dp2, dp2 ,dp2);
			textView1.setTextSize(16);
			textView1.setBackgroundColor(rowColor);
			textView1.setText(menuRecord.getStoreName());
			// Column width is capped at the computed fraction, with a floor of 50 pixels so short
			// text still forms a visible cell.
			textView1.setMaxWidth(column1Width);
			textView1.setMinimumWidth(50);

			// 区切り線を作成
			LinearLayout leftLinearLayout1 = new LinearLayout(this);
			TableRow.LayoutParams layoutParam1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The one-dp left margin on the wrapper exposes the dark row background as the
			// vertical line before the column.
			layoutParam1.setMargins(dp1, 0, 0, 0);
			leftLinearLayout1.setLayoutParams(layoutParam1);

			// 2列目を作成
			TextView textView2 = new TextView(this);
			textView2.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			textView2.setGravity(Gravity.CENTER);
			textView2.setTextColor(Color.rgb(0, 0, 0));
			// Wide layouts get full dp2 side padding in column 2; otherwise dp1 leaves more room
			// for the wrapped text.
			if (AppState.isWideLayout()) {
				textView2.setPadding(dp2, dp2, dp2 ,dp2);
			} else {
				textView2.setPadding(dp1, dp2, dp1 ,dp2);
			}
			textView2.setTextSize(16);
			textView2.setBackgroundColor(rowColor);
			String text;
			// Column 2 is HTML. It is the getImageUrl value plus the unit suffix, or the red
			// no-value text when that value is null or empty. A non-empty getMenuId adds a second
			// line in parentheses; for example, "120" and "3" render as "120" plus the suffix, a
			// line break, then "(3)".
			if (menuRecord.getImageUrl()  != null && !menuRecord.getImageUrl().equals("")) {
				text = menuRecord.getImageUrl() + getString(StringIds.unitSuffix);
			} else {
				text = "<font color='red'>" + getString(StringIds.noValueText) + "</font>";
			}
			if (menuRecord.getMenuId() != null && !menuRecord.getMenuId().equals("")) {
				text = text +  "<br />(" + menuRecord.getMenuId() + ")";
			}
			textView2.setText(Html.fromHtml(text));
			textView2.setMaxWidth(column2Width);
			textView2.setMinimumWidth(50);

			// レイアウトに追加
			leftLinearLayout1.addView(textView2);

			// 区切り線を作成
			LinearLayout leftLinearLayout2 = new LinearLayout(this);
			TableRow.LayoutParams layoutParam2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParam2.setMargins(dp1, 0, 0, 0);
			leftLinearLayout2.setLayoutParams(layoutParam2);

			// 3列目を作成
			TextView textView3 = new TextView(this);
			textView3.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			textView3.setGravity(Gravity.CENTER);
			textView3.setTextColor(Color.rgb(62, 97, 172));
			textView3.setTypeface(Typeface.DEFAULT_BOLD);
			textView3.setPadding(dp2, dp2, dp2 ,dp2);
			textView3.setTextSize(16);
			textView3.setBackgroundColor(rowColor);
			// orDash turns a null or empty value into "--", so an empty cell still shows "--"
			// followed by the unit suffix.
			textView3.setText(orDash(menuRecord.getFiber()) + getString(StringIds.unitSuffix));
			textView3.setMaxWidth(column3Width);
			textView3.setMinimumWidth(50);

			// レイアウトに追加
			leftLinearLayout2.addView(textView3);

			// 区切り線を作成
			LinearLayout rightLinearLayout = new LinearLayout(this);
			TableRow.LayoutParams layoutParam3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParam3.setMargins(dp1, 0, 0, 0);
			rightLinearLayout.setLayoutParams(layoutParam3);

			// 4列目を作成
			TextView textView4 = new TextView(this);
			textView4.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			textView4.setGravity(Gravity.CENTER);
			textView4.setTextColor(Color.rgb(62, 97, 172));
			textView4.setTypeface(Typeface.DEFAULT_BOLD);
			// Wide layouts pad column 4 horizontally by dp12. This matches the padded header,
			// which gives its fourth cell the same side padding.
			if (AppState.isWideLayout()) {
				textView4.setPadding(dp12, dp2, dp12 ,dp2);
			} else {
				textView4.setPadding(dp2, dp2, dp2 ,dp2);
			}
			textView4.setTextSize(16);
			textView4.setBackgroundColor(rowColor);
			textView4.setText(orDash(menuRecord.getPercent()) + getString(StringIds.unitSuffix));
			textView4.setMaxWidth(column4Width);
			textView4.setMinimumWidth(50);

			// レイアウトに追加
			rightLinearLayout.addView(textView4);

			// 一行に列を追加
			tableRow.addView(textView1);			// 1列目
			tableRow.addView(leftLinearLayout1);	// 2列目
			tableRow.addView(leftLinearLayout2);	// 3列目
			tableRow.addView(rightLinearLayout);	// 4列目

			// テーブルに追加
			tableLayout.addView(tableRow);

		} catch (Exception e) {
			e.getMessage();
			e.getMessage();
		}

	}

	/**
	 * ヘッダー行を追加
	 */
	private void addHeaderRow () {

		// Chooses between two header builders that differ only in padding and one width setting.
		// They must keep their column order and widths in step with addEntryRow.
		if (AppState.isWideLayout()) {
			addPaddedHeaderRow();
		} else {
			addPlainHeaderRow();
		}

	}

	// 通常の余白のヘッダー
	private void addPlainHeaderRow() {

		// ヘッダーを作成
		try {
			// Each header cell is a grey nested TableRow holding the label, and columns 2 to 4 add
			// a LinearLayout with a one-dp left margin. The outer row's dark background therefore
			// shows as the dividers between cells.
			TableRow headerRow = new TableRow(this);
			headerRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			// No bottom padding: the top padding of the first entry row draws the line under the
			// header.
			headerRow.setPadding(dp1, dp1, dp1 ,0);
			headerRow.setBackgroundColor(Color.rgb(61, 61, 61));

			TextView menuTextView = new TextView(this);
			TextView amountTextView = new TextView(this);
			TextView carboTextView = new TextView(this);
			TextView sugarTextView = new TextView(this);

			// 1列目を作成
			TableRow menuTableRow = new TableRow(this);
			TableRow.LayoutParams params1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			menuTableRow.setLayoutParams(params1);
			menuTableRow.setBackgroundColor(Color.rgb(178, 178, 178));
			menuTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			menuTextView.setGravity(Gravity.CENTER);
			menuTextView.setTextColor(Color.rgb(255, 255, 255));
			// The narrow header puts the wide dp12 side padding on the first column and only dp1
			// on columns 2 to 4.
			menuTextView.setPadding(dp12, dp2, dp12 ,dp2);
			menuTextView.setTextSize(15);
			menuTextView.setBackgroundResource(DrawableIds.headerBackground);
			menuTextView.setText(getString(StringIds.firstColumnHeader));
			menuTextView.setMaxWidth(column1Width);
			menuTextView.setMinimumWidth(50);
			menuTableRow.addView(menuTextView);

			// 2列目を作成
			TableRow amountTableRow = new TableRow(this);
			params1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			amountTableRow.setLayoutParams(params1);
			amountTableRow.setBackgroundColor(Color.rgb(178, 178, 178));
			amountTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			amountTextView.setGravity(Gravity.CENTER);
			amountTextView.setTextColor(Color.rgb(255, 255, 255));
			amountTextView.setPadding(dp1, dp1, dp1 ,dp1);
			amountTextView.setTextSize(15);
			amountTextView.setBackgroundResource(DrawableIds.headerBackground);
			amountTextView.setText(getString(StringIds.secondColumnHeader));
			amountTextView.setMaxWidth(column2Width);
			amountTextView.setMinimumWidth(50);

			// 区切り線を作成
			LinearLayout leftLinearLayout1 = new LinearLayout(this);
			TableRow.LayoutParams layoutParam1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParam1.setMargins(dp1, 0, 0, 0);
			leftLinearLayout1.setLayoutParams(layoutParam1);
			leftLinearLayout1.addView(amountTextView);
			amountTableRow.addView(leftLinearLayout1);

			// 3列目を作成
			TableRow carboTableRow = new TableRow(this);
			params1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			carboTableRow.setLayoutParams(params1);
			carboTableRow.setBackgroundColor(Color.rgb(178, 178, 178));
			carboTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			carboTextView.setGravity(Gravity.CENTER);
			carboTextView.setTextColor(Color.rgb(255, 255, 255));
			carboTextView.setPadding(dp1, dp1, dp1 ,dp1);
			carboTextView.setTextSize(15);
			carboTextView.setBackgroundResource(DrawableIds.headerBackground);
			carboTextView.setText(getString(StringIds.thirdColumnHeader));
			carboTextView.setMaxWidth(column3Width);
			carboTextView.setMinimumWidth(50);

			// 区切り線を作成
			LinearLayout leftLinearLayout2 = new LinearLayout(this);
			TableRow.LayoutParams layoutParam2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParam2.setMargins(dp1, 0, 0, 0);
			leftLinearLayout2.setLayoutParams(layoutParam2);
			leftLinearLayout2.addView(carboTextView);
			carboTableRow.addView(leftLinearLayout2);

			// 4列目を作成
			TableRow sugarTableRow = new TableRow(this);
			// Only this fourth-column wrapper uses WRAP_CONTENT width; the padded header uses
			// MATCH_PARENT here.
			params1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
			sugarTableRow.setLayoutParams(params1);
			sugarTableRow.setBackgroundColor(Color.rgb(178, 178, 178));
			sugarTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			sugarTextView.setGravity(Gravity.CENTER);
			sugarTextView.setTextColor(Color.rgb(255, 255, 255));
			sugarTextView.setPadding(dp1, dp1, dp1 ,dp1);
			sugarTextView.setTextSize(15);
			sugarTextView.setBackgroundResource(DrawableIds.headerBackground);
			sugarTextView.setText(getString(StringIds.fourthColumnHeader));
			sugarTextView.setMaxWidth(column4Width);
			sugarTextView.setMinimumWidth(50);

			// 区切り線を作成
			LinearLayout rightLinearLayout = new LinearLayout(this);
			TableRow.LayoutParams layoutParam3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParam3.setMargins(dp1, 0, 0, 0);
			rightLinearLayout.setLayoutParams(layoutParam3);
			rightLinearLayout.addView(sugarTextView);
			sugarTableRow.addView(rightLinearLayout);

			// ヘッダー行に列を追加
			headerRow.addView(menuTableRow);	// 1列目
			headerRow.addView(amountTableRow);	// 2列目
			headerRow.addView(carboTableRow);	// 3列目
			headerRow.addView(sugarTableRow);	// 4列目

			// テーブルに追加
			tableLayout.addView(headerRow);

		} catch (Exception e) {
			e.getMessage();
			e.getMessage();
		}

	}

	// 広い余白のヘッダー
	private void addPaddedHeaderRow() {

		// ヘッダーを作成
		try {
			// Same structure as the plain header, but padding follows the wide-layout data rows:
			// dp2 on columns 1 and 2, and dp12 on column 4.
			TableRow headerRow = new TableRow(this);
			headerRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			headerRow.setPadding(dp1, dp1, dp1 ,0);
			headerRow.setBackgroundColor(Color.rgb(61, 61, 61));

			TextView menuTextView = new TextView(this);
			TextView amountTextView = new TextView(this);
			TextView carboTextView = new TextView(this);
			TextView sugarTextView = new TextView(this);

			// 1列目を作成
			TableRow menuTableRow = new TableRow(this);
			TableRow.LayoutParams params1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			menuTableRow.setLayoutParams(params1);
			menuTableRow.setBackgroundColor(Color.rgb(178, 178, 178));
			menuTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			menuTextView.setGravity(Gravity.CENTER);
			menuTextView.setTextColor(Color.rgb(255, 255, 255));
			menuTextView.setPadding(dp2, dp2, dp2 ,dp2);
			menuTextView.setTextSize(15);
			menuTextView.setBackgroundResource(DrawableIds.headerBackground);
			menuTextView.setText(getString(StringIds.firstColumnHeader));
			menuTextView.setMaxWidth(column1Width);
			menuTextView.setMinimumWidth(50);
			menuTableRow.addView(menuTextView);

			// 2列目を作成
			TableRow amountTableRow = new TableRow(this);
			params1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			amountTableRow.setLayoutParams(params1);
			amountTableRow.setBackgroundColor(Color.rgb(178, 178, 178));
			amountTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			amountTextView.setGravity(Gravity.CENTER);
			amountTextView.setTextColor(Color.rgb(255, 255, 255));
			amountTextView.setPadding(dp2, dp2, dp2 ,dp2);
			amountTextView.setTextSize(15);
			amountTextView.setBackgroundResource(DrawableIds.headerBackground);
			amountTextView.setText(getString(StringIds.secondColumnHeader));
			amountTextView.setMaxWidth(column2Width);
			amountTextView.setMinimumWidth(50);

			// 区切り線を作成
			LinearLayout leftLinearLayout1 = new LinearLayout(this);
			TableRow.LayoutParams layoutParam1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParam1.setMargins(dp1, 0, 0, 0);
			leftLinearLayout1.setLayoutParams(layoutParam1);
			leftLinearLayout1.addView(amountTextView);
			amountTableRow.addView(leftLinearLayout1);

			// 3列目を作成
			TableRow carboTableRow = new TableRow(this);
			params1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			carboTableRow.setLayoutParams(params1);
			carboTableRow.setBackgroundColor(Color.rgb(178, 178, 178));
			carboTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			carboTextView.setGravity(Gravity.CENTER);
			carboTextView.setTextColor(Color.rgb(255, 255, 255));
			carboTextView.setPadding(dp1, dp1, dp1 ,dp1);
			carboTextView.setTextSize(15);
			carboTextView.setBackgroundResource(DrawableIds.headerBackground);
			carboTextView.setText(getString(StringIds.thirdColumnHeader));
			carboTextView.setMaxWidth(column3Width);
			carboTextView.setMinimumWidth(50);

			// 区切り線を作成
			LinearLayout leftLinearLayout2 = new LinearLayout(this);
			TableRow.LayoutParams layoutParam2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParam2.setMargins(dp1, 0, 0, 0);
			leftLinearLayout2.setLayoutParams(layoutParam2);
			leftLinearLayout2.addView(carboTextView);
			carboTableRow.addView(leftLinearLayout2);

			// 4列目を作成
			TableRow sugarTableRow = new TableRow(this);
			params1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			sugarTableRow.setLayoutParams(params1);
			sugarTableRow.setBackgroundColor(Color.rgb(178, 178, 178));
			sugarTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			sugarTextView.setGravity(Gravity.CENTER);
			sugarTextView.setTextColor(Color.rgb(255, 255, 255));
			// dp12 side padding on the last header cell matches textView4's wide-layout padding in
			// addEntryRow.
			sugarTextView.setPadding(dp12, dp2, dp12 ,dp2);
			sugarTextView.setTextSize(15);
			sugarTextView.setBackgroundResource(DrawableIds.headerBackground);
			sugarTextView.setText(getString(StringIds.fourthColumnHeader));
			sugarTextView.setMaxWidth(column4Width);
			sugarTextView.setMinimumWidth(50);

			// 区切り線を作成
			LinearLayout rightLinearLayout = new LinearLayout(this);
			TableRow.LayoutParams layoutParam3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParam3.setMargins(dp1, 0, 0, 0);
			rightLinearLayout.setLayoutParams(layoutParam3);
			rightLinearLayout.addView(sugarTextView);
			sugarTableRow.addView(rightLinearLayout);

			// ヘッダー行に列を追加
			headerRow.addView(menuTableRow);	// 1列目
			headerRow.addView(amountTableRow);	// 2列目
			headerRow.addView(carboTableRow);	// 3列目
			headerRow.addView(sugarTableRow);	// 4列目

			// テーブルに追加
			tableLayout.addView(headerRow);

		} catch (Exception e) {
			e.getMessage();
			e.getMessage();
		}

	}

	/**
	 * 区切り線を追加
	 */
	private void addDividerRow() {

		// 区切り線を作成
		try {
			// Separates groups of entries that have different sort indexes. It uses the same dark
			// frame as the data rows: one-dp sides and top, with no bottom padding.
			TableRow dividerRow = new TableRow(this);
			dividerRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			dividerRow.setPadding(dp1, dp1, dp1 ,0);
			dividerRow.setBackgroundColor(Color.rgb(61, 61, 61));

			// 行に列を追加
			ImageView image1 = new ImageView(this);
			// One stretched image per column, each dp2 high. The table gives each image its
			// column's width, so the line spans the full row.
			image1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp2));
			image1.setScaleType(ScaleType.FIT_XY);
			image1.setImageResource(DrawableIds.dividerLine);

			// 行に列を追加
			ImageView image2 = new ImageView(this);
			image2.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp2));
			image2.setScaleType(ScaleType.FIT_XY);
			image2.setImageResource(DrawableIds.dividerLine);

			// 行に列を追加
			ImageView image3 = new ImageView(this);
			image3.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp2));
			image3.setScaleType(ScaleType.FIT_XY);
			image3.setImageResource(DrawableIds.dividerLine);

			// 行に列を追加
			ImageView image4 = new ImageView(this);
			image4.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp2));
			image4.setScaleType(ScaleType.FIT_XY);
			image4.setImageResource(DrawableIds.dividerLine);

			// 行に列を追加
			dividerRow.addView(image1);
			dividerRow.addView(image2);
			dividerRow.addView(image3);
			dividerRow.addView(image4);

			// テーブルに追加
			tableLayout.addView(dividerRow);

		} catch (Exception e) {
			e.getMessage();
			e.getMessage();
		}

	}

	/**
	 * 栄養管理データを読み込みテーブルを作成
	 * @param pageNo カテゴリ番号（-1は全カテゴリー）
	 */
	private void populateTable(int pageNo) {

		// データベースインスタンスを取得
		MenuDatabase db = new MenuDatabase(this);

		// 栄養メニュー情報を作成
		ArrayList<MealSearchRecord> records = new ArrayList<MealSearchRecord>();

		// テーブルをクリア
		tableLayout.removeAllViews();

		// 栄養メニュー情報を取得
		db.loadMenus(records, pageNo);

		// 栄養メニュー情報が存在するか？
		if (records.size() > 0) {
			// メッセージを非表示に設定
			TextView nodataMessageTextView = (TextView)findViewById(ViewIds.noDataMessage);
			// The header is added only when records exist; the table was already emptied above.
			nodataMessageTextView.setVisibility(View.GONE);
			// ヘッダーを作成
			addHeaderRow();
		} else {
			// メッセージを表示に設定
			TextView nodataMessageTextView = (TextView)findViewById(ViewIds.noDataMessage);
			nodataMessageTextView.setVisibility(View.VISIBLE);
			// With no records, the table stays empty and only the no-data message is visible.
			return;
		}

		// リストを作成
		int recordNo = 0;
		// recordNo holds the previous record's sort index. rowCount counts rows within the current
		// group and restarts after each divider.
		int rowCount = 0;
		for (int i = 0; i < records.size(); i++) {

			// 並び順が前の行と変わった場合
			if (i > 0) {
				// Example with sort indexes 1, 1, 2. Rows one and two get rowCount 1 then 2, so
				// they use the record colour and then white. The third row triggers a divider,
				// rowCount restarts at 1, and it uses the record colour again as the last row.
				if (recordNo != records.get(i).getSortIndex()) {
					// 区切り線を追加
					addDividerRow();
					rowCount = 0;
				}
			}

			// 行カラーを決定
			rowCount++;
			// Even positions within a group are white; odd positions use the record's own colour.
			boolean isRowColored =(rowCount % 2 == 0);

			// 最終行以外場合
			if (i != records.size() - 1) {
				// 行データを追加
				addEntryRow(records.get(i), false, isRowColored);
				// Both branches store the sort index; they differ only in the last-row flag that
				// adds the closing bottom border.
				recordNo = records.get(i).getSortIndex();
			} else {
				// 行データを追加
				addEntryRow(records.get(i), true, isRowColored);
				recordNo = records.get(i).getSortIndex();
			}

		}

	}

	/**
	 * データ内容が存在するかどうかを判定
	 * @param data 文字列データ
	 * @return データが空白のときは"--"を返す
	 */
	private String orDash(String data){

	   // Only null and the empty string become "--"; a string of spaces is returned unchanged.
	   if(data != null && data.length() > 0){
		   return data;
	   }

	   return "--";
	}

}
