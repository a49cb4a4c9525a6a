/*
 * Base screen for entering a date and a time of day. It keeps the entered year, 1-based month,
 * day, hour and minute in fields, shows them through UpdateDate, and lets buttons open pickers or
 * reset everything to now. Date picks go through the platform DatePickerDialog on newer systems
 * and through DatePickerAlertDialog otherwise. Both paths compare the pick with today and apply it
 * only when it is not later than today; a later date brings a warning and reopens the picker. The
 * picked* fields hold a candidate date between a pick and its acceptance, and formatDateTime
 * returns the accepted value.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;

// 共通の年、月、日、時分入力Activity
public class DateTimeInputActivity2 extends SmbgMenuActivity {

	// 共通の画面部品とか変数操作を定義する
	// 画面部品
	protected TextView yearView;	//ピックされた年
	protected TextView monthView;	//ピックされた月
	protected TextView dayView;	//ピックされた日
    protected TextView summaryView;	//ピックされた曜日

    protected LinearLayout dateRow;	//日にち指定用の横LinearLayout
    protected LinearLayout timeRow;	//時刻指定用の横LinearLayout

	/**
	 * Replaced by a new dialog each time the platform picker is opened.
	 */
	protected DatePickerDialog datePickerDialog;	// 日付選択DatePickerDialog

	// 表示画面の向き
	protected WindowManager windowManager;
	protected Display display;

    // 入力された年月日、時分
	protected int year;
	protected int month;
	protected int day;
	protected int hour;
	protected int minute;
	protected String label;	// my Tag

	// ピックされて選択された年月日
	private int pickedYear;
	private int pickedMonth;
	private int pickedDay;

	// ダイアログ用のコンテキスト
	private Context context;

	@Override
	protected void CreateInit(){
		super.CreateInit();
		/////////////////////////////////////////////////////////////////////////////
		// 画面を構成する主要部品の変数割り当て
		try {
			// A failure in any lookup here falls to the outer catch, which ignores it, so the
			// fields after the failing line keep their defaults.
			this.yearView = (TextView) findViewById(R.id.tvYear);
			this.yearView.setText("");
			this.monthView = (TextView) findViewById(R.id.tvMonth);
			this.monthView.setText("");
			this.dayView = (TextView) findViewById(R.id.tvDay);
			this.dayView.setText("");
			this.summaryView = (TextView) findViewById(R.id.tvMonth2);
			this.summaryView.setText("");

			//日付指定の横LinearLayout
			this.dateRow = (LinearLayout) findViewById(R.id.linearLayout3);

			//時刻指定の横LinearLayout
			this.timeRow = (LinearLayout) findViewById(R.id.linearLayout3b);
			// 現在の設定値を取得する
			Calendar calendar = Calendar.getInstance();
			// Start with the current moment; Calendar months are 0-based, so one is added to keep
			// month in 1 to 12.
			this.year = calendar.get(Calendar.YEAR);
			this.month = calendar.get(Calendar.MONTH) + 1;
			this.day = calendar.get(Calendar.DATE);
			this.hour = calendar.get(Calendar.HOUR_OF_DAY);
			this.minute = calendar.get(Calendar.MINUTE);

			//日本語以外のときは年、月を非表示とする。
			if( !AppState.isJapaneseLocale() ){
				try {
					TextView tvYearOnly = (TextView) findViewById(R.id.tvYearOnly);
					TextView tvMonthOnly = (TextView) findViewById(R.id.tvMonthOnly);
					if( tvYearOnly != null ){
						tvYearOnly.setVisibility(View.GONE);
					}
					if( tvMonthOnly != null ){
						tvMonthOnly.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 日時表示
			this.UpdateDate();

		} catch (Exception e) {
		}

	}

	/**
	 *
	 * DatePickerAlertDialogで設定した年、月、日から日時を適用する。
	 * 過去日であるかの判定を行う
	 *
	 */
	public void applyPickedDate(){

		//< 日付が過去日であるかを判定する >
		//今日の年月日
		Calendar mCalendar = Calendar.getInstance();
	    // Both dates are zero-padded to eight digits (month 3 becomes "03"), so
	    // daysBetweenDateStrings compares strings of the same width.
	    String nowDat = String.format("%04d%02d%02d",
				mCalendar.get(Calendar.YEAR),
				(mCalendar.get(Calendar.MONTH) + 1),
				mCalendar.get(Calendar.DAY_OF_MONTH)
				);

		//選択された年月日
		String pickedDate = String.format("%04d%02d%02d",
				this.pickedYear,
				this.pickedMonth,
				this.pickedDay
				);

		// The dates are compared as eight-digit strings; a non-negative result is taken as today
		// or earlier, a negative one as a future date.
		long timeToInputDate = AppState.daysBetweenDateStrings("yyyymmdd", pickedDate, nowDat);
		//選択された年月日が過去日(本日を含む)であれば日時を表示に適用する。未来日であれば、警告を表示する
		if(timeToInputDate>=0){
			//選択した日付を適用する
			this.year = this.pickedYear;
			this.month = this.pickedMonth;
			this.day = this.pickedDay;

			//日時を更新する
			this.UpdateDate();

		}else{
			// 負の数は未来日を表す
			//警告を表示し、OKで日付選択のピッカーを再表示する
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this.context);
			mBuilder.setTitle(this.context.getResources().getString(R.string.AlertWarningDateSelectTitleString));
			mBuilder.setMessage(this.context.getResources().getString(R.string.AlertWarningDateSelectString));
			mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
		    	public void onClick(DialogInterface dialog, int which) {
		    		// OK reopens the picker; since this method is reached from the
		    		// DatePickerAlertDialog path, it starts again from the rejected picked*
		    		// values.
		    		showDatePicker();
		    	}});
			mBuilder.show();
		}
	}

	/**
	 * 入力された年月日、時刻5桁の値を文字列で返す
	 */
	protected String formatDateTime(){
		// Twelve zero-padded digits: year, then month, day, hour and minute; month 3, day 7, hour
		// 9 and minute 5 give the year followed by 03070905.
		return String.format("%04d%02d%02d%02d%02d", this.year, this.month, this.day, this.hour, this.minute);
	}

	/**
	 * 日付選択のピッカーを表示する。
	 */
	public void showDatePicker() {
		// The platform dialog reports through dateSetListener and starts from the accepted date;
		// the other path starts from the picked* values, turning the 1-based month into the
		// 0-based one the picker wants.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, dateSetListener, this.year, this.month-1, this.day);
			datePickerDialog.setTitle(R.string.btn_date);

			// 年、月、日の値でパネルビュー生成を呼び出す
			datePickerDialog.onCreatePanelView(this.year);
			datePickerDialog.onCreatePanelView(this.month-1);
			datePickerDialog.onCreatePanelView(this.day);
			//ダイアログ位置を上に持ってくる。
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.gravity = Gravity.TOP;
			datePickerDialog.getWindow().setAttributes(lp);
			datePickerDialog.show();
		}else{
			AlertDialog dpAlertDialog = new DatePickerAlertDialog(
					this, new DatePickerAlertDialog.DateSelectCallback(){

						@Override
						public void onCancel() {
						}

						@Override
						public void onClick(DialogInterface dialog, int which,
								int year, int month, int day) {
							//ピックした結果の日付をピックされた日付退避領域に保存する
							pickedYear = year;
							pickedMonth = month;
							pickedDay = day;
							applyPickedDate();

						}},
					this.pickedYear,
					this.pickedMonth - 1,
					this.pickedDay,
					"");
			
			//ダイアログ位置を上に持ってくる。
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.gravity = Gravity.TOP;
			dpAlertDialog.getWindow().setAttributes(lp);
			dpAlertDialog.show();
		}

	}

	/**
	 * 時刻選択のピッカーを表示する
	 *
	 */
	public void showTimePicker(){
		// TimePickerDialog2 gets the current hour and minute and an empty button text; a chosen
		// time is applied without any past or future check.
		AlertDialog dialog = new TimePickerDialog2(this, new TimePickerDialog2.TimePickerCallback(){

			@Override
			public void onCancel() {
			}

			@Override
			public void onTimeSet(DialogInterface dialog, int which,
					int hourOfDay, int minuteOfHour) {
				DateTimeInputActivity2.this.hour = hourOfDay;
				DateTimeInputActivity2.this.minute = minuteOfHour;
				DateTimeInputActivity2.this.UpdateDate();

			}}, this.hour, this.minute, "");
		//ダイアログ位置を上に持ってくる。
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.gravity = Gravity.TOP;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	// 日時更新
	protected void UpdateDate() {
		// Any exception here, for instance from a view left unassigned by CreateInit, is swallowed
		// and leaves the rest of the display as it was.
		try {
			//日本と日本以外で年と月の表示を異なるようにする
			if ( AppState.isJapaneseLocale() ) {
				// In a Japanese locale the year carries the year_suffix string; elsewhere the
				// month shows as a label from monthLabelsEn indexed by the 1-based month, so month
				// 3 reads element 3.
				this.yearView.setText(String.valueOf(this.year) + getString(R.string.year_suffix));
				this.monthView.setText(String.valueOf(this.month));
				this.dayView.setText(String.valueOf(this.day));
			} else {
				this.yearView.setText(String.valueOf(this.year));
				this.monthView.setText( AppConstants.monthLabelsEn[this.month]);
				this.dayView.setText(String.valueOf(this.day));
			}
			// 曜日の表示
			String weekString = AppState.getWeekdayName(this.year, this.month, this.day);
			this.summaryView.setText(weekString);
			int dayOfWeek = AppState.getWeekdayNumber(this.year, this.month, this.day);
			// Values equal to Calendar.SATURDAY turn the weekday light blue, Calendar.SUNDAY red,
			// and any other value white.
			switch(dayOfWeek){
			case Calendar.SATURDAY:
				this.summaryView.setTextColor(this.getResources().getColor(R.color.lightBlue));
				break;
			case Calendar.SUNDAY:
				this.summaryView.setTextColor(this.getResources().getColor(R.color.red));
				break;
			default:
				this.summaryView.setTextColor(Color.WHITE);
				break;
			}
		} catch (Exception e) {}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 表示を取得
        this.windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        this.display = this.windowManager.getDefaultDisplay();

        // Kept for the listeners below, whose own this is not the activity.
        context = this;
    }

    //ウィンドウのフォーカス変化時に呼び出される
    @SuppressWarnings("deprecation")
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {

        try {
        	if(this.dateRow != null){
        		// The divisor depends on the date row width: under 250 it is 6, under 340 it is 7,
        		// otherwise 8, so a width of 300 gives 42.
        		int iw = this.dateRow.getWidth();
        		int ia = 0;
        		if(iw < 250){
        			ia = iw / 6;
        		}else if(iw < 340){
        			ia = iw / 7;
        		}else{
        			ia = iw / 8;
        		}
        	}
        } catch (Exception e) {}
    }

	//ユーザが日付を選択した後に呼び出されるDateListenerセット
	DatePickerDialog.OnDateSetListener dateSetListener =
			new DatePickerDialog.OnDateSetListener(){
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					//< 日付が過去日であるかを判定する >
					//今日の年月日
					Calendar mCalendar = Calendar.getInstance();
				    // The same eight-digit comparison as in applyPickedDate, fed by the platform
				    // dialog's values.
				    String nowDat = String.format("%04d%02d%02d",
							mCalendar.get(Calendar.YEAR),
							(mCalendar.get(Calendar.MONTH) + 1),
							mCalendar.get(Calendar.DAY_OF_MONTH)
							);

					//選択された年月日
					String pickedDate = String.format("%04d%02d%02d",
							year,
							monthOfYear + 1,
							dayOfMonth
							);

					// The pick was formatted with monthOfYear plus one, so both strings use
					// 1-based months before the day count is taken.
					long timeToInputDate = AppState.daysBetweenDateStrings("yyyymmdd", pickedDate, nowDat);
					//選択された年月日が過去日(本日を含む)であれば日時を表示に適用する。未来日であれば、警告を表示する
					if(timeToInputDate>=0){
						//選択した日付を適用する
						DateTimeInputActivity2.this.year = year;
						// The listener's 0-based month is stored 1-based, matching the rest of the
						// activity.
						DateTimeInputActivity2.this.month = monthOfYear +1 ;
						DateTimeInputActivity2.this.day = dayOfMonth;
						DateTimeInputActivity2.this.UpdateDate();

					}else{
						// 負の数は未来日を表す
						//選択年月日をピックされた日付退避領域に保存する
						pickedYear = year;
						// Here pickedMonth keeps the 0-based month, because it is handed straight
						// back to DatePickerDialog below without conversion.
						pickedMonth = monthOfYear;
						pickedDay = dayOfMonth;
						//ダイアログを表示し、警告を表示し、DatePickerDialogを開く
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
						mBuilder.setTitle(context.getResources().getString(R.string.AlertWarningDateSelectTitleString));
						mBuilder.setMessage(context.getResources().getString(R.string.AlertWarningDateSelectString));
						mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			                	public void onClick(DialogInterface dialog, int which) {

			            			//プラットフォームにより異なるDatePickerDialogを呼び出す
			                		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){

										// Both branches reopen a platform dialog with the same
										// dateSetListener, so every further pick is checked again;
										// only the theme and title differ.
										datePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, dateSetListener, pickedYear, pickedMonth, pickedDay);
										datePickerDialog.setTitle(R.string.btn_date);
			                		}else{
			            				datePickerDialog = new DatePickerDialog(context, dateSetListener, pickedYear, pickedMonth, pickedDay);
			                		}
			            			// 年、月、日の値でパネルビュー生成を呼び出す
			            			datePickerDialog.onCreatePanelView(pickedYear);
			            			datePickerDialog.onCreatePanelView(pickedMonth);
			            			datePickerDialog.onCreatePanelView(pickedDay);

			    					//ダイアログ位置を上に持ってくる。
			    					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			    					lp.gravity = Gravity.TOP;
			    					datePickerDialog.getWindow().setAttributes(lp);
				                	datePickerDialog.show();
			                	}});
						mBuilder.show();
					}
				}
			};

		/**
		 * Applies a time without any check, like the TimePickerDialog2 callback in showTimePicker.
		 */
		TimePickerDialog.OnTimeSetListener timeSetListener =
			new TimePickerDialog.OnTimeSetListener(){

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					//選択した時刻を適用する
					DateTimeInputActivity2.this.hour = hourOfDay;
					DateTimeInputActivity2.this.minute = minute;
					DateTimeInputActivity2.this.UpdateDate();
				}
        	};

    /**
	 * 日付を選択する
	 */
	public void btnPicDate_Click(View sender) {
		//現在の日時で初期化し表示する
		this.pickedYear = this.year;
		// The picked* fields are seeded from the accepted date, because the DatePickerAlertDialog
		// path opens from them.
		this.pickedMonth = this.month;
		this.pickedDay = this.day;
		this.showDatePicker();
	}

	/**
	 * 時刻を選択する
	 */
	public void btnPicTime_Click(View sender) {
		this.showTimePicker();
	}

	/**
	 * 今日の日付を初期設定する
	 */
	public void btnPicToday_Click(View sender) {

		// 現在の設定値を取得する
		Calendar calendar = Calendar.getInstance();
		// Resets both date and time to now, with the month made 1-based as in CreateInit.
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH) + 1;
		this.day = calendar.get(Calendar.DATE);
		this.hour = calendar.get(Calendar.HOUR_OF_DAY);
		this.minute = calendar.get(Calendar.MINUTE);
		this.UpdateDate();
	}
}
