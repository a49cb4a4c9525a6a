/*
 * Lists one month of blood pressure records, oldest or newest first, and opens the input screen
 * for a tapped record. CreateInit wires up the views, starts a category-0 device sync, and picks
 * the month: the current one, or the one from the intent extras in restricted builds when a
 * preference is off. It also sets up tab navigation and, when the feature flag is on or the build
 * is official, the footer. onResume and the month and sort buttons each call loadList, which
 * reloads the month from the database into DiaryEntry rows. A load failure shows an error dialog
 * that closes the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.db.BloodPressureRecord;
import app.db.IxdadexTable;

import app.diary.DiaryAdapter;
import app.diary.DiaryEntry;

import app.ixdadex.DataSyncTask;

import app.modes.AppVariantChecker;

import device.FeatureFlags;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabNavigation;

public class BloodDisp extends BottomNavActivity2 implements TabConstants {
	
	private TextView summaryText;
	private Button prevButton;
	private Button nextButton;
	protected TextView emptyView;
	protected ListView listView;
	private int year;
	private int month;

	private boolean sortDescending;

	protected AlertDialog.Builder dialogBuilder;
	
	private DataSyncTask ixdadexSync;
	
	/**
	 * Closes this screen once the dialog is dismissed. The code value is embedded in the
	 * message.
	 */
	private void showErrorDialog(String value) {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(this.getResources().getString(StringIds.errorTitle));
		dialogBuilder.setMessage(this.getResources().getString(StringIds.errorMessage) + " （CODE=" + value + "）" + "\n" + this.getResources().getString(StringIds.errorAction));
		dialogBuilder.setPositiveButton("OK", null);
		dialogBuilder.setOnDismissListener(dialog -> finish());
		dialogBuilder.show();
	}

	@Override
	protected void CreateInit() {
		super.CreateInit();
	    
	    startIxdadexSync();
	    
	    summaryText = (TextView)findViewById(ViewIds.txtYearMonth);
		prevButton = (Button)findViewById(ViewIds.btnPrevMonth);
		nextButton = (Button)findViewById(ViewIds.btnNextMonth);
		emptyView = (TextView)findViewById(ViewIds.txtEmpty);
		
		listView = (ListView)findViewById(ViewIds.listData);
        listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DiaryEntry selectedEntry = (DiaryEntry)((ListView)parent).getItemAtPosition(position);
				// Opens BloodInput3 by class name and passes the entry's record id as "ID".
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodInput3"); 
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// loadList stores the record id in the entry's dayCount field, and it is read back
				// here.
				i.putExtra("ID", selectedEntry.getDayCount());
				startActivity(i);
			}
		});
		
		// Calendar.MONTH is zero-based, so month is kept one-based by adding 1.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		
		// 日付指定の処理
		Bundle bundle = this.getIntent().getExtras();
		// Extras override the month only in a restricted build where PrefControlModeGlu is false.
		if (bundle != null) {
			boolean bDateSel = false;
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        if (AppState.isRestrictedBuild()) {
			    if (!prefs.getBoolean("PrefControlModeGlu", false)) {
			            bDateSel = true;
			    }
	        }
	        if (bDateSel) {
		    	year = bundle.getInt("MeasYear");
		    	month = bundle.getInt("MeasMonth");
	        }
		}
		
	    sortDescending = false;
	    
	    navigateTab(BloodDisp.this, TabType.TAB_LIST, AppConstants.packageName, 
			"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodGraph2");

		boolean featureEnabled = FeatureFlags.isEnabled();
		boolean officialBuild = AppVariantChecker.isOfficialBuild();
	     // The footer, header text and the isDaily handling apply only when the feature flag is on
	     // or the build is official.
	     if (featureEnabled || officialBuild) {
			findViewById(ViewIds.layoutFooter).setVisibility(View.VISIBLE);

		    // header icon change
			TextView txtHeader =  ((TextView)findViewById(ViewIds.txtHeader));
			txtHeader.setText(getString(StringIds.bloodDispHeader));

	        // An isDaily launch hides layoutNotDaily.
	        if( bundle != null && bundle.getBoolean("isDaily") == true )
	        {
	        	findViewById(ViewIds.layoutNotDaily).setVisibility( View.GONE );
	        }
		}
	}

	public void navigateTab(Activity activity, TabType tab, String packageName, String targetTab) 
	{
		TabNavigation.setupTabSwitch(this, activity, tab, packageName, targetTab);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadList();
	}

	/**
	 * Steps one month back or forward from the first of the current month, so month-end days
	 * cannot overflow. Example: January stepped back becomes December of the previous year. On an
	 * exception the month is left unchanged and nothing is reloaded.
	 */
	public void BtnMonth_Click(View v) {
		try {
	        Calendar c = Calendar.getInstance();
	        c.set(year, month - 1, 1);
			
	        if (v == prevButton) {
	        	c.add(Calendar.MONTH, -1);
	        }
	        
	        if (v == nextButton) {
	        	c.add(Calendar.MONTH, 1);
	        }
	        
	        // getYear is offset by 1900 and getMonth is zero-based.
	        year = c.getTime().getYear() + 1900;
	        month = c.getTime().getMonth()+1;
	        
	        loadList();
		}
		catch (Exception ex) {
		}
	}
	
	public void BtnSort_Click(View v) {
		sortDescending = !sortDescending;
		loadList();
	}
	
	private void loadList() {
		ArrayList<DiaryEntry> entryList;
		
		entryList = new ArrayList<DiaryEntry>();
		
		try {
			summaryText.setText(AppState.formatMonthYearPadded(year, month));
			
			BloodPressureRecord bp = new BloodPressureRecord();
			bp.setYear2(year);
			bp.setMonth2(month);
			
			ArrayList<BloodPressureRecord> dbList = new ArrayList<BloodPressureRecord>();
			dbList.clear();
			// If loadMonth returns false, the list stays empty and the empty view is shown.
			if (bp.loadMonth(dbList, sortDescending)) {
				String lastDate = "";
				for (int i = 0; i < dbList.size(); i++) {
					DiaryEntry entry = new DiaryEntry();
					entry.setDayCount(dbList.get(i).getRecordId());
					entry.setYear(dbList.get(i).getYear2());
				    entry.setMonth(dbList.get(i).getMonth2());
					entry.setDay(dbList.get(i).getDay2());
					entry.setHour(dbList.get(i).getHour());
					entry.setMinute(dbList.get(i).getMinute());
					// DiaryEntry fields are filled by position, not by name. For example,
					// getBloodH goes into level, the pulse goes into bloodSugar, and the record id
					// goes into dayCount.
					entry.setLevel(dbList.get(i).getBloodH());
					entry.setScore(dbList.get(i).getBloodL());
					entry.setBloodSugar(dbList.get(i).getPulse());
					entry.setMaxValue(dbList.get(i).getEntryKbn());
					entry.setExtra(dbList.get(i).getMedicineFlg());
					entry.setNote(dbList.get(i).getMemo());
					
					// 日付が変わった最初の行に印を付ける
					if (lastDate.equals(dbList.get(i).getDateKey())) {
						entry.setFlagged(false);
					}
					else {
						entry.setFlagged(true);
					}
					lastDate = dbList.get(i).getDateKey();
					
					entry.setTotal(dbList.get(i).getManualFlg());					
					entryList.add(entry);
				}
			}
			DiaryAdapter adapter = new DiaryAdapter(this, entryList);
			
			// Only one of the empty view and the list is visible at a time.
			if (entryList.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			
			listView.setAdapter(adapter);
		}
		catch (Exception ex) {
			// Any failure shows code 001; dismissing the dialog finishes this screen.
			showErrorDialog("001");
		}
	}
	
	/**
	 * Starts a category-0 DataSyncTask only when IxdadexTable holds a collaboration entry for that
	 * category. Failures are logged and do not stop setup.
	 */
	private void startIxdadexSync() {
		try {
			Log.i("BloodDisp", "StartIXDADEXSync-----------------");

			if (IxdadexTable.loadCollaboByCategory(0) != null ) {
				ixdadexSync = new DataSyncTask(this, 0);
				ixdadexSync.execute();
			}
			else {
				Log.i("BloodDisp", "[ERR]連携するデバイスがない");
			}
		} catch (Exception ex) {
			String s = ex.getMessage();
			Log.e("BloodDisp", "StartIXDADEXSync failed: " + s, ex);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	 /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the header text is sized and before CreateInit looks up
        // views.
        setContentView(LayoutIds.bloodDisp);
		((TextView)findViewById(ViewIds.txtHeader)).setTextSize(AppState.fitTextSize(this.getText(StringIds.bloodDispTitle).toString(),getDisplayWidth(),getMetrics()));
		CreateInit();
    }
}
