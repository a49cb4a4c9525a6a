package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.db.SmbgRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * Asks the meal timing of the value a BLE meter just sent (record id in extra MEAS_ID) and saves
 * it to that record: timing code = position + 1, after-meal for codes 2, 4 and 6, as GluInput
 * stores them. isScreenActive tells BluetoothLeService that the screen opened.
 */
public class SetLatestDtMeasTimingActivity extends Activity {

	public static boolean isScreenActive;

	private int measId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isScreenActive = true;
		setTitle(StringIds.set_meas_timing);
		measId = getIntent().getIntExtra("MEAS_ID", -1);

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(ArrayIds.glu_timing_titles)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int timeZone = position + 1;
				int shokugo = (timeZone == 2 || timeZone == 4 || timeZone == 6) ? 1 : 0;
				new SmbgRecord().updateTimeZoneShokugo(AppState.mainDb, measId, timeZone, shokugo);
				finish();
			}
		});
		setContentView(list);
	}

	@Override
	protected void onDestroy() {
		isScreenActive = false;
		super.onDestroy();
	}
}
