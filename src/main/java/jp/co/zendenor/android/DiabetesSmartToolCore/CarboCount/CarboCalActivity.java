/*
 * Runs a carb-counting screen where an on-screen keypad types into one input field. In weight mode
 * that field holds a food weight and the carbs come from a per-gram ratio; otherwise it holds a
 * carb amount entered directly. Each entry is either appended to the shared AppState.carboItems
 * list or replaces one item in it. A record picked on MenuSelectActivity (request code 3) switches
 * the entry into weight mode, and a row picked here or on CarboCalListActivity (request code 4) is
 * loaded back for editing at its position. refreshList rebuilds the list view, shows the total
 * rounded to one decimal and resets the entry, and the End buttons return that total as the CARBO
 * string extra with RESULT_OK.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import app.meal.MealSummary;
import app.meal.MealSummaryAdapter;
import app.meal.MenuDatabase;
import app.meal.MealSearchRecord;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.CarboList.MenuSelectActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/*
 *  カーボカウント
 */
public class CarboCalActivity extends BottomNavResumeSubActivity {
	/**
	 * Keypad buttons: the click handlers tell which key was pressed by comparing the clicked view
	 * with these references, and onWindowFocusChanged reads their measured widths to size the
	 * margins.
	 */
	private Button btnDigit1;
	private Button btnDigit2;
	private Button btnDigit3;
	private Button btnDigit4;
	private Button btnDigit5;
	private Button btnDigit6;
	private Button btnDigit7;

	private Button btnDigit8;
	private Button btnDigit9;
	private Button btnDigit0;
	private Button btnDecimal;
	private Button btnClear;

	private Button btnAdd;
	private Button btnEnd;

	private TextView totalCarboText;
	private TextView carboText;
	private TextView weightText;
	private TextView nameText;
	private TextView modeLabelText;

	private boolean newInputPending = false;  // メニュー選択直後の数字入力で重量をクリアするフラグ
	private boolean weightMode = false;  		// 重さによるカーボの計算<->単品のカーボ直接入力の判定フラグ
	/**
	 * True while the next add replaces the item at editIndex instead of appending a new one.
	 */
	private boolean editMode = false;
	/**
	 * Position in AppState.carboItems to replace; it has meaning only while editMode is true.
	 */
	private int editIndex = 0;
	/**
	 * Carbs per unit of weight of the last item shown by weight. Only used while weightMode is true.
	 */
	private float carbsPerGram = 0.0f;

	protected ListView foodListView;

	/**
	 * Set by CreateInit so that onWindowFocusChanged sizes the keypad margins once; it is cleared
	 * after that pass, even when the pass fails.
	 */
	private boolean layoutPending = false;

	private View.OnClickListener menuClearListener = new View.OnClickListener() {
		public void onClick(View view) {
			btnClick_MenuClear(view);
		}
	};

