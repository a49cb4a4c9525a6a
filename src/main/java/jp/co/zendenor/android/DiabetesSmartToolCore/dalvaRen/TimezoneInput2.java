/*
 * Lets the user set eight daily time slots and saves them as TimeZoneRecord rows. Only slots 1, 3,
 * 5, 7 and 8 can be edited; slots 2, 4 and 6 are pinned to "99:00" both on screen and in storage.
 * Each editable slot has a start spinner and an end text that only code sets: choosing a start
 * copies it into the end of the editable slot before it. The five therefore form a closed ring
 * 1→3→5→7→8→1 around the day. CreateInit builds the time lists, wires the views and loads the
 * stored starts; BtnInput_Click checks the input with validateInput and then rewrites all eight
 * records.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.TimeZoneRecord;

import java.util.ArrayList;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

//==============================================================
// Class      : TimezoneInput2
// Description: タイムゾーン入力画面
//==============================================================
public class TimezoneInput2 extends BaseActivity4 {

    /** メッセージダイアログ*/
    private  AlertDialog.Builder    alertBuilder;

	/** (TextView）終了時間*/
	private TextView slot1EndView;
	/**
	 * Slots 2, 4 and 6 show a fixed "99:00"; the other end texts hold the start time of the next
	 * slot in the ring, written by syncSpinnerToText.
	 */
	private TextView slot3EndView;
	private TextView slot5EndView;
	private TextView slot2EndView;
	private TextView slot4EndView;
	private TextView slot6EndView;
	private TextView slot7EndView;
	private TextView slot8EndView;

    /** (Spinner）開始時間*/
	private Spinner slot1StartSpinner;
	/**
	 * The spinners of slots 2, 4 and 6 use the list that ends with "99:00" and are set to it; the
	 * other five offer only 00:00 to 23:50 in 10-minute steps.
	 */
	private Spinner slot3StartSpinner;
	private Spinner slot5StartSpinner;
	private Spinner slot2StartSpinner;
	private Spinner slot4StartSpinner;
	private Spinner slot6StartSpinner;
	private Spinner slot7StartSpinner;
	private Spinner slot8StartSpinner;

    /** 開始時間一覧*/
	private ArrayList<String> timeSlots;

    /** 時間をリストのインデックスに変換*/
	private int timeToIndex(String time) {
		// Linear search over timeSlots. CreateInit fills timeSlots in the same order as both
		// adapters, so the index found is also the spinner position. For example, "07:30" gives
		// 7*6+3 = 45, and "99:00" gives 144, which only the adapter of slots 2, 4 and 6 contains.
		// timeSlots must be filled before this is called.
		for (int i = 0; i < timeSlots.size(); i++) {
			if (timeSlots.get(i).equals(time)) {
				return i;
			}
		}
		// １件も一致しない時－１を返す。
		return -1;
	}

    /** 時間の入力チェック*/
	private boolean validateInput() {
		// Each slot's start and end become HH*100+mm, so "07:30" is 730 and "99:00" is 9900;
		// comparing these integers orders times within one day. Row 0 is slot 1, row 7 is slot 8.
		int[][] values = new int[8][2];
		// Returned only when parsing throws, for example an end text that is still empty (""
		// cannot be parsed) or a spinner with no selected item; such input counts as invalid.
		boolean result = false;

		try {
			String[] HHmm;
			HHmm = this.slot1StartSpinner.getSelectedItem().toString().split(":");
			values[0][0] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;
			HHmm = this.slot1EndView.getText().toString().split(":");
			values[0][1] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;

			HHmm = this.slot2StartSpinner.getSelectedItem().toString().split(":");
			values[1][0] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;
			HHmm = this.slot2EndView.getText().toString().split(":");
			values[1][1] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;

			HHmm = this.slot3StartSpinner.getSelectedItem().toString().split(":");
			values[2][0] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;
			HHmm = this.slot3EndView.getText().toString().split(":");
			values[2][1] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;

			HHmm = this.slot4StartSpinner.getSelectedItem().toString().split(":");
			values[3][0] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;
			HHmm = this.slot4EndView.getText().toString().split(":");
			values[3][1] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;

			HHmm = this.slot5StartSpinner.getSelectedItem().toString().split(":");
			values[4][0] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;
			HHmm = this.slot5EndView.getText().toString().split(":");
			values[4][1] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;

			HHmm = this.slot6StartSpinner.getSelectedItem().toString().split(":");
			values[5][0] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;
			HHmm = this.slot6EndView.getText().toString().split(":");
			values[5][1] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;

			HHmm = this.slot7StartSpinner.getSelectedItem().toString().split(":");
			values[6][0] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;
			HHmm = this.slot7EndView.getText().toString().split(":");
			values[6][1] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;

			HHmm = this.slot8StartSpinner.getSelectedItem().toString().split(":");
			values[7][0] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;
			HHmm = this.slot8EndView.getText().toString().split(":");
			values[7][1] = Integer.parseInt(HHmm[0]) * 100 + Integer.parseInt(HHmm[1]) ;

			int errorCount = 0;
	        // Indexes 1, 3 and 5 are the pinned slots 2, 4 and 6, which are skipped, so only the
	        // five ring slots are compared. A slot whose start equals its end also counts as an
	        // error.
	        for (int cnt = 0; cnt < values.length; cnt++) {
	        	// 使用されないタイムゾーンかチェック
	        	if( cnt == 1 || cnt == 3  || cnt == 5) {
	        		continue;
	        	}

	        	// 範囲のエラーチェック
	            if (values[cnt][0] >= values[cnt][1]) {
	                errorCount++;
	            }
	        }

	        // 2件以上範囲のエラーがTrue
	        if (errorCount > 1) {
	            // The ring closes around the day, so one slot normally crosses midnight and has
	            // start >= end; a single such slot is accepted. Example: starts 1=06:00, 3=10:00,
	            // 5=16:00, 7=20:00, 8=22:00 give only slot 8 as 2200 to 600, one count, valid.
	            // Moving slot 3 to 05:00 also makes slot 1 600 to 500, two counts, rejected.
	            return false;
	        } else {
	        	return true;
	        }

		} catch (Exception ex) {
		}
		// Reached only after an exception in the try block, because both branches above return.
		return result;
	}

    /** 開始時間選択から終了時間セットの処理*/
	public void syncSpinnerToText(Spinner spinner, View view) {
		// The cast holds because both adapters contain only Strings built in CreateInit.
		String selectedTime = (String) spinner.getSelectedItem();

		TextView syncView = null;
		// A start time is copied into the end of the ring slot before it: slot 3's start ends slot
		// 1, slot 5's ends slot 3, slot 7's ends slot 5, slot 8's ends slot 7, and slot 1's ends
		// slot 8. Pinned slots and unknown ids leave every text unchanged.
		if(spinner.getId() == ViewIds.slot1StartSpinner) {
			syncView = slot8EndView;
		} else if(spinner.getId() == ViewIds.slot2StartSpinner) {
			return;
		} else if(spinner.getId() == ViewIds.slot3StartSpinner) {
			syncView = slot1EndView;
		} else if(spinner.getId() == ViewIds.slot4StartSpinner) {
			return;
		} else if(spinner.getId() == ViewIds.slot5StartSpinner) {
			syncView = slot3EndView;
		} else if(spinner.getId() == ViewIds.slot6StartSpinner) {
			return;
		} else if(spinner.getId() == ViewIds.slot7StartSpinner) {
			syncView = slot5EndView;
		} else if(spinner.getId() == ViewIds.slot8StartSpinner) {
			syncView = slot7EndView;
		} else {
			return;
		}

		// syncView is non-null here because each branch that does not assign it has already
		// returned.
		syncView.setText(selectedTime);
	}

    /** Attentionボタン押下処理*/
	public void BtnAttention_Click(View v) {
		// Opens TimezoneAttention with request code 0; nothing on this screen changes before it
		// opens.
		startActivityForResult(new Intent(TimezoneInput2.this, TimezoneAttention.class), 0);
	}

    /** 入力ボタン押下処理*/
	public void BtnInput_Click(View v) {
		// Saving rewrites the whole table: it deletes every record, then inserts records 1 to 8
		// again. Any exception ends in the catch, which shows an error dialog instead of the
		// completion dialog, and the sync flag is not set.
		try {
			// Validation runs before deleteAll, so rejected input leaves the stored records as
			// they were.
			if(!validateInput()) {
		    	// 期間エラーの場合、ダイアログを表示
	            alertBuilder = new AlertDialog.Builder(this);
	            alertBuilder.setTitle(getResources().getString(StringIds.timezoneErrorTitle));
	            alertBuilder.setMessage(getResources().getString(StringIds.timezoneErrorMessage));
	            alertBuilder.setPositiveButton("OK", null);
	            alertBuilder.show();
	            return;
			}

			TimeZoneRecord targetTimeZone;

			//すべて削除
			targetTimeZone = new TimeZoneRecord();
			// Nothing in this method rolls back this delete or the inserts already made if a later
			// step throws.
			targetTimeZone.deleteAll(AppState.mainDb);

			// One timestamp is shared by all eight records of this save.
			String entdatetime = AppState.currentTimestamp();

			// 時間帯 1
			targetTimeZone = new TimeZoneRecord();
			targetTimeZone.setRecordId(1);
			targetTimeZone.loadById();
			// The start comes from the spinner and the end from the synced text; "06:00" stores
			// hour 6, minute 0.
			String[] HHmm = this.slot1StartSpinner.getSelectedItem().toString().split(":");
			targetTimeZone.setHourStart(Integer.parseInt(HHmm[0]));
			targetTimeZone.setMinuteStart(Integer.parseInt(HHmm[1]));
			HHmm = this.slot1EndView.getText().toString().split(":");
			targetTimeZone.setHourEnd(Integer.parseInt(HHmm[0]));
			targetTimeZone.setMinuteEnd(Integer.parseInt(HHmm[1]));
			targetTimeZone.setDeviceId(0);
			targetTimeZone.setSyncEntDatetime(entdatetime);
			// Each slot uses a fresh TimeZoneRecord with its own record id, 1 to 8, in that order.
			targetTimeZone.insert(AppState.mainDb);

			// 時間帯 2
			targetTimeZone = new TimeZoneRecord();
			targetTimeZone.setRecordId(2);
			targetTimeZone.loadById();
			// slot2は 99:00 で固定
			targetTimeZone.setHourStart(99);
			targetTimeZone.setMinuteStart(0);
			targetTimeZone.setHourEnd(99);
			targetTimeZone.setMinuteEnd(0);
			targetTimeZone.setDeviceId(0);
			targetTimeZone.setSyncEntDatetime(entdatetime);
			targetTimeZone.insert(AppState.mainDb);

			// 時間帯 3
			targetTimeZone = new TimeZoneRecord();
			targetTimeZone.setRecordId(3);
			targetTimeZone.loadById();
			// Slots 3, 5, 7 and 8 repeat slot 1's pattern with their own spinner and end text.
			HHmm = this.slot3StartSpinner.getSelectedItem().toString().split(":");
			targetTimeZone.setHourStart(Integer.parseInt(HHmm[0]));
			targetTimeZone.setMinuteStart(Integer.parseInt(HHmm[1]));
			HHmm = this.slot3EndView.getText().toString().split(":");
			targetTimeZone.setHourEnd(Integer.parseInt(HHmm[0]));
			targetTimeZone.setMinuteEnd(Integer.parseInt(HHmm[1]));
			targetTimeZone.setDeviceId(0);
			targetTimeZone.setSyncEntDatetime(entdatetime);
			targetTimeZone.insert(AppState.mainDb);

			// 時間帯 4
			targetTimeZone = new TimeZoneRecord();
			targetTimeZone.setRecordId(4);
			targetTimeZone.loadById();
			// slot4は 99:00 で固定
			targetTimeZone.setHourStart(99);
			targetTimeZone.setMinuteStart(0);
			targetTimeZone.setHourEnd(99);
			targetTimeZone.setMinuteEnd(0);
			targetTimeZone.setDeviceId(0);
			targetTimeZone.setSyncEntDatetime(entdatetime);
			targetTimeZone.insert(AppState.mainDb);

			// 時間帯 5
			targetTimeZone = new TimeZoneRecord();
			targetTimeZone.setRecordId(5);
			targetTimeZone.loadById();
			HHmm = this.slot5StartSpinner.getSelectedItem().toString().split(":");
			targetTimeZone.setHourStart(Integer.parseInt(HHmm[0]));
			targetTimeZone.setMinuteStart(Integer.parseInt(HHmm[1]));
			HHmm = this.slot5EndView.getText().toString().split(":");
			targetTimeZone.setHourEnd(Integer.parseInt(HHmm[0]));
			targetTimeZone.setMinuteEnd(Integer.parseInt(HHmm[1]));
			targetTimeZone.setDeviceId(0);
			targetTimeZone.setSyncEntDatetime(entdatetime);
			targetTimeZone.insert(AppState.mainDb);

			// 時間帯 6
			targetTimeZone = new TimeZoneRecord();
			targetTimeZone.setRecordId(6);
			targetTimeZone.loadById();
			// slot6は 99:00 で固定
			targetTimeZone.setHourStart(99);
			targetTimeZone.setMinuteStart(0);
			targetTimeZone.setHourEnd(99);
			targetTimeZone.setMinuteEnd(0);
			targetTimeZone.setDeviceId(0);
			targetTimeZone.setSyncEntDatetime(entdatetime);
			targetTimeZone.insert(AppState.mainDb);

			// 時間帯 7
			targetTimeZone = new TimeZoneRecord();
			targetTimeZone.setRecordId(7);
			targetTimeZone.loadById();
			HHmm = this.slot7StartSpinner.getSelectedItem().toString().split(":");
			targetTimeZone.setHourStart(Integer.parseInt(HHmm[0]));
			targetTimeZone.setMinuteStart(Integer.parseInt(HHmm[1]));
			HHmm = this.slot7EndView.getText().toString().split(":");
			targetTimeZone.setHourEnd(Integer.parseInt(HHmm[0]));
			targetTimeZone.setMinuteEnd(Integer.parseInt(HHmm[1]));
			targetTimeZone.setDeviceId(0);
			targetTimeZone.setSyncEntDatetime(entdatetime);
			targetTimeZone.insert(AppState.mainDb);

			// 時間帯 8
			targetTimeZone = new TimeZoneRecord();
			targetTimeZone.setRecordId(8);
			targetTimeZone.loadById();
			HHmm = this.slot8StartSpinner.getSelectedItem().toString().split(":");
			targetTimeZone.setHourStart(Integer.parseInt(HHmm[0]));
			targetTimeZone.setMinuteStart(Integer.parseInt(HHmm[1]));
			HHmm = this.slot8EndView.getText().toString().split(":");
			targetTimeZone.setHourEnd(Integer.parseInt(HHmm[0]));
			targetTimeZone.setMinuteEnd(Integer.parseInt(HHmm[1]));
			targetTimeZone.setDeviceId(0);
			targetTimeZone.setSyncEntDatetime(entdatetime);
			targetTimeZone.insert(AppState.mainDb);

			// 正常保存した場合、保存完了メッセージを出す。
            alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(getResources().getString(StringIds.saveCompleteTitle));
            alertBuilder.setMessage(getResources().getString(StringIds.saveCompleteMessage));
            alertBuilder.setPositiveButton("OK", null);
            // show() does not wait for OK, so the sync flag below is set as soon as the dialog
            // appears.
            alertBuilder.show();

			// タイムゾーン同期設定済みを保存
			BaseActivity.setDoukiFlg(true);

		} catch (Exception ex) {
            // The message is ex.toString(), that is the exception class name and its message, not
            // a string resource.
            alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(getResources().getString(StringIds.timezoneErrorTitle));
            alertBuilder.setMessage(ex.toString());
            alertBuilder.setPositiveButton("OK", null);
            alertBuilder.show();
		}
	}

	@Override
	protected void CreateInit() {
		// The base class setup runs first; this class then fills the fields that its other methods
		// rely on.
		super.CreateInit();

    	List<String> items = new ArrayList<String>();

    	try {

        	// StartSpinner /////////////////////////////////////////////////////
	       // (Spinner) インスタンス化
            ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(TimezoneInput2.this,android.R.layout.simple_spinner_item);
            // mAdapter feeds the five ring spinners and mAdapter2 the three pinned ones; both get
            // the same 144 times, and only mAdapter2 gets "99:00" as well.
            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ArrayAdapter<String> mAdapter2 = new ArrayAdapter<String>(TimezoneInput2.this,android.R.layout.simple_spinner_item);
            mAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // リストビューに表示するアイテムを追加
            timeSlots = new ArrayList<String>();
            timeSlots.clear();
            // 24 hours × 6 ten-minute steps make 144 entries, from 00:00 to 23:50. All three lists
            // receive them in the same order, which is why timeToIndex results match spinner
            // positions.
            for (int h = 0; h < 24; h++) {
                for (int m = 0; m < 6; m++) {
                    mAdapter.add(String.format("%02d", h) + ":" + String.format("%02d", (m * 10)));
                    mAdapter2.add(String.format("%02d", h) + ":" + String.format("%02d", (m * 10)));
                    timeSlots.add(String.format("%02d", h) + ":" + String.format("%02d", (m * 10)));
                }
            }
            // "99:00" is appended last, at index 144, to mAdapter2 and timeSlots only.
            mAdapter2.add("99:00");
            timeSlots.add("99:00");

            // (TextView) インスタンス化
            slot1EndView = (TextView)findViewById(ViewIds.slot1EndText);
            slot3EndView = (TextView)findViewById(ViewIds.slot3EndText);
            slot5EndView = (TextView)findViewById(ViewIds.slot5EndText);
            slot2EndView = (TextView)findViewById(ViewIds.slot2EndText);
            slot4EndView = (TextView)findViewById(ViewIds.slot4EndText);
            slot6EndView = (TextView)findViewById(ViewIds.slot6EndText);
            slot7EndView = (TextView)findViewById(ViewIds.slot7EndText);
            slot8EndView = (TextView)findViewById(ViewIds.slot8EndText);

            slot1StartSpinner = (Spinner)findViewById(ViewIds.slot1StartSpinner);
            slot3StartSpinner = (Spinner)findViewById(ViewIds.slot3StartSpinner);
            slot5StartSpinner = (Spinner)findViewById(ViewIds.slot5StartSpinner);
            slot2StartSpinner = (Spinner)findViewById(ViewIds.slot2StartSpinner);
            slot4StartSpinner = (Spinner)findViewById(ViewIds.slot4StartSpinner);
            slot6StartSpinner = (Spinner)findViewById(ViewIds.slot6StartSpinner);
            slot7StartSpinner = (Spinner)findViewById(ViewIds.slot7StartSpinner);
            slot8StartSpinner = (Spinner)findViewById(ViewIds.slot8StartSpinner);

            // アダプターと統合
            slot1StartSpinner.setAdapter(mAdapter);
            // Adapters are shared between spinners, while each spinner keeps its own selection.
            slot2StartSpinner.setAdapter(mAdapter2);
            slot3StartSpinner.setAdapter(mAdapter);
            slot4StartSpinner.setAdapter(mAdapter2);
            slot5StartSpinner.setAdapter(mAdapter);
            slot6StartSpinner.setAdapter(mAdapter2);
            slot7StartSpinner.setAdapter(mAdapter);
            slot8StartSpinner.setAdapter(mAdapter);

            // Adapters are set before these selections so that index 144 is a valid position in
            // mAdapter2. The pinned end texts are set directly here because syncSpinnerToText
            // never writes them.
            slot2EndView.setText("99:00");
            slot2StartSpinner.setSelection(timeToIndex("99:00"));
            slot4EndView.setText("99:00");
            slot4StartSpinner.setSelection(timeToIndex("99:00"));
            slot6EndView.setText("99:00");
            slot6StartSpinner.setSelection(timeToIndex("99:00"));

            // リスナー登録
            slot1StartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // アイテムが選択された時
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // All eight listeners forward to syncSpinnerToText, which decides which end
                    // text, if any, changes.
                    syncSpinnerToText((Spinner) parent, view);
                }
                // アイテムが選択されなかった
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Registered for the pinned slots too; syncSpinnerToText returns at once for them.
            slot2StartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // アイテムが選択された時
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    syncSpinnerToText((Spinner) parent, view);
                }
                // アイテムが選択されなかった
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            slot3StartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // アイテムが選択された時
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    syncSpinnerToText((Spinner) parent, view);
                }
                // アイテムが選択されなかった
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            slot4StartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // アイテムが選択された時
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    syncSpinnerToText((Spinner) parent, view);
                }
                // アイテムが選択されなかった
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            slot5StartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // アイテムが選択された時
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    syncSpinnerToText((Spinner) parent, view);
                }
                // アイテムが選択されなかった
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            slot6StartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // アイテムが選択された時
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    syncSpinnerToText((Spinner) parent, view);
                }
                // アイテムが選択されなかった
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            slot7StartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // アイテムが選択された時
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    syncSpinnerToText((Spinner) parent, view);
                }
                // アイテムが選択されなかった
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            slot8StartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // アイテムが選択された時
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    syncSpinnerToText((Spinner) parent, view);
                }
                // アイテムが選択されなかった
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            // (TimeZoneInfo) データ制御インスタンス化
            TimeZoneRecord tzi = new TimeZoneRecord();
            // loadAll fills this list; the loop below runs only when loadAll reports success.
            ArrayList<TimeZoneRecord> records = new ArrayList<TimeZoneRecord>();

            // 時刻情報のレコード呼び出し
            if (tzi.loadAll(records) != false) {
	            // 各レコードの開始時間を反映
	            for (int i = 0; i < records.size(); i++) {

	                // Only records 1, 3, 5, 7 and 8 are read; the pinned slots were fixed above.
	                // getStartTime must match a list entry exactly, for example "06:00", or
	                // timeToIndex returns -1. The listeners are registered before these
	                // selections, so the end texts are filled through syncSpinnerToText and not
	                // set here.
	                int recordId = records.get(i).getRecordId();

	            	/**
	                // 1 開始時間
	                 */
	                if (recordId == 1) {
	                	// Slot 1's start becomes slot 8's end through the listener.
	                	slot1StartSpinner.setSelection(timeToIndex(records.get(i).getStartTime()));
	                }
            		/**
	                // 3 開始時間
	                 */
	                else if (recordId == 3) {
	                	slot3StartSpinner.setSelection(timeToIndex(records.get(i).getStartTime()));
	                }
            		/**
	                // 5 開始時間
	                 */
	                else if (recordId == 5) {
	                	slot5StartSpinner.setSelection(timeToIndex(records.get(i).getStartTime()));
	                }
            		/**
	                // 7 開始時間
	                 */
	                else if (recordId == 7) {
	                	slot7StartSpinner.setSelection(timeToIndex(records.get(i).getStartTime()));
	                }
            		/**
	                // 8 開始時間
	                 */
	                else if (recordId == 8) {
	                	slot8StartSpinner.setSelection(timeToIndex(records.get(i).getStartTime()));
	                }
	            }
            }
    	} catch (Exception ex) {
    	}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The layout must be set before CreateInit, whose findViewById calls look up its views.
	    setContentView(LayoutIds.timezoneInput2);
		CreateInit();
		//ボトムバーセット
		AppState.currentScreenCode = 14;
		// The screen code is set before BottomNavBarUpdate, which runs after it.
		BottomNavBarUpdate(this);
	}
    @Override
    public void onResume() {
        // onResume runs after onCreate and again each time the screen returns, so 15 replaces the
        // 14 set in onCreate before the bottom bar is updated again.
        super.onResume();

		//ボトムバーセット
		AppState.currentScreenCode = 15;
		BottomNavBarUpdate(this);
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
