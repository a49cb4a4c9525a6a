/*
 * Shows one month of blood glucose, insulin and oral medicine, or meal records as a list of
 * per-day graph rows, with a drawn 0–24 hour time scale above the list. The DISP_MODE extra of the
 * launching Intent picks the mode. The year, month and sort-order fields are shared between the
 * button handlers and the background loader. Each reload (on resume, on return from another
 * activity, on a month change and on a sort toggle) creates a new LoadRecordsTask. The task shows
 * a spinner, runs loadRecords off the UI thread to build records and adapter, then binds the
 * adapter and toggles the no-data text. onPause drops the adapter and records, so every resume
 * rebuilds them.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;


import app.db.InsulinRecord;
import app.db.InsulinRecord2;
import app.db.MealRecord;
import app.db.SmbgRecord;

import app.glucose2.GraphData;
import app.glucose2.NoteBookAdapter;

import helpers.AppInitializer;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;


import java.util.ArrayList;
import java.util.Calendar;

/**
 * SepaGraphDisp（記録グラフ画面）の Javaクラス.
 */
public class SepaGraphDisp extends SmbgMenuActivity implements NoteBookConfig2 {

	/**
	 * Rows of the current list, replaced as a whole by loadRecords. onPause sets it to null, and
	 * onPostExecute treats null the same as empty.
	 */
	private ArrayList<GraphData> records = new ArrayList<GraphData>();

	private NoteBookAdapter adapter;

	/**
	 * Holds only the most recently started task; starting a new one does not cancel an earlier
	 * one.
	 */
	private LoadRecordsTask loadTask;

	private int year;
	private int month;
	/**
	 * When true, SMBG and insulin queries return days in descending order. Meal loading ignores
	 * this flag.
	 */
	private boolean sortDescending;

	private TextView headerText;
	private TextView monthLabel;

	private Button prevMonthButton;
	private Button nextMonthButton;
	private Button sortButton;

	private ListView listView;
	private TextView emptyText;
	private ImageView graphView;

	private ProgressDialog progressDialog;
	/**
	 * One of ImageSettings.MODE_SMBG, MODE_INSULIN or MODE_MEAL, set once in onCreate; any other
	 * value loads nothing.
	 */
	private int displayMode;

	/**
	 * Icon and chart heights in dp; drawTimeScale multiplies each by the display density into the
	 * pixel fields below.
	 */
	private final int iconLargeDp = 36;
	private final int iconSmallDp = 35;
	private final int chartHeightDp = 30;

	/**
	 * Pixel sizes used until drawTimeScale overwrites them; they equal the dp values at density 2
	 * (36→72, 35→70, 30→60).
	 */
	private int iconLargePx = 72;
	private int iconMediumPx = 70;
	private int iconSmallPx = 60;

	/**
	 * LoadRecordsTask(グラフデータ読み込みの非同期処理)の Javaクラス.
	 */
	public class LoadRecordsTask extends AsyncTask<Integer, Integer, Integer> {

		private Context context;

		private ProgressDialog dialog;


		/**
		 * @param context
		 *            コンテキスト.
		 */
		public LoadRecordsTask(Context context) {
			this.context = context;
		}


		/**
		 * バックグラウンド処理.
		 *
		 * @param values
		 *            パラメータ
		 * @return 結果
		 */
		@Override
		protected Integer doInBackground(Integer... values) {
			// Builds records and adapter on the worker thread. If loading fails, both fields keep
			// their previous values.
			loadRecords();
			System.gc();
			return 0;
		}


		/**
		 * バックグラウンド処理終了後の UI処理.
		 *
		 * @param result
		 *            結果
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// The month label is refreshed even when loading failed, so it always follows the year
			// and month fields.
			monthLabel.setText(AppState.formatMonthYearPadded(year, month));
			// records is null after onPause until a load succeeds, so null counts as "no data".
			if ((records == null) ||
					(records.size() == 0)) {
				emptyText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			else {
				emptyText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// Clearing the adapter first makes the ListView rebind even when the same adapter
			// instance is set again.
			listView.setAdapter(null);
			listView.setAdapter(adapter);

			// dialog is the instance this task created in onPreExecute. The shared progressDialog
			// field may already point to a newer task's dialog.
			dialog.dismiss();
			System.gc();
		}


		/**
		 * 進捗ダイアログ表示設定.
		 *
		 */
		@Override
		protected void onPreExecute() {
			// 進捗ダイアログを表示.
			progressDialog = new ProgressDialog(context);
			// Keeps this task's own dialog, because the activity-wide progressDialog field is
			// overwritten whenever another task starts.
			dialog = progressDialog;
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getResources().getString(StringIds.progressMessage));
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

	}

