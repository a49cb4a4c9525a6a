/*
 * Shows one year's medicine records in a list, with buttons to step a year back or forward, to
 * toggle the sort order and to open the entry screen. year and month start at today's date.
 * loadMonthRecords queries storage for that year, copies each record into a MeasurementRecord for
 * RecordAdapter, and switches between the list and an empty-message panel. The list is loaded in
 * onResume, so it appears on first display and refreshes after returning from MedicineInput, and
 * tapping a row opens MedicineInput with that row's record id as the ID extra.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.MedicineRecord;
import app.glucose3.MeasurementRecord;
import app.glucose3.RecordAdapter;
import app.modes.AppVariantChecker;

import device.FeatureFlags;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MedicineDisp extends SmbgMenuActivity
{
	// Member variables
	private int year;
	/**
	 * Month 1 to 12, used only with year to build a calendar date; the list itself covers the
	 * whole year.
	 */
	private int month;

	private TextView medicineIndexLabel;
	private Button medicineRangeButtonLeft;
	private Button medicineRangeButtonRight;

	protected LinearLayout emptyMessageView;

	protected ListView medicineListView;

	/**
	 * Sort flag passed to the storage query and flipped by BtnSort_Click.
	 */
	private boolean medicineSort;

	// "BtnMonth_Click"

	/**
	 * 「前年」ボタン、「翌年」ボタン押下
	 */
	@SuppressLint("NonConstantResourceId")
	public void BtnMonth_Click(View view) {
		try {
			Calendar cal = Calendar.getInstance();

			// Calendar months are 0-based, hence month - 1; the date is fixed to day 1 before the
			// year is shifted.
			cal.set(year, month - 1, 1);

			if( view == medicineRangeButtonLeft )
			{
				cal.add(Calendar.YEAR, -1);
			}

			if( view == medicineRangeButtonRight )
			{
				cal.add(Calendar.YEAR, 1);
			}

			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;

			loadMonthRecords();
		} catch (Exception ex) {
		}
	}
	// Method "BtnMonth_Click"

	// "BtnSort_Click"

	/**
	 * 「並び順」ボタン押下
	 */
	public void BtnSort_Click(View view)
	{
		medicineSort = !medicineSort;
		loadMonthRecords();
	}
	// Method "BtnSort_Click"

	// "Btn_Click_Regist"

	/**
	 * 「登録」ボタン押下。
	 */
	public void Btn_Click_Regist(View view)
	{
		try
		{
			// Opens the entry screen by class name in a new task with no ID extra, unlike the row
			// tap, which passes one.
			Intent intent = new Intent(Intent.ACTION_MAIN);

			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineInput");

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);
		}
		catch (Exception ex)
		{
		}
	}
	// Method "Btn_Click_Regist"

	// "CreateInit"

	/*
	 * 表示初期化。
	 */
	@Override
	protected void CreateInit()
	{
		super.CreateInit();

		medicineIndexLabel = (TextView) findViewById(ViewIds.yearLabel);

		medicineRangeButtonLeft = (Button) findViewById(ViewIds.prevYearButton);

		medicineRangeButtonRight = (Button) findViewById(ViewIds.nextYearButton);

		emptyMessageView = findViewById(ViewIds.emptyMessagePanel);

		medicineListView = (ListView) findViewById(ViewIds.medicineList);
		medicineListView.setScrollingCacheEnabled(false);
		medicineListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				ListView listView = (ListView) adapterView;

				// Rows are the MeasurementRecord objects built in loadMonthRecords, whose index
				// holds the medicine record id.
				MeasurementRecord record = (MeasurementRecord) listView.getItemAtPosition(position);

				Intent intent = new Intent(MedicineDisp.this, MedicineInput.class);
				intent.putExtra("ID", record.getIndex());

				startActivity(intent);
			}
		});

		// Starts on the current year; the list is not loaded here but in onResume.
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		medicineSort = false;
	}
	// Method "CreateInit"

	// "loadMonthRecords"

	/**
	 * 薬剤記録（年単位）の読み込みと表示。
	 */
	private void loadMonthRecords()
	{
		ArrayList<MeasurementRecord> measures = new ArrayList<MeasurementRecord>();

		Calendar cal = Calendar.getInstance();

		/* 検索開始年 */
		cal.set(year, month - 1, 1);
		// Start and end year both resolve to the displayed year, so the query covers a single
		// year.
		String strTempYear = String.format("%04d", cal.get(Calendar.YEAR));
		int startYear = Integer.parseInt(strTempYear);

		/* 検索終了年 */
		cal.set(year, month - 1, 1);
		strTempYear = String.format("%04d", cal.get(Calendar.YEAR));
		int endYear = Integer.parseInt(strTempYear);

		// An exception anywhere below stops loading before setAdapter, leaving the previous list
		// on screen.
		try
		{
			medicineIndexLabel.setText(AppState.formatYearLabel(year));

			MedicineRecord sm = new MedicineRecord();

			ArrayList<MedicineRecord> records = new ArrayList<MedicineRecord>();

			records.clear();

			boolean blRet = false;

			// Records come back in the order chosen by medicineSort.
			blRet = sm.loadBySyncEntRange(startYear, endYear, records, medicineSort);

			String sLastDate = "";

			if( blRet )
			{
				for( int i = 0; i < records.size(); i++ )
				{
					String sDate = records.get(i).getShiftedDate();
					// A record is kept only when the first four characters of its shifted date
					// equal the displayed year.
					if (year == Integer.parseInt(sDate.substring(0, 4)))
					{
						// Each medicine field is copied into a MeasurementRecord setter; the
						// pairing is fixed here, so changing it changes what each list row
						// receives.
						MeasurementRecord mr = new MeasurementRecord();

						mr.setIndex(records.get(i).getRecordId());

						mr.setName(records.get(i).getMedicineName());
						mr.setAmount(records.get(i).getMedicineKbn());

						mr.setDateLabel(records.get(i).getMedicineCode());
						mr.setLevel(records.get(i).getCategoryId());
						mr.setSubtitle(AppState.lookupArrayValue(ArrayIds.category_ids, ArrayIds.category_names,
																String.valueOf(records.get(i).getCategoryId())));

						mr.setDateCode(records.get(i).getStartDate());
						mr.setCount(records.get(i).getDosingPeriod());

						mr.setCategory(records.get( i).getDosingInterval());
						mr.setQuantity(records.get(i).getDailyDose());
						mr.setRank(records.get(i).getTaniId());

						// Unit id 10 carries a free-text unit name; other ids are looked up in the
						// unit name array.
						if (records.get(i).getTaniId() != 10) {
							mr.setUnit(AppState.lookupArrayValue(ArrayIds.tani_ids, ArrayIds.tani_names,
								String.valueOf(records.get(i).getTaniId())));
						}
						else
						{
							mr.setUnit(records.get(i).getTaniName());
						}
						mr.setComment(records.get(i).getUsage());

						mr.setPriority(records.get(i).getCheckDosingFlg());
						mr.setStatus(records.get(i).getAlartFlg());
						mr.setSortOrder(records.get(i).getSoundLevel());

						mr.setExtra(records.get(i).getMannerSoundFlg());
						mr.setTimestamp(records.get(i).getSyncEntDatetime());
						mr.setPhoto(records.get(i).getSyncKeyDatetime());
						mr.setNote(records.get(i).getMemo());

						// Only the first record of each run with the same shifted date is marked;
						// for example, dates A, A, B give true, false, true.
						if( sLastDate.equals(sDate))
						{
							mr.setMarked(false);
						}
						else
						{
							mr.setMarked(true);
						}

						measures.add(mr);

						sLastDate = sDate;
					}
				}
			}

			RecordAdapter adapter = new RecordAdapter(this, measures);

			// With no matching rows, the empty-message panel replaces the list.
			if (measures.size() == 0)
			{
				emptyMessageView.setVisibility(View.VISIBLE);
				medicineListView.setVisibility(View.GONE);
			}
			else
			{
				emptyMessageView.setVisibility(View.GONE);
				medicineListView.setVisibility(View.VISIBLE);
			}

			medicineListView.setAdapter(adapter);
		}
		catch (Exception ex)
		{
		}
	}
	// Method "loadMonthRecords"

	// "onCreate"

	/*
	 * アクティビティ初期化。
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean featureEnabled = FeatureFlags.isEnabled();
		boolean officialBuild = AppVariantChecker.isOfficialBuild();
		// The plain layout is used only when the feature flag is off and the build is not
		// official; otherwise the extended layout is used.
		if(!featureEnabled && !officialBuild)
			setContentView(LayoutIds.medicineDisp);
		else
			setContentView(LayoutIds.medicineDispExtended);

		TextView lb = (TextView) findViewById(ViewIds.titleLabel);
		lb.setTextSize(AppState.fitTextSize(getText(StringIds.medicineDispTitle).toString(), getDisplayWidth(), getMetrics()));

		CreateInit();
	}
	// Method "onCreate"

	// "onResume"

	/*
	 * アクティビティリジューム。
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Reloading here refreshes the list each time the screen comes back to the foreground, for
		// example after adding a record in MedicineInput.
		loadMonthRecords();
	}
	// Method "onResume"

}
