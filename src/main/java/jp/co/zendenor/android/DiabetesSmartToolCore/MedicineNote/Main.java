/*
 * Shows the medicine-check list for one chosen day and lets the user tick doses and change their
 * check times. The shared year, month and day fields hold the shown date: CreateInit sets them
 * from today or from the intent extras, and the date buttons and pickers change them. Each change
 * calls refreshList, which rebuilds every row from the database. Each row's controls carry their
 * list index as the view id, and their listeners use it to index the medicineCheckDosingList
 * captured by that refresh, write the change with updateAndSync, and redraw. CreateInit and
 * onDestroy pair AppState.acquire and AppState.release, and onResume performs the first refresh
 * after CreateInit has set the date.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.db.DoseTimeRecord;
import app.db.MedicineCheckDosing;
import app.db.MedicineRecord;
import app.db.MedicineImage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;

/**
 * 服薬ノート画面
 */
public class Main extends SmbgMenuActivity {

	/* 年(4桁) */
	private int year;
	/* 月(1～12) */
	private int month;
	/* 日 */
	private int day;

	/**
	 * Holds this activity so the anonymous click listeners can pass it to TimePickerCheckDialog,
	 * where a plain "this" would mean the listener. It is set in CreateInit.
	 */
	private Context context;
	
	/* 薬剤 */
	private LinearLayout entryContainer;
	/* メッセージ */
	private LinearLayout emptyView;
	/* 登録 */
	private LinearLayout inputButtonLayout;
	/* コピー */
	private LinearLayout copyButtonLayout;
	/* QRデータ取込み */
	private LinearLayout qrButtonLayout;
	/* 表示 */
	private LinearLayout dispButtonLayout;	
	/* 設定 */
	private LinearLayout settingButtonLayout;	
	/* 日付 */
	private TextView dateText;
	/* 日付（前へ） */
	private Button prevDayButton;
	/* 日付（次へ） */
	private Button nextDayButton;
	/* 遷移元画面 */
	private boolean fromMeasurement;
	/* 終了時に後処理を行うかどうか */
	private boolean notifyOnDestroy;

