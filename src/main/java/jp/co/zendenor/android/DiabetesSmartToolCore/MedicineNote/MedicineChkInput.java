/*
 * Lets the user choose which of twelve daily dose slots apply to a medicine, enter an amount and
 * unit for each, and return the result to the calling screen. Slot times come from stored
 * DoseTimeRecord rows. Checkbox state is mirrored into nCheck and amounts live in nDoseAmount,
 * both indexed 0 to 11 for slots 1 to 12. When a sync key is passed in, restoreDoses parses the
 * incoming DOSE_LIST string, and buildDoseList produces the same format on the way out through
 * BtnBack_Click or the back key. One unit id and name are shared by every slot, so editing any
 * slot's unit relabels all of them.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.DoseTimeRecord;

import java.text.DecimalFormat;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MedicineChkInput extends SmbgMenuActivity
{
	//***** 定数定義 *****
	private static final int TANI_OTHER		 	= 10;			// 単位－その他
	//***** 変数定義 *****
	private int nUnitID;  										// 単位ID

	/**
	 * Unit name shared by all slots; it is set from the incoming TANI_NAME extra and replaced by
	 * the spinner choice each time a dose dialog is confirmed.
	 */
	private String sUnitName;									// 単位名

	/**
	 * Time text per slot in H:MM form; buildDoseList splits it on ':' and reads the hour first, so
	 * the text must keep that order.
	 */
	private TextView[] lbDoseTime = null;						// 服用時刻
	private TextView[] lbDoseAmount = null;						// 服薬量
	/**
	 * Amount per slot, -1 until set; only values above zero are shown in the amount labels, but
	 * every checked slot's value is written into the dose list.
	 */
	private double[] nDoseAmount = null;						// 用量

	private CheckBox[] cbDoses = null;							// チェックボックス

	/**
	 * Sync key from the caller; its presence alone decides whether the incoming dose list is
	 * applied to the slots.
	 */
	private String sTokenDate;									// 同期キー日時

	/**
	 * Amount of the slot whose panel was tapped last, read by onCreateDialog to prefill the input,
	 * so it must be set before showDialog.
	 */
	private double nSetDose = 0;								// 設定用量

	/**
	 * Panels are compared by identity in Button_Click to find which slot was tapped.
	 */
	private LinearLayout pnDose1 = null;						// パネル（１個目）

	private LinearLayout pnDose2 = null;						// パネル（２個目）

	private LinearLayout pnDose3 = null;						// パネル（３個目）

	private LinearLayout pnDose4 = null;						// パネル（４個目）

	private LinearLayout pnDose5 = null;						// パネル（５個目）

	private LinearLayout pnDose6 = null;						// パネル（６個目）

	private LinearLayout pnDose7 = null;						// パネル（７個目）

	private LinearLayout pnDose8 = null;						// パネル（８個目）

	private LinearLayout pnDose9 = null;						// パネル（９個目）

	private LinearLayout pnDose10 = null;						// パネル（１０個目）

	private LinearLayout pnDose11 = null;						// パネル（１１個目）

	private LinearLayout pnDose12 = null;						// パネル（１２個目）

	/**
	 * Serialized dose list: entries joined by ';;', each entry being
	 * 'slot,,hour,,minute,,amount,,unitId,,unitName'.
	 */
	private String sDoseList;									// 服薬時リスト

	/**
	 * Checked state per slot, kept in step with the checkboxes by their click listeners and by
	 * restoreDoses; buildDoseList reads this array, not the checkboxes.
	 */
	private boolean[] nCheck = null;							// チェック

	// "BtnBack_Click"

	/**
	 * 「もどる」ボタン押下。
	 */
	@SuppressLint("NonConstantResourceId")
	@Override
	public void BtnBack_Click(View view) {
		// Builds the result from the current state and returns it as RESULT_OK; if anything
		// throws, the activity still closes but no result is set here.
		try {
			sDoseList = buildDoseList();

			Intent intent = new Intent();

			Bundle bundle = new Bundle();
			bundle.putString("DOSE_LIST", sDoseList);
			bundle.putInt("TANI_ID", nUnitID);
			bundle.putString("TANI_NAME", sUnitName);

			/* intent にデータをセット */
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);

			finish();
		} catch (Exception ex) {
			finish();
		}
	}
	// Method "BtnBack_Click"

	// "BtnSetting_Click"

	/**
	 * 「服用時刻セット」ボタン押下。
	 */
	@SuppressLint("NonConstantResourceId")
	public void BtnSetting_Click(View view) {
		try {
			// Request code 62 makes onActivityResult reload the slot times once the time-setting
			// screen closes.
			Intent intent = new Intent(this, SetDoseTime.class);
			startActivityForResult(intent, 62);
		} catch (Exception ex) {
		}
	}
	// Method "BtnSetting_Click"

	// "Button_Click"

	/**
	 * 「ボタン」押下。
	 */
	@SuppressLint("NonConstantResourceId")
	@SuppressWarnings("deprecation")
	public void Button_Click(View view) {
		try {
			// Panel n maps to slot n: its stored amount goes to nSetDose and dialog id n is shown,
			// so dialog ids run 1 to 12 and index nDoseAmount at id - 1.
			if (view == pnDose1) {
				nSetDose = nDoseAmount[0];
				showDialog(1);
			}
			else if (view == pnDose2) {
				nSetDose = nDoseAmount[1];
				showDialog(2);
			}
			else if (view == pnDose3) {
				nSetDose = nDoseAmount[2];
				showDialog(3);
			}
			else if (view == pnDose4) {
				nSetDose = nDoseAmount[3];
				showDialog(4);
			}
			else if (view == pnDose5) {
				nSetDose = nDoseAmount[4];
				showDialog(5);
			}
			else if (view == pnDose6) {
				nSetDose = nDoseAmount[5];
				showDialog(6);
			}
			else if (view == pnDose7) {
				nSetDose = nDoseAmount[6];
				showDialog(7);
			}
			else if (view == pnDose8) {
				nSetDose = nDoseAmount[7];
				showDialog(8);
			}
			else if (view == pnDose9) {
				nSetDose = nDoseAmount[8];
				showDialog(9);
			}
			else if (view == pnDose10) {
				nSetDose = nDoseAmount[9];
				showDialog(10);
			}
			else if (view == pnDose11) {
				nSetDose = nDoseAmount[10];
				showDialog(11);
			}
			else if (view == pnDose12) {
				nSetDose = nDoseAmount[11];
				showDialog(12);
			}
		} catch (Exception ex) {
		}
	}
	// Method "Button_Click"

	// "CreateInit"

	@Override
	protected void CreateInit()
	{
		super.CreateInit();

		// These lookups need the content view to exist; onCreate calls this method only after
		// setContentView.
		pnDose1 = findViewById(ViewIds.panelDose1);
		pnDose2 = findViewById(ViewIds.panelDose2);
		pnDose3 = findViewById(ViewIds.panelDose3);
		pnDose4 = findViewById(ViewIds.panelDose4);
		pnDose5 = findViewById(ViewIds.panelDose5);
		pnDose6 = findViewById(ViewIds.panelDose6);
		pnDose7 = findViewById(ViewIds.panelDose7);
		pnDose8 = findViewById(ViewIds.panelDose8);
		pnDose9 = findViewById(ViewIds.panelDose9);
		pnDose10 = findViewById(ViewIds.panelDose10);
		pnDose11 = findViewById(ViewIds.panelDose11);
		pnDose12 = findViewById(ViewIds.panelDose12);

		nCheck = new boolean[12];
		cbDoses = new CheckBox[12];
		cbDoses[0] = (CheckBox) findViewById(ViewIds.checkDose1);
		cbDoses[1] = (CheckBox) findViewById(ViewIds.checkDose2);
		cbDoses[2] = (CheckBox) findViewById(ViewIds.checkDose3);
		cbDoses[3] = (CheckBox) findViewById(ViewIds.checkDose4);
		cbDoses[4] = (CheckBox) findViewById(ViewIds.checkDose5);
		cbDoses[5] = (CheckBox) findViewById(ViewIds.checkDose6);
		cbDoses[6] = (CheckBox) findViewById(ViewIds.checkDose7);
		cbDoses[7] = (CheckBox) findViewById(ViewIds.checkDose8);
		cbDoses[8] = (CheckBox) findViewById(ViewIds.checkDose9);
		cbDoses[9] = (CheckBox) findViewById(ViewIds.checkDose10);
		cbDoses[10] = (CheckBox) findViewById(ViewIds.checkDose11);
		cbDoses[11] = (CheckBox) findViewById(ViewIds.checkDose12);

		// Each listener captures its own final rowIndex and checkbox, so a tap on box k updates
		// only nCheck[k].
		final int[] i = {0};
		final int[] cnt = {12};
		for( i[0] = 0; i[0] < cnt[0]; i[0]++)
		{
			final int  rowIndex =i[0];
			final CheckBox cb  = cbDoses[rowIndex];

			cbDoses[rowIndex].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nCheck[rowIndex] = cb.isChecked();
				}
			});
		}

		lbDoseTime = new TextView[12];
		lbDoseTime[0] = (TextView) findViewById(ViewIds.doseTime1);
		lbDoseTime[1] = (TextView) findViewById(ViewIds.doseTime2);
		lbDoseTime[2] = (TextView) findViewById(ViewIds.doseTime3);
		lbDoseTime[3] = (TextView) findViewById(ViewIds.doseTime4);
		lbDoseTime[4] = (TextView) findViewById(ViewIds.doseTime5);
		lbDoseTime[5] = (TextView) findViewById(ViewIds.doseTime6);
		lbDoseTime[6] = (TextView) findViewById(ViewIds.doseTime7);
		lbDoseTime[7] = (TextView) findViewById(ViewIds.doseTime8);
		lbDoseTime[8] = (TextView) findViewById(ViewIds.doseTime9);
		lbDoseTime[9] = (TextView) findViewById(ViewIds.doseTime10);
		lbDoseTime[10] = (TextView) findViewById(ViewIds.doseTime11);
		lbDoseTime[11] = (TextView) findViewById(ViewIds.doseTime12);

		lbDoseAmount = new TextView[12];
		lbDoseAmount[0] = (TextView) findViewById(ViewIds.doseAmount1);
		lbDoseAmount[1] = (TextView) findViewById(ViewIds.doseAmount2);
		lbDoseAmount[2] = (TextView) findViewById(ViewIds.doseAmount3);
		lbDoseAmount[3] = (TextView) findViewById(ViewIds.doseAmount4);
		lbDoseAmount[4] = (TextView) findViewById(ViewIds.doseAmount5);
		lbDoseAmount[5] = (TextView) findViewById(ViewIds.doseAmount6);
		lbDoseAmount[6] = (TextView) findViewById(ViewIds.doseAmount7);
		lbDoseAmount[7] = (TextView) findViewById(ViewIds.doseAmount8);
		lbDoseAmount[8] = (TextView) findViewById(ViewIds.doseAmount9);
		lbDoseAmount[9] = (TextView) findViewById(ViewIds.doseAmount10);
		lbDoseAmount[10] = (TextView) findViewById(ViewIds.doseAmount11);
		lbDoseAmount[11] = (TextView) findViewById(ViewIds.doseAmount12);

		nDoseAmount = new double[12];
		for( i[0] = 0; i[0] < 12; i[0]++ ) {
			// -1 marks a slot with no amount; values at or below zero are treated as empty when
			// labels are drawn and when a dialog is prefilled.
			nDoseAmount[i[0]] = -1;
		}

		// 服用時刻の読み込みと表示の初期化
		clearDoseRecords();

		// TANI_ID and TANI_NAME are read before restoreDoses because the restored amount labels
		// take their unit from them.
		Bundle bundle = getIntent().getExtras();
		if( bundle != null )
		{
			sTokenDate = bundle.getString("SYNC_KEY_DATETIME");

			nUnitID = bundle.getInt("TANI_ID");
			sUnitName = bundle.getString("TANI_NAME");

			sDoseList = bundle.getString("DOSE_LIST");

			// Without a sync key the incoming DOSE_LIST stays in sDoseList but is not applied to
			// the slots.
			if( sTokenDate != null )
			{
				restoreDoses();
			}
		}
	}
	// Method "CreateInit"

	// "buildDoseList"

	public String buildDoseList()
	{
		// Walks slots 1 to 12 in order and emits one entry per checked slot; for example, only
		// slot 3 checked at '8:05' with amount 1.5 and unit 2 named N gives '3,,8,,5,,1.5,,2,,N',
		// and an amount never entered appears as -1.0.
		String strDoseList = "";

		try
		{
			StringBuilder stringBuilder = new StringBuilder();

			for( int i = 0; i < 12; i ++ )
			{
				if( nCheck[i] )
				{
					// The separator goes before every entry except the first.
					if( !stringBuilder.toString().equals("") ) {
						stringBuilder.append(";;");
					}
					stringBuilder.append(String.valueOf(i + 1));
					stringBuilder.append(",,");
					// Hour and minute are reparsed as integers, which drops a leading zero: '05'
					// becomes 5.
					stringBuilder.append(String.valueOf(Integer.parseInt(lbDoseTime[i].getText().toString().split(":", -1)[0])));
					stringBuilder.append(",,");
					stringBuilder.append(String.valueOf(Integer.parseInt(lbDoseTime[i].getText().toString().split(":", -1)[1])));
					stringBuilder.append(",,");
					stringBuilder.append(String.valueOf(nDoseAmount[i]));
					stringBuilder.append(",,");
					stringBuilder.append(String.valueOf(nUnitID));
					stringBuilder.append(",,");
					stringBuilder.append(String.valueOf(sUnitName));
				}
			}
			strDoseList = stringBuilder.toString();
		}
		catch (Exception ex)
		{
			// Any parse failure, such as a time label without ':', discards the whole list rather
			// than one entry.
			strDoseList = "";
		}

		return strDoseList;
	}
	// Method "buildDoseList"

	// "clearDoseRecords"

	/**
	 * 服用時刻を読み込み、チェックと服薬量表示をクリア
	 */
	private void clearDoseRecords() {
		// Record ids are treated as slot numbers 1 to 12; each loaded row unticks its box, shows
		// its time and blanks its amount. If loadAll returns false, the labels are left unchanged.
		try {
			DoseTimeRecord doseTime = new DoseTimeRecord();
			ArrayList<DoseTimeRecord> doseTimeArray = new ArrayList<DoseTimeRecord>();

			if (doseTime.loadAll(doseTimeArray)) {
				for (int i = 0; i < doseTimeArray.size(); i++) {
					cbDoses[doseTimeArray.get(i).getRecordId() - 1].setChecked(false);
					lbDoseTime[doseTimeArray.get(i).getRecordId() - 1].setText(doseTimeArray.get(i).formatTime());
					lbDoseAmount[doseTimeArray.get(i).getRecordId() - 1].setText("");
				}
			}
		} catch (Exception ex) {
		}
	}
	// Method "clearDoseRecords"

	// "createDoseInputView"

	/**
	 * 服用量入力ビュー作成
	 */
	@SuppressLint("ResourceType")
	private View createDoseInputView(int dialogId, double amount, int unitId, String unitName)
	{
		// Builds a vertical layout: child 0 is a caption and child 1 is a row holding the amount
		// EditText at index 0 and the unit Spinner at index 1. The OK handler in onCreateDialog
		// reads the inputs by these positions, so their order must not change.
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Margins are multiplied by scaledDensity, so a margin of 10 becomes 20 px at density
			// 2.0.
			float density = metrics.scaledDensity;

			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams1.setMargins((int) (10 * density), (int) (5 * density), (int) (10 * density), 0);

			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.setMargins((int) (10 * density), (int) (5 * density), (int) (10 * density), 0);
			LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams3.weight = 1;
			LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0 , LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams4.setMargins((int) (5 * density), 0, 0, 0);
			layoutParams4.weight = 1;

			TextView lb = new TextView(this);
			lb.setTextSize(16.0f);
			lb.setText(getString(StringIds.doseAmountLabel));
			lb.setGravity(Gravity.LEFT);
			layout.addView(lb, layoutParams1);

			LinearLayout lay = new LinearLayout(this);
			lay.setOrientation(LinearLayout.HORIZONTAL);

			final EditText edit = new EditText(this);
			edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// Amounts at or below zero, including the -1 default, leave the field empty;
			// DecimalFormat without a forced separator prints 2.0 as '2' and 1.5 as '1.5'.
			if( amount > 0 )
			{
				DecimalFormat df = new DecimalFormat();
				df.setDecimalSeparatorAlwaysShown(false);
				edit.setText(df.format(amount));
			}
			InputFilter[] filters = new InputFilter[1];
			// Entry is capped at five characters, for example '12.25'.
			filters[0] = new InputFilter.LengthFilter(5);
			edit.setFilters(filters);
			edit.setGravity(Gravity.CENTER);
			lay.addView(edit, layoutParams3);

			// アイテムを選択して表示

			final int valueArrayId = ArrayIds.tani_ids;
			final int optionArrayId = ArrayIds.tani_names;

			Spinner spinner = new Spinner(this);

			spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					Spinner spinner = (Spinner) parent;

					// Focusability is switched off before the initial selection is set, so the
					// first callback only turns it back on.
					if (!spinner.isFocusable())
					{
						spinner.setFocusable(true);
					}
					else
					{
						String unitName = (String) spinner.getSelectedItem();

						String unitID = AppState.lookupArrayValue(optionArrayId, valueArrayId, unitName);
						if (unitID.equals(""))
						{
							unitID = String.valueOf(TANI_OTHER);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});

			String[] singleUnitNames = getResources().getStringArray(optionArrayId);
			// For the free-text unit, the name at position TANI_OTHER - 1 is replaced by the
			// stored custom name, so the spinner shows it and the OK handler gets it back.
			if( unitId == TANI_OTHER)
			{
				if(!unitName.equals(""))
				{
					singleUnitNames[TANI_OTHER - 1] = unitName;
				}
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, singleUnitNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			spinner.setPrompt(getString(StringIds.unitPrompt));
			spinner.setFocusable(false);
			// Unit ids are 1-based positions in the name array, so id 3 selects position 2.
			spinner.setSelection( unitId - 1);

			lay.addView(spinner, layoutParams4);

			layout.addView(lay, layoutParams2);

			return layout;
		}
		catch (Exception ex)
		{

		}
		return null;
	}
	// Method "createDoseInputView"

	// "onActivityResult"

	/**
	 * インテントコールバック。
	 *
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// For code 62 the result code and data are ignored: the times are reloaded from storage
		// whenever the time-setting screen returns.
		if( requestCode == 62 )
		{
			refreshDoseTimes();
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	// Method "onActivityResult"

	// "onCreate"

	/**
	 * アクティビティ初期化。
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before CreateInit, which looks up every slot view.
		setContentView(LayoutIds.medicineChkInput);

		TextView lb = (TextView) findViewById(ViewIds.titleLabel);
		lb.setTextSize(AppState.fitTextSize(getText(StringIds.medicineChkInputTitle).toString(), getDisplayWidth(), getMetrics()));

		CreateInit();
    }
	// Method "onCreate"

	// "onCreateDialog"

	/**
	 * ダイアログ初期化。
	 */
	@Override
	protected Dialog onCreateDialog(final int dialogId)
	{
		try
		{
			String title = "";

			// The dialog id equals the slot number 1 to 12; any other id leaves the title empty.
			switch (dialogId)
			{
			case 1:
				title += getString(StringIds.doseTimeTitle1);
				break;
			case 2:
				title += getString(StringIds.doseTimeTitle2);
				break;
			case 3:
				title += getString(StringIds.doseTimeTitle3);
				break;
			case 4:
				title += getString(StringIds.doseTimeTitle4);
				break;
			case 5:
				title += getString(StringIds.doseTimeTitle5);
				break;
			case 6:
				title += getString(StringIds.doseTimeTitle6);
				break;
			case 7:
				title += getString(StringIds.doseTimeTitle7);
				break;
			case 8:
				title += getString(StringIds.doseTimeTitle8);
				break;
			case 9:
				title += getString(StringIds.doseTimeTitle9);
				break;
			case 10:
				title += getString(StringIds.doseTimeTitle10);
				break;
			case 11:
				title += getString(StringIds.doseTimeTitle11);
				break;
			case 12:
				title += getString(StringIds.doseTimeTitle12);
				break;
			}

			// 選択項目取得準備
			final int valueArrayId = ArrayIds.tani_ids;
			final int optionArrayId = ArrayIds.tani_names;

			// nSetDose, nUnitID and sUnitName are read at this point, so Button_Click must set
			// nSetDose before calling showDialog.
			final View doseView = createDoseInputView(dialogId, nSetDose, nUnitID, sUnitName);

			AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(0).setTitle(title).setView(doseView)
				.setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						LinearLayout layout = ((LinearLayout) ((LinearLayout) doseView).getChildAt(1));
						String sAmount = ((EditText) layout.getChildAt(0)).getText().toString();

						String unitName = (String) ((Spinner)layout.getChildAt(1)).getSelectedItem();
						// The unit name is mapped back to its id; a name not found in the array,
						// such as a custom one, falls back to TANI_OTHER.
						String strTaniID = AppState.lookupArrayValue(optionArrayId, valueArrayId, unitName);
						if (strTaniID.equals(""))
						{
							strTaniID = String.valueOf(TANI_OTHER);
						}

						// Empty or unparsable text leaves -1, which the labels treat as no amount.
						double fAmount = -1;
						try {
							fAmount = Double.parseDouble(sAmount);
						} catch (Exception ex) {
						}

						// The unit is shared state, so this choice applies to every slot.
						nUnitID = Integer.parseInt(strTaniID);

						sUnitName = unitName;
						nDoseAmount[dialogId - 1] = fAmount;

						// Removing the dialog makes the next showDialog with this id call
						// onCreateDialog again, so the fields are rebuilt from current values
						// instead of reusing the cached dialog.
						removeDialog(dialogId);

						updateAmountLabels(dialogId, fAmount, nUnitID, sUnitName);
					}
				}).setNegativeButton(StringIds.buttonCancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Cancel discards the input and also removes the dialog so that it is
						// rebuilt next time.
						removeDialog(dialogId);
					}
				}).create();

			return alertDialog;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	// Method "onCreateDialog"

	// "onKeyDown"

	/**
	 * 「Back」ボタン押下。
	 */
	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key returns the same result as BtnBack_Click and finishes here; other keys go
		// to the superclass.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			sDoseList = buildDoseList();

			Intent intent = new Intent();

			Bundle bundle = new Bundle();
			bundle.putString("DOSE_LIST", sDoseList);
			bundle.putInt("TANI_ID", nUnitID);
			bundle.putString("TANI_NAME", sUnitName);

			/* intent にデータをセット */
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);

			finish();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	// Method "onKeyDown"

	// "onResume"

	@Override
	protected void onResume() {
		super.onResume();
	}
	// Method "onResume"

	// "refreshDoseTimes"

	/**
	 * 服用時刻ラベル更新。
	 */
	private void refreshDoseTimes()
	{
		try
		{
			// Only the time labels are updated; unlike clearDoseRecords, the checks and amounts
			// entered on this screen are kept.
			DoseTimeRecord doseTime = new DoseTimeRecord();
			ArrayList<DoseTimeRecord> doseTimeArray = new ArrayList<DoseTimeRecord>();

			if( doseTime.loadAll(doseTimeArray) )
			{
				for( int i = 0; i < doseTimeArray.size(); i++ ) {
					lbDoseTime[doseTimeArray.get(i).getRecordId() - 1].setText(doseTimeArray.get(i).formatTime());
				}
			}
		}
		catch( Exception ex )
		{
		}
	}
	// Method "refreshDoseTimes"

	// "restoreDoses"

	/**
	 * 服用量復元。
	 */
	private void restoreDoses()
	{
		try
		{
			// A null or empty list leaves every slot as CreateInit set it.
			if( sDoseList == null )
			{
				return;
			}

			if( sDoseList.equals("") )
			{
				return;
			}

			String arrStrDoses[] = null;
			String arrStrDose[] = null;

			/* フォーマットの指定 */
			DecimalFormat df = new DecimalFormat();
			df.setDecimalSeparatorAlwaysShown(false);

			// Limit -1 keeps trailing empty fields, so field positions stay fixed.
			arrStrDoses = sDoseList.split(";;", -1);

			// Entries are applied one by one; a malformed entry throws and stops the loop, leaving
			// the earlier entries applied.
			for( int i = 0; i < arrStrDoses.length; i++ )
			{
				arrStrDose = arrStrDoses[i].split(",,", -1);
				// Field 0 is the 1-based slot number, used both to set nCheck and to tick the box.
				nCheck[Integer.parseInt(arrStrDose[0]) - 1] = true;

				cbDoses[Integer.parseInt(arrStrDose[0]) - 1].setChecked(true);

				 // Hour and minute become H:MM; for example, 8 and 5 give '8:05'.
				 lbDoseTime[Integer.parseInt(arrStrDose[0]) - 1].setText(String.format("%01d:%02d",
					 Integer.parseInt(arrStrDose[1]),
					 Integer.parseInt(arrStrDose[2])));

				if( Double.parseDouble(arrStrDose[3]) > 0 )
				{
					// The label's unit comes from the screen-wide nUnitID and sUnitName, not from
					// fields 4 and 5 of the entry; a standard id is looked up from ids to names.
					if (nUnitID != TANI_OTHER ) {
						lbDoseAmount[Integer.parseInt(arrStrDose[0]) - 1].setText(df.format(Double.parseDouble(arrStrDose[3])) +
							" " + AppState.lookupArrayValue(ArrayIds.tani_ids, ArrayIds.tani_names, String.valueOf(nUnitID)));
					}
					else
					{
						lbDoseAmount[Integer.parseInt(arrStrDose[0]) - 1].setText(df.format(Double.parseDouble(arrStrDose[3])) +
							" " + sUnitName);
					}
				}
				// The amount is stored even when zero or negative, so a later dialog sees it but
				// prefills nothing.
				nDoseAmount[Integer.parseInt(arrStrDose[0]) - 1] = Double.parseDouble(arrStrDose[3]);
			}
		}
		catch( Exception ex )
		{
		}
	}
	// Method "restoreDoses"

	// "updateAmountLabels"

	/**
	 * 設定ラベル更新。
	 */
	private void updateAmountLabels(int dialogId, double amount, int unitId, String unitName)
	{
		try
		{
			/* フォーマットの指定 */
			DecimalFormat df = new DecimalFormat();
			df.setDecimalSeparatorAlwaysShown(false);

			// An amount at or below zero clears this slot's label.
			if( amount > 0 )
			{
				lbDoseAmount[dialogId - 1].setText(df.format(amount) + " " + unitName);
			}
			else
			{
				lbDoseAmount[dialogId - 1].setText("");
			}

			// Every slot with an amount is relabelled with the newly chosen unit name, because all
			// slots share one unit; for example, choosing unit B in slot 2 changes slot 5's '1 A'
			// to '1 B'.
			for( int i = 0; i < 12; i++ )
			{
				if( nDoseAmount[i] > 0 )
				{
					lbDoseAmount[i].setText(df.format(nDoseAmount[i]) + " " + unitName);
				}
			}
		}
		catch( Exception ex )
		{
		}
	}
	// Method "updateAmountLabels"

}
