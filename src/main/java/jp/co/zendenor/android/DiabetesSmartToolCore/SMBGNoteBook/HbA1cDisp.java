/*
 * Lists the stored HbA1c records and lets the user open one for editing. onCreate sets the layout,
 * fits the title size to the screen width and then runs CreateInit. CreateInit wires the tab
 * switch and, when a feature flag or an official build is detected, swaps in an alternate header
 * and title. It then calls loadRecords, which turns each database row into a map for
 * HbA1cListAdapter. A row tap starts HbA1cInput with request code 1, and a result for that code
 * reloads the list.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.Hba1cDateView;

import device.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabNavigation;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;

import app.modes.AppVariantChecker;

public class HbA1cDisp extends SmbgMenuActivity implements TabConstants{
	/**
	 * Reset on every loadRecords call and used only to load all rows into a fresh list.
	 */
	private Hba1cDateView mDbRow;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView( LayoutIds.hba1c_disp );
		
		// タイトルの文字サイズを画面幅に合わせる
		TextView hba1c_txt_title = (TextView ) findViewById( ViewIds.hba1c_txt_title );
		hba1c_txt_title.setTextSize( AppState.fitTextSize(
				getText(StringIds.hba1c_title).toString(), getDisplayWidth(), getMetrics()));

		// Runs after setContentView because CreateInit and loadRecords look up views from this
		// layout.
		CreateInit();
	}

	@Override
	protected void CreateInit() {
		super.CreateInit();

		// タブの制御
		this.startTabActivity(
				this,
				TabType.TAB_LIST,
				AppConstants.packageName,
				"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphHba1cDisp02");
		// 両方の判定を必ず評価する
		boolean featureEnabled = FeatureFlags.isEnabled();
		boolean officialBuild = AppVariantChecker.isOfficialBuild();
		// Either condition alone hides the SMBG menu buttons, shows the replacement header and
		// changes the title text.
		if(featureEnabled || officialBuild) {
			LinearLayout smbgMenuButtonLayout = (LinearLayout) this.findViewById(ViewIds.smbg_menu_button_layout);
			// Only this lookup is null-checked, so the layout must contain the header, title and
			// daily area views.
			if(null!=smbgMenuButtonLayout) {
				smbgMenuButtonLayout.setVisibility(View.GONE);
			}
			this.findViewById(ViewIds.replacement_header).setVisibility(View.VISIBLE);

			TextView textView = (TextView) findViewById(ViewIds.hba1c_txt_title);
			textView.setText(getString(StringIds.hba1c_alt_title));

			// 日別かどうか
			Bundle bundle = getIntent().getExtras();
			if( bundle != null ) {
				// getBoolean returns false when the extra is absent, so the daily area stays
				// visible unless the caller sets it.
				boolean isDaily = bundle.getBoolean("isDaily");
				if( isDaily ) {
					findViewById(ViewIds.daily_hidden_area).setVisibility(View.GONE);
				}
			}
		}

		loadRecords();
	}

	/**
	 * Builds one map per row under keys that the adapter and the click listener read, then shows
	 * the list or the empty-state text.
	 */
	private void loadRecords(){
		mDbRow =new Hba1cDateView();
		ArrayList<Hba1cDateView> result=new ArrayList<Hba1cDateView>();
		mDbRow.loadAll(result);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if(result.size() > 0){
			for(int i=0; i < result.size(); i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				// DateTime must begin with at least eight digits: characters 0-4 are the year, 4-6
				// the month and 6-8 the day, all parsed as ints.
				String DateTime=result.get(i).getDateTime();
				String youbi = AppState.getWeekdayName(
						Integer.parseInt(DateTime.substring(0, 4)),
						Integer.parseInt(DateTime.substring(4, 6)),
						Integer.parseInt(DateTime.substring(6, 8)));
				int nyouhi=AppState.getWeekdayNumber(
						Integer.parseInt(DateTime.substring(0, 4)),
						Integer.parseInt(DateTime.substring(4, 6)),
						Integer.parseInt(DateTime.substring(6, 8)));
				if(DateTime.length() >= 8){
					DateTime.substring(0,8);
				}
				String dateText = AppState.formatDate(
						Integer.parseInt(DateTime.substring(0, 4)),
						Integer.parseInt(DateTime.substring(4, 6)),
						Integer.parseInt(DateTime.substring(6, 8)));

				map.put("hba1c_id",  result.get(i).getRowId());
				map.put("hba1c_youbi_id",  nyouhi);
				map.put("hba1c_date", dateText);
				// Keeps the raw stored string so the click listener can split it back into year,
				// month and day.
				map.put("hba1c_date_db",  DateTime);
				map.put("hba1c_youbi",  youbi);
				double value;
				try {
					// A numeric value is shown with one decimal place plus the unit, so a stored
					// "7" becomes "7.0" followed by the unit.
					value = Double.parseDouble(result.get(i).getHba1c());
					map.put("hba1c_value",String.format("%.1f",value) +" "+ getString(StringIds.hba1c_unit));	
				} catch (NumberFormatException e) {
					// Text that does not parse as a number is shown unchanged, with the unit
					// appended.
					map.put("hba1c_value", result.get(i).getHba1c()+ " " + getString(StringIds.hba1c_unit));
				}

				list.add(map);
			}
			HbA1cListAdapter hba1c_list = new HbA1cListAdapter(this,LayoutIds.hba1c_list_item ,list);
			ListView listView=(ListView)findViewById(ViewIds.hba1c_list);
			listView.setAdapter(hba1c_list);
			listView.setOnItemClickListener(new ListItemClickListener());
			listView.setVisibility(ListView.VISIBLE);
			TextView txt_nonrecord = (TextView ) findViewById( ViewIds.txt_nonrecord );
			txt_nonrecord.setVisibility(TextView.GONE );
		}else{
			// With no rows, the list is hidden and only the no-record message is visible.
			ListView listView=(ListView)findViewById(ViewIds.hba1c_list);
			listView.setVisibility(ListView.GONE);
			TextView txt_nonrecord = (TextView ) findViewById( ViewIds.txt_nonrecord );
			txt_nonrecord.setVisibility(TextView.VISIBLE );
		}


	}

	class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long pos) {
			// The item is the map built in loadRecords, so the keys read here must match the ones
			// put there.
			HashMap<String, Object> item= (HashMap<String, Object>)parent.getItemAtPosition(position);
			String id=String.valueOf(item.get("hba1c_id"));
			String date=String.valueOf(item.get("hba1c_date_db"));

			Intent intent = new Intent(HbA1cDisp.this,HbA1cInput.class);

			// The row id is read back through its string form and parsed, so it must be an integer
			// value.
			intent.putExtra("ID",Integer.parseInt(id));
			intent.putExtra("Year",Integer.parseInt(date.substring(0, 4)));
			intent.putExtra("Month",Integer.parseInt(date.substring(4, 6)));
			intent.putExtra("Day",Integer.parseInt(date.substring(6, 8)));
			// Request code 1 is what onActivityResult checks to refresh the list.
			startActivityForResult(intent, 1);
		}
	}


	public void startTabActivity(Activity context, TabType tab_Id, String packageName, String className) {
		// This activity is passed as both the owner and the context for the tab switch.
		TabNavigation.setupTabSwitch(this, context, tab_Id, packageName, className);
	}

	/**
	 * サブアクティビティ側呼び出しが終了し、結果を受け取った時の呼び出し
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Reloads whatever the resultCode is, so a cancelled edit also triggers a reload.
		if( requestCode == 1 ){
			loadRecords();
		}
		else {
			super.onActivityResult( requestCode, resultCode, data );
		}
	}




}
