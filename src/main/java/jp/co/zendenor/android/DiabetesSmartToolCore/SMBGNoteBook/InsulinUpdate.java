/*
 * Lets the user enter, edit or delete one insulin dose record. The dose is built with an on-screen
 * keypad, the insulin type is picked from a spinner filled from InsulinRecord2, and the name is
 * free text. onCreate picks a layout and calls CreateInit, which wires the views and fills the
 * spinner. When the intent has extras, it loads an existing record into measId and the inputs;
 * otherwise it starts a new record dated now with measId -1. BtnInput_Click inserts or updates an
 * InsulinRecord depending on measId, then snapshots the inputs into the last* fields, which
 * updateEditMode compares against before menu navigation.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ColorLabelItem;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ColorLegendAdapter;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import app.db.InsulinRecord;
import app.db.InsulinRecord2;

public class InsulinUpdate extends DateTimeInputActivity {

	/**
	 * Holds the dose text typed on the keypad; "---" is the empty placeholder, and BtnInput_Click
	 * refuses to save any text that parses below 0.
	 */
	private TextView valueView;
	private EditText nameEdit;
	private Spinner insulinSpinner;
	
	// 0
	private Button digit0Button;
	// 1
	private Button digit1Button;
	// 2
	private Button digit2Button;
	// 3
	private Button digit3Button;
	// 4
	private Button digit4Button;
	// 5
	private Button digit5Button;
	// 6
	private Button digit6Button;
	// 7
	private Button digit7Button;
	// 8
	private Button digit8Button;
	// 9
	private Button digit9Button;
	// .(点)
	private Button dotButton;

	// クリア
	private Button clearButton;
	// 保存
	private Button saveButton;
	// 削除
	private Button extraButton;
	// 戻る
	private Button cancelButton;

	/**
	 * Set true in onCreate and cleared on every window focus change.
	 */
	private boolean initialized;

	/**
	 * Id of the record being edited, or -1 for a new one; it chooses insert or update on save and
	 * is the id handed to markDeleted.
	 */
	private int measId;
	/**
	 * Snapshot of dose, name, date-time key and spinner position as last loaded or saved;
	 * updateEditMode compares the current inputs against these four fields.
	 */
	private Double lastValue;
	private String lastName;
	private String lastKey;
	private int lastPosition;
	/**
	 * Insulin types in load order; a spinner position indexes both this list and insulinIds.
	 */
	private ArrayList<InsulinRecord2> insulinList = new ArrayList<InsulinRecord2>();
	/**
	 * Title of the chosen insulin type, saved as the Novopen product code.
	 */
	private String selectedKey = "";
    private ArrayList<Integer> insulinIds;
	/**
	 * Read from the extras; the value 1 disables the save button.
	 */
	private int novopenKbn = 0;

	/**
	 * Only the positive button acts: it marks the record with id measId deleted in
	 * AppState.mainDb, then shows the completion dialog that closes the screen.
	 */
	private void confirmDelete() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.i8));
		dialog.setMessage(getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.f8));
		dialog.setPositiveButton(getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.j8),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						InsulinRecord rec = new InsulinRecord();

						rec.setRecordId(measId);
						rec.markDeleted(AppState.mainDb);

						showCompleteAndClose();
					}
				});
		dialog.setNegativeButton(getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.h8),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing.
					}
				});
		dialog.show();
	}

	/**
	 * BaseActivity.setDoukiFlg(true) runs right after show, before the user presses OK; OK then
	 * finishes the activity.
	 */
	private void showCompleteAndClose() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		try {
			dialog.setTitle(getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.l8));
			dialog.setMessage(getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.k8));
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			dialog.show();
            BaseActivity.setDoukiFlg(true);
		} catch (Exception e) {
		}
	}

	//モード設定処理
	private void updateEditMode() {
		// EditGmnMode is reset first and becomes true only when a difference from the snapshot is
		// found.
		EditGmnMode = false;

		boolean isModifed = false;

		Double valueD = NumberUtils.parseDoubleOrDefault(valueView.getText().toString(), -1.0);

		//日付入力
		String nkey = super.formatDateTimeKey();
		String namef = nameEdit.getText().toString();
		//タイプ
		int pos = insulinSpinner.getSelectedItemPosition();
		// For a new record only the dose is compared, so a changed name, type or time alone is not
		// a modification; e.g. snapshot -1.0 from "---" against a typed 2.5 counts as modified.
		if (measId < 0) {
			//新規モード
			isModifed = !NumberUtils.equalsRounded(lastValue, valueD);
		} else {
			//修正モード
			if (
				NumberUtils.equalsRounded(lastValue, valueD) &&
				lastPosition == pos &&
				lastName.equals(namef) &&
				lastKey.equals(nkey)) {
				isModifed = false;
			} else {
				// For an edit, any change in rounded dose, spinner position, name or date-time key
				// counts as modified.
				isModifed = true;
			}
		}

		if (isModifed) {
			EditGmnMode = true;
		}
	}

	//キャンセルボタン
	public void BtnCancel_Click(View v) {
		try {
			if (v == cancelButton) {
				finish();
			}
		} catch (Exception e) {
		}
	}

	//クリアボタン
	public void BtnClear_Click(View v) {
		//インスリン値を初期化
		if (v == clearButton) {
			// After this the value parses below 0, so saving is refused until a digit is typed.
			valueView.setText("---");
		}
	}

	//削除
	public void BtnDelete_Click(View v) {
		try {
			confirmDelete();
		} catch (Exception e) {
		}
	}

	//登録確認ダイアログ用
	private AlertDialog.Builder resultDialog;

	//登録
	public void BtnInput_Click(View v) {
		//インスリン値を入力します。
		try {
			// The placeholder and anything parsing below 0 get an alert whose OK only closes it;
			// nothing is written.
			if (NumberUtils.parseDoubleOrDefault(valueView.getText().toString(), -1.0) < 0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.zw));
				dialog.setMessage(getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.yw));
				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				dialog.show();
				return;
			}

			if (measId < 0) {
				//新規登録
				InsulinRecord rec = new InsulinRecord();
				rec.setYear(year);
				rec.setMonth(month);
				rec.setDay(day);
				rec.setMeasHour(hour);
				rec.setMeasMinute(minute);
                // Maps the spinner position to a type id through insulinIds, built in CreateInit
                // in the same order as the spinner items.
                rec.setInsulinId(insulinIds.get(insulinSpinner.getSelectedItemPosition()));
				rec.setInsulinName(nameEdit.getText().toString());
				rec.setInsulinFromString(valueView.getText().toString());
				rec.setLevel(0);
				rec.setClearFlg(0);
				rec.setStatus(0);
				// A new record gets the current time as both its entry and its key timestamp.
				rec.setSyncEntDatetime(AppState.currentTimestamp());
				rec.setSyncKeyDatetime(AppState.currentTimestamp());
				// ノボペン対応
				rec.setNovopenProductCode(selectedKey);
                // False makes the result dialog's button leave the screen open; the update path
                // sets true so the button finishes it.
                super.mUpdFlg = false;

				//登録処理
				rec.insertRecord(AppState.mainDb);
			} else {
				//修正
				InsulinRecord rec = new InsulinRecord();

				rec.setRecordId(measId);
				rec.setYear(year);
				rec.setMonth(month);
				rec.setDay(day);
				rec.setMeasHour(hour);
				rec.setMeasMinute(minute);
                rec.setInsulinId(insulinIds.get(insulinSpinner.getSelectedItemPosition()));
				rec.setInsulinName(nameEdit.getText().toString());
				rec.setInsulinFromString(valueView.getText().toString());

				// クリアフラグ対応
				InsulinRecord orgRecord = new InsulinRecord();
				// orgRecord carries only the id. If existsRecord reports the row, level, clear
				// flag and the original sync key time are kept while the entry time is refreshed;
				// otherwise those fields are left unset on rec.
				orgRecord.setRecordId(measId);

                if (orgRecord.existsRecord()) {
	                rec.setLevel(orgRecord.getLevel());
	                rec.setClearFlg(orgRecord.getClearFlg());
					rec.setStatus(0);
	                rec.setSyncEntDatetime(AppState.currentTimestamp());
	                rec.setSyncKeyDatetime(orgRecord.getSyncKeyDatetime());
                }
				// ノボペン対応
				rec.setNovopenProductCode(selectedKey);
				super.mUpdFlg = true;

				//修正処理
				rec.updateRecord(AppState.mainDb);
			}

			//設定終了
			lastKey = super.formatDateTimeKey();
			lastValue = NumberUtils.parseDoubleOrDefault(valueView.getText().toString(), -1.0);
			lastName = nameEdit.getText().toString();
			lastPosition = insulinSpinner.getSelectedItemPosition();

			//登録完了ダイアログ
			resultDialog = new AlertDialog.Builder(this);
			resultDialog.setTitle(getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.c8));
			resultDialog
					.setMessage(getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.b8));
			resultDialog.setPositiveButton(getResources().getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.I2),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!mUpdFlg) {
								// 何もしない
							} else {
								finish();
								System.gc();
							}
						}
					});

			resultDialog.show();
            BaseActivity.setDoukiFlg(true);
		} catch (Exception e) {
			// Any failure while saving is shown as a toast of the exception text instead of the
			// result dialog.
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	//数字ボタン
	public void BtnNum_Click(View v) {

		try {
			//デフォルトでNo Dataを入力されているなら初期化
			if (valueView.getText().toString().equals("---")) {
				valueView.setText("");
			}

			//桁数制限
			if (valueView.getText().toString().indexOf(".") == -1) {
				if (valueView.getText().toString().length() >= 3) {
					return;
				}
			} else {
				if ((valueView.getText().toString().length()
						- valueView.getText().toString().indexOf(".")) >= 2) {
					return;
				}
			}

			//0の場合初期化
			if (valueView.getText().toString().equals("0")) {
				valueView.setText("");
			}

			//１列目
			if (v == digit1Button) {
				valueView.setText(valueView.getText() + "1");
			}
			if (v == digit2Button) {
				valueView.setText(valueView.getText() + "2");
			}
			if (v == digit3Button) {
				valueView.setText(valueView.getText() + "3");
			}
			//2列目
			if (v == digit4Button) {
				valueView.setText(valueView.getText() + "4");
			}
			if (v == digit5Button) {
				valueView.setText(valueView.getText() + "5");
			}
			if (v == digit6Button) {
				valueView.setText(valueView.getText() + "6");
			}
			//3列目
			if (v == digit7Button) {
				valueView.setText(valueView.getText() + "7");
			}
			if (v == digit8Button) {
				valueView.setText(valueView.getText() + "8");
			}
			if (v == digit9Button) {
				valueView.setText(valueView.getText() + "9");
			}
			//5列目0のみ
			if (v == digit0Button) {
				valueView.setText(valueView.getText() + "0");
			}
		} catch (Exception e) {
		}
	}

	//.ボタン
	public void BtnTen_Click(View v) {

		if (v == dotButton) {
			//デフォルトでNo Dataを入力されているなら初期化

			String str = valueView.getText().toString();
			// Starting from the placeholder gives "0." so the text never begins with a bare dot;
			// text that already holds a dot is left as it is.
			if (str.equals("---")) {
				valueView.setText("0.");
			} else if (str.indexOf(".") == -1) {
				valueView.setText(str + ".");
			}

		}
	}

	@Override
	protected void CreateInit() {
		super.CreateInit();

		super.showDeviceLinks();

		//ビューのセットアップ
		valueView = (TextView) findViewById(ViewIds.Bx);
		valueView.setText("---");

		nameEdit = (EditText) findViewById(ViewIds.vH);
		insulinSpinner = (Spinner) findViewById(ViewIds.W4);

		// 0
		digit0Button = (Button) findViewById(ViewIds.L);
		// 1
		digit1Button = (Button) findViewById(ViewIds.W);
		// 2
		digit2Button = (Button) findViewById(ViewIds.d0);
		// 3
		digit3Button = (Button) findViewById(ViewIds.e0);
		// 4
		digit4Button = (Button) findViewById(ViewIds.f0);
		// 5
		digit5Button = (Button) findViewById(ViewIds.g0);
		// 6
		digit6Button = (Button) findViewById(ViewIds.h0);
		// 7
		digit7Button = (Button) findViewById(ViewIds.i0);
		// 8
		digit8Button = (Button) findViewById(ViewIds.k0);
		// 9
		digit9Button = (Button) findViewById(ViewIds.l0);
		// .(点)
		dotButton = (Button) findViewById(ViewIds.R2);
		// クリア
		clearButton = (Button) findViewById(ViewIds.C0);
		// 保存
		saveButton = (Button) findViewById(ViewIds.l1);
		 saveButton.setText(StringIds.E2);
		// 削除
		extraButton = (Button) findViewById(ViewIds.M0);
		// 戻る
		cancelButton = (Button) findViewById(ViewIds.z0);

		ImageButton imageBtn =(ImageButton)this.findViewById(ViewIds.e1);
		imageBtn.setVisibility( imageBtn.INVISIBLE);

		// Fills insulinList with every stored insulin type; the spinner items and insulinIds below
		// follow this order.
		InsulinRecord2 ins = new InsulinRecord2();
		ins.loadAll(insulinList);

        ColorLabelItem[] items = new ColorLabelItem[insulinList.size()];

		int defSel = 0;

		insulinIds = new ArrayList<Integer>();
		insulinIds.clear();

		// When several types match ultraFastDefaultDisp, the last one wins as the default
		// selection and initial selectedKey.
		for (Integer i = 0; i < insulinList.size(); i++) {
			insulinIds.add(insulinList.get(i).getRecordId());
			items[i] = new ColorLabelItem();
			items[i].setCount(insulinList.get(i).getRecordId());
			items[i].setLabel(insulinList.get(i).getInsulinName());
			items[i].setColor(insulinList.get(i).getColor2());
			if (insulinList.get(i).getDefaultDisp() == InsulinRecord2.ultraFastDefaultDisp) {
				defSel = i;
				selectedKey = insulinList.get(i).getTitle();
			}
		}

        ColorLegendAdapter adap = new ColorLegendAdapter(this, LayoutIds.N6, items);

		insulinSpinner.setAdapter(adap);

		insulinSpinner.setSelection(defSel);

		//表示処理
		Bundle extras = getIntent().getExtras();
		// Extras mean an existing record is opened for editing; no extras means a new entry.
		if (extras != null) {
			measId = extras.getInt("MeasID");
			year = extras.getInt("MeasYear");
			month = extras.getInt("MeasMonth");
			day = extras.getInt("MeasDay");
			hour = extras.getInt("MeasHour");
			minute = extras.getInt("MeasMinute");

            // Relies on the list position being InsulinID - 1, e.g. InsulinID 3 selects position 2
            // and its title becomes selectedKey.
            insulinSpinner.setSelection(extras.getInt("InsulinID") - 1);
			nameEdit.setText(extras.getString("InsulinName")+"");
			selectedKey = insulinList.get(extras.getInt("InsulinID") - 1).getTitle();

            // The dose is shown with one decimal, e.g. 2 becomes "2.0", which matches the
            // one-decimal limit of the keypad.
            valueView.setText(String.format("%.1f", extras.getDouble("Insulin")));

			novopenKbn = extras.getInt("NovopenKBN");

		} else {
			//新規登録ボタンから来た
			measId = -1;

			//今日の日付で表示
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so March is 2 and is stored as 3.
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DATE);

			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);

			nameEdit.setText("");

			insulinSpinner.setSelection(defSel);
		}

		// Runs only after year through minute are set by either branch.
		super.UpdateDate();

		// ノボペン区分が1のデータは保存不可
		if (novopenKbn == 1) {
			saveButton.setEnabled(false);
		}

		// onStart makes the spinner non-focusable, so the first callback from the initial
		// selection only restores focusability and keeps the loaded name and selectedKey. Later
		// picks copy the type's name into nameEdit when it is non-empty, and update selectedKey.
		insulinSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			// Android起動時に１度呼ばれて以降、タッチのたびに呼ばれる
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (insulinSpinner.isFocusable()) {
					if (insulinList.get(position).getInsulinName().length() != 0) {
						nameEdit.setText(insulinList.get(position).getInsulinName());
					}
					//ノボペン対応
					selectedKey = insulinList.get(position).getTitle();
				} else {
					insulinSpinner.setFocusable(true);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//比較用変数初期化
		lastKey = super.formatDateTimeKey();
		lastValue = NumberUtils.parseDoubleOrDefault(valueView.getText().toString(), -1.0);
		lastName = nameEdit.getText().toString();
		lastPosition = insulinSpinner.getSelectedItemPosition();

		// キーボードの設定
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	public void Layout_Click(View v) {
		try {
			// ソフトキーボードを隠す
			 InputMethodManager inputMethodManager =
			 (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			 // When no view has focus, getCurrentFocus returns null and the call throws; the empty
			 // catch ignores it.
			 inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);

			 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		} catch (Exception e) {
		}
	}

	@Override
	public void Menu_Click(View v) {
		// The edit flag is refreshed first so the parent handler sees whether inputs are unsaved.
		updateEditMode();
		super.Menu_Click(v);
	}

	@Override
	public void Smbg_Menu_Click(View v) {
		// Same ordering as Menu_Click: the flag is updated before the parent navigates.
		updateEditMode();
		super.Smbg_Menu_Click(v);
	}

	@Override
    /** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		// The layout is chosen with 854 as the display-height threshold; setContentView must come
		// before CreateInit, which looks up views in that layout.
		super.onCreate(savedInstanceState);
		
		//WVGA
		int displayHeight = getDisplayHeight();
		if(  displayHeight < 854 )
		{
			setContentView(LayoutIds.S5); 	
		}
		else
		{
			setContentView(LayoutIds.T5); 	
		}
		
		initialized = true;

		CreateInit();
	}
	
	/**
	 * Making the spinner non-focusable here is what makes its listener skip the first selection
	 * callback.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// ②ソフトキーの入力を制御 
		insulinSpinner.setFocusable(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		initialized = false;
	}
}
