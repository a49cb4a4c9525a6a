package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.MyTouchScrollView2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import device.FeatureFlags;
import app.modes.AppVariantChecker;
import helpers.AppInitializer;

/**
 * Daily graph of five consecutive days shown side by side in a scroll view, with the selected day
 * in the middle slot.
 */
public class DailyGraphActivity2 extends BaseActivity {
	protected static SharedPreferences prefs;
	protected int measYear;
	protected int measMonth;
	protected int measDay;
	protected int dayOffset;
	protected DatePickerDialog datePickerDialog;
	protected Paint bandPaint;
	protected Paint borderPaint;
	protected Paint whitePaint;
	protected TextView[] countViews;
	protected Paint hairlinePaint;
	protected Paint orangeStrokePaint;
	protected Paint gridLinePaint;
	protected Paint frameLinePaint;
	protected MeasMenuDialog inputDialog;
	protected Paint hourTextPaint;
	protected Paint accentTextPaint;
	protected BitmapLoadTask[] bitmapTasks;
	protected Paint fillTextPaint;
	protected Paint insulinLabelPaint;
	protected Paint noteTextPaint;
	protected int glucoseMode;
	protected Paint smallTextPaint;
	protected int bloodPressureMode;
	protected Paint lineStrokePaint;
	protected int stepsMode;
	protected Paint altPointPaint;
	protected int activityMode;
	protected Paint linePaint;
	protected Paint tertiaryLinePaint;
	protected boolean dataLoaded;
	protected Paint markerLinePaint;
	protected int dateIndexB;
	protected Paint barLinePaint;
	protected int selectedIndex;
	protected Paint crossPaint;
	protected int lastSelectedDay;
	protected Paint markerPaint;
	protected int lastMemoSlot;
	protected Paint headerTextPaint;
	protected int lastDetailSlot;
	protected Paint lowPaint;
	protected Paint gradientPaint;
	protected Paint accentPaint;
	protected Paint captionTextPaint;
	protected int chartWidth;
	protected Paint eventPaint;
	protected Paint noteTextPaint2;
	protected ArrayList<Integer>[] indexLists;
	protected Paint greenTextPaint;
	protected Paint linePaint2;
	protected Paint glucoseLinePaint;
	protected Paint lowerLinePaint;
	protected Paint gridPaint;
	protected Paint bodyTextPaint;
	protected Paint highPaint;
	protected Paint innerPaint;
	protected Paint midPaint;
	protected Paint midPaintLower;
	protected DashedLine dashEffect;
	protected Display display;
	protected DisplayMetrics metrics;
	protected ArrayList<GraphCell>[] cellLists;
	protected float fontScale;
	protected DailyValue[] dayStats;
	protected MyTouchScrollView2 scrollView;
	protected int year;
	protected int month;
	protected int day;
	protected int requestCode = 101;
	protected final Bitmap.Config bitmapConfig2;
	protected int glucoseRange;
	protected int glucoseStepSize;
	protected int gridDivisions;
	protected final int bottomMargin;
	protected int controlMax;
	protected int controlMin;
	protected int controlStep;
	protected int controlDivisionsCount;
	protected final int quarterOffset;
	protected final int colorStepMid;
	protected int lastValue;
	protected int stepsAxisMin;
	protected int mealStep;
	protected int activeIndex;
	protected final int bandCount;
	protected int calorieMax;
	protected int calorieStep;
	protected int calorieDivisions;
	protected int anchorX;
	protected int jumpCount;
	protected int currentPage;
	protected int lowLimit2;
	protected int defaultMode;
	protected float columnDp;
	protected int scaledTextSize;
	DatePickerDialog.OnDateSetListener dateSetListener;

