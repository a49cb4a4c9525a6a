/*
 * Lets the user set twelve daily dose times, one per row, each stored as a DoseTimeRecord whose
 * record id is the slot number 1–12. A row tap goes through Button_Click to showTimePicker, which
 * reads the slot's current "hour:minute" label and opens a time dialog. Confirming calls
 * saveDoseTime, which writes the record and then has refreshDoseTimes redraw the labels from the
 * database. The labels are both the display and the source of each dialog's starting time.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.db.DoseTimeRecord;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TimePickerDialog2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class SetDoseTime extends SmbgMenuActivity {

	/**
	 * Used only by the platform TimePickerDialog. It is not given the slot, so it reads
	 * selectedSlot, which showTimePicker sets before opening the dialog.
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		/* (非 Javadoc)
		 * @see android.app.TimePickerDialog.OnTimeSetListener#onTimeSet(android.widget.TimePicker, int, int)
		 */
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			saveDoseTime(selectedSlot, hourOfDay, minute);
		}
	};

	private LinearLayout row1, row2, row3, row4;
	private LinearLayout row5, row6, row7, row8;
	private LinearLayout row9, row10, row11, row12;
	/**
	 * Index i holds the label for slot i+1.
	 */
	private TextView[] timeTextViews;
	/**
	 * Slot of the dialog opened most recently, 1–12.
	 */
	private int selectedSlot;
	
	/** タイムピッカーダイアログ */
	protected TimePickerDialog timePickerDialog;


	/**
	 * Overwrites hour and minute on the slot's loaded record, resets status to 0 and stamps the
	 * sync time, then saves to the main database and calls BaseActivity.setDoukiFlg(true). Any
	 * exception is swallowed, and the label then stays unchanged.
	 */
	private void saveDoseTime(int selectedTab, int hourOfDay, int minute) {
		try {
			String strDate = AppState.currentTimestamp();
			DoseTimeRecord dtRec = new DoseTimeRecord();
			// The slot number (record id) is set before loadById(), and the time fields after it. Keep
			// this order.
			dtRec.setRecordId(selectedTab);
			dtRec.loadById();
			dtRec.setHour(hourOfDay);
			dtRec.setMinute(minute);
			dtRec.setStatus(0);
			dtRec.setSyncEntDatetime(strDate);
			dtRec.save(AppState.mainDb);
			BaseActivity.setDoukiFlg(true);
			refreshDoseTimes();
		} catch (Exception e) {
		}
	}

	/**
	 * Each record's id selects the label at index id−1, so ids must be 1–12. An id outside that
	 * range throws, and because the catch is outside the loop, the remaining labels are not
	 * updated.
	 */
	private void refreshDoseTimes() {
		try {
			DoseTimeRecord dtRec = new DoseTimeRecord();
			ArrayList<DoseTimeRecord> arrayList = new ArrayList<DoseTimeRecord>();
			if (dtRec.loadAll(arrayList)) {
				for (int i = 0; i < arrayList.size(); i++) {
					timeTextViews[(arrayList.get(i).getRecordId() - 1)].setText(arrayList
							.get(i).formatTime());
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * id must be 1–12; it selects both the dialog title and the label that supplies the starting
	 * time.
	 */
	private void showTimePicker(int id) {
		try {
			String strLabel = "";
			switch (id) {
			case 1:
				strLabel = getString(StringIds.doseTimeLabel1);
				break;
			case 2:
				strLabel = getString(StringIds.doseTimeLabel2);
				break;
			case 3:
				strLabel = getString(StringIds.doseTimeLabel3);
				break;
			case 4:
				strLabel = getString(StringIds.doseTimeLabel4);
				break;
			case 5:
				strLabel = getString(StringIds.doseTimeLabel5);
				break;
			case 6:
				strLabel = getString(StringIds.doseTimeLabel6);
				break;
			case 7:
				strLabel = getString(StringIds.doseTimeLabel7);
				break;
			case 8:
				strLabel = getString(StringIds.doseTimeLabel8);
				break;
			case 9:
				strLabel = getString(StringIds.doseTimeLabel9);
				break;
			case 10:
				strLabel = getString(StringIds.doseTimeLabel10);
				break;
			case 11:
				strLabel = getString(StringIds.doseTimeLabel11);
				break;
			case 12:
				strLabel = getString(StringIds.doseTimeLabel12);
				break;
			}
			selectedSlot = id;
	        // The split keeps trailing empty parts, so "07:30" gives hour 7 and minute 30. A label
	        // without a colon, or with non-numeric parts, throws, and because of the catch below
	        // no dialog opens.
	        int hour = Integer.parseInt(timeTextViews[id - 1].getText().toString().split(":", -1)[0]);
	        int minute = Integer.parseInt(timeTextViews[id - 1].getText().toString().split(":", -1)[1]);
	        // Below API 33 the custom TimePickerDialog2 is shown; from API 33 the platform dialog
	        // is shown in the Holo light theme with 24-hour mode.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
	        	showTimeDialog(id, hour, minute, strLabel);
	        } else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					timePickerDialog = new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, timeSetListener, hour, minute, true);
					timePickerDialog.setTitle(strLabel);
				} else {
					timePickerDialog = new TimePickerDialog(this, timeSetListener, hour, minute, true);
				}

				timePickerDialog.onCreatePanelView(hour);
				timePickerDialog.onCreatePanelView(minute);
				timePickerDialog.show();
	        }
		} catch (Exception e) {
		}
	}
	
	/**
	 * Click handler for the twelve rows. It compares the clicked view by identity with the stored
	 * rows, so any other view does nothing.
	 */
	public void Button_Click(View view) {
		try {
			if (view == row1) {
				showTimePicker(1);
			} else if (view == row2) {
				showTimePicker(2);
			} else if (view == row3) {
				showTimePicker(3);
			} else if (view == row4) {
				showTimePicker(4);
			} else if (view == row5) {
				showTimePicker(5);
			} else if (view == row6) {
				showTimePicker(6);
			} else if (view == row7) {
				showTimePicker(7);
			} else if (view == row8) {
				showTimePicker(8);
			} else if (view == row9) {
				showTimePicker(9);
			} else if (view == row10) {
				showTimePicker(10);
			} else if (view == row11) {
				showTimePicker(11);
			} else if (view == row12) {
				showTimePicker(12);
			}		
		} catch (Exception e) {
		}
	}

	/**
	 * Binds the twelve rows and labels by resource id, then fills the labels from the database;
	 * the labels must be bound before refreshDoseTimes indexes them.
	 */
	@Override
	protected void CreateInit() {
		super.CreateInit();
		this.row1 = ((LinearLayout) findViewById(ViewIds.doseTimeRow1));
		this.row2 = ((LinearLayout) findViewById(ViewIds.doseTimeRow2));
		this.row3 = ((LinearLayout) findViewById(ViewIds.doseTimeRow3));
		this.row4 = ((LinearLayout) findViewById(ViewIds.doseTimeRow4));
		row5 = (LinearLayout) findViewById(ViewIds.doseTimeRow5);
		row6 = (LinearLayout) findViewById(ViewIds.doseTimeRow6);
		row7 = (LinearLayout) findViewById(ViewIds.doseTimeRow7);
		row8 = (LinearLayout) findViewById(ViewIds.doseTimeRow8);
		row9 = (LinearLayout) findViewById(ViewIds.doseTimeRow9);
		row10 = (LinearLayout) findViewById(ViewIds.doseTimeRow10);
		row11 = (LinearLayout) findViewById(ViewIds.doseTimeRow11);
		row12 = (LinearLayout) findViewById(ViewIds.doseTimeRow12);
		this.timeTextViews = new TextView[12]; 
		this.timeTextViews[0]  = (TextView) findViewById(ViewIds.doseTimeText1);
		this.timeTextViews[1]  = (TextView) findViewById(ViewIds.doseTimeText2);
		this.timeTextViews[2]  = (TextView) findViewById(ViewIds.doseTimeText3);
		this.timeTextViews[3]  = (TextView) findViewById(ViewIds.doseTimeText4);
		this.timeTextViews[4]  = (TextView) findViewById(ViewIds.doseTimeText5);
		this.timeTextViews[5]  = (TextView) findViewById(ViewIds.doseTimeText6);
		this.timeTextViews[6]  = (TextView) findViewById(ViewIds.doseTimeText7);
		this.timeTextViews[7]  = (TextView) findViewById(ViewIds.doseTimeText8);
		this.timeTextViews[8]  = (TextView) findViewById(ViewIds.doseTimeText9);
		this.timeTextViews[9]  = (TextView) findViewById(ViewIds.doseTimeText10);
		this.timeTextViews[10] = (TextView) findViewById(ViewIds.doseTimeText11);
		this.timeTextViews[11] = (TextView) findViewById(ViewIds.doseTimeText12);
		refreshDoseTimes();
	}

	/**
	 * Opens TimePickerDialog2 titled with the slot's label. Its callback saves with the id passed
	 * in rather than selectedSlot, and cancelling leaves the stored time unchanged.
	 */
	public void showTimeDialog(int id, int hour,int min,String strLabel)
	{
		AlertDialog timeDlg = new TimePickerDialog2(this, new TimePickerDialog2.TimePickerCallback() {
			// ダイアログのキャンセルが押されたときの処理：特に何もしない
			@Override
			public void onCancel()
			{
				// 何もしない
			}
			// ダイアログのＯＫが押されたときの処理
			//　設定された時刻を保存する。
			@Override
			public void onTimeSet(DialogInterface dialog, int which, int hourOfDay, int minute)
			{
				saveDoseTime(id, hourOfDay, minute);
			}
		}, hour, min, "");
		timeDlg.setTitle(strLabel);
		timeDlg.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.setDoseTime);
		TextView textView = (TextView) findViewById(ViewIds.setDoseTimeTitle);
		// Scales the title text to fit the display width before the rest of the screen is
		// initialized.
		float f = AppState.fitTextSize(getText(StringIds.setDoseTimeTitle).toString(), getDisplayWidth(), getMetrics());
		textView.setTextSize(f);
		this.CreateInit();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