	/**
	 * データの読み込み.
	 *
	 * 処理概要：表示モードに応じて血糖自己測定・インスリン記録・食事記録を読み込み、
	 *           取得したレコードを GraphData リストに追加する。
	 *
	 *           インスリン記録の場合は、インスリン、内服薬マスタ(InsulinRecord2)も取得し、
	 *           名称を持つマスタ項目ごとにレコードを追加する。
	 *
	 *           食事記録の場合は、年月が前のレコードと異なるときに区切りを付ける。
	 *
	 *           最後に GraphData リストから NoteBookAdapter を生成する。
	 *
	 */
	private void loadRecords() {
		final ArrayList<SmbgRecord> smbgRAry = new ArrayList<SmbgRecord>();
		final ArrayList<InsulinRecord> insRAry = new ArrayList<InsulinRecord>();
		final ArrayList<MealRecord> mealRAry = new ArrayList<MealRecord>();
		final ArrayList<InsulinRecord2> insRic = new ArrayList<InsulinRecord2>();
		try {
			boolean result = false;
			// SMBG and insulin queries are limited to the selected year and month, while the meal
			// query gets neither, so meal mode lists days across all months.
			if (displayMode == ImageSettings.MODE_SMBG) {
				final SmbgRecord smbgCommon = new SmbgRecord();
				smbgCommon.setYear(year);
				smbgCommon.setMonth(month);
				result = smbgCommon.loadDistinctDatesOfMonth(smbgRAry,
						sortDescending);
			}
			else if (displayMode == ImageSettings.MODE_INSULIN) {
				// インスリン・内服薬マスタを取得
				final InsulinRecord2 ins = new InsulinRecord2();
				// Loads the whole insulin and oral medicine master list. Entries with an empty
				// name are skipped when rows are built below.
				ins.loadAll(insRic);

				final InsulinRecord insCommon = new InsulinRecord();
				insCommon.setYear(year);
				insCommon.setMonth(month);
				result = insCommon.loadDistinctDays(insRAry,
						sortDescending);
			}
			else if (displayMode == ImageSettings.MODE_MEAL) {
				final MealRecord mealCommon = new MealRecord();
				result = mealCommon.loadDistinctDates(mealRAry);
			}

			// A false result from the query leaves records and adapter untouched, so the previous
			// list stays on screen.
			if (!result) {
				return;
			}

			final ArrayList<GraphData> list = new ArrayList<GraphData>();
			list.clear();
			GraphData data;

			if (displayMode == ImageSettings.MODE_SMBG) {
				for (int i = 0; i < smbgRAry.size(); i++) {
					data = new GraphData();
					// Each row carries year, month and day through setWidth, setHeight and
					// setPadding, and the mode through setSelectedIndex.
					data.setWidth(smbgRAry.get(i).getYear());
					data.setHeight(smbgRAry.get(i).getMonth());
					data.setPadding(smbgRAry.get(i).getDay());
					data.setSelectedIndex(displayMode);
					data.setAnimated(false);

					smbgRAry.get(i).getYear();
					smbgRAry.get(i).getMonth();
					list.add(data);
				}
			}
			else if (displayMode == ImageSettings.MODE_INSULIN) {
				for (int i = 0; i < insRAry.size(); i++) {
					// Builds one row per day per named master entry: for example, 3 days and 2
					// named entries give 6 rows, ordered day by day.
					for (int k = 0; k < insRic.size(); k++) {
						if (insRic.get(k).getInsulinName().length() != 0)
						{
							data = new GraphData();
							data.setWidth(insRAry.get(i).getYear());
							data.setHeight(insRAry.get(i).getMonth());
							data.setPadding(insRAry.get(i).getDay());
							// The master entry's record id goes into setScrollOffset, so each row
							// for the same day refers to a different medicine.
							data.setScrollOffset(insRic.get(k).getRecordId());
							data.setSelectedIndex(displayMode);
							data.setAnimated(false);

							insRAry.get(i).getYear();
							insRAry.get(i).getMonth();
							list.add(data);
						}
					}
				}
			}
			else if (displayMode == ImageSettings.MODE_MEAL) {
				// 日付不一致区切り表示判定用変数の初期化
				int yearFlag = -1, monthFlag = -1;
				for (int i = 0; i < mealRAry.size(); i++) {
					data = new GraphData();
					data.setWidth(mealRAry.get(i).getYear());
					data.setHeight(mealRAry.get(i).getMonth());
					data.setPadding(mealRAry.get(i).getDay());
					data.setSelectedIndex(displayMode);

					// Marks the first row of each year/month with setAnimated(true), the break
					// marker. For months 5, 5, 6 in sequence this gives true, false, true; the
					// first row is always true because the flags start at -1.
					if ((yearFlag == mealRAry.get(i).getYear()) && (monthFlag == mealRAry.get(i).getMonth())) {
						data.setAnimated(false);
					}
					else {
						data.setAnimated(true);
					}
					yearFlag = mealRAry.get(i).getYear();
					monthFlag = mealRAry.get(i).getMonth();
					list.add(data);
				}
			}
			adapter = null;
			final NoteBookAdapter newAdapter = new NoteBookAdapter(this, list, getWindowManager());
			// records and adapter are assigned together, only after the whole list has been built.
			records = list;
			adapter = newAdapter;
		}
		catch (Exception e) {
		}
	}


	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads after any returning activity, whatever the request or result code.
		loadTask = new LoadRecordsTask(this);
		loadTask.execute();
		return;
	}


	/**
	 * onCreate() overridden.
	 *
	 * @param savedInstanceState
	 *            saved state
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent getIntent = getIntent();
		// Defaults to SMBG mode when the extra is missing.
		displayMode = getIntent.getIntExtra("DISP_MODE", ImageSettings.MODE_SMBG);

		// The zoom preference is applied before setContentView so the layout inflates with that
		// zoom.
		SharedPreferences pref = getSharedPreferences("PrefScreenZoom", Context.MODE_PRIVATE);
		AppInitializer appInitializer = new AppInitializer(this, pref);
		appInitializer.applyScreenZoom(this);

		int orientation = getResources().getConfiguration().orientation;

		// SepaGraphDisp画面のレイアウトを設定.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(LayoutIds.sepaGraphDispLand);
		}
		else {
			setContentView(LayoutIds.sepaGraphDisp);
		}

		// CreateInit must run before drawTimeScale and before any load, because it binds graphView
		// and the list views and sets year and month.
		CreateInit();
		drawTimeScale();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Also covers first display: onCreate starts no load itself, so the first data arrives
		// from here.
		loadTask = new LoadRecordsTask(this);
		loadTask.execute();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Releases the adapter and row data while paused. This is why onResume always reloads.
		listView.setAdapter(null);
		adapter = null;
		records = null;
		System.gc();
	}


	@Override
	protected void CreateInit() {
		super.CreateInit();
		this.headerText = (TextView) this.findViewById(ViewIds.titleText);
		this.monthLabel = (TextView) this.findViewById(ViewIds.monthText);

		this.prevMonthButton = (Button) findViewById(ViewIds.btnPrevMonth);
		this.sortButton = (Button) findViewById(ViewIds.btnSort);
		this.nextMonthButton = (Button) findViewById(ViewIds.btnNextMonth);

		this.listView = (ListView) this.findViewById(ViewIds.listGraph);
		this.listView.setScrollingCacheEnabled(false);
		this.emptyText = (TextView) this.findViewById(ViewIds.txtNoData);
		this.graphView = (ImageView) this.findViewById(ViewIds.imgTimeScale);

		Calendar calendar = Calendar.getInstance();
		this.year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added; month holds 1–12 everywhere else.
		this.month = calendar.get(Calendar.MONTH) + 1;
		this.sortDescending = false;

		if (getIntent().getExtras() != null) {
			String headerStr = getIntent().getExtras().getString(
					"TXT_HEADER_STRING");
			TextView TxtHeader = (TextView) this
					.findViewById(ViewIds.txtHeader);
			// A missing or empty TXT_HEADER_STRING hides the header view instead of showing blank
			// text.
			if (headerStr == null || headerStr.equals("")) {
				TxtHeader.setVisibility(View.GONE);
			} else {
				TxtHeader.setText(headerStr);
			}
		}

		boolean walkBool  = NoteBookConfig.walkEnabled;
		boolean activityBool  = NoteBookConfig.activityEnabled;
		// The FAB area is hidden and the info text shown only when walk or activity is enabled in
		// NoteBookConfig; otherwise this whole block, including the PDF/CSV buttons and the
		// insulin title, is skipped.
		if (walkBool || activityBool){
			// FAB非表示
			LinearLayout LnFab = (LinearLayout) this.findViewById(ViewIds.layoutFab);
			if (LnFab != null) {
				LnFab.setVisibility(View.GONE);
			}
			TextView ImfoText = (TextView) this.findViewById(ViewIds.txtInfo);
			if (ImfoText != null) {
				ImfoText.setVisibility(View.VISIBLE);
			}

			if (displayMode == ImageSettings.MODE_SMBG) {
				// タブボタン遷移先設定
				navigateTo(this, NoteBookConfig2.NoteDestination.SEPA_GRAPH_DISP);

				FrameLayout LnPDFOut = (FrameLayout) this.findViewById(ViewIds.layoutPdfOut);
				LnPDFOut.setVisibility(View.VISIBLE);
				//pdf出力
				FloatingActionButton PDFOut = (FloatingActionButton) this.findViewById(ViewIds.fabPdfOut);

				if (PDFOut != null) {
					PDFOut.setOnClickListener(v -> openPdfOut(v));
				}

				FrameLayout LnCSVOut = (FrameLayout) this.findViewById(ViewIds.layoutCsvOut);
				LnCSVOut.setVisibility(View.VISIBLE);

				//csv出力
				FloatingActionButton CSVOut = (FloatingActionButton) this.findViewById(ViewIds.fabCsvOut);

				if (CSVOut != null) {
					CSVOut.setOnClickListener(v -> openCsvOut(v));
				}
			}

			// Overwrites any header text set from the Intent extra above.
			if (displayMode == ImageSettings.MODE_INSULIN) {
				//インスリン・内服薬グラフの場合はタイトルを変更表示
				((TextView) this.findViewById(ViewIds.txtHeader))
						.setText(getString(StringIds.titleInsulinGraph));
			}
		}

	}

	/**
	 * グラフの時間軸表示.
	 */
	private void drawTimeScale() {
		Matrix mat1 = new Matrix();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		try {
			final Display d = this.getWindowManager().getDefaultDisplay();
			final DisplayMetrics metrics = this.getResources()
					.getDisplayMetrics();
			d.getMetrics(metrics);

			// For example, at density 2 this gives 72, 70 and 60 pixels, the same as the field
			// defaults.
			int height = (int) (iconLargeDp * metrics.density);
			iconLargePx = height;
			height = (int) (iconSmallDp * metrics.density);
			iconMediumPx = height;
			height = (int) (chartHeightDp * metrics.density);
			iconSmallPx = height;

			final Bitmap[] imgSleep = new Bitmap[1];
			final Bitmap[] imgSleepResize = new Bitmap[1];
			imgSleep[0] = BitmapFactory.decodeResource(this
							.getResources(),
					DrawableIds.graphIconSleep);
			mat1 = new Matrix();
			// Scales uniformly by target height over source height, so the sleep icon ends up
			// iconMediumPx tall and keeps its aspect ratio.
			mat1.postScale(this.iconMediumPx / (float) imgSleep[0].getHeight(),
					this.iconMediumPx / (float) imgSleep[0].getHeight());
			imgSleepResize[0] = Bitmap.createBitmap(imgSleep[0], 0, 0, imgSleep[0].getWidth(),
					imgSleep[0].getHeight(), mat1, true);
			imgSleep[0].recycle();
			imgSleep[0] = null;


			final Bitmap[] imgActivity = new Bitmap[1];
			final Bitmap[] imgActivityResize = new Bitmap[1];
			imgActivity[0] = BitmapFactory.decodeResource(this
							.getResources(),
					DrawableIds.graphIconActivity);
			mat1 = new Matrix();
			mat1.postScale(this.iconSmallPx / (float) imgActivity[0].getHeight(),
					this.iconSmallPx / (float) imgActivity[0].getHeight());
			imgActivityResize[0] = Bitmap.createBitmap(imgActivity[0], 0, 0,
					imgActivity[0].getWidth(), imgActivity[0].getHeight(), mat1, true);
			imgActivity[0].recycle();
			imgActivity[0] = null;


			Paint paint;
			paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1 * metrics.density);

			Paint paint_text;
			paint_text = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint_text.setColor(Color.WHITE);
			paint_text.setTextSize(16 * metrics.density);

			Canvas canvas;
			int timeLineHeightDp = 20;
			Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
					DrawableIds.timeLineBase);
			// The strip is the full screen width and 20dp high (40px at density 2), filled dark
			// grey, and drawn with RGB_565 since no transparency is needed.
			Bitmap bmpTimeLine = Bitmap.createBitmap(dm.widthPixels,
					(int) (timeLineHeightDp * metrics.density), Bitmap.Config.RGB_565);
			canvas = new Canvas(bmpTimeLine);
			canvas.drawColor(Color.rgb(67, 67, 67));

			// グラフ上時間軸logical座標
			float logicalStartPoint = 0.0f;
			float logicalEndPoint = 0.0f;
			int orientation = this.getResources().getConfiguration().orientation;
			int hourLabelHeightDp = 16;

			// The hour axis is placed to line up with the rows below: landscape uses fixed
			// fractions of the width, and portrait uses offsets derived from the scaled icon
			// widths.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 横画面の場合
				if (displayMode == ImageSettings.MODE_INSULIN) {
					logicalStartPoint = dm.widthPixels * 0.10f;
					logicalEndPoint = dm.widthPixels * 0.95f;
				}
				else {
					// SMBGRecordの場合、食事記録の場合
					logicalStartPoint = dm.widthPixels * 0.08f;
					logicalEndPoint = dm.widthPixels * 0.95f;
				}

			}
			else {
				// 縦画面の場合
				if (displayMode == ImageSettings.MODE_INSULIN) {
					// Portrait insulin rows start further right (1.90 times the activity icon
					// width instead of 1.50), matching their wider left column.
					logicalStartPoint = (int) (imgActivityResize[0].getWidth() * 1.90);
					logicalEndPoint = dm.widthPixels
							- (int) (imgSleepResize[0].getWidth() * 0.7);
				}
				else {
					logicalStartPoint = (int) (imgActivityResize[0].getWidth() * 1.50);
					logicalEndPoint = dm.widthPixels
							- (int) (imgSleepResize[0].getWidth() * 0.7);
				}
			}

			// グラフの横座標
			float logicalTimeWidth = logicalEndPoint - logicalStartPoint;
			// Marker positions are computed for hours 0–24, but text is drawn only every third
			// hour, giving 9 labels.
			for (int hour = 0; hour <= 24; ++hour) {
				// Example: landscape non-insulin at width 1000px gives start 80 and end 950, so
				// hour 3 sits at 870/24×3+80 = 188.75px.
				float markerCenter = logicalTimeWidth / 24.0f * hour
						+ logicalStartPoint;
				// Each label is centred on its marker by subtracting half of its measured text
				// width.
				if (hour % 3 == 0) {
					float textMarginMinusWidth = paint_text.measureText(String
							.valueOf(hour)) / 2.0f;
					canvas.drawText(String.valueOf(hour),
							markerCenter - textMarginMinusWidth,
							(int) (hourLabelHeightDp * metrics.density),
							paint_text);
				}

			}
			// Any exception while decoding or drawing skips this call, leaving the ImageView's
			// current image in place.
			this.graphView.setImageBitmap(bmpTimeLine);
		}
		catch (Exception e) {
		}
	}


	public void BtnMonth_Click(final View view) {
		try {
			Calendar calendar = Calendar.getInstance();
			// Steps from day 1 so that adding a month never overflows into the next one.
			calendar.set(year, month - 1, 1);

			if (view == prevMonthButton) {
				// 前月に変更.
				calendar.add(Calendar.MONTH, -1);
			}
			if (view == nextMonthButton) {
				// 翌月に変更.
				calendar.add(Calendar.MONTH, 1);
			}
			// Date.getYear is years since 1900 and getMonth is 0-based, hence the offsets. Going
			// back from month 1 gives month 12 of the previous year.
			year = calendar.getTime().getYear() + 1900;
			month = calendar.getTime().getMonth() + 1;
			loadTask = new LoadRecordsTask(this);
			loadTask.execute();
		}
		catch (Exception ex) {
		}
	}


	public void BtnSort_Click(final View view) {
		try {
			// Each tap flips the order and reloads the current month.
			sortDescending = !sortDescending;

			// worker thread を生成する.
			loadTask = new LoadRecordsTask(this);
			loadTask.execute();
		}
		catch (Exception ex) {
		}
	}

	private void openPdfOut(final View view) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Opens the PDF output screen by class name in a new task; it receives no year, month or
		// mode.
		intent.setClassName(AppConstants.packageName,
				"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluPdfOut");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Activity呼び出し
		startActivity(intent);
	}

	private void openCsvOut(final View view) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(AppConstants.packageName,
				"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluCsvOut");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Activity呼び出し
		startActivity(intent);
	}

	/**
	 * タブボタン遷移設定.
	 *
	 * 処理概要：タブボタン遷移先設定
	 *
	 *
	 * @param context
	 *            タブボタンを持つ画面
	 * @param destination
	 *            遷移先
	 */
	public void navigateTo(Activity context, NoteDestination destination) {
		// Delegates to NoteTabNavigator, passing this screen and the given activity.
		NoteTabNavigator.setupTabButtons(this, context, destination);
	}
}