	/**
	 * All sizes are in dp and multiplied by the display density, so they keep the same physical
	 * size across screens. scaledTextSize and columnDp are read here and must be set before this
	 * runs; later changes to them do not reach existing paints.
	 */
	protected void initPaints() {
		this.display = getWindowManager().getDefaultDisplay();
		this.metrics = new DisplayMetrics();
		this.display.getMetrics(this.metrics);

		this.borderPaint = new Paint();
		this.borderPaint.setColor(getResources().getColor(ColorIds.border));
		this.borderPaint.setStyle(Paint.Style.STROKE);
		this.borderPaint.setStrokeWidth(1.5f * metrics.density);

		// 細い線
		this.hairlinePaint = new Paint();
		this.hairlinePaint.setColor(Color.rgb(231, 231, 231));
		this.hairlinePaint.setStyle(Paint.Style.STROKE);
		this.hairlinePaint.setStrokeWidth(0.5f * metrics.density);

		this.gridLinePaint = new Paint();
		this.gridLinePaint.setColor(getResources().getColor(ColorIds.gridLine));
		this.gridLinePaint.setStyle(Paint.Style.STROKE);
		this.gridLinePaint.setStrokeWidth(1.0f * metrics.density);

		this.frameLinePaint = new Paint();
		this.frameLinePaint.setColor(Color.GRAY);
		this.frameLinePaint.setStyle(Paint.Style.STROKE);
		this.frameLinePaint.setStrokeWidth(1.0f * metrics.density);

		// 文字
		this.hourTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.hourTextPaint.setColor(Color.BLACK);
		this.hourTextPaint.setTextSize(16f * metrics.density);

		// 文字
		this.accentTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.accentTextPaint.setColor(Color.BLUE);
		this.accentTextPaint.setTextSize(scaledTextSize * metrics.density);

		this.fillTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.fillTextPaint.setStyle(Paint.Style.FILL);
		this.fillTextPaint.setTextSize(16f * metrics.density);

		this.insulinLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.insulinLabelPaint.setColor(getResources().getColor(ColorIds.insulinLabel));
		this.insulinLabelPaint.setTextSize(scaledTextSize * metrics.density);

		this.noteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.noteTextPaint.setColor(getResources().getColor(ColorIds.note));
		this.noteTextPaint.setTextSize(scaledTextSize * metrics.density);

		this.smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.smallTextPaint.setColor(getResources().getColor(ColorIds.smallText));
		this.smallTextPaint.setTextSize(8f * metrics.density);
		this.smallTextPaint.setAntiAlias(true);

		this.lineStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.lineStrokePaint.setColor(getResources().getColor(ColorIds.insulinLabel));
		this.lineStrokePaint.setStrokeWidth(2f * metrics.density);
		this.lineStrokePaint.setAntiAlias(true);

		this.altPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.altPointPaint.setColor(getResources().getColor(ColorIds.altPoint));
		this.altPointPaint.setStrokeWidth(2f * metrics.density);
		this.altPointPaint.setAntiAlias(true);

		this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.linePaint.setColor(getResources().getColor(ColorIds.line));
		this.linePaint.setStrokeWidth(2f * metrics.density);
		this.linePaint.setAntiAlias(true);

		this.tertiaryLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.tertiaryLinePaint.setColor(getResources().getColor(ColorIds.tertiaryLine));
		this.tertiaryLinePaint.setStrokeWidth(2f * metrics.density);
		this.tertiaryLinePaint.setAntiAlias(true);

		this.markerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.markerLinePaint.setColor(getResources().getColor(ColorIds.markerLine));
		this.markerLinePaint.setStrokeWidth(2f * metrics.density);
		this.markerLinePaint.setAntiAlias(true);

		this.barLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.barLinePaint.setColor(getResources().getColor(ColorIds.barLine));
		this.barLinePaint.setStrokeWidth(2f * metrics.density);
		this.barLinePaint.setAntiAlias(true);

		this.crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		this.crossPaint.setColor(getResources().getColor(ColorIds.altPoint));

		this.crossPaint.setStrokeWidth(1.5f * metrics.density);
		this.crossPaint.setAntiAlias(true);

		this.gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.gradientPaint.setARGB(125, 0, 0, 0);

		this.accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.accentPaint.setARGB(125, 0, 0, 0);

		this.markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Marker text is black when either flag holds and white otherwise.
		if (FeatureFlags.isEnabled() || AppVariantChecker.isOfficialBuild()) {
			this.markerPaint.setColor(Color.BLACK);
		} else {
			this.markerPaint.setColor(Color.WHITE);
		}
		this.markerPaint.setTextSize(20f * metrics.density);

		this.headerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.headerTextPaint.setColor(getResources().getColor(ColorIds.headerText));
		this.headerTextPaint.setTextSize(20f * metrics.density);

		this.lowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.lowPaint.setColor(getResources().getColor(ColorIds.lowText));
		this.lowPaint.setTextSize(20f * metrics.density);

		this.captionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.captionTextPaint.setStyle(Paint.Style.FILL);
		this.captionTextPaint.setTextSize(13f * metrics.density);

		this.eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.eventPaint.setTextSize(14f * metrics.density);
		this.eventPaint.setStrokeWidth(1f * metrics.density);
		this.eventPaint.setColor(Color.DKGRAY);
		this.eventPaint.setStyle(Paint.Style.STROKE);

		this.noteTextPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.noteTextPaint2.setColor(getResources().getColor(ColorIds.noteText2));
		this.noteTextPaint2.setTextSize(10f * metrics.density);

		this.linePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.linePaint2.setColor(getResources().getColor(ColorIds.noteText2));
		this.linePaint2.setTextSize(11f * metrics.density);

		this.greenTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.greenTextPaint.setARGB(127, 0, 255, 0);
		this.greenTextPaint.setAntiAlias(true);

		this.bandPaint = new Paint();
		this.bandPaint.setColor(Color.GRAY);
		this.bandPaint.setStyle(Paint.Style.STROKE);
		this.bandPaint.setStrokeWidth(this.columnDp * metrics.density);

		this.whitePaint = new Paint();
		this.whitePaint.setColor(Color.WHITE);

		this.orangeStrokePaint = new Paint();
		this.orangeStrokePaint.setColor(Color.rgb(251, 186, 34));
		this.orangeStrokePaint.setStyle(Paint.Style.STROKE);
		this.orangeStrokePaint.setStrokeWidth(this.columnDp * metrics.density);

		dashEffect = new DashedLine(new float[] { 2.0f, 2.0f });

		this.glucoseLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.glucoseLinePaint.setColor(getResources().getColor(ColorIds.glucoseLine));
		this.glucoseLinePaint.setStyle(Paint.Style.STROKE);
		this.glucoseLinePaint.setStrokeWidth(2f * getMetrics().density);

		this.lowerLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.lowerLinePaint.setColor(getResources().getColor(ColorIds.lowerLine));
		this.lowerLinePaint.setStyle(Paint.Style.STROKE);
		this.lowerLinePaint.setStrokeWidth(2f * getMetrics().density);

		this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.gridPaint.setColor(getResources().getColor(ColorIds.altPoint));
		this.gridPaint.setTextSize(scaledTextSize * metrics.density);

		this.bodyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.bodyTextPaint.setStyle(Paint.Style.FILL);
		this.bodyTextPaint.setTextSize(16f * metrics.density);

		this.highPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.highPaint.setColor(getResources().getColor(ColorIds.altPoint));
		this.highPaint.setStyle(Paint.Style.STROKE);
		this.highPaint.setStrokeWidth(2f * metrics.density);
		this.highPaint.setAntiAlias(true);

		this.innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.innerPaint.setColor(getResources().getColor(ColorIds.insulinLabel));
		this.innerPaint.setStyle(Paint.Style.STROKE);
		this.innerPaint.setStrokeWidth(2f * metrics.density);
		this.innerPaint.setAntiAlias(true);

		this.midPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.midPaint.setColor(getResources().getColor(ColorIds.altPoint));
		this.midPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.midPaint.setStrokeWidth(2f * metrics.density);
		this.midPaint.setAntiAlias(true);

		this.midPaintLower = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.midPaintLower.setColor(getResources().getColor(ColorIds.insulinLabel));
		this.midPaintLower.setStyle(Paint.Style.FILL_AND_STROKE);
		this.midPaintLower.setStrokeWidth(2f * metrics.density);
		this.midPaintLower.setAntiAlias(true);
	}

