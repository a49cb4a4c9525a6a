/*
 * Shows the events of a single day on a menu screen, with prev/next buttons and a date picker that
 * change the day and reload. The day starts as today, or as the day passed by DailyGraph through
 * CreateInit. onCreate sets the layout and prefs, then calls CreateInit, and onResume registers
 * screen code 23 and calls loadEvents, so the list is rebuilt on every return to the screen.
 * loadEvents fetches the day's events other than kind 101, may hide kind 102 depending on a
 * preference, and toggles the empty message. Tapping a row opens EventInput.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import app.modes.AppVariantChecker;
import app.db.EventRecord;
import app.db.EventMaster;
import app.glucose2.MeasurementAdapter;
import app.glucose2.MeasurementRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import device.FeatureFlags;

public class EvtDisp2 extends SmbgMenuActivity {

	// 画面項目
	protected AlertDialog.Builder	dialogBuilder;

	protected TextView				dateText;
	protected TextView				statusText;
	protected Button				prevDayButton;
	protected Button				pickDateButton;
	protected Button				nextDayButton;
	private TextView				noticeText;

	protected ListView				eventList;
	protected TextView				emptyText;

	// 表示月
	protected int					year;
	/**
	 * Held 1-based (1 to 12); every conversion to or from Calendar or a picker adds or subtracts
	 * one.
	 */
	protected int					month;
	protected int					day;

	protected DatePickerDialog		datePicker;

	private boolean fromDailyGraph;

	/**
	 * Static, assigned in onCreate and read by loadEvents for the kind 102 check.
	 */
	private static SharedPreferences		prefs;

	/**
	 * Picker months are zero-based, so choosing the first month arrives as 0 and is stored as 1.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int _year, int _month, int _day) {
			year  = _year;
			month = _month + 1;
			day   = _day;

			loadEvents();

		}
	};

	// 日付移動ボタン
	public void BtnDay_Click(View v) {

		try {
			Calendar calendar = Calendar.getInstance();

			// Calendar months are zero-based, hence month - 1; stepping back from day 1 rolls into
			// the previous month's last day, since add() carries over.
			calendar.set(year, month - 1, day);

			if (v == prevDayButton) {
				calendar.add(Calendar.DATE, - 1); // 1日前
			}
			if (v == nextDayButton) {
				calendar.add(Calendar.DATE, 1); // 1日後
			}

			// The Date getters give the year minus 1900, a zero-based month and the day of month,
			// so the adjustments restore the field ranges. A view that is neither button leaves
			// the date unchanged but still reloads.
			year  = calendar.getTime().getYear() + 1900;
			month = calendar.getTime().getMonth() + 1;
			day   = calendar.getTime().getDate();

			loadEvents();

		} catch (Exception ex) {
		}

	}

	/**
	 * Runs from onCreate after the layout is set: looks up views, wires row taps, chooses the
	 * shown day and adjusts the layout for the feature flags.
	 */
	@Override
	protected void CreateInit() {
        super.CreateInit();

		dateText   = (TextView) findViewById(ViewIds.date_text);
		statusText = (TextView) findViewById(ViewIds.date_status_text);
		prevDayButton = (Button) findViewById(ViewIds.prev_day_button);
		pickDateButton = (Button) findViewById(ViewIds.pick_date_button);
		nextDayButton = (Button) findViewById(ViewIds.next_day_button);

		emptyText = (TextView) findViewById(ViewIds.empty_message);

		eventList = (ListView) findViewById(ViewIds.event_list);
		eventList.setScrollingCacheEnabled(false);

		noticeText = (TextView) findViewById(ViewIds.notice_text);
		// The notice text is filled only when startupNoticeEnabled is set.
		if(AppState.startupNoticeEnabled){
			noticeText.setText(getText(StringIds.notice_message));
		}

   		// クリック
		eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
   					MeasurementRecord item = (MeasurementRecord) ((ListView) parent).getItemAtPosition(position);
   		   			Intent intent = new Intent(Intent.ACTION_MAIN);
   		   			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInput");
   		   			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   		   			intent.putExtra("EVENT_ID", item.getReading());
   		   			intent.putExtra("EVENT_KBN", item.getTag());
   		   			intent.putExtra("MeasYear", item.getYear());
   		   			intent.putExtra("MeasMonth", item.getMonth());
   		   			intent.putExtra("MeasDay", item.getDay());
   		   			intent.putExtra("MeasHour", item.getHour());
   		   			intent.putExtra("MeasMinute", item.getMinute());
   		   			intent.putExtra("Memo", item.getComment());
   		   			// getSequence holds the daily memo flag that loadEvents copied from the event,
   		   			// and is passed on to EventInput with the other fields.
   		   			intent.putExtra("DailyMemoFlg", item.getSequence());
   		   			startActivity(intent);

			}
		});

   		// 年月日 = 今日
		Calendar calendar = Calendar.getInstance();
		// Defaults to today; Calendar.MONTH is zero-based, so 1 is added.
		year  = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day   = calendar.get(Calendar.DAY_OF_MONTH);

		fromDailyGraph = false;

		// The date is replaced only when FromActivity equals "DailyGraphAddMeasMenu"; a missing
		// MeasYear, MeasMonth or MeasDay then reads as 0.
		Bundle extras = getIntent().getExtras();
		if(extras !=null){
			if(extras.getString("FromActivity") != null ){
		 		if(extras.getString("FromActivity").equals("DailyGraphAddMeasMenu")){

		 			year     = extras.getInt("MeasYear");
		 			month    = extras.getInt("MeasMonth");
		 			day      = extras.getInt("MeasDay");

		 			// DailyGraph から遷移か特定するフラグをON
		 			fromDailyGraph = true;
		 		}
			}
		}

		// 歩数/アクティビティ計測が有効な場合は表示を切り替える
		boolean walk = FeatureFlags.isEnabled();
		boolean activity = AppVariantChecker.isEnabled();
		// If either flag is on, the daily memo title is hidden and the daily list and
		// record_func_cover are shown.
		if(walk || activity ){
		 LinearLayout dailyMemoTitle = (LinearLayout)findViewById(ViewIds.daily_memo_title);
		 if (dailyMemoTitle != null) {
			 dailyMemoTitle.setVisibility(LinearLayout.GONE);
		 }

		 FrameLayout dailyList = (FrameLayout)findViewById(ViewIds.daily_list);
		 if (dailyList != null) {
			 dailyList.setVisibility(LinearLayout.VISIBLE);
		 }
		 View recordFuncCover = findViewById(ViewIds.record_func_cover);
		 recordFuncCover.setVisibility(LinearLayout.VISIBLE);
		}
	}


    // エラーメッセージ表示
    protected void showErrorDialog(String errorCode) {
    	String message = getResources().getString(StringIds.error_message)
    					+ " （CODE=" + errorCode + "）"
    					+ "\n" + getResources().getString(StringIds.error_message_footer);
    	dialogBuilder = new AlertDialog.Builder(this);
    	dialogBuilder.setTitle(getResources().getString(StringIds.error_title));
    	dialogBuilder.setMessage(message);
    	dialogBuilder.setPositiveButton("OK", null);
    	AlertDialog errorDialog = dialogBuilder.show();
    	// The screen closes once the error dialog is dismissed.
    	errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    		@Override
    		public void onDismiss(DialogInterface dialog) {
    			finish();
    		}
    	});
    }

    protected void loadEvents() {
    	// Runs before anything else, using whatever screen code is current; from onResume that is
    	// 23.
    	onModeSelected(this, AppState.currentScreenCode);
		ArrayList<MeasurementRecord> arrEvents = new ArrayList<MeasurementRecord>();

    	try {
    		// The header shows the date, its weekday name and a weekday color before the list is
    		// built.
    		dateText.setText(AppState.formatDate(year, month, day));
    		statusText.setText(getDateText());
    		statusText.setTextColor(getDateColor());

   			EventRecord event = new EventRecord();
    		event.setYear(year);
    		event.setMonth(month);
    		event.setDay(day);
    		// Kind -1 is set on the query record; the day is taken from year, month and day.
    		event.setEventKbn(-1);
    		ArrayList<EventRecord> userNightEventsList = new ArrayList<EventRecord>();
			userNightEventsList.clear();
    		// Fills the list with the day's events except kind 101; if this returns false, the
    		// list stays empty and the empty message appears.
    		if(event.loadListForDayExcludingKind(userNightEventsList, 101)) {
    			for(int i=0; i<userNightEventsList.size(); i++) {
					MeasurementRecord r = new MeasurementRecord();

					r.setReading(userNightEventsList.get(i).getRecordId());
					r.setYear(userNightEventsList.get(i).getYear9()); 			// 年
					r.setMonth(userNightEventsList.get(i).getMonth9());		// 月
					r.setDay(userNightEventsList.get(i).getDay());				// 日
					r.setHour(userNightEventsList.get(i).getHour());
					r.setMinute(userNightEventsList.get(i).getMinute());
					r.setTag(userNightEventsList.get(i).getEventKbn());	// イベント区分
					r.setComment(userNightEventsList.get(i).getMemo());	// メモ
					r.setSequence(userNightEventsList.get(i).getDailyMemoFlg());	// デイリー/メモフラグ

					// イベント区分マスタからイベント名を取得
					EventMaster eventType = new EventMaster();
					eventType.setEventKbn(userNightEventsList.get(i).getEventKbn());
					if(eventType.loadByEventKbn()) {
						r.setNote(eventType.getEventName());
					}
					// イベントサムネイル
					r.setThumbnail(userNightEventsList.get(i).getPicData());

				    // 日付区切りなし
					r.setFlagged(false);

					// アクティビティ計測が有効でユーザー設定が0以外の場合、イベント区分102は表示しない
					boolean display = true;
					// Kind 102 is hidden only when AppVariantChecker is enabled and the stored
					// preference is nonzero; prefs has been assigned in onCreate before onResume
					// reaches this line.
					if(AppVariantChecker.isEnabled()){
						if(prefs.getInt("SmartOneHealthUserPrefSoc", 0) != 0){
				   			if(userNightEventsList.get(i).getEventKbn() == 102 ){
				   				display = false;
				   			}
						}
					}
					if(display){
						arrEvents.add(r);
					}

    			}
    		}
    		MeasurementAdapter adapter = new MeasurementAdapter(this, arrEvents);

			// Counted after filtering, so a day whose only events are hidden kind 102 rows shows
			// the empty message.
			if (arrEvents.size() == 0) {
				emptyText.setVisibility(android.view.View.VISIBLE);
				eventList.setVisibility(android.view.View.GONE);
			} else {
				emptyText.setVisibility(android.view.View.GONE);
				eventList.setVisibility(android.view.View.VISIBLE);
			}
			// A new adapter is set on each load, replacing the previous rows.
			eventList.setAdapter(adapter);

		} catch(Exception ex) {
			// Any failure shows code "001", and dismissing it closes the screen.
			showErrorDialog("001");
		}
	}

    /**
     * The weekday name is what loadEvents shows in statusText.
     */
    protected String getDateText() {
    	return AppState.getWeekdayName(year, month, day);
    }

	/**
	 * Saturday gets the highlight color, Sunday the muted color, and every other weekday white;
	 * the default label's position in the switch does not change this.
	 */
	protected int getDateColor() {
		switch(AppState.getWeekdayNumber(year, month, day)) {
		default:
			return Color.WHITE;

		case Calendar.SATURDAY:
			return getResources().getColor(ColorIds.date_status_highlight);

		case Calendar.SUNDAY:
			return getResources().getColor(ColorIds.date_status_muted);
		}
	}

	/**
	 * On TIRAMISU and later, a DatePickerDialog reports through dateSetListener, which adds 1 to
	 * the month. Earlier versions use DatePickerAlertDialog, whose callback stores selMonth
	 * unchanged. Both start from month - 1.
	 */
	public void showDatePicker(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			datePicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, dateSetListener, year, month-1, day);
			datePicker.setTitle(StringIds.date_picker_title);
			datePicker.onCreatePanelView(year);
			datePicker.onCreatePanelView(month-1);
			datePicker.onCreatePanelView(day);
			datePicker.show();
		} else{
			DatePickerAlertDialog alertDialog=new DatePickerAlertDialog(EvtDisp2.this,new DatePickerAlertDialog.DateSelectCallback() {
				@Override
				public void onClick(DialogInterface dialog, int which, int selYear, int selMonth, int selDay) {
					year=selYear;
					month=selMonth;
					day=selDay;
					loadEvents();
				}
				@Override
				public void onCancel(){
				}
			}, year, (month-1), day, "");
			alertDialog.show();
		}
	}

	/**
	 * Click handler for the date button; it only opens the picker.
	 */
	public void btnPicDate_Click(View v) {
		showDatePicker();
	}

	/**
	 * Runs after onCreate and on every return to the screen, so the first load and each refresh
	 * after EventInput happen here. Setting currentScreenCode first means the onModeSelected call
	 * inside loadEvents also uses 23.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        AppState.currentScreenCode = 23;
        onModeSelected(this, 23);

		loadEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

		// xmlファイルの設定
        setContentView(LayoutIds.evtdisp_day);

        // Must be set before onResume calls loadEvents, which reads prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // 画面パーツの初期化
        CreateInit();
	}
}
