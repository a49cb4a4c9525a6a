/*
 * Yearly list of registered medicines. onCreate sets the layout and title size, then CreateInit
 * binds the views and sets the current year and month. loadMonthList runs on every onResume and
 * after the year or sort buttons; it reads that year's medicine records, copies each into a
 * MeasurementRecord row and switches between the list and the empty-state layout. Tapping a row
 * opens MedicineInput for that record, and returning from it reloads the list.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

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
import app.glucose3.MedicineTabs;
import app.glucose3.RecordAdapter;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MedicineDispTabList extends SmbgMenuActivity {
	private TextView titleView;
	private Button nextButton;
	private Button prevButton;
	/**
	 * Current year and 1-based month; the buttons only ever shift the year, and only the year
	 * limits the query.
	 */
	private int year;
	private int month;
	protected ListView listView;
	protected LinearLayout emptyLayout;

	/**
	 * Reset to false in every CreateInit, flipped by BtnSort_Click and passed to
	 * loadBySyncEntRange to choose the row order.
	 */
	private boolean sortReversed;

	//-------------------------------------------------------------------
	//		title   	:CreateInit (オーバーライド)
	//		content 	:画面制御初期化処理
	//						 画面コントロール取得、初期設定を行う
	//												
	@Override
	protected void CreateInit() {
		super.CreateInit();
		titleView = (TextView)findViewById(ViewIds.txt_year);
		prevButton = (Button)findViewById(ViewIds.btn_prev);
		nextButton = (Button)findViewById(ViewIds.btn_next);
		emptyLayout = (LinearLayout)findViewById(ViewIds.layout_empty);
		listView = (ListView)findViewById(ViewIds.list_medicine);
		listView.setScrollingCacheEnabled(false);
		// The tapped row's index is passed to MedicineInput in the "ID" extra.
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MeasurementRecord rec = (MeasurementRecord)((ListView)parent).getItemAtPosition(position);
				Intent startActivity = new Intent(MedicineDispTabList.this, MedicineInput.class);
				startActivity.putExtra("ID", rec.getIndex());
				startActivity(startActivity);
			}
		});
		
	    Calendar now = Calendar.getInstance();
	    year = now.get(Calendar.YEAR);
	    // Calendar months are 0-based, so 1 is added here; BtnMonth_Click and loadMonthList
	    // subtract it again.
	    month = now.get(Calendar.MONTH) + 1;
		sortReversed = false;
		MedicineTabs.showMode(this, MedicineNoteConstants.ScreenMode.MEDICINE_LIST);
	}

	//-------------------------------------------------------------------
	//		title   	:onCreateイベント処理(override)
	//		content 	:アクティビティ初期化を行う
	// 
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before CreateInit looks up its views, or findViewById finds
		// nothing and returns null.
		setContentView(LayoutIds.medicine_disp_tab_list);
		TextView appTitle = (TextView)findViewById(ViewIds.txt_app_title);
		String appname    = getText( StringIds.title_medicine_list ).toString();
		appTitle.setTextSize(AppState.fitTextSize(appname, getDisplayWidth(), getMetrics()));		
		CreateInit();
	}

	//-------------------------------------------------------------------
	//		title   	:年選択ボタン(前/次)押下時処理
	//		content 	:選択された年のデータをデータベースから取得し、リストを表示する
	public void BtnMonth_Click(View v) {
		try {
			  Calendar now = Calendar.getInstance();
			  // Starts from day 1 of the stored month; prev subtracts one year and next adds one,
			  // so year Y becomes Y-1 or Y+1, and any other view leaves it as it is before the
			  // reload.
			  now.set(year, month-1, 1);
			  if(v == prevButton) 
				  now.add(Calendar.YEAR, -1);
			  if(v == nextButton)
				  now.add(Calendar.YEAR, 1); 
			  year = now.get(Calendar.YEAR);
			  month = now.get(Calendar.MONTH) + 1;
			  loadMonthList();
		}
		catch(Exception e) {
		}		
	}

	//-------------------------------------------------------------------
	//		title   	:ソートボタン押下時処理
	//		content 	:選択された年のデータをデータベースから取得し、新しい順または古い順のリストを表示する
	//					 新しい順 と 古い順＜－ 押下処理でトグル動作
	public void BtnSort_Click(View v) {
		// Each press toggles the order and reloads the same year.
		sortReversed = !sortReversed;
		loadMonthList();
	}	

	//-------------------------------------------------------------------
	//		title   	:年内のデータをデータベースから取得し、リストを表示する
	//		content 	:内部フラグに応じて、新しい順または古い順のリストを表示
	private void loadMonthList() {
		ArrayList<MeasurementRecord> listSource = new ArrayList<MeasurementRecord>();
		
		Calendar cal = Calendar.getInstance();
	    cal.set(year, month-1, 1);
	    // The start key is only the year, zero-padded to four digits and parsed back, e.g. year
	    // 987 gives "0987" and then 987; the end key equals it, so the query covers one year
	    // value.
	    int startEntDate = Integer.parseInt(String.format("%04d", cal.get(Calendar.YEAR)));
		int endEntDate = startEntDate;
		cal.set(year, month-1, 1);
		
	    
		try {
			titleView.setText(AppState.formatYearLabel(year));
			
			MedicineRecord medicineRecord = new MedicineRecord();
			ArrayList<MedicineRecord> medicineRecordList = new ArrayList<MedicineRecord>();
		    
			medicineRecordList.clear();
			boolean ret = medicineRecord.loadBySyncEntRange(startEntDate, endEntDate, medicineRecordList, sortReversed);
			// Holds the shifted date of the previous kept row; because it starts empty, the first
			// kept row is always marked.
			String lastShiftedDate = "";
			if(ret) {
				for(int i = 0; i < medicineRecordList.size(); i++) {
					String shiftedDate = medicineRecordList.get(i).getShiftedDate();
					// Records whose shifted date starts with a different year are skipped, even
					// when the query returned them.
					int work_year = Integer.parseInt(shiftedDate.substring(0, 4));
					if(year != work_year)
						continue;
					// Each medicine field goes into a generic MeasurementRecord slot whose name
					// does not match it, e.g. kbn into amount, code into date label and category
					// id into level.
					MeasurementRecord measurementRecord = new MeasurementRecord();						
					measurementRecord.setIndex(medicineRecordList.get(i).getRecordId());
					measurementRecord.setName(medicineRecordList.get(i).getMedicineName());	
					measurementRecord.setAmount(medicineRecordList.get(i).getMedicineKbn());
					measurementRecord.setDateLabel(medicineRecordList.get(i).getMedicineCode());
					measurementRecord.setLevel(medicineRecordList.get(i).getCategoryId());
					measurementRecord.setSubtitle(AppState.lookupArrayValue(ArrayIds.category_ids, ArrayIds.category_names, String.valueOf(medicineRecordList.get(i).getCategoryId())));
					measurementRecord.setDateCode(medicineRecordList.get(i).getStartDate());
					measurementRecord.setCount(medicineRecordList.get(i).getDosingPeriod());
					measurementRecord.setCategory(medicineRecordList.get(i).getDosingInterval());
					measurementRecord.setQuantity(medicineRecordList.get(i).getDailyDose());
					measurementRecord.setRank(medicineRecordList.get(i).getTaniId());
					// Unit id 10 uses the record's own unit name; every other id is looked up in
					// the tani id and name arrays.
					if(medicineRecordList.get(i).getTaniId() != 10){	
						measurementRecord.setUnit(AppState.lookupArrayValue(ArrayIds.tani_ids, ArrayIds.tani_names, String.valueOf(medicineRecordList.get(i).getTaniId())));
					}else {
						measurementRecord.setUnit(medicineRecordList.get(i).getTaniName());
					}
					measurementRecord.setComment(medicineRecordList.get(i).getUsage());
					measurementRecord.setPriority(medicineRecordList.get(i).getCheckDosingFlg());
					measurementRecord.setStatus(medicineRecordList.get(i).getAlartFlg());
					measurementRecord.setSortOrder(medicineRecordList.get(i).getSoundLevel());
					measurementRecord.setExtra(medicineRecordList.get(i).getMannerSoundFlg());
					measurementRecord.setTimestamp(medicineRecordList.get(i).getSyncEntDatetime());
					measurementRecord.setPhoto(medicineRecordList.get(i).getSyncKeyDatetime());
					measurementRecord.setNote(medicineRecordList.get(i).getMemo());
					// A row is marked only when its shifted date differs from the previous kept
					// row, so when records arrive grouped by date, only the first row of each date
					// is marked.
					if(lastShiftedDate.equals(shiftedDate)){
						measurementRecord.setMarked(false);
					}else{
						measurementRecord.setMarked(true);
					}
					listSource.add(measurementRecord);
					lastShiftedDate = shiftedDate;
				}				
			}
		
			RecordAdapter adapter = new RecordAdapter(this, listSource);
			
			// An empty result hides the list and shows the empty layout; the adapter is set in
			// both cases.
			if(listSource.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			
			listView.setAdapter(adapter);
		}
	    catch(Exception e) {
	    }
	}	

	//-------------------------------------------------------------------
	//		title   	:onResumeイベント処理(override)
	//		content 	:画面復帰時に呼び出される処理。
	//					 リストを再取得し表示を更新する	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// onResume follows onCreate, so this also does the first load, and it brings in edits made
		// in MedicineInput on return.
		loadMonthList();
	}		
}
