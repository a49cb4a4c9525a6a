/*
 * Lets the user pick a date, and optionally a time, through picker dialogs, and shows the accepted
 * value in header text views. CreateInit fills year through minute from the current clock and
 * calls UpdateDate. Each button handler then opens a picker, and its callback does one of two
 * things: it writes the choice back and refreshes the display, or, when the chosen day is outside
 * the enabled minimum or maximum relative to today, it shows a warning whose OK button reopens a
 * picker preset to the rejected choice. The listeners build their dialogs from the context field,
 * so onCreate must have run first.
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
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.text.HtmlCompat;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.UrlConfig;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import app.modes.AppVariantChecker;
import device.FeatureFlags;

public class DateTimeInputActivity extends SmbgMenuActivity
{
	/**
	 * Set by the date and date-time button handlers. validateSelectedDate uses it to decide which
	 * dialog to reopen after a warning, and whether selectedHour and selectedMinute are applied or
	 * the current time is kept.
	 */
	Boolean withTime = false;
	// ---------------------------------------------
	// DatePickerに表示させる
	protected DatePickerDialog datePicker;
	/**
	 * Used only on the date-time path, which builds this dialog directly on API level 33 and
	 * above, and on every re-show from dateTimeSetListener.
	 */
	protected DateTimePickerDialog dateTimePicker;
	protected TimePickerDialog timePicker;
	// 年
	protected int year;
	// 月
	protected int month;
	// 日
	protected int day;
	// 時
	protected int hour;
	// 分