	/**
	 * Opens the landscape graph for the day offset days from the selected day. Its result comes
	 * back under requestCode. A failure to start is swallowed, so nothing visible happens.
	 */
	protected void openLandscapeGraph(final int index, final int offset) {
		try {
			computeShownDate(offset);

			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp01_Land_ImgView");
			intent.putExtra("YEAR", this.measYear);
			intent.putExtra("MONTH", this.measMonth);
			intent.putExtra("DAY", this.measDay);
			intent.putExtra("INDEX", index);
			startActivityForResult(intent, this.requestCode);
		} catch (final Exception e) {
			return;
		}
	}

	/**
	 * Remembers the tapped day and slot values in the last* fields and recomputes the shown date
	 * before the dialog appears, so both reflect the tap.
	 */
	protected void showInputDialog(final int y3, final int i, final int status, final int index) {
		// 位置の調整したいので画面サイズを取得
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		this.inputDialog = new MeasMenuDialog(this);
		// 横幅を指定
		this.inputDialog.setWidth(this.chartWidth);
		// 最低でも画面の9割はダイアログで占有したい
		this.inputDialog.setHeight((int) (display.getHeight() * 0.9));
		this.inputDialog.setDate(y3);
		this.inputDialog.setCategory(i);
		this.inputDialog.setSubcategory(status);
		this.inputDialog.setMode(1);
		this.dateIndexB = this.lowLimit2;
		this.lastSelectedDay = y3;
		this.lastMemoSlot = i;
		this.lastDetailSlot = status;
		computeShownDate(index);
		this.inputDialog.show();
	}

