/*
 * Lists the meals recorded for one selected day and lets the user move day by day, pick a date, or
 * tap a meal to open it in the editor. selectedYear, selectedMonth and selectedDay are the shared
 * state: CreateInit sets them to today or to a date passed in the intent, the day buttons and the
 * date picker change them, and refreshList reads them to fill the date, the weekday title and the
 * list. onCreate runs CreateInit, and onResume reports this screen's mode and reloads the list, so
 * both the first load and the reload after returning from the editor happen there.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.MealRecord;

import app.glucose2.ItemAdapter;
import app.glucose2.Measurement;

import app.modes.AppVariantChecker;

import device.FeatureFlags;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MealDisp2 extends BottomNavResumeActivity {

	/* 日付選択エリア */
	protected TextView dateText;
	protected TextView statusText;

	protected Button prevButton;
	protected Button todayButton;
	protected Button nextButton;

	/** 空リスト時に表示する文言のTextView */
	protected TextView emptyView;

	/** 一覧のListView */
	protected ListView listView;

	/** エラー処理のダイアログ */
	protected AlertDialog.Builder dialogBuilder;

	/** 選択日 */
	private int selectedYear;
	/**
	 * The month is kept 1-based, unlike Calendar and DatePicker, so every exchange with them adds
	 * or subtracts 1.
	 */
	private int selectedMonth;
	private int selectedDay;

	/**
	 * 画面部品の取得
	 */
	@Override
	protected void CreateInit() {

		super.CreateInit();

		dateText = (TextView) findViewById(ViewIds.txtDate);
		statusText = (TextView) findViewById(ViewIds.txtDayTitle);
		prevButton = (Button) findViewById(ViewIds.btnPrevDay);
		todayButton = (Button) findViewById(ViewIds.btnToday);
		nextButton = (Button) findViewById(ViewIds.btnNextDay);

		// 空リスト時に表示する文言
		emptyView = (TextView) this.findViewById(ViewIds.txtNoData);

		listView = (ListView) findViewById(ViewIds.listMeal);
		listView.setScrollingCacheEnabled(false);

		// リスト行タップ時の処理
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// タップされた行の測定情報を取得
				ListView listView = (ListView) parent;
				Object item = listView.getItemAtPosition(position);
				// Each row is a Measurement built in refreshList: flags holds the record id,
				// glucose the carbohydrate value, resultNumber the calories, serialNumber the
				// comment, resultCode the meal type and displayName the recipe id.
				Measurement meas = (Measurement) item;

				Log.i("MealDisp2", "call MealInput!!");
				Intent intentSubAct = new Intent(Intent.ACTION_MAIN);
				intentSubAct.setClassName(AppConstants.packageName,
										"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInput");
				intentSubAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// 値のセット
				intentSubAct.putExtra("MeasID", meas.getFlags());
				intentSubAct.putExtra("MeasYear", meas.getYear());
				intentSubAct.putExtra("MeasMonth", meas.getMonth());
				intentSubAct.putExtra("MeasDay", meas.getDay());
				intentSubAct.putExtra("MeasHour", meas.getHour());
				intentSubAct.putExtra("MeasMinute", meas.getMinute());

				intentSubAct.putExtra("CarboDT", meas.getGlucose());
				intentSubAct.putExtra("CalorieDT", meas.getResultNumber());

				intentSubAct.putExtra("Comment", meas.getSerialNumber());
				intentSubAct.putExtra("MealType", meas.getResultCode());

				if (meas.getImageData() == null) {
					intentSubAct.putExtra("PicMealFlg", "no");
				}
				else {
					// "ok" tells the editor to take the picture bytes from
					// AppState.takePicMealData, where a copy of the row's bytes is placed before
					// the editor starts.
					intentSubAct.putExtra("PicMealFlg", "ok");
					AppState.takePicMealData = meas.getImageData().clone();
				}

				intentSubAct.putExtra("RecipeID", meas.getDisplayName());

				startActivity(intentSubAct);

			}
		});

		// 選択日を本日に設定
		final Calendar cal = Calendar.getInstance();
		selectedYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January's 0 is stored as 1.
		selectedMonth = cal.get(Calendar.MONTH) + 1 ;
		selectedDay = cal.get(Calendar.DATE);

		Bundle extras = getIntent().getExtras();
		// Any extras bundle replaces today with its date; Bundle.getInt gives 0 for a key that is
		// absent.
		if (extras != null) {
			// 指定された日付
			selectedYear = extras.getInt("MeasYear");
			selectedMonth = extras.getInt("MeasMonth");
			selectedDay = extras.getInt("MeasDay");
		}

		// 表示切替の判定
		boolean bGosaFlag = FeatureFlags.isFeatureOn();
		boolean bIsOfficial = AppVariantChecker.isOfficialBuild();
		// When either check is true, the normal header is hidden and the alternate header frame
		// and its item are shown; otherwise the layout keeps its defaults.
		if (bGosaFlag || bIsOfficial) {
			{
				LinearLayout F2 = (LinearLayout) findViewById(ViewIds.layoutHeader);
				if (F2 != null) {
					F2.setVisibility(View.GONE);
				}
			}
			{
				FrameLayout F2 = (FrameLayout) findViewById(ViewIds.frameAltHeader);
				if (F2 != null) {
					F2.setVisibility(View.VISIBLE);
				}
			}
			findViewById(ViewIds.altHeaderItem).setVisibility(Button.VISIBLE);

		}

	}

	/**
	 * エラー処理
	 */
	private void showError(String code) {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(StringIds.errorTitle));
		dialogBuilder.setMessage(getResources().getString(StringIds.errorMessage) + " （CODE=" + code + "）\n"
				+ getResources().getString(StringIds.errorFooter));
		dialogBuilder.setPositiveButton("OK", null);
		// Any error closes this screen once the dialog is dismissed.
		dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialogBuilder.show();
	}

	/**
	 * 一覧表示
	 */
	private void refreshList() {

		ArrayList<Measurement> itemList = new ArrayList<Measurement>();

		try {

			dateText.setText(AppState.formatDate(selectedYear, selectedMonth, selectedDay));

			statusText.setText(buildTitle());
			statusText.setTextColor(buildTitleColor());


			MealRecord record = new MealRecord();

			record.setYear(selectedYear);
			record.setMonth(selectedMonth);
			record.setDay(selectedDay);

			ArrayList<MealRecord> recordArray = new ArrayList<MealRecord>();

			recordArray.clear();
			// loadDay is given the date set above and fills recordArray; when it returns false no
			// rows are added and the no-data message shows.
			boolean retflg = record.loadDay(recordArray);

			if (retflg == true) {
				for (int i = 0; i < recordArray.size(); i ++) {
					// 測定記録情報を取得
					Measurement meas = new Measurement();

					meas.setFlags(recordArray.get(i).getRecordId());
					meas.setYear(recordArray.get(i).getYear9());
					meas.setMonth(recordArray.get(i).getMonth9());
					meas.setDay(recordArray.get(i).getDay());
					meas.setHour(recordArray.get(i).getMeasHour());
					meas.setMinute(recordArray.get(i).getMeasMinute());

					meas.setGlucose(recordArray.get(i).getCarbo());
					meas.setResultNumber(recordArray.get(i).getCalorie());
					meas.setImageData(recordArray.get(i).getPicData());

					meas.setSerialNumber(recordArray.get(i).getComment());

					meas.setResultCode(recordArray.get(i).getMealType());
					meas.setDisplayName(recordArray.get(i).getRecipeId());

					// valid is false on every row of this list, which only ever holds one day.
					meas.setValid(false);

					// データリストに追加
					itemList.add(meas);
				}
			}

			// アダプタにデータを設定
			ItemAdapter adapter = new ItemAdapter(this, itemList);

			if (itemList.size() == 0) {
				// データなし
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

			// 一覧を表示
			listView.setAdapter(adapter);

		}
		catch (Exception e) {

			// Exceptions from the date text, the title or the record load all end here with code
			// 001.
			showError("001");
		}
	}

	private String buildTitle() {
		return AppState.getWeekdayName(selectedYear, selectedMonth, selectedDay);
	}


	//タイトル色
	private int buildTitleColor() {
		// The result is compared with Calendar's day constants, so getWeekdayNumber must use the
		// same numbering, where SUNDAY is 1 and SATURDAY is 7.
		int dayOfWeek = AppState.getWeekdayNumber(selectedYear, selectedMonth, selectedDay);

		// Only Saturday and Sunday get a colour. Any other day returns opaque white.
		if ( dayOfWeek == Calendar.SATURDAY ){
			return getResources().getColor(ColorIds.red02);
		}else if ( dayOfWeek == Calendar.SUNDAY ){
			return getResources().getColor(ColorIds.blue02);
		}else{
			return Color.WHITE;
		}
	};

	/**
	 * 前日、翌日ボタン押下
	 */
	public void BtnDay_Click(View v) {
		try {

			// 選択日は変化する
			Calendar cal = Calendar.getInstance();
			// Calendar months count from 0, so the stored 1-based month is lowered by 1.
			cal.set(selectedYear, selectedMonth - 1, selectedDay);

			// 前日
			if (v == prevButton) {
				// Calendar.add rolls over month and year ends: going back from day 1 of month 3
				// lands on the last day of month 2, and going forward from day 31 of month 12
				// lands on day 1 of month 1 in the next year.
				cal.add(Calendar.DATE, -1);
			}

			// 翌日
			if (v == nextButton) {
				cal.add(Calendar.DATE, 1);
			}

			// The Date getters return years since 1900 and a 0-based month, hence the +1900 and
			// +1; getDate gives the day of the month.
			selectedYear = cal.getTime().getYear() + 1900;
			selectedMonth = cal.getTime().getMonth() + 1;
			selectedDay = cal.getTime().getDate();

			// A view that is neither button leaves the date as it was, but the list is still
			// reloaded.
			refreshList();

		}
		catch (Exception e) {
			// 何にもしない
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before CreateInit looks up its views.
		setContentView(LayoutIds.mealDisp2);

		CreateInit();

	}

	/**
	 * 年月日選択ダイアログ
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			selectedYear  = year;
			// DatePicker reports a 0-based month, so it is raised by 1 to match the stored form.
			selectedMonth = monthOfYear+1;
			selectedDay   = dayOfMonth;

			// リスト再表示
			refreshList();
		}
	};

	/**
	 * 日付選択ダイアログ表示処理
	 */
	public void showDatePicker() {
		// The dialog opens on the selected date with a 0-based month, while onClick stores month
		// unchanged, so the month it receives must already be 1-based.
		new DatePickerAlertDialog(MealDisp2.this, new DatePickerAlertDialog.DateSelectCallback() {

			// Cancelling keeps the current date and does not reload.
			@Override
			public void onCancel() {
			}

			@Override
			public void onClick(DialogInterface dialog, int which, int year, int month, int day) {
				// 選択
				selectedYear  = year;
				selectedMonth = month;
				selectedDay   = day;

				// リスト再表示
				refreshList();
			}
		}, selectedYear, selectedMonth - 1, selectedDay, "")
			.show();
	}
	/**
	 * Takes a View so it fits the click-handler signature; the view itself is not used.
	 */
	public void btnPicDate_Click( View v ){
		// 日付選択
		showDatePicker();
	}
	@Override
	protected void onResume() {

		super.onResume();

		// The same value goes to AppState.currentScreenCode and to onModeSelected.
		AppState.currentScreenCode = 23;

		onModeSelected(this, 23);

		// リスト再表示
		refreshList();
	}
}