protected int minute;

	/**
	 * The selected* fields hold a pending picker choice until it passes the range check. The plain
	 * year through minute fields hold the accepted value that UpdateDate displays.
	 */
	protected int selectedYear;
	// 月
	protected int selectedMonth;
	// 日
	protected int selectedDay;
	// 時
	protected int selectedHour;
	// 分
	protected int selectedMinute;

	protected String dateFormat;
	//画面サイズ取得用
	protected WindowManager windowManager;
	protected Display display;
	// 最小時間
	protected boolean minDateEnabled;

	// 最大時間
	protected boolean maxDateEnabled;

	/**
	 * Set to this activity in onCreate. The anonymous listeners use it to build alert and picker
	 * dialogs, so they must not run before onCreate.
	 */
	protected Context context;

	// ヘッダ年
	protected TextView yearText;
	// ヘッダ日
	protected TextView dayText;
	// ヘッダ曜日
	protected TextView weekText;
	// 時間
	protected TextView timeText;
	//日付フィールド全体
	protected LinearLayout dateRow;
	//時間フィールド全体
	protected LinearLayout timeRow;

	@Override
	protected void CreateInit() {
		// The base initialisation runs before the view lookups below.
		super.CreateInit();
		try {
		    // With these defaults, past days are rejected and future days are accepted, unless a
		    // subclass changes the flags after this call.
		    this.minDateEnabled = true;
            this.maxDateEnabled = false;

			this.yearText = (TextView) findViewById(ViewIds.txtYear);
			this.yearText.setText("");
			this.dayText = (TextView) findViewById(ViewIds.txtDay);
			this.dayText.setText("");
			this.weekText = (TextView) findViewById(ViewIds.txtWeek);
			this.weekText.setText("");
			this.timeText = (TextView) findViewById(ViewIds.txtTime);
			this.timeText.setText("");

			//枠サイズ再計算用
			this.dateRow = (LinearLayout)findViewById(ViewIds.layoutDate);
			this.timeRow = (LinearLayout)findViewById(ViewIds.layoutTime);
			// The current clock seeds the fields before UpdateDate is called at the end, so the
			// header never shows stale values on first display.
			Calendar cl =
					Calendar.getInstance();
			// 初期値は現在時刻
			this.year = cl.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, but this field stores a one-based month; for example,
			// a raw value of 2 is stored as 3. Each picker call converts back with month - 1.
			this.month = cl.get(Calendar.MONTH) + 1;
			this.day = cl.get(Calendar.DAY_OF_MONTH);
			this.hour = cl.get(Calendar.HOUR_OF_DAY);
			this.minute = cl.get(Calendar.MINUTE);

			// Outside staging builds, both title views are hidden. A failure here is caught
			// locally, so the initial UpdateDate still runs.
			if (!AppState.isStagingBuild()) {
				try {
					TextView titleL = (TextView) findViewById(ViewIds.txtTitleL);
					TextView titleD = (TextView) findViewById(ViewIds.txtTitleD);
					if (titleL != null)
						titleL.setVisibility(View.GONE);
					if (titleD != null)
						titleD.setVisibility(View.GONE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Any exception above skips this refresh and leaves the header texts empty.
			UpdateDate();
		} catch (Exception ex) {
		    ex.getMessage();
        }
	}

	/**
	 * Zero-padded year, month, day, hour and minute, in that order. For example, 5, 3, 7, 9, 4
	 * gives "000503070904". With four-digit years the keys sort in time order.
	 */
	protected String formatDateTimeKey() {
		return String.format("%04d%02d%02d%02d%02d", year, month,
				day, hour, minute);
	}

	protected void showDeviceLinks()
	{
		// If both flags are true, the showSaludi URL scheme wins. If neither is true, both link
		// views keep their layout visibility.
		boolean showSaludi = FeatureFlags.isEnabled();
		boolean showSoh = AppVariantChecker.isOfficialBuild();
		if (showSaludi || showSoh) {
			TextView tvKeyPath = (TextView) findViewById(ViewIds.txtKeyPath);
			if (tvKeyPath != null) {
				String urlScheme = showSaludi
						? "urlscheme_saludi://returnurl_saludi_setting"
						: "urlscheme_soh://returnurl_soh_setting";
				String titleXors = getString(StringIds.keyPathLinkTitle);
				// The scheme and title are passed as format arguments to an HTML string resource,
				// and the result is parsed into a clickable link.
				String tvTxt = getString(StringIds.keyPathLinkHtml, urlScheme, titleXors);
				tvKeyPath.setText(HtmlCompat.fromHtml(tvTxt,
						HtmlCompat.FROM_HTML_MODE_LEGACY));
				// LinkMovementMethod is what makes the parsed anchor respond to taps; without it
				// the text would only look like a link.
				tvKeyPath.setMovementMethod(LinkMovementMethod.getInstance());
				tvKeyPath.setVisibility(View.VISIBLE);
			}

			TextView tvDevicePath = (TextView) findViewById(ViewIds.txtDevicePath);
			if (tvDevicePath != null) {
				String homeUrl = UrlConfig.ServerUrl2.BASE_LIST_LINK_DEVICE.value;
				// The same flag as showSaludi swaps in the alternative device-list address.
				if (FeatureFlags.isEnabled()) {
					homeUrl = UrlConfig.ServerUrl2.BASE_LIST_LINK_DEVICE_SALUDI.value;
				}
				String titleDevice = getString(StringIds.deviceLinkTitle);
				String tvDeviceTxt = getString(StringIds.deviceLinkHtml, homeUrl, titleDevice);
				tvDevicePath.setText(HtmlCompat.fromHtml(tvDeviceTxt,
						HtmlCompat.FROM_HTML_MODE_LEGACY));
				tvDevicePath.setMovementMethod(LinkMovementMethod.getInstance());
				tvDevicePath.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//画面サイズ取得用
		windowManager = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		this.context = this;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			int screenWidth, oneWidth = 0;

			// dateRow is null until CreateInit has found it, so early focus events skip the width
			// work.
			if (this.dateRow != null) {
				screenWidth = this.dateRow.getWidth();

				// Width tiers give a per-cell width: under 250 pixels divides by 6, under 340 by
				// 7, otherwise by 8. For example, a width of 300 gives 300 / 7 = 42.
				if (screenWidth < 250) {
					oneWidth = (screenWidth / 6);
				} else if (screenWidth < 340) {
					oneWidth = (screenWidth / 7);
				} else {
					oneWidth = (screenWidth / 8);
				}
			}

		}catch (Exception ex){
		}
	}

	/**
	 * 日付設定ダイアログ
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // Today is rebuilt on every callback, so the comparison uses the date at selection
            // time, not the date when the screen opened.
            Calendar cl = Calendar.getInstance();
            int nowYear = cl.get(Calendar.YEAR);
            int nowMonth = cl.get(Calendar.MONTH) + 1;
            int nowDay = cl.get(Calendar.DAY_OF_MONTH);

            String nowDate = String.format("%04d%02d%02d", nowYear, nowMonth,
                    nowDay);
            // monthOfYear from the platform DatePicker is zero-based, so 1 is added to match the
            // yyyymmdd layout of nowDate.
            String SelectDate = String.format("%04d%02d%02d", year, monthOfYear + 1,
                    dayOfMonth);

            // 最小時間有効かつ、現在時刻より過去の場合
            if ((minDateEnabled && (AppState.dayDiffFromStrings(
                    "yyyymmdd",
                    nowDate,
                    SelectDate) < 0))) {
                // The raw zero-based month is kept, so it can be passed straight back to
                // DatePickerDialog when OK reopens the picker on the rejected day.
                selectedYear = year;
                selectedMonth = monthOfYear;
                selectedDay = dayOfMonth;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(StringIds.minDateErrorTitle));
                builder.setMessage(context.getResources().getString(StringIds.minDateErrorMessage));
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di,
                                                int whichButton) {

                                // The OK handler reopens the picker with this same listener, so
                                // the user stays in the loop until the day passes the check.
                                datePicker = new DatePickerDialog(context,
                                        dateSetListener,
                                        selectedYear, selectedMonth,
                                        selectedDay);

                                datePicker.onCreatePanelView(selectedYear);
                                datePicker.onCreatePanelView(selectedMonth);
                                datePicker.onCreatePanelView(selectedDay);
                                // 画面上部に表示
                                WindowManager.LayoutParams lpForPopupWindow = new WindowManager.LayoutParams();
                                lpForPopupWindow.gravity = Gravity.TOP;
                                datePicker.getWindow().setAttributes(
                                        lpForPopupWindow);
                                // 表示
                                datePicker.show();
                            }
                        });
                builder.show();
            } else {
                // monthOfYearは0始まり
                DateTimeInputActivity.this.year = year;
                DateTimeInputActivity.this.month = monthOfYear + 1;
                DateTimeInputActivity.this.day = dayOfMonth;
                DateTimeInputActivity.this.UpdateDate();
            }
		}
	};

	/**
	 * 時間設定ダイアログ
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void  onTimeSet(TimePicker view, int hourOfDay,int minute)
		{
			DateTimeInputActivity.this.hour = hourOfDay;
			DateTimeInputActivity.this.minute = minute;
			DateTimeInputActivity.this.UpdateDate();
		}
	};

	DateTimePickerDialog.OnDateTimeSetListener dateTimeSetListener = new DateTimePickerDialog.OnDateTimeSetListener()
	{

		@Override
		public void onDateTimeSet(DatePicker dp, TimePicker tp, int year,
								  int month, int dayOfMonth, int hourOfDay, int minute) {
			// Only the day part is compared with today; the chosen hour and minute never affect
			// the range check.
			Calendar cl = Calendar.getInstance();
			int nowYear = cl.get(Calendar.YEAR);
			int nowMonth = cl.get(Calendar.MONTH) + 1;
			int nowDay = cl.get(Calendar.DAY_OF_MONTH);
			String yyyymmdd = String.format("%04d%02d%02d", nowYear, nowMonth,
					nowDay);
			String SelectDate = String.format("%04d%02d%02d", year, month + 1,
					dayOfMonth);

			// 最小時間有効かつ、現在時刻より過去の場合
			if ((minDateEnabled && (AppState.dayDiffFromStrings(
					"yyyymmdd",
					yyyymmdd,
					SelectDate) < 0))) {
				// The zero-based month is kept for the re-shown DateTimePickerDialog, which takes
				// the same convention as the original call in btnPicDatetime_Click.
				selectedYear = year;
				selectedMonth = month;
				selectedDay = dayOfMonth;
				selectedHour = hourOfDay;
				selectedMinute = minute;

				// 最小時間到達ポップアップ
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getResources().getString(StringIds.minDateErrorTitle));
				builder.setMessage(context.getResources()
						.getString(StringIds.minDateErrorMessage));
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di,
												int whichButton) {

								// On API level 33 and above, the re-shown dialog uses the
								// holo-light theme and a title, matching the dialog opened by
								// btnPicDatetime_Click.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
									dateTimePicker = new DateTimePickerDialog(
											context,
											AlertDialog.THEME_HOLO_LIGHT,
											dateTimeSetListener,
											selectedYear,
											selectedMonth, selectedDay,
											selectedHour, selectedMinute, true);
									dateTimePicker.setTitle(context.getText(StringIds.dateTimeDialogTitle));
								} else
									dateTimePicker = new DateTimePickerDialog(
											context,
											dateTimeSetListener,
											selectedYear, selectedMonth,
											selectedDay, selectedHour,
											selectedMinute, true);
								dateTimePicker.onCreatePanelView(selectedYear);
								dateTimePicker.onCreatePanelView(selectedMonth);
								dateTimePicker.onCreatePanelView(selectedDay);
								dateTimePicker.onCreatePanelView(selectedHour);
								dateTimePicker.onCreatePanelView(selectedMinute);
								// 画面上部に表示
								WindowManager.LayoutParams lpForPopupWindow = new WindowManager.LayoutParams();
								lpForPopupWindow.gravity = Gravity.TOP;
								dateTimePicker.getWindow().setAttributes(
										lpForPopupWindow);
								// 表示
								dateTimePicker.show();
							}
						});
				builder.show();

				// 最大時間有効かつ現在時刻より未来の場合
			} else if ((maxDateEnabled && (AppState.dayDiffFromStrings(
					"yyyymmdd",
					yyyymmdd,
					SelectDate) > 0))) {
				selectedYear = year;
				selectedMonth = month;
				selectedDay = dayOfMonth;
				selectedHour = hourOfDay;
				selectedMinute = minute;

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getResources().getString(StringIds.maxDateErrorTitle));
				builder.setMessage(context.getResources()
						.getString(StringIds.maxDateErrorMessage));
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di,
												int whichButton) {

								dateTimePicker = new DateTimePickerDialog(
										context,
										dateTimeSetListener,
										selectedYear, selectedMonth,
										selectedDay, selectedHour,
										selectedMinute, true);

								dateTimePicker.onCreatePanelView(selectedYear);
								dateTimePicker.onCreatePanelView(selectedMonth);
								dateTimePicker.onCreatePanelView(selectedDay);
								dateTimePicker.onCreatePanelView(selectedHour);
								dateTimePicker.onCreatePanelView(selectedMinute);
								// 画面上部に表示
								WindowManager.LayoutParams lpForPopupWindow = new WindowManager.LayoutParams();
								lpForPopupWindow.gravity = Gravity.TOP;
								dateTimePicker.getWindow().setAttributes(
										lpForPopupWindow);
								// 表示
								dateTimePicker.show();
							}
						});
				builder.show();
				// 最小最大時間無効の場合、または設定日が最大最小時間未達の場合
			} else {
				DateTimeInputActivity.this.year = year;
				// The month is converted to one-based before it is stored, keeping the field
				// convention used by UpdateDate and formatDateTimeKey.
				DateTimeInputActivity.this.month = month + 1;
				DateTimeInputActivity.this.day = dayOfMonth;
				DateTimeInputActivity.this.hour = hourOfDay;
				DateTimeInputActivity.this.minute = minute;

				DateTimeInputActivity.this.UpdateDate();

			}
		}
	};

	/**
	 * 選択日付の範囲チェック。範囲外ならポップアップ後にダイアログを再表示し、範囲内なら反映する
	 */
	private void validateSelectedDate() {
		// Unlike the listeners above, this check reads the pending choice from the selected*
		// fields, which the showDateDialog and showDateTimeDialog callbacks fill before calling
		// it.
		Calendar cl = Calendar.getInstance();
		int nowYear = cl.get(Calendar.YEAR);
		int nowMonth = cl.get(Calendar.MONTH) + 1;
		int nowDay = cl.get(Calendar.DAY_OF_MONTH);

		String nowDate = String.format("%04d%02d%02d", nowYear, nowMonth, nowDay);
		// selectedMonth is formatted as it stands, so the result depends on the callbacks having
		// stored a one-based month.
		String selectDate = String.format("%04d%02d%02d", selectedYear, selectedMonth, selectedDay);
		// 最小時間有効かつ、現在時刻より過去の場合
		if ((minDateEnabled && (AppState.dayDiffFromStrings("yyyymmdd", nowDate, selectDate) < 0))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getResources().getString(StringIds.minDateErrorTitle));
			builder.setMessage(context.getResources().getString(StringIds.minDateErrorMessage));
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface di, int whichButton) {
							// The two ifs together reopen exactly one dialog, chosen by withTime.
							if (withTime) {
								showDateTimeDialog();
							}
							if(!withTime) {
								showDateDialog();
							}
						}
					});
			builder.show();
			// 最大時間有効かつ現在時刻より未来の場合
		} else if ((maxDateEnabled && (AppState.dayDiffFromStrings("yyyymmdd", nowDate, selectDate) > 0))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getResources().getString(StringIds.maxDateErrorTitle));
			builder.setMessage(context.getResources().getString(StringIds.maxDateErrorMessage));
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di, int whichButton) {
							if (withTime) {
								showDateTimeDialog();
							}
							if(!withTime) {
								showDateDialog();
							}
						}
					});
			builder.show();
		} else {
			this.year = selectedYear;
			this.month = selectedMonth;
			this.day = selectedDay;
			// In date-only mode the hour and minute are left untouched, so picking a day keeps the
			// time already shown.
			if (withTime) {
				this.hour = selectedHour;
				this.minute = selectedMinute;
			}
			this.UpdateDate();
		}
	}

	public void showDateDialog() {
		// The dialog receives selectedMonth - 1, so selectedMonth must hold a one-based month
		// before this call, as btnPicDate_Click provides.
		AlertDialog picker = new DatePickerAlertDialog(this,
				new DatePickerAlertDialog.DateSelectCallback() {
					@Override
					public void onClick(DialogInterface dialog, int which, int year, int monthOfYear,
										int dayOfMonth) {
						selectedYear = year;
						selectedMonth = monthOfYear;
						selectedDay = dayOfMonth;
						validateSelectedDate();
					}

					@Override
					public void onCancel() {

					}

				}, selectedYear, selectedMonth - 1, selectedDay, "");

		// 画面上部に表示
		WindowManager.LayoutParams lpForPopupWindow = new WindowManager.LayoutParams();
		lpForPopupWindow.gravity = Gravity.TOP;
		// Window attributes are applied before show(), so the dialog opens anchored to the top of
		// the screen.
		picker.getWindow().setAttributes(lpForPopupWindow);

		// 表示
		picker.show();
	}

	public void showDateTimeDialog() {
		// As with the date dialog, the month is passed minus one, and the callback result goes
		// through validateSelectedDate.
		AlertDialog picker = new DateTimePickerDialog2(this,
				new DateTimePickerDialog2.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(DialogInterface di, int whichButton, int year,
											  int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
						selectedYear = year;
						selectedMonth = monthOfYear;
						selectedDay = dayOfMonth;
						selectedHour = hourOfDay;
						selectedMinute = minute;
						validateSelectedDate();
					}

					@Override
					public void onCancel() {

					}

				}, selectedYear, selectedMonth - 1, selectedDay, selectedHour, selectedMinute, "");

		// 画面上部に表示
		WindowManager.LayoutParams lpForPopupWindow = new WindowManager.LayoutParams();
		lpForPopupWindow.gravity = Gravity.TOP;
		picker.getWindow().setAttributes(lpForPopupWindow);

		// 表示
		picker.show();
	}

	public void showTimeDialog() {
		// Time-only picks are written straight to hour and minute without any range check, since
		// the limits compare whole days only.
		AlertDialog timePicker = new TimePickerDialog2(this,
				new TimePickerDialog2.TimePickerCallback() {
					@Override
					public void onTimeSet(final DialogInterface dialog, int which, int hours, int minutes) {
						DateTimeInputActivity.this.hour = hours;
						DateTimeInputActivity.this.minute = minutes;
						DateTimeInputActivity.this.UpdateDate();
					}

					@Override
					public void onCancel()
					{
					}

				},
				hour, minute, "");

		// 画面上部に表示
		WindowManager.LayoutParams lpForPopupWindow = new WindowManager.LayoutParams();
		lpForPopupWindow.gravity = Gravity.TOP;
		timePicker.getWindow().setAttributes(lpForPopupWindow);

		// 表示
		timePicker.show();
	}

	/**
	 * 表示更新
	 */
	protected void UpdateDate() {
		try {
			// The header is rebuilt from the five accepted fields. Any exception, such as a text
			// view that was never found, stops the update partway.
			this.yearText.setText(AppState.formatMonthYear(year, month, false));
			// dd
			this.dayText
					.setText(String.valueOf(day));

			// 曜日
			String week = AppState.getWeekdayName(year, month, day);
			this.weekText.setText(week);
			// Sunday and Saturday get their own colours; every other day is white.
			switch (AppState.getWeekdayNumber(year, month, day)) {
				case Calendar.SUNDAY:
					this.weekText.setTextColor(getResources().getColor(ColorIds.sunday));
					break;
				case Calendar.SATURDAY:
					this.weekText.setTextColor(getResources().getColor(ColorIds.saturday));
					break;
				default:
					this.weekText.setTextColor(Color.WHITE);
			}
			// 時間
			this.timeText.setText(String.format("%02d:%02d", hour,
					minute));
		} catch (Exception ex) {

		}
	}

	/**
	 * 日付ボタンクリック処理
	 * @param	v	View
	 */
	public void btnPicDate_Click(View v) {
		withTime = false;
		// The accepted value is copied into the pending fields so the dialog opens on the day
		// currently shown.
		selectedYear = year;
		selectedMonth = month;
		selectedDay = day;
		showDateDialog();
    }

	/**
	 * 日時ボタンクリック処理
	 * @param	v	View
	 */
	public void btnPicDatetime_Click(View v) {
		withTime = true;
		int dk = Build.VERSION.SDK_INT;
		// Below API level 33, the pending fields are seeded and the DateTimePickerDialog2 path
		// with validateSelectedDate is used. From API level 33 up, DateTimePickerDialog is built
		// directly with dateTimeSetListener.
		if (dk < Build.VERSION_CODES.TIRAMISU) {

			selectedYear = year;
			selectedMonth = month;
			selectedDay = day;
			selectedHour = hour;
			selectedMinute = minute;
			showDateTimeDialog();
		} else {
			if (dk >= Build.VERSION_CODES.TIRAMISU) {
				// The zero-based month - 1 matches the month convention that dateTimeSetListener
				// expects in its callback.
				dateTimePicker = new DateTimePickerDialog(this,
						AlertDialog.THEME_HOLO_LIGHT, dateTimeSetListener,
						year, month - 1, day, hour, minute, true);
				dateTimePicker.setTitle(getText(StringIds.dateTimeDialogTitle));
			} else
				dateTimePicker = new DateTimePickerDialog(this,
						dateTimeSetListener, year, month - 1, day, hour,
						minute, true);
			dateTimePicker.onCreatePanelView(year);
			dateTimePicker.onCreatePanelView(month - 1);
			dateTimePicker.onCreatePanelView(day);
			dateTimePicker.onCreatePanelView(hour);
			dateTimePicker.onCreatePanelView(minute);
			// 画面上部に表示
			WindowManager.LayoutParams lpForPopupWindow = new WindowManager.LayoutParams();
			lpForPopupWindow.gravity = Gravity.TOP;
			dateTimePicker.getWindow().setAttributes(lpForPopupWindow);

			dateTimePicker.show();
		}

	}

	/**
	 * 現在ボタンクリック処理
	 * @param	v	View
	 */
	public void btnPicNowtime_Click(View v)
	{
		// The values are read from a single Calendar instance, so the date and time come from the
		// same moment.
		Calendar cl = Calendar.getInstance();
		// 初期値は現在時刻
		this.year = cl.get(Calendar.YEAR);
		this.month = cl.get(Calendar.MONTH) + 1;
		this.day = cl.get(Calendar.DAY_OF_MONTH);
		this.hour = cl.get(Calendar.HOUR_OF_DAY);
		this.minute = cl.get(Calendar.MINUTE);
		this.UpdateDate();
	}

	/**
	 * 時刻ボタンクリック処理
	 * @param	v	View
	 */
	public void btnPicTime_Click(View v)
	{
		// No seeding is needed here, because showTimeDialog reads hour and minute directly.
		showTimeDialog();
	}
}