	/**
	 * Moves only horizontally and keeps the current vertical position. Any exception is ignored,
	 * including one from a call before scrollView is set.
	 */
	protected void scrollGraphTo(final int pos) {
		try {
			this.scrollView.scrollTo(pos, this.scrollView.getScrollY());
		} catch (final Exception e) {

		}

	}

	/**
	 * The 1:1 scale keeps the copy at the source's width and height.
	 */
	public final Bitmap copyBitmap(final Bitmap soft, final GraphCell cell) {
		final int w = soft.getWidth();
		final int h = soft.getHeight();

		float scaleWidth = 1;
		float scaleHeight = 1;

		// create a matrix for the manipulation
		final Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// 等倍でBitmapを生成
		return Bitmap.createBitmap(soft, 0, 0, w, h, matrix, true);
	}

	protected synchronized void centerScroll() {
		try {
			int scrollDeltaX;
			// Centres the middle of the five chart columns. With chartWidth 400 and a 400-wide
			// scroll view, the offset is (2000 - 400) / 2 = 800, which is the left edge of slot 2.
			scrollDeltaX = (this.chartWidth * 5 - this.scrollView.getWidth()) / 2;
			this.scrollView.scrollTo(scrollDeltaX, this.scrollView.getScrollY());
		} catch (final Exception e) {
			return;
		}
	}

	public void setUpdateRequested(final boolean b) {
		this.dataLoaded = b;
	}