	/**
	 * Asks before removing the row at position: only the positive button calls deleteItem, and the
	 * negative button just closes the dialog.
	 */
	private void showDeleteConfirm(final int position)
	{
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(StringIds.deleteConfirmTitle))
				.setMessage(getResources().getString(StringIds.deleteConfirmMessage))
				.setPositiveButton(getResources().getString(StringIds.deleteConfirmYes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteItem(position);
							}
						})
				.setNegativeButton(getResources().getString(StringIds.deleteConfirmNo),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
				.show();
	}

	/**
	 * Returns the entry to a new direct-carb item: both fields show 0.0, nothing is being edited,
	 * and the default name is the prefix plus the next list number, so with two items it is the
	 * prefix followed by 3.
	 */
	private void resetEntry() {
		weightMode = false;
		carboText.setText("0.0");
		weightText.setText("0.0");

		// Creates the shared list on first use, so the size checks below and in
		// updateButtonVisibility can run.
		if(AppState.carboItems == null)
		{
			AppState.carboItems = new ArrayList<MealSummary>();
		}

		setEditMode(false, 0);
		updateButtonVisibility();
		updateWeightLayout();
		int num = AppState.carboItems.size() + 1;
		nameText.setText(getString(StringIds.itemNamePrefix) + String.valueOf(num));
	}

	/**
	 * In MealSummary a weight of 0 marks a direct carb entry. In that case carbo is shown in
	 * weightText, because weightText is the input field in both modes.
	 */
	private void showSelectedItem(String name, float weight, float carbo) {
		nameText.setText(name);
		if (weight == 0.0f) {
			weightMode = false;
			weightText.setText(String.valueOf(carbo));
			carboText.setText("0.0");
		} else {
			weightMode = true;
			// This ratio is later used by recalcCarbo: 30.0 carbs over a weight of 150.0 gives
			// 0.2, so typing 200 then shows 40.0.
			carbsPerGram = carbo / weight;
			weightText.setText(String.valueOf(weight));
			carboText.setText(String.valueOf(carbo));
		}
		updateWeightLayout();
	}

	/**
	 * Shows the weight row and the weight label only in weight mode; in direct-carb mode GONE
	 * removes the row from the layout.
	 */
	private void updateWeightLayout() {
		if (weightMode) {
			((LinearLayout) findViewById(ViewIds.weightLayout)).setVisibility(View.VISIBLE);
			modeLabelText.setText(getString(StringIds.weightModeLabel));
		} else {
			((LinearLayout) findViewById(ViewIds.weightLayout)).setVisibility(View.GONE);
			modeLabelText.setText(getString(StringIds.carboModeLabel));
		}
	}

	/**
	 * Always returns to the primary keypad panel and titles the input field by the current mode.
	 * The list buttons show only when there are items; INVISIBLE keeps their space, and the total
	 * display is zeroed when the list is empty.
	 */
	private void updateButtonVisibility() {
		findViewById(ViewIds.secondaryPanel).setVisibility(View.GONE);
		findViewById(ViewIds.primaryPanel).setVisibility(View.VISIBLE);

		// リスト削除 次へボタンの可視化
		if (AppState.carboItems.size() > 0) {
			findViewById(ViewIds.listButtons).setVisibility(View.VISIBLE);
		} else {
			findViewById(ViewIds.listButtons).setVisibility(View.INVISIBLE);
			((TextView) findViewById(ViewIds.totalCarbo)).setText("0.0");
		}
		if (weightMode) {
			((TextView) findViewById(ViewIds.inputTitle)).setText(StringIds.weightInputTitle);
		} else {
			((TextView) findViewById(ViewIds.inputTitle)).setText(StringIds.carboInputTitle);
		}
	}

	/**
	 * Sets only the flag, the index and the add button label; the caller fills the entry fields.
	 */
	private void setEditMode(boolean enabled, int index) {
		editMode = enabled;
		editIndex = index;
		if (enabled) {
			btnAdd.setText(getString(StringIds.updateLabel));
		} else {
			btnAdd.setText(getString(StringIds.addLabel));
		}
	}

	/**
	 * Reads the weight from weightText, multiplies it by carbsPerGram and rounds half-up to one
	 * decimal: 123 x 0.25 = 30.75 is shown as 30.8. A zero or negative result shows 0.0.
	 */
	private void recalcCarbo(float weight) {
		float weightValue = Float.valueOf(weightText.getText().toString());
		new BigDecimal(weightValue);
		float carboValue = new BigDecimal(Float.valueOf(weightValue * carbsPerGram)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		if (carboValue > 0.0f) {
			carboText.setText(String.valueOf(carboValue));
		} else {
			carboText.setText("0.0");
		}
	}

	/**
	 * Loads a menu record by id: the getPercent value is parsed as the carbs and the getImageUrl
	 * value as the weight, and their ratio becomes carbsPerGram. showSelectedItem computes the
	 * same ratio again, and if the getImageUrl value parses to 0 it loads the record as a direct
	 * carb entry instead.
	 */
	private void loadMenuItem(int menuId) {
		MenuDatabase menuDatabase = new MenuDatabase(this);
		MealSearchRecord menuItem = new MealSearchRecord();
		menuDatabase.loadMenu(menuId, menuItem);

		carbsPerGram = Float.parseFloat(menuItem.getPercent()) / Float.parseFloat(menuItem.getImageUrl());

		showSelectedItem(menuItem.getStoreName(), Float.parseFloat(menuItem.getImageUrl()), Float.parseFloat(menuItem.getPercent()));
		updateButtonVisibility();
	}

	/**
	 * Rebuilds the list view from AppState.carboItems and then clears the entry. Any exception
	 * from removing the old rows is ignored, and the adapter set below supplies the rows either
	 * way.
	 */
	private void refreshList() {
		int divCount = foodListView.getCount();
		if (foodListView.getCount() > 0) {
			try {
				foodListView.removeViews(0, divCount);
			} catch (Exception ex) {
			}
		}

		ArrayList<MealSummary> foodList = new ArrayList<MealSummary>();
		float totalCarbo = 0.0f;
		// Sums the carbohydrate of every item while copying the items into the adapter's list.
		for (int i = 0; i < AppState.carboItems.size(); i++) {
			totalCarbo += AppState.carboItems.get(i).getCarbohydrate();
			foodList.add(AppState.carboItems.get(i));
		}

		// ListViewを構築値
		MealSummaryAdapter adapter = new MealSummaryAdapter(CarboCalActivity.this, foodList);
		foodListView.setAdapter(adapter);

		updateButtonVisibility();
		// Clears the entry and the edit state after each rebuild, so an add or an update always
		// leaves a blank new item.
		resetEntry();
		// Rounds the float sum half-up to one decimal: 12.34 + 5.5 = 17.84 is shown as 17.8.
		totalCarbo = new BigDecimal(totalCarbo).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		totalCarboText.setText(String.valueOf(totalCarbo));
		// Scrolls to the last row, where a newly added item appears.
		foodListView.setSelection(foodListView.getCount() - 1);
	}

	/**
	 * Removes the item from the shared list and rebuilds the view. An out-of-range index throws
	 * inside the try and leaves the list unchanged.
	 */
	private void deleteItem(int index) {
		try {
			AppState.carboItems.remove(index);
			resetEntry();
			refreshList();
		} catch (Exception e) {
			e.getMessage();
			e.getMessage();
		}
	}

	/**
	 * Binds views and listeners after onCreate has set the layout. The shared AppState.carboItems
	 * can already hold items, and those are listed at once.
	 */
	@Override
	protected void CreateInit() {
		super.CreateInit();
		// 合計Carbo
		totalCarboText = ((TextView) findViewById(ViewIds.totalCarbo));
		totalCarboText.setText("0.0");
		// 入力Carbo
		carboText = ((TextView) findViewById(ViewIds.carboInput));
		carboText.setText("0.0");

		// 入力重量
		weightText = ((TextView) findViewById(ViewIds.weightInput));
		weightText.setText("0.0");

		nameText = ((TextView) findViewById(ViewIds.itemName));
		modeLabelText = ((TextView) findViewById(ViewIds.modeLabel));
		TextView clearText = ((TextView) findViewById(ViewIds.menuClear));
		clearText.setOnClickListener(menuClearListener);
		foodListView = (ListView) findViewById(ViewIds.foodList);
		foodListView.setScrollingCacheEnabled(false);
		// A row whose view id is deleteButton opens the delete confirmation; any other row is
		// loaded into the entry fields and its position becomes the edit target.
		foodListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.getId() == ViewIds.deleteButton) {
					showDeleteConfirm(position);
				} else {
					MealSummary item = (MealSummary) ((ListView) parent).getItemAtPosition(position);
					showSelectedItem(item.getName(), item.getWeight(), item.getCarbohydrate());
					setEditMode(true, position);
					updateButtonVisibility();
				}
			}
		});

		btnDigit1 = (Button) findViewById(ViewIds.button1);
		btnDigit2 = (Button) findViewById(ViewIds.button2);
		btnDigit3 = (Button) findViewById(ViewIds.button3);
		btnDigit4 = (Button) findViewById(ViewIds.button4);
		btnDigit5 = (Button) findViewById(ViewIds.button5);
		btnDigit6 = (Button) findViewById(ViewIds.button6);
		btnDigit7 = (Button) findViewById(ViewIds.button7);

		btnDigit8 = (Button) findViewById(ViewIds.button8);
		btnDigit9 = (Button) findViewById(ViewIds.button9);
		btnDigit0 = (Button) findViewById(ViewIds.button0);

		btnDecimal = (Button) findViewById(ViewIds.buttonDecimal);

		btnClear = (Button) findViewById(ViewIds.buttonClear);

		btnAdd = (Button) findViewById(ViewIds.buttonAdd);

		btnEnd = (Button) findViewById(ViewIds.buttonEnd);
		// Halves each padding of the End button with integer division, so 16 px becomes 8 and 15
		// px becomes 7.
		int left = btnEnd.getPaddingLeft();
		int top = btnEnd.getPaddingTop();
		int right = btnEnd.getPaddingRight();
		int bottom = btnEnd.getPaddingBottom();
		btnEnd.setPadding(left / 2, top / 2, right / 2, bottom / 2);
		btnEnd.setText(StringIds.endLabel);

		// Needs every view above to be bound already, because resetEntry writes to the text views,
		// the add button and the mode label.
		resetEntry();

		// The button widths are not measured yet at this point, so the margin pass waits for
		// onWindowFocusChanged.
		layoutPending = true;

		if (AppState.carboItems.size() > 0) {
			refreshList();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden; input comes from the on-screen keypad.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(LayoutIds.carboCal);

		// Must follow setContentView, because CreateInit looks up views in that layout.
		this.CreateInit();
	}

	/**
	 * Finishes without setting a result, so the caller receives RESULT_CANCELED.
	 */
	public void BtnBack_Click(View view) {

		finish();
	}

	/**
	 * Zeroes both fields but keeps the mode and carbsPerGram, so in weight mode the next digits
	 * recompute carbs with the same ratio.
	 */
	public void BtnClear_Click(View view) {
		if (view == btnClear) {
			newInputPending = false;
			weightText.setText("0.0");
			carboText.setText("0.0");
		}
	}

	/**
	 * Appends the pressed digit to weightText, with at most four digits before a dot and one after
	 * it: '1234' and '12.5' take no more digits, while '12.' takes one. Reparsing the integer part
	 * drops leading zeros, so '0' then '5' gives '5', while '0.' plus '5' stays '0.5'. Any
	 * exception is ignored and leaves the text as it was set so far.
	 */
	public void BtnNum_Click(View view) {
		String strBef = "";
		String strAft = "";
		try {

			// 重さ入力のテキストを設定
			if (newInputPending) {
				weightText.setText("");
				newInputPending = false;
			}
			// Clears the 0.0 placeholder so that the first digit replaces it.
			if (weightText.getText().toString().equals("0.0")) {
				weightText.setText("");
			}
			// 小数点なしは4桁まで、小数点以下は1桁まで
			if (weightText.getText().toString().indexOf(".") == -1) {
				if (weightText.getText().toString().length() >= 4) {
					return;
				}
			} else {
				// Length minus the dot index is 1 when the dot ends the text ('12.' gives 3 - 2 =
				// 1) and 2 once a decimal digit follows.
				if (weightText.getText().toString().length() - weightText.getText().toString().indexOf(".") >= 2) {
					return;
				}
			}

			// 入力値を追加
			if (view == btnDigit1) {
				weightText.setText(weightText.getText() + "1");
			}

			if (view == btnDigit2) {
				weightText.setText(weightText.getText() + "2");
			}

			if (view == btnDigit3) {
				weightText.setText(weightText.getText() + "3");
			}

			if (view == btnDigit4) {
				weightText.setText(weightText.getText() + "4");
			}

			if (view == btnDigit5) {
				weightText.setText(weightText.getText() + "5");
			}

			if (view == btnDigit6) {
				weightText.setText(weightText.getText() + "6");
			}

			if (view == btnDigit7) {
				weightText.setText(weightText.getText() + "7");
			}

			if (view == btnDigit8) {
				weightText.setText(weightText.getText() + "8");
			}

			if (view == btnDigit9) {
				weightText.setText(weightText.getText() + "9");
			}

			if (view == btnDigit0) {
				weightText.setText(weightText.getText() + "0");
			}


			String weightStr = weightText.getText().toString();
			if (weightStr.indexOf(".") != -1) {
				strBef = weightStr.substring(0, weightStr.indexOf("."));
				strAft = weightText.getText().toString().substring(weightText.getText().toString().indexOf("."));
			} else {
				strBef = weightStr;
			}

			int iTemp = Integer.parseInt(strBef);
			weightText.setText(String.valueOf(iTemp) + strAft);

			// Only weight mode derives carbs; in direct-carb mode the text of weightText is itself
			// the carb value.
			if (weightMode) {
				recalcCarbo(Float.valueOf(weightText.getText().toString()));
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Handles the decimal key. When a menu item was just loaded, it starts a fresh '0.' entry and
	 * zeroes the carb display. Otherwise it appends a dot only if none is present and calls
	 * recalcCarbo.
	 */
	public void BtnTen_Click(View view) {

		if (view == btnDecimal) {
			String strTemp = weightText.getText().toString();
			if (strTemp == "0.0" || newInputPending == true) {
				newInputPending = false;
				weightText.setText("0.");
				carboText.setText("0.0");
			} else if (strTemp.indexOf(".") == -1) {
				weightText.setText(weightText.getText().toString() + ".");
				// 小数の計算のためにCarboが計算されるはずである
				recalcCarbo(Float.valueOf(weightText.getText().toString() + "0"));
			}
		}
	}

	/**
	 * Layout click handler: its Add branch takes the same steps as btnClick_Add, and its End
	 * branch the same as btnClick_End.
	 */
	public void Btn_Click(View view) {

		if (view == btnAdd) {
			newInputPending = false;
			String message = getString(StringIds.carboRequiredMessage);
			if (weightMode == true) {
				message = getString(StringIds.weightRequiredMessage);
			}

			// Refuses a zero entry with a message that depends on the mode: weight is required in
			// weight mode, and carbs are required otherwise. Float.parseFloat reads '0.' and '0.0'
			// alike.
			if (Float.parseFloat(weightText.getText().toString()) == 0) {
				new AlertDialog.Builder(this).setTitle(StringIds.alertTitle).setMessage(message)
						.setPositiveButton(StringIds.okLabel, null).show();
				return;
			}

			MealSummary item = new MealSummary();
			item.setName(nameText.getText().toString());
			if (weightMode) {
				item.setWeight(Float.parseFloat(weightText.getText().toString()));
				item.setCarbohydrate(Float.parseFloat(carboText.getText().toString()));
			} else {
				// A weight of 0 marks a direct carb entry, which showSelectedItem reads back later.
				item.setWeight(0.0f);
				item.setCarbohydrate(Float.parseFloat(weightText.getText().toString()));
			}

			// In edit mode a remove followed by an insert replaces the item at editIndex and keeps
			// its place; otherwise the item is appended at the end.
			if (!editMode) {
				AppState.carboItems.add(item);
			} else {
				AppState.carboItems.remove(editIndex);
				AppState.carboItems.add(editIndex, item);
				setEditMode(false, 0);
			}

			refreshList();
		}

		if (view == btnEnd) {
			Intent intent = new Intent();
			String carboString = "0.0";
			if (AppState.carboItems.size() > 0) {
				carboString = totalCarboText.getText().toString();
			}
			intent.putExtra("CARBO", carboString);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Opens the menu search; its result comes back under request code 3 in onActivityResult.
	 */
	public void btnClick_Search(View v) {
		newInputPending = false;
		Intent intent = new Intent(this, MenuSelectActivity.class);
		startActivityForResult(intent, 3);
	}

	/**
	 * Returns the listed total as the CARBO string extra, or 0.0 when the list is empty, and
	 * closes the screen with RESULT_OK.
	 */
	public void btnClick_End(View v) {
		Intent intent = new Intent();
		String carboString = "0.0";
		if (AppState.carboItems.size() > 0) {
			carboString = totalCarboText.getText().toString();
		}
		intent.putExtra("CARBO", carboString);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Discards the current entry, including a pending edit, and shows a blank direct-carb item;
	 * the list items stay.
	 */
	public void btnClick_MenuClear(View v) {
		newInputPending = false;
		weightMode = false;
		editMode = false;
		editIndex = 0;
		resetEntry();
		updateWeightLayout();
	}

	/**
	 * Opens the full list screen; its result comes back under request code 4.
	 */
	public void btnClick_MenuList(View v) {
		newInputPending = false;
		Intent intent = new Intent(this, CarboCalListActivity.class);
		startActivityForResult(intent, 4);
	}

	/**
	 * Takes the same steps as the Add branch of Btn_Click.
	 */
	public void btnClick_Add(View v) {
		newInputPending = false;
		String message = getString(StringIds.carboRequiredMessage);

		if (weightMode == true) {
			message = getString(StringIds.weightRequiredMessage);
		}

		if (Float.parseFloat(weightText.getText().toString()) == 0) {
			new AlertDialog.Builder(this).setTitle(StringIds.alertTitle).setMessage(message)
					.setPositiveButton(StringIds.okLabel, null).show();
			return;
		}

		MealSummary item = new MealSummary();
		item.setName(nameText.getText().toString());
		if (weightMode) {
			item.setWeight(Float.parseFloat(weightText.getText().toString()));
			item.setCarbohydrate(Float.parseFloat(carboText.getText().toString()));
		} else {
			item.setWeight(0.0f);
			item.setCarbohydrate(Float.parseFloat(weightText.getText().toString()));
		}

		if (!editMode) {
			AppState.carboItems.add(item);
		} else {
			AppState.carboItems.remove(editIndex);
			AppState.carboItems.add(editIndex, item);
			setEditMode(false, 0);
		}

		refreshList();
	}

	/**
	 * Sets the inherited EditGmnMode flag before the superclass handles the menu. The flag is true
	 * when the field holds a nonzero value or the list has items.
	 */
	@Override
	public void Menu_Click(View tgtView) {

		if (Float.parseFloat(weightText.getText().toString()) != 0 || AppState.carboItems.size() != 0)
			EditGmnMode = true;
		else
			EditGmnMode = false;

		super.Menu_Click(tgtView);
	}

	/**
	 * Request code 3 carries a MENU_ID from MenuSelectActivity. Request code 4 comes back from
	 * CarboCalListActivity, where items may have been deleted from the shared list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				int menuId = intent.getIntExtra("MENU_ID", -1);
				// -1 is the default when no MENU_ID extra came back, and then nothing is loaded.
				if (menuId != -1) {
					loadMenuItem(menuId);
					updateButtonVisibility();
					// Makes the next digit key replace the loaded weight instead of appending to
					// it.
					newInputPending = true;
				}
			}
		} else if (requestCode == 4) {
			if (AppState.carboItems.size() > 0) {
				// Rebuilds the list before showing the selected row, because refreshList calls
				// resetEntry, which would otherwise clear the shown item and the edit mode.
				refreshList();
				if (resultCode == RESULT_OK) {
					String name = intent.getStringExtra("NAME");
					float weight = intent.getFloatExtra("WEIGHT", 0.0F);
					float carbo = intent.getFloatExtra("CARBO", 0.0F);
					showSelectedItem(name, weight, carbo);
					int position = intent.getIntExtra("POS", -1);
					// POS is the row position on the list screen, which lists AppState.carboItems
					// in the same order, so it indexes the item to replace.
					setEditMode(true, position);
					updateButtonVisibility();
				}
			} else {
				// Every item was deleted on the list screen, so the empty list is shown and the entry is reset.
				refreshList();
				resetEntry();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	// ウィンドウのフォーカスが変化すると発動するメソッド
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		try {
			// Runs once, on the first focus change after CreateInit, when the keypad buttons have
			// measured widths. The screen width left beside the four top-row buttons is split into
			// four parts. Each button gets half a part on its left and on its right, and a third
			// of a part on top. For a 1080-wide screen and 200-wide buttons, mar = (1080 - 800) /
			// 4 = 70, giving 35 on each side and 23 on top. The same margins go to every row.
			if (layoutPending == true) {
				// ディスプレイの情報を所得
				Display disp = getWindowManager().getDefaultDisplay();
				Point sizeDisp = new Point(0, 0);
				disp.getRealSize(sizeDisp);

				// ボタンの幅を計測し、マージンを求める
				int wTen = 0;
				wTen = btnDigit7.getWidth() + btnDigit8.getWidth() + btnDigit9.getWidth() + btnClear.getWidth();
				int mar = (sizeDisp.x - wTen) / 4;

				// ボタンにマージンを設定
				ViewGroup.MarginLayoutParams mlpTen = (ViewGroup.MarginLayoutParams) btnDigit7.getLayoutParams();
				mlpTen.setMargins(mar / 2, mar / 3, mar / 2, mlpTen.bottomMargin);
				btnDigit7.setLayoutParams(mlpTen);

				mlpTen = (ViewGroup.MarginLayoutParams) btnDigit8.getLayoutParams();
				mlpTen.setMargins(mar / 2, mar / 3, mar / 2, mlpTen.bottomMargin);
				btnDigit8.setLayoutParams(mlpTen);

				mlpTen = (ViewGroup.MarginLayoutParams) btnDigit9.getLayoutParams();
				mlpTen.setMargins(mar / 2, mar / 3, mar / 2, mlpTen.bottomMargin);
				btnDigit9.setLayoutParams(mlpTen);

				mlpTen = (ViewGroup.MarginLayoutParams) btnClear.getLayoutParams();
				mlpTen.setMargins(mar / 2, mar / 3, mar / 2, mlpTen.bottomMargin);
				btnClear.setLayoutParams(mlpTen);

				// 2段目
				mlpTen = (ViewGroup.MarginLayoutParams) btnDigit4.getLayoutParams();
				mlpTen.setMargins(mar / 2, mar / 3, mar / 2, mlpTen.bottomMargin);
				btnDigit4.setLayoutParams(mlpTen);

				mlpTen = (ViewGroup.MarginLayoutParams) btnDigit5.getLayoutParams();
				mlpTen.setMargins(mar / 2, mar / 3, mar / 2, mlpTen.bottomMargin);
				btnDigit5.setLayoutParams(mlpTen);

				mlpTen = (ViewGroup.MarginLayoutParams) btnDigit6.getLayoutParams();
				mlpTen.setMargins(mar / 2, mar / 3, mar / 2, mlpTen.bottomMargin);
				btnDigit6.setLayoutParams(mlpTen);

				mlpTen = (ViewGroup.MarginLayoutParams) btnAdd.getLayoutParams();
				mlpTen.setMargins(mar / 2, mar / 3, mar / 2, mlpTen.bottomMargin);
				btnAdd.setLayoutParams(mlpTen);

				// 3段目
				mlpTen = (ViewGroup.MarginLayoutParams) btnDigit1.getLayoutParams();
				mlpTen.setMargins(mar / 2, mar / 3, mar / 2, mlpTen.bottomMargin);
				btnDigit1.setLayoutParams(mlpTen);

				mlpTen = (ViewGroup.MarginLayoutParams) btnDigit2.getLayoutParams();
				mlpTen.setMargins(mar / 2, mar / 3, mar / 2, mlpTen.bottomMargin);
				btnDigit2.setLayoutParams(mlpTen);

				mlpTen = (ViewGroup.MarginLayoutParams) btnDigit3.getLayoutParams();
				mlpTen.setMargins(mar / 2, mar / 3, mar / 2, mlpTen.bottomMargin);
				btnDigit3.setLayoutParams(mlpTen);

				// 4段目
				mlpTen = (ViewGroup.MarginLayoutParams) btnDigit0.getLayoutParams();
				mlpTen.setMargins(mar / 2, mar / 3, mar / 2, mlpTen.bottomMargin);
				btnDigit0.setLayoutParams(mlpTen);

				mlpTen = (ViewGroup.MarginLayoutParams) btnDecimal.getLayoutParams();
				mlpTen.setMargins(mar / 2, mar / 3, mar / 2, mlpTen.bottomMargin);
				btnDecimal.setLayoutParams(mlpTen);

				mlpTen  = (ViewGroup.MarginLayoutParams)btnEnd.getLayoutParams();
				mlpTen.setMargins( mar/2 , mar/3, mar/2 , mlpTen.bottomMargin );
				btnEnd.setLayoutParams( mlpTen );

				layoutPending = false;
			}
		} catch (Exception ex) {
			ex.getMessage();
			// A failed pass is not retried on later focus changes.
			layoutPending = false;
		}
	}
}