	/* 日付選択時の処理 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// Stores the picked date in the shared fields. Year and day arrive in the form the
			// fields use, so only month is adjusted.
			year = selectedYear;
			/* 月は「0～11」のため +1 */
			month = selectedMonth + 1;
			day = selectedDay;
			// Redraws the whole list for the new date, because rows are never updated in place.
			refreshList();
		}
	};

	/**
	 * 服薬チェック変更後の更新処理
	 */
	private void reloadData(){
		// Recomputes the medicine alarm through AppState after a check change. The checkbox
		// listener calls it last, after the row has been written and the sync flag set.
		AppState.setMedicineAlarm(this);
	}
	
	/**
	 * 同期フラグを立てる
	 * @param isChanged 未使用（常にtrueを設定する）
	 */
	private void markDoukiChanged(boolean isChanged){
		// Sets the flag through a static call on BaseActivity, so it is not held by this screen
		// instance.
		BaseActivity.setDoukiFlg(true);
	}
	
	/**
	 * 保留状態をリセットする
	 */
	private void resetPendingState(){
		// Stops only the alarm player. The checkbox listener calls it when a dose is checked on,
		// not when one is checked off.
		AppState.medicineAlarmPlayer.stopAlarm();
	}

	/**
	 * 初期化処理
	 */
	@Override
	protected void CreateInit() {
		// Runs the parent setup before the fields below are looked up.
		super.CreateInit();
		// AppState.acquire runs only on API 26 and above. On older versions notifyOnDestroy stays
		// false, so onDestroy never calls AppState.release.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			notifyOnDestroy = AppState.acquire(this);
		}
		// Keeps this activity for the dialogs that are built later inside the click listeners.
		context = this;
		/* 薬剤 */
		entryContainer = (LinearLayout)findViewById(ViewIds.layout_medicine_list);
		/* メッセージ */
		emptyView = (LinearLayout)findViewById(ViewIds.layout_no_data);
		/* 登録 */
		inputButtonLayout = (LinearLayout)findViewById(ViewIds.btn_input);
		/* QR 登録 */
		qrButtonLayout = (LinearLayout)findViewById(ViewIds.btn_qr_input);
		/* コピー */
		copyButtonLayout = (LinearLayout)findViewById(ViewIds.btn_copy);
		/* 表示 */
		dispButtonLayout = (LinearLayout)findViewById(ViewIds.btn_disp);
		/* 設定 */
		settingButtonLayout = (LinearLayout)findViewById(ViewIds.btn_setting);
		/* 日付 */
		dateText = (TextView)findViewById(ViewIds.txt_date);
		/* 日付（前へ） */
		prevDayButton = (Button)findViewById(ViewIds.btn_prev_day);
		/* 日付（次へ） */
		nextDayButton = (Button)findViewById(ViewIds.btn_next_day);
		/* 今日を表示する */
		Calendar cal = Calendar.getInstance();
		// Defaults to the device's current date. The extras below may replace it.
		year = cal.get(Calendar.YEAR);
		/* 月は「0～11」のため +1 */
		month = cal.get(Calendar.MONTH)+1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		// Stops any alarm as soon as the screen opens, in addition to the stop done when a dose is
		// checked on.
		AppState.medicineAlarmPlayer.stopAlarm();
		fromMeasurement = false;
		// Only the extra "FromActivity" equal to "DailyGraphAddMeasMenu" overrides the date. A
		// missing extra, a null value or any other value keeps today.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("FromActivity") != null) {
				if (extras.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {
					// MeasMonth is stored as-is, so the caller must send it already in the 1–12
					// form that month uses, not the 0-based Calendar form.
					year = extras.getInt("MeasYear");
					month = extras.getInt("MeasMonth");
					day = extras.getInt("MeasDay");
					
					// Records that the date came from the measurement screen. It is reset to false
					// above on every CreateInit.
					fromMeasurement = true;
				}
			}
		}
		
		/* QRデータ取込みボタンの表示制御 */
		if (FeatureGateOne.ConnectivityChecker.check()||
				app.integrity.PackageChecker.isTrustedBuild()) {
			// Hides the QR import button when either check returns true. The button stays visible
			// only when both are false.
			qrButtonLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 画面更新処理
	 */
	private void refreshList() {
		// The whole build runs inside one try, so any exception, including a mismatch between the
		// two lists, ends in the catch that shows the empty view.
		try {
			/* 日付設定 */
			dateText.setText(AppState.formatDate(year, month, day));
			
			float density;
			DisplayMetrics metrics = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Uses scaledDensity, which also follows the user's font scale, to size the thumbnails
			// below.
			density  = metrics.scaledDensity;
			
			DecimalFormat dFormat = new DecimalFormat();
	        // Keeps whole dosages free of a trailing separator: a dosage of 2.0 shows as "2",
	        // while 1.5 shows as "1.5".
	        dFormat.setDecimalSeparatorAlwaysShown(false);
			
	        String screenKeyDatetimeVal = "";
	        
			// Builds the day as an eight-digit yyyymmdd number: a four-digit year, then month and
			// day padded to two digits each. This is the key the dosing tables are queried with.
			int screenDosingDateVal = Integer.parseInt(String.format("%04d%02d%02d", year, month, day));
			
			DoseTimeRecord doseTimeRecord = new DoseTimeRecord();
			
			MedicineRecord medicineRecord = new MedicineRecord();

			MedicineCheckDosing medicineCheckDosing = new MedicineCheckDosing();			
			
			new MedicineImage();
			
			ArrayList<MedicineCheckDosing> medicineCheckDosingKeyList = new ArrayList<MedicineCheckDosing>();
			
			ArrayList<MedicineRecord> medicineRecordList = new ArrayList<MedicineRecord>();
			// Final because the click listeners capture it. Each refresh creates a new list, and
			// the old listeners go away with the views that removeAllViews drops.
			final ArrayList<MedicineCheckDosing> medicineCheckDosingList = new ArrayList<MedicineCheckDosing>();
			
			/* 指定年月日の対象データを取得 */
			if(medicineCheckDosing.loadActiveForDate(screenDosingDateVal, medicineCheckDosingKeyList)){
				if(medicineCheckDosingKeyList.size() > 0){
					/* 同期キーを「'キー','キー',...」の形式に連結する */
					for(int i = 0; i < medicineCheckDosingKeyList.size(); i++){
						// Builds a quoted, comma-separated key string. For example, keys A then B
						// give 'A' on the first pass and 'A','B' on the second, for use in the
						// query below.
						if(screenKeyDatetimeVal.equals("")){
							screenKeyDatetimeVal = "'" + medicineCheckDosingKeyList.get(i).getSyncKeyDatetime() + "'";	
		        		}else{
		        			screenKeyDatetimeVal = screenKeyDatetimeVal + "," + "'" + medicineCheckDosingKeyList.get(i).getSyncKeyDatetime() + "'";	
		        		}						
					}
					
				    // Starts at -1 so the first row always gets a heading, as long as no timezone
				    // id equals -1.
				    int dosingTime = -1;
					if(medicineRecord.loadWithCheckDosing(screenKeyDatetimeVal, screenDosingDateVal, medicineRecordList, medicineCheckDosingList)){
						// Clears the old rows only on this path. In the empty branches the old
						// rows stay in the container, which is simply hidden.
						entryContainer.removeAllViews();
						
						// The loop reads medicineRecordList and medicineCheckDosingList with the
						// same index j, so loadWithCheckDosing must fill both lists in step, with equal
						// size and matching order. Otherwise rows pair the wrong medicine with the
						// wrong dose, or get() throws and the catch block hides the whole list.
						LinearLayout layout[] = new LinearLayout[medicineRecordList.size()];
        				LinearLayout layout1;
        				LinearLayout layout2;
        				LinearLayout layout3;
        				LinearLayout layout6;
        				LinearLayout layout7;
	        			ImageView txtViewImg;
        				TextView txtViewName;
        				TextView txtViewComment;
        				TextView txtViewDosingTime;
        				TextView txtViewDosingTimeName;
        				TextView txtViewCheckTime;
		        		Button checkButton;
		        		Button selectDosingTimeButton;
	        		    // Builds one inflated row per record. Index j also becomes the view id
	        		    // that each row's listeners read back.
	        		    for(int j = 0; j < medicineRecordList.size(); j++){
	        		    	// Reuses one MedicineCheckDosing object across rows. All three key
	        		    	// parts are set fresh before every loadByKey, so a value from the
	        		    	// previous row cannot leak into this one.
	        		    	medicineCheckDosing.setSyncKeyDatetime(medicineRecordList.get(j).getSyncKeyDatetime());
	        		    	medicineCheckDosing.setDosingDate(screenDosingDateVal);
	        		    	medicineCheckDosing.setTimezoneId(medicineCheckDosingList.get(j).getTimezoneId());
							// 主キー(同期キー、服薬日、服薬時間)の一件をオブジェクトに読み込む
	        		    	medicineCheckDosing.loadByKey();
	        		    	/* 画像をセットする */
	        		    	MedicineImage medicineImage = new MedicineImage();
	        		    	// Loads only the image with index 1 for the thumbnail. When no image
	        		    	// is found, getPicData is null and the placeholder is used below.
	        		    	medicineImage.setSyncKeyDatetime(medicineRecordList.get(j).getSyncKeyDatetime());
	        		    	/* 画像取得はIndexNo=1のみ */
	        		    	medicineImage.setIndexNo(1);
	        		    	medicineImage.loadRecord();
	        		    	
	        		    	// Loads the dose-time definition for this row's timezone id. Both the
	        		    	// group heading and the per-row time label read their text from it.
	        		    	doseTimeRecord.setRecordId(medicineCheckDosingList.get(j).getTimezoneId());
							doseTimeRecord.loadById();
							/*	配置対象レイアウト作成	*/
							layout[j] = (LinearLayout)getLayoutInflater().inflate(LayoutIds.medicine_note_item,null);
							/*	服薬時間表示用レイアウト取得	*/
							layout1 = (LinearLayout)layout[j].getChildAt(0);
							/* 服薬時間が前の行と異なる場合のみ見出しを表示する */
	        		    	if(dosingTime != medicineCheckDosingList.get(j).getTimezoneId()){
								/* 服薬時間のテキスト設定処理 */
								txtViewDosingTime = (TextView)layout1.findViewById(ViewIds.txt_dosing_time);
								txtViewDosingTime.setText(
									AppState.lookupArrayValue(ArrayIds.dosing_time_ids,ArrayIds.dosing_time_names,String.valueOf(doseTimeRecord.getRecordId()))
								);
								/* 服薬時間修正のボタン生成 */
								selectDosingTimeButton = (Button)layout1.findViewById(ViewIds.btn_dosing_time);
								// Stores the row index as the button's id, so the listener can
								// find the matching list entry with v.getId().
								selectDosingTimeButton.setId(j);
								selectDosingTimeButton.setOnClickListener
								(  
									new Button.OnClickListener(){  	           
										@Override
								        public void onClick(View v) {
											/* 変更データを取得 */
									        final int id = v.getId(); 

											/* 服薬時間の設定（初期値） */
											DoseTimeRecord doseTimeRecord = new DoseTimeRecord();
											// Captured as final so the dialog callback can update
											// every row in the same time group, not just the row
											// that was tapped.
											final int dosingTimeId = medicineCheckDosingList.get(id).getTimezoneId();

											doseTimeRecord.setRecordId(dosingTimeId);
									    	int defForDosingTime;
							    			int orgForDosingTime;
											/* 服薬時間の設定があれば初期値として使う */
											if(doseTimeRecord.loadById()){
												defForDosingTime = doseTimeRecord.getHour();
												orgForDosingTime = doseTimeRecord.getMinute();
											}else{
												defForDosingTime = 
													medicineCheckDosingList.get(id).getCheckHour();
												orgForDosingTime = 
													medicineCheckDosingList.get(id).getCheckMin();
											}
								        	
											/* checkDateチェック用設定 */
											Calendar cal = Calendar.getInstance();
											// Today is built in the same yyyymmdd form as
											// checkDate, so daysBetweenDateStrings compares two 8-digit strings
											// of the same layout.
											String currDateTemp = String.format("%04d%02d%02d",
													cal.get(Calendar.YEAR),
													cal.get(Calendar.MONTH) + 1,
													cal.get(Calendar.DATE)
												);

							        		// Compares the row's stored dosing date with today in
							        		// the same yyyymmdd form. The result becomes the last
							        		// argument of the dialog.
							        		String checkDate = String.valueOf(
													medicineCheckDosingList.get(id).getDosingDate());
							        		AlertDialog dialog = null;
							        		/* 服薬時間を選択するダイアログ */
											if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
												// On API 33 and above, the dialog is built with a
												// theme argument; older versions use the overload
												// without one. Both pass the same initial time, the
												// value true, and whether daysBetweenDateStrings
												// returns zero or less for checkDate against today.
												dialog = new TimePickerCheckDialog(
														context,
													TimePickerCheckDialog.THEME_HOLO_LIGHT,
													new TimePickerCheckDialog.OnTimeConfirmListener()
													{
														@Override
													    public void onTimeSelected(TimePicker view,
						        										int selectedHour,
						        										int selectedMinute,
						        										boolean isSetCheckedDosingTime){
						        		        	/* 同じ服薬時間のデータをすべて更新する */
						        		        	for(int i = 0; i < medicineCheckDosingList.size(); i++){
						        		        		// Updates every row in the list that shares the
						        		        		// tapped group's timezone id, and writes and syncs
						        		        		// each of them one at a time.
						        		        		if(dosingTimeId == medicineCheckDosingList.get(i).getTimezoneId()){
						        		        			/* 選択された時刻を取得 */
						        		        			medicineCheckDosingList.get(i).setCheckHour(selectedHour);
						        		        			medicineCheckDosingList.get(i).setCheckMin(selectedMinute);
						        		        			medicineCheckDosingList.get(i).updateAndSync(AppState.mainDb);
						        		        			/* 以降の服薬時間データも更新可能な場合の処理 */
						        		        			if(isSetCheckedDosingTime){
							        		        			/* 更新用 */
							        		        			MedicineCheckDosing updateMedicineCheckDosing = new MedicineCheckDosing();
						        		    		        	/* 更新データ設定（選択された時刻を取得） */
						        		    		        	updateMedicineCheckDosing.setCheckHour(selectedHour);
						        		    		    		updateMedicineCheckDosing.setCheckMin(selectedMinute);
						        		    		    		updateMedicineCheckDosing.setSyncKeyDatetime(medicineCheckDosingList.get(i).getSyncKeyDatetime());
						        		    		    		updateMedicineCheckDosing.setTimezoneId(medicineCheckDosingList.get(i).getTimezoneId());
						        		    		    		/* 服薬日は変更しない */
						        		    		    		updateMedicineCheckDosing.setDosingDate(medicineCheckDosingList.get(i).getDosingDate());
						        		    		    		// Carries the chosen time to later doses of the same
						        		    		    		// medicine and time group. The dosing date set above
						        		    		    		// is passed as the starting point.
						        		    		    		updateMedicineCheckDosing.updateLaterDoses(AppState.mainDb);
						        		        			}
						        		        		}
						        		        	}
						        					/* 画面更新 */
						        					refreshList();
					                        	}
				        		        	},
				        		        	defForDosingTime,
				        		        	orgForDosingTime,
				        		        	true,
			        		        		(AppState.daysBetweenDateStrings("yyyymmdd", checkDate, currDateTemp) <= 0)
			        		        	);
							      } else {
									dialog = new TimePickerCheckDialog(
										context,
										new TimePickerCheckDialog.OnTimeConfirmListener()
										{
											@Override
										    public void onTimeSelected(TimePicker view,
				        										int selectedHour,
				        										int selectedMinute,
				        										boolean isSetCheckedDosingTime){
				        		        	/* 同じ服薬時間のデータをすべて更新する */
				        		        	for(int i = 0; i < medicineCheckDosingList.size(); i++){
				        		        		if(dosingTimeId == medicineCheckDosingList.get(i).getTimezoneId()){
				        		        			/* 選択された時刻を取得 */
				        		        			medicineCheckDosingList.get(i).setCheckHour(selectedHour);
				        		        			medicineCheckDosingList.get(i).setCheckMin(selectedMinute);
				        		        			medicineCheckDosingList.get(i).updateAndSync(AppState.mainDb);
				        		        			/* 以降の服薬時間データも更新可能な場合の処理 */
				        		        			if(isSetCheckedDosingTime){
					        		        			/* 更新用 */
					        		        			MedicineCheckDosing updateMedicineCheckDosing = new MedicineCheckDosing();
				        		    		        	/* 更新データ設定（選択された時刻を取得） */
				        		    		        	updateMedicineCheckDosing.setCheckHour(selectedHour);
				        		    		    		updateMedicineCheckDosing.setCheckMin(selectedMinute);
				        		    		    		updateMedicineCheckDosing.setSyncKeyDatetime(medicineCheckDosingList.get(i).getSyncKeyDatetime());
				        		    		    		updateMedicineCheckDosing.setTimezoneId(medicineCheckDosingList.get(i).getTimezoneId());
				        		    		    		/* 服薬日は変更しない */
				        		    		    		updateMedicineCheckDosing.setDosingDate(medicineCheckDosingList.get(i).getDosingDate());
				        		    		    		updateMedicineCheckDosing.updateLaterDoses(AppState.mainDb);
				        		        			}
				        		        		}
				        		        	}
				        					/* 画面更新 */
				        					refreshList();
			                        	}
		        		        	},
		        		        	defForDosingTime,
		        		        	orgForDosingTime,
		        		        	true,
	        		        		(AppState.daysBetweenDateStrings("yyyymmdd", checkDate, currDateTemp) <= 0)
	        		        	);
							      }
							      // Shows whichever dialog the API branch built. Both branches
							      // always assign dialog, so it is never null here.
							      dialog.show();
								}          
							}
							);	        		    		
								// Shows the heading only when the timezone id changes from the
								// previous row. Ids 1, 1, 2 give headings on rows 0 and 2. If an
								// id comes back after a different one, it gets a second heading.
								layout1.setVisibility(View.VISIBLE);
	        		    	}else{
								layout1.setVisibility(View.GONE);
	        		    	}
							// Remembers this row's group so the next row can decide whether it
							// needs its own heading.
							dosingTime = medicineCheckDosingList.get(j).getTimezoneId();
							/* 薬剤表示用レイアウト	*/
							layout6 = (LinearLayout)layout[j].getChildAt(1);
							/* 生データの登録IDをレイアウトに保存　*/
							layout6.setId(medicineRecordList.get(j).getRecordId());
							
							/* 服薬チェック用 */
							layout7 = (LinearLayout)layout6.getChildAt(0);
							final CheckBox checkRead = (CheckBox)layout7.getChildAt(0);
							/* 配列のNoをIDにセットする */
							checkRead.setId(j);
							// Takes the initial checked state from the object loaded by key above,
							// not from the list entry that the listener writes to.
							if(medicineCheckDosing.getCheckedFlg() == 1){
								checkRead.setChecked(true);
							}else{
								checkRead.setChecked(false);
							}
							
							checkRead.setOnClickListener
							(  
								new Button.OnClickListener(){  	           
										@Override
								        public void onClick(View v) {
								        	/* 変更データを取得 */
								        	int p = v.getId(); 
								        	
									        // By the time onClick runs, the CheckBox has already
									        // toggled, so isChecked gives the new state that
									        // should be saved.
									        if(checkRead.isChecked()){
									        	/* 0:未チェック、1:チェック */
									        	/* チェックON */
							        			medicineCheckDosingList.get(p).setCheckedFlg(1);
									        	resetPendingState();
										    }else{
									        	/* チェックOFF */
									    		medicineCheckDosingList.get(p).setCheckedFlg(0);
								        	}
									        // Saves and syncs first, then sets the sync flag, then
									        // recomputes the alarm, so the alarm is rebuilt after
									        // the new flag is stored.
									        medicineCheckDosingList.get(p).updateAndSync(AppState.mainDb);
									        markDoukiChanged(true);
									        reloadData();
								        }          
							}
							);
							
							/* サムネイル画像表示領域	*/
							txtViewImg = (ImageView)layout7.getChildAt(1);

							/* サムネイルの表示/非表示を設定 */
	        		    	if(medicineImage.getPicData() != null){
	        		    		// Scales the thumbnail to 80 scaled pixels. A scaledDensity of 2.0
	        		    		// gives a target of 160 pixels.
	        		    		Bitmap decodedImage = 
	        		    				MedicineImage.decodeScaledBitmap(
	        		    						medicineImage.getThumbnailBytes(), (int)(80 * density));
	        		        	txtViewImg.setImageBitmap(decodedImage);
	        		    	}else{
	        		    		txtViewImg.setImageResource(DrawableIds.no_image);
	        		    	}
							
							layout2 = (LinearLayout)layout6.getChildAt(1);
							/*	薬名	*/
							txtViewName = (TextView)layout2.getChildAt(0);
							/*	用量、服薬時間、チェック時刻用レイアウト取得	*/
							layout3 = (LinearLayout)layout2.getChildAt(1);
							/*	用量 */
							txtViewComment = (TextView)layout3.getChildAt(0);
							/*	服薬時間	*/
							txtViewDosingTimeName = (TextView)layout3.getChildAt(1);
							/*	チェック時刻	*/
							txtViewCheckTime = (TextView)layout3.getChildAt(2);
							txtViewName.setText(
								medicineRecordList.get(j).getMedicineName());
							// Leaves the dosage text blank when the dosage is zero or negative.
							if(medicineCheckDosingList.get(j).getDosage() > 0){
								String dispDosage;
								// For any unit id other than 10, the unit name is looked up in the
								// unit arrays. For 10, the record's own stored unit name is shown
								// instead.
								if(medicineRecordList.get(j).getTaniId() != 10){
									dispDosage = AppState.lookupArrayValue(ArrayIds.tani_ids,ArrayIds.tani_names,String.valueOf(medicineRecordList.get(j).getTaniId()));
								}else{
									dispDosage = medicineRecordList.get(j).getTaniName();
								}
								txtViewComment.setText(
									dFormat.format(medicineCheckDosingList.get(j).getDosage()) + " " + 
									dispDosage
								);
							}else{
								txtViewComment.setText(
									""
								);
							}

							txtViewDosingTimeName.setText(
								AppState.lookupArrayValue(ArrayIds.dosing_time_ids,ArrayIds.dosing_time_names,String.valueOf(doseTimeRecord.getRecordId()))
							);
							// Shows or hides the dose-time label on every row according to one
							// app-wide setting.
							if (AppState.isDosingTimeVisible()) {
								txtViewDosingTimeName.setVisibility(View.VISIBLE);
							}
							else {
								txtViewDosingTimeName.setVisibility(View.GONE);
							}
							// Formats the check time with the minutes padded and the hour not:
							// hour 7 and minute 5 give "7:05".
							txtViewCheckTime.setText(String.format("%01d:%02d",
									medicineCheckDosingList.get(j).getCheckHour(),
									medicineCheckDosingList.get(j).getCheckMin()));
							/* チェック時刻修正のボタン生成 */
							checkButton = (Button)layout3.findViewById(ViewIds.btn_check_time);
							// Uses the same index-as-id rule as the checkbox, so the listener can
							// find this row's list entry.
							checkButton.setId(j);
							checkButton.setOnClickListener
							(  
								new Button.OnClickListener(){  	           
									@Override
							        public void onClick(View v) {
										/* 変更データを取得 */
								        final int id = v.getId(); 
								    	// Unlike the group heading button, this one always starts
								    	// from this row's own check time and ignores the dose-time
								    	// definition.
								    	int defForDosingTime = 
												medicineCheckDosingList.get(id).getCheckHour();
						    			int orgForDosingTime = 
												medicineCheckDosingList.get(id).getCheckMin();
							        	
							        	/* checkDateチェック用設定 */
									    Calendar cal = Calendar.getInstance();
										String currDateTemp = String.format("%04d%02d%02d",
												cal.get(Calendar.YEAR),
												cal.get(Calendar.MONTH) + 1,
												cal.get(Calendar.DATE)
											);

						        		String checkDate = String.valueOf(
												medicineCheckDosingList.get(id).getDosingDate());
						        		AlertDialog dialog = null;
							      		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
				        		        	// Has the same structure as the heading dialog, but
				        		        	// the callback writes only the single row at index id,
				        		        	// not the whole time group.
				        		        	dialog = new TimePickerCheckDialog(
				        		        		context,
												3,
												new TimePickerCheckDialog.OnTimeConfirmListener(){
													@Override
						        		        	public void onTimeSelected(TimePicker view,
																int selectedHour,
																int selectedMinute,
																boolean isSetCheckedDosingTime){
						        		        		/* 選択された時刻を取得 */
			            		        				medicineCheckDosingList.get(id).setCheckHour(selectedHour);
			            		        				medicineCheckDosingList.get(id).setCheckMin(selectedMinute);
			            		        				medicineCheckDosingList.get(id).updateAndSync(AppState.mainDb);
			            		        				/* 以降の服薬時間データも更新可能な場合の処理 */
			            		        				if(isSetCheckedDosingTime){
					        		        				/* 更新用 */
					        		        				MedicineCheckDosing updateMedicineCheckDosing = new MedicineCheckDosing();
			            		    		        		/* 更新データ設定（選択された時刻を取得） */
			            		    		        		updateMedicineCheckDosing.setCheckHour(selectedHour);
			            		    		        		updateMedicineCheckDosing.setCheckMin(selectedMinute);
			            		    		    		    updateMedicineCheckDosing.setSyncKeyDatetime(medicineCheckDosingList.get(id).getSyncKeyDatetime());
			            		    		    		    updateMedicineCheckDosing.setTimezoneId(medicineCheckDosingList.get(id).getTimezoneId());
			            		    		    		    /* 服薬日は変更しない */
			            		    		    		    updateMedicineCheckDosing.setDosingDate(medicineCheckDosingList.get(id).getDosingDate());
			            		    		    		    // Carries the new time to later doses of this one
			            		    		    		    // medicine and time group only when the dialog
			            		    		    		    // reports that option as set.
			            		    		    		    updateMedicineCheckDosing.updateLaterDoses(AppState.mainDb);
			            		        				}
			            		        				/* 画面更新 */
			            		        				refreshList();
		                                		    }
				        		        		},
	        		        					defForDosingTime,
	        		        					orgForDosingTime,
				        		        		true,
		        		        				(AppState.daysBetweenDateStrings("yyyymmdd", checkDate, currDateTemp) <= 0)
				        		        	);
						            } else {
		        		        		dialog = new TimePickerCheckDialog(
		        		        			context,
											new TimePickerCheckDialog.OnTimeConfirmListener(){
												@Override
						        		    	public void onTimeSelected(TimePicker view,
																int selectedHour,
																int selectedMinute,
																boolean isSetCheckedDosingTime){
						        		    		/* 選択された時刻を取得 */
				            						medicineCheckDosingList.get(id).setCheckHour(selectedHour);
				            						medicineCheckDosingList.get(id).setCheckMin(selectedMinute);
				            						medicineCheckDosingList.get(id).updateAndSync(AppState.mainDb);
				            						/* 以降の服薬時間データも更新可能な場合の処理 */
				            						if(isSetCheckedDosingTime){
				        								/* 更新用 */
				        								MedicineCheckDosing updateMedicineCheckDosing = new MedicineCheckDosing();
				            							/* 更新データ設定（選択された時刻を取得） */
				            							updateMedicineCheckDosing.setCheckHour(selectedHour);
				            							updateMedicineCheckDosing.setCheckMin(selectedMinute);
				            							updateMedicineCheckDosing.setSyncKeyDatetime(medicineCheckDosingList.get(id).getSyncKeyDatetime());
				            							updateMedicineCheckDosing.setTimezoneId(medicineCheckDosingList.get(id).getTimezoneId());
				            							/* 服薬日は変更しない */
				            							updateMedicineCheckDosing.setDosingDate(medicineCheckDosingList.get(id).getDosingDate());
				            							updateMedicineCheckDosing.updateLaterDoses(AppState.mainDb);
				            						}
				            						/* 画面更新 */
				            						refreshList();
		                                		}
		        			    			},
				        		        	defForDosingTime,
				        		        	orgForDosingTime,
				        		        	true,
				        		        	(AppState.daysBetweenDateStrings("yyyymmdd", checkDate, currDateTemp) <= 0)
		        		        		);
						            		}
				        			    // Shows the dialog. The callback redraws the list after
				        			    // the write.
				        			    dialog.show();
									}          
								}
								);	        		    			
							// データ配置
							entryContainer.addView(layout[j]);
						}
						/* 服薬情報の画面表示 */
						entryContainer.setVisibility(View.VISIBLE);
						// Shows the list and hides the message only after every row has been added
						// without an exception.
						emptyView.setVisibility(View.GONE);
					} else {
						/* 服薬情報の画面非表示 */
						entryContainer.setVisibility(View.GONE);
						// Record loading failed, so the message is shown instead of the list.
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					/* 服薬情報の画面非表示 */
					entryContainer.setVisibility(View.GONE);
					// The day has no matching rows, so the message is shown instead of the list.
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
					/* 服薬情報の画面非表示 */
					entryContainer.setVisibility(View.GONE);
					// Loading the day's keys failed, so the message is shown instead of the list.
					emptyView.setVisibility(View.VISIBLE);
			}
		} catch(Exception e) {
			/* 服薬情報の画面非表示 */
			entryContainer.setVisibility(View.GONE);
			// Any exception during the build ends here, and rows added before it stay in the
			// hidden container.
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * カレンダーボタン押下
	 * @param v
	 */
	public void BtnCalendar_Click(View v) {
		// Opens the date picker, which starts from the currently shown date.
		showDatePicker();
	}
	
	/**
	 * 日付変更ボタン押下
	 * @param v
	 */
	public void BtnMonth_Click(View v) {
		/* 例外処理 */
		try{
			/* カレンダー作って検査 */
			Calendar newCal = Calendar.getInstance();
			/* 月は「0～11」のため -1 */
			newCal.set(year, (month -1), day);
	
			// Compares the view by identity. A view that is neither button leaves the date
			// unchanged, but the list is still refreshed.
			if (v == prevDayButton) {
				/* 日を引く */
				newCal.add(Calendar.DATE, -1);
			}
			if (v == nextDayButton) {
				/* 日を加える */
				newCal.add(Calendar.DATE, 1);
			}
	
			// Reads the date back from Calendar, which handles crossing month and year boundaries.
			// Going back one day from day 1 gives the last day of the previous month.
			year = newCal.get(Calendar.YEAR);
			/* 月は「0～11」のため +1 */
			month = newCal.get(Calendar.MONTH)+1;
			day = newCal.get(Calendar.DATE);
	        
	        // Redraws the list for the new date. Any exception is swallowed, which leaves the
	        // previous date and rows in place.
	        refreshList();
        } catch(Exception e) {
		}
	}
	
	
	/**
	 * ボタン押下時の処理
	 * @param v
	 */
	public void Button_Click(View v) {
		// Maps each button layout to a screen by class name. A single ACTION_MAIN intent is reused
		// for all of them.
		Intent intent;
		/* 例外処理 */
		try { 
			//画面相互遷移ボタン
			intent = new Intent(Intent.ACTION_MAIN);
			if (v == inputButtonLayout ) {
				intent.setClassName(
					AppConstants.packageName,
					"jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineInput");
			}
			if (v == qrButtonLayout ) {
				// Opens the QR screen only when checkCameraPermission returns 1 or 2. Otherwise
				// nothing starts here; onRequestPermissionsResult opens the QR screen when request
				// code 100 is granted.
				int buildType = AppState.checkCameraPermission(this);
				if(1 == buildType || 2 == buildType){
					openQrInput();
					return;
				}
				return;
			}
			if (v == copyButtonLayout) {
				intent.setClassName(
						AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineDispCopy");
			}			
			if (v == dispButtonLayout) {
				intent.setClassName(
						AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineDisp");
			}
			if (v == settingButtonLayout) {
				intent.setClassName(
						AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineSetting");
			}
			// Starts the target screen in a new task. The empty catch swallows any exception,
			// including one from an intent with no class set.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch(Exception e) {
		}
	}
	
	/**
	 * 画面生成
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent onCreate runs first, then the app setup. The content view must be set before
        // CreateInit, because CreateInit looks up views with findViewById.
        super.onCreate(savedInstanceState);
        
    	// Runs the app-wide initialization before any layout or AppState call on this screen.
    	helpers.AppInitializer.initialize(this);
        
		boolean flg = device.FeatureFlags.isEnabled();
		boolean isOfficialApp = app.modes.AppVariantChecker.isOfficialBuild();

		// Uses the sub layout when either flag is true and the main layout only when both are
		// false. Both layouts must contain every view id that CreateInit and refreshList look up.
		if(flg||isOfficialApp){
	        setContentView(LayoutIds.medicine_note_main_sub);
		}else{
			setContentView(LayoutIds.medicine_note_main);
		}
		
        /*	タイトル設定	*/
        TextView titleText = (TextView)findViewById(ViewIds.txt_title);
        // Fits the title text size to the display width, so a long title stays on one line.
        titleText.setTextSize(
            AppState.fitTextSize(
            		getText(StringIds.medicine_note_title).toString(), getDisplayWidth(), getMetrics()
			));
        
        /* 初期化処理 */
        CreateInit();
    }

	/**
	 * 終了処理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// AppState.release runs only when AppState.acquire returned true in CreateInit.
		if (notifyOnDestroy) {
			AppState.release(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Handles only request code 100. Results for any other code are ignored.
		switch(requestCode){
			case 100:
			{
				try {
					// Opens the QR screen only when the first requested permission was granted. An
					// empty result array, which can happen when the request is cancelled, does
					// nothing.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { 
				        openQrInput();
				    } 
			    } catch (Exception e) {
			    	String err = e.getMessage();
			    }
        	}	
		}
	}

	/**
	 * QRデータ取込み画面を開く
	 */
	public void openQrInput(){
		// Opens the QR import screen by class name in a new task. Button_Click and the permission
		// result both reach it.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(AppConstants.packageName,"jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineQRInput");
		/* アプリ切り替えを行う	*/
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

    @Override 
    protected void onResume() {
		// Cancels notification 104 and then redraws the list. This is the first refresh after
		// onCreate, so the date fields set in CreateInit must already be in place.
		super.onResume(); 
		((NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(104);
		/* 画面更新 */
		refreshList();
	}
	
	/**
	 * 登録ボタン押下
	 * @param v ボタン
	 */
	public void btnMedicine_Click(View v) {
		/* 例外処理 */
		try{
			// Opens MedicineInput with the clicked layout's id as the "ID" extra. A view that is
			// not a LinearLayout throws, and the empty catch swallows it.
			Intent intent = new Intent(this, MedicineInput.class);
			/* IDをintentにセットする */
			int id = ((LinearLayout)v).getId();
			intent.putExtra("ID", id);
		    startActivity(intent);
        } catch(Exception e) {
		}
	}

	/**
	 * 日付選択ダイアログを表示する
	 */
	public void showDatePicker(){
		// Starts the dialog at the shown date with a 0-based month. The callback stores
		// selectedMonth into month without adjustment, unlike dateSetListener, which adds one.
		new DatePickerAlertDialog(
				Main.this,
				new DatePickerAlertDialog.DateSelectCallback() {
					@Override
					public void onCancel() {
					}
					
					@Override
					public void onClick(DialogInterface dialog,
										int which,
										int selectedYear,
										int selectedMonth,
										int selectedDay) {
						/* 年 */
						year = selectedYear;
						/* 月 */
						month = selectedMonth;
						/* 日 */
						day = selectedDay;
						
						refreshList();
					}
				},
				year,
				month - 1,
				day,
				""
		).show();
	}
}