	public void showDatePicker() {
		final Calendar c = Calendar.getInstance();
		c.set(this.year, this.month - 1, this.day);

		// The picker opens on the selected day shifted by dayOffset, with a zero-based month as
		// Calendar returns it.
		c.add(Calendar.DATE, this.dayOffset);
		// SDKバージョンが32以下
		if (Build.VERSION.SDK_INT <= 32) {
			final DatePickerAlertDialog dlg = new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {
				@Override
				public void onClick(final DialogInterface dialog, final int which, final int y2, final int m2, final int d2) {
					// m2 is taken as one-based: it is stored straight into month but lowered by
					// one for the zero-based check. A rejected date leaves year, month and day
					// untouched and only shows the alert.
					if (isDateNotAfter(y2, m2 - 1, d2)) {
						DailyGraphActivity2.this.year = y2;
						DailyGraphActivity2.this.month = m2;
						DailyGraphActivity2.this.day = d2;
						reloadGraph(DailyGraphActivity2.this.defaultMode);
					} else {
						showAlert();
					}
				}

				@Override
				public void onCancel() {
				}

			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), "");

			dlg.show();

		} else {
			// SDKバージョンが33以上 Android13～
			this.datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this.dateSetListener, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			this.datePickerDialog.setTitle(StringIds.datePickerTitle);

			this.datePickerDialog.onCreatePanelView(c.get(Calendar.YEAR));
			this.datePickerDialog.onCreatePanelView(c.get(Calendar.MONTH));
			this.datePickerDialog.onCreatePanelView(c.get(Calendar.DAY_OF_MONTH));
			AppInitializer.initialize(this.datePickerDialog.getContext());
			this.datePickerDialog.show();
		}
	}

	/**
	 * Sets measYear, measMonth and measDay to the selected day shifted by offset days, without
	 * changing year, month or day. Calendar months are zero-based, hence the -1 here and the +1
	 * below. Calendar carries overflow, so the last day of December plus one gives January 1 of
	 * the next year.
	 */
	protected void computeShownDate(final int offset) {
		final Calendar c = Calendar.getInstance();
		// 選択された日
		c.set(this.year, this.month - 1, this.day);

		c.add(Calendar.DAY_OF_MONTH, offset);

		this.measYear = c.get(Calendar.YEAR);
		this.measMonth = c.get(Calendar.MONTH) + 1; // 月を+1調整
		this.measDay = c.get(Calendar.DAY_OF_MONTH);
	}

	protected void showAlert() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(StringIds.dateErrorTitle));
		builder.setMessage(getResources().getString(StringIds.dateErrorMessage));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});
		builder.show();
	}

	protected synchronized void updateBarInfo(final int index) {
		try {
			String text;
			String key;
			String value;
			// 活動量(kcal)表示時と歩数表示時で文言を切り替える
			if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
					&& PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0) {
				text = getString(StringIds.barInfoActivity).replace("***TotalCalorie***", String.valueOf(this.dayStats[index].totalCalorie))
						.replace("***CalorieNotInput***", String.valueOf(this.dayStats[index].calorieNotInput))
						.replace("***TotalCarbo***", this.dayStats[index].getTotalCarbo())
						.replace("***CarboNotInput***", String.valueOf(this.dayStats[index].carboNotInput));
				key = "***ActivityValue***";
				value = String.valueOf(this.dayStats[index].getActivityValue());
			} else {
				text = getString(StringIds.barInfoWalk).replace("***TotalCalorie***", String.valueOf(this.dayStats[index].totalCalorie))
						.replace("***CalorieNotInput***", String.valueOf(this.dayStats[index].calorieNotInput))
						.replace("***TotalCarbo***", this.dayStats[index].getTotalCarbo())
						.replace("***CarboNotInput***", String.valueOf(this.dayStats[index].carboNotInput));
				key = "***WalkValue***";
				value = String.valueOf(this.dayStats[index].walkValue);
			}
			final String barText = text.replace(key, value);
			this.countViews[index].setText(barText);
		} catch (final Exception e) {
			logMessage("UpdateBarinfo err. " + e.getMessage());
		}
	}

	/**
	 * Starts a background load for one of five day slots. Slot 2 is the selected day, so slot 0 is
	 * two days earlier and slot 4 two days later. Month and year rollover is left to Calendar.
	 */
	protected void updateGraph(final int index, final boolean redraw) {
		try {
			final Calendar c = Calendar.getInstance();
			c.set(this.year, this.month - 1, this.day);
			// 5日分の中央が選択日
			c.add(Calendar.DAY_OF_MONTH, index - 2);
			final int y = c.get(Calendar.YEAR);
			final int m = c.get(Calendar.MONTH) + 1;
			final int d = c.get(Calendar.DAY_OF_MONTH);
			logMessage("UpdateGraph(" + String.valueOf(index) + ") y=" + String.valueOf(y) + ",m=" + String.valueOf(m) + ",d="
					+ String.valueOf(d));
			final Integer[] date = { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
			// A slot has at most one running task. The earlier task is cancelled first so that an
			// older, slower load cannot finish after the new one and draw a different day.
			if (this.bitmapTasks[index] != null) {
				this.bitmapTasks[index].cancel(true);
				this.bitmapTasks[index] = null;
			}
			this.bitmapTasks[index] = new BitmapLoadTask(index, redraw);
			this.bitmapTasks[index].execute(date);
		} catch (final Exception e) {
			logMessage("UpdateGraph err. " + e.getMessage());
		}
	}

	/**
	 * Makes the last computed shown date the selected date. Call computeShownDate first, or stale
	 * meas fields are copied.
	 */
	protected void applyShownDate() {
		this.year = this.measYear;
		this.month = this.measMonth;
		this.day = this.measDay;
	}

	/**
	 * Recomputes axis maxima and step sizes from the display modes. prefs must be assigned before
	 * this runs, because nothing here catches the exception. gridDivisions, controlDivisionsCount,
	 * calorieDivisions and activeIndex are divisors and must be non-zero. Each step truncates: a
	 * range of 180 with 7 divisions gives 25.
	 */
	protected void updateAxisRanges() {
		if (DailyGraphActivity2.prefs.getBoolean("PrefGluLibreData", false)) {
			if (AppState.getDataSource() == 0) {
				// On the PrefGluLibreData path, a glucoseMode outside 0 to 2 leaves glucoseRange
				// at its previous value.
				if (this.glucoseMode == 0) {
					this.glucoseRange = 180;
				} else if (this.glucoseMode == 1) {
					this.glucoseRange = 300;
				} else if (this.glucoseMode == 2) {
					this.glucoseRange = 600;
				}
				this.glucoseStepSize = this.glucoseRange / gridDivisions;
			} else {
				if (this.glucoseMode == 0) {
					this.glucoseRange = 12;
				} else if (this.glucoseMode == 1) {
					this.glucoseRange = 24;
				} else if (this.glucoseMode == 2) {
					this.glucoseRange = 48;
				}
			}
		} else {
			if (AppState.getDataSource() == 0) {
				// Here only mode 1 doubles the range; every other mode uses the base value.
				this.glucoseRange = 300;
				if (glucoseMode == 1) {
					this.glucoseRange = 600;
				}
			} else {
				this.glucoseRange = 24;
				if (glucoseMode == 1) {
					this.glucoseRange = 48;
				}
			}
		}
		this.glucoseStepSize = this.glucoseRange / gridDivisions;

		// The control axis is only rescaled when control mode is on and PrefControlModeGlu is off.
		// Otherwise controlMax and controlStep keep their earlier values. The step spans
		// controlMax minus controlMin: with controlMin 0 and 6 divisions, (180 - 0) / 6 = 30.
		if (AppState.isControlModeEnabled() && !DailyGraphActivity2.prefs.getBoolean("PrefControlModeGlu", false)) {
			this.controlMax = 180;
			if (this.bloodPressureMode == 1) {
				this.controlMax = 360;
			}
			this.controlStep = (controlMax - controlMin) / controlDivisionsCount;
		}

		// Same preference test as updateBarInfo, so the axis and the bar text agree on calories
		// versus steps. Unknown modes fall back to the smallest scale.
		if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
				&& PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0) {
			if (activityMode == 0) {
				calorieMax = 150;
			} else if (activityMode == 1) {
				this.calorieMax = 300;
			} else if (activityMode == 2) {
				this.calorieMax = 600;
			} else if (activityMode == 3) {
				this.calorieMax = 1200;
			} else if (activityMode == 4) {
				this.calorieMax = 2400;
			} else {
				this.calorieMax = 150;
			}
			this.calorieStep = this.calorieMax / calorieDivisions;
		} else {
			if (stepsMode == 0) {
				lastValue = 3000;
			} else if (stepsMode == 1) {
				lastValue = 6000;
			} else if (stepsMode == 2) {
				lastValue = 9000;
			} else if (stepsMode == 3) {
				lastValue = 12000;
			} else if (stepsMode == 4) {
				lastValue = 24000;
			} else {
				lastValue = 3000;
			}
			mealStep = lastValue / activeIndex;
		}

	}

}
