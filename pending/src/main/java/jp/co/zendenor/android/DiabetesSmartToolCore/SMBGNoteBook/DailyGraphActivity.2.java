package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fileexport.ImageFileExporter;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyGraphActivity extends BaseActivity implements GestureDetector.OnGestureListener {

	protected int graphLeftOffset;

	protected int graphBottomOffset;

	protected boolean isBusy;

	protected Display display;

	protected class DailySummary {

		public int count = 0;
		public Double activityValue ;
		public int calorieNotInput = 0;
		public int carboNotInput;
		public Double averageValue ;
		public int errorCount ;

		public DailySummary() {
			averageValue = 0.0;
			carboNotInput = 0;
			errorCount = 0;
			activityValue = averageValue;
		}

		/**
		 * Going through String.valueOf rounds the printed decimal rather than the binary double,
		 * so 0.15 gives "0.2", not "0.1". A null value becomes "null" and throws
		 * NumberFormatException. String.format uses the default locale, so the separator may be a
		 * comma.
		 */
		public String formatActivityValue() {
			return String.format("%.01f", new BigDecimal(String.valueOf(activityValue))
					.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
		}

		public String formatAverage() {
			return String.format("%.01f", new BigDecimal(String.valueOf(averageValue))
					.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
		}

	}

	private boolean bitmapSelected ;

	protected DisplayMetrics displayMetrics;

	protected final int scrollStep;

	protected final int labelStep;


	protected int currentMode;

	protected int requestCode = 100;

	protected int year, month, day;

	protected TextView statusText;

	protected TextView dateText;

	protected ImageView imageView ;

	protected TextView dateLabel;

	protected ImageView dayImageView;

	protected FrameLayout contentFrame;

	protected TextView titleView;

	protected LinearLayout topLayout;

	protected LinearLayout bottomLayout;

	protected LinearLayout bottomLayout2;

	protected HorizontalScrollView scrollView;

	protected Button backButton;

	protected Button exportButton;

	protected int defaultMode ;

	protected int defaultSelection ;

	protected int bitmapMode ;

	protected int secondaryMode ;

	protected int endY;

	protected int containerHeight;

	protected int dataCount ;

	protected String cacheKey ;

	protected int gridCount ;

	protected int maxTime;

	protected int minTime;

	protected byte[] imageBytes ;

	protected boolean dirty ;

	protected MemoDialog activityDialog;

	protected DailyGraphDialog dayDetailDialog;

	protected int startTime;

	protected ImageView dayImageMiddle;
	
	protected ImageView dayImageRight;
	
	protected int currentPosition;

	protected boolean horizontalScrollMode ;

	protected float touchStartX;

	protected float scaleFactor;

	protected int showValues;

    protected static SharedPreferences prefs;

    protected int scheduleMode;

    protected int dailyTotalMode;

    public final int heightMode;

    protected float topPadding;

    protected float graphHeight;

    protected ImageView hiddenImageView;

    protected int baseValue;

    protected int graphMax;

    protected Paint dotPaint;

    protected int axisTextSize;

    protected boolean dragging;

    protected float graphWidth;

    protected Paint bandPaint;

    protected int yLabelCount;

    protected int graphMinY;

    protected int graphMaxValue;

    protected BitmapLoadTask loadTask;

    protected List<BarRect> barRects  ;

    protected int xPerHour;

    protected int xPerMinute;

    protected List<IconPlacement> iconPlacements;

    protected ArrayList<Integer> valueList;

    protected List<BitmapItem> bitmapItems;

    protected Bounds gestureHandler;

    private int viewWidth;

    protected float maxValueY;

    protected float density;

    protected float strokeDp;

    protected float dividerX1;

    protected float dividerX2;

    protected final int colorNormal;
    protected final int colorMid;
    protected final int colorBar;
    protected final int colorWarn;

	protected void CreateInit() {
		horizontalScrollMode = false;
		bitmapSelected = false;
		dirty = false;
		currentMode = defaultMode;
		// -1 marks these as not yet set.
		graphMinY = -1;
		graphMaxValue = -1;
		graphLeftOffset = -1;
		graphBottomOffset = -1;
		isBusy = false;
		// 画面layoutの制御
		topLayout = (LinearLayout) findViewById(ViewIds.layoutTop);
		bottomLayout = (LinearLayout) findViewById(ViewIds.layoutBottom);
		bottomLayout2 = (LinearLayout) findViewById(ViewIds.layoutBottom2);
		topLayout.setVisibility(android.view.View.VISIBLE);
		bottomLayout.setVisibility(android.view.View.VISIBLE);
		bottomLayout2.setVisibility(android.view.View.INVISIBLE);

		backButton = (Button) findViewById(ViewIds.btnBack);
		this.exportButton = ((Button) findViewById(ViewIds.btnExport));

		// Converts the dp width to whole pixels, rounding up: 1.5 dp at density 2.0 gives 3. A
		// second call would scale the width again.
		strokeDp = (int) Math.ceil(strokeDp * this.getMetrics().density);

		scrollView = (HorizontalScrollView) findViewById(ViewIds.scrollDailyGraph);

		dayImageMiddle = (ImageView) findViewById(ViewIds.imageDayMiddle);
		dayImageRight = (ImageView) findViewById(ViewIds.imageDayRight);

		// Returning false leaves the HorizontalScrollView free to scroll. Only the down position
		// and the release are recorded here.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				final int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchStartX = event.getX();
					scaleFactor = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					touchStartX = 0;
					scaleFactor = 0;
					if (!isScrolledToEdge()) {
						restoreViewsAfterScroll();
					}
					break;
				}
				return false;
			}
		});

		display = getWindowManager().getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		// Display.getSize is unavailable on old platforms, so height falls back to the older
		// getHeight.
		try {
			Point outSize = new Point();
			display.getSize(outSize);
			this.containerHeight = outSize.y;
		} catch (Exception ex) {
			this.containerHeight = display.getHeight();
		}

		dateLabel = (TextView) findViewById(ViewIds.textDateLabel);
		dayImageView = (ImageView) findViewById(ViewIds.imageDay);
		hiddenImageView = ((ImageView) findViewById(ViewIds.imageHidden));
		hiddenImageView.setVisibility(View.GONE);

		contentFrame = (FrameLayout) findViewById(ViewIds.frameContent);
		titleView = (TextView) findViewById(ViewIds.textTitle);
		statusText = (TextView) findViewById(ViewIds.textStatus);
		imageView = (ImageView) findViewById(ViewIds.imageView);
		dateText = (TextView) findViewById(ViewIds.textDate);

		// 前の画面より年月日を取得
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Calendar cal = Calendar.getInstance();
			year = extras.getInt("YEAR", cal.get(Calendar.YEAR));
			// Calendar.MONTH is zero-based, so 1 is added to keep month in 1..12. Each missing
			// extra falls back to today's field on its own.
			month = extras.getInt("MONTH", cal.get(Calendar.MONTH) + 1);
			day = extras.getInt("DAY", cal.get(Calendar.DATE));
		} else {
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DATE);
		}

		this.barRects = new ArrayList<BarRect>();
		this.barRects.clear();
		this.iconPlacements = new ArrayList<IconPlacement>();
		this.iconPlacements.clear();
		this.bitmapItems = new ArrayList<BitmapItem>();
		this.bitmapItems.clear();
		this.gestureHandler = null;
		

        this.showValues = (prefs = PreferenceManager.getDefaultSharedPreferences(this)).getInt("PrefDailyGluValMode", 0);
        this.scheduleMode = prefs.getInt("PrefDailyGluScheduleMode", 0);
        this.dailyTotalMode = prefs.getInt("PrefDailyDailyTotalMode", 1);
        // Runs after the three preferences are read, so the first layout uses them.
        this.redrawLayout();
        this.dragging = true;
	}

	/**
	 * Maps a value onto the graph's y axis, where screen y grows downward, so higher values get
	 * smaller y. Values at or below baseValue pin to topPadding and values at or above graphMax
	 * pin to maxValueY. Example: baseValue 0, graphMax 400, graphHeight 300, topPadding 350, value
	 * 200 gives 350 - 200 * 300 / 400 = 200.
	 */
	protected float valueToY(float aValue) {
		float y = 0;
		try {
			if (aValue <= this.baseValue) {
				y = topPadding;
			} else if (aValue >= this.graphMax) {
				y = maxValueY;
			} else {
				// transform value
				y = topPadding - (aValue - this.baseValue) * graphHeight
						/ (this.graphMax - this.baseValue);
			}
		} catch (Exception ex) {
		}

		return y;
	}

	/**
	 * Same clamped mapping as valueToY, with yLabelCount as the lower bound and axisTextSize as
	 * the upper bound.
	 */
	protected float valueToYDouble(double aDoubleValue) {
		float y = 0;
		try {
			if (aDoubleValue <= this.yLabelCount) {
				y = topPadding;
			} else if (aDoubleValue >= this.axisTextSize) {
				y = maxValueY;
			} else {
				// transform value
				y = (float) ((float) topPadding - (aDoubleValue - this.yLabelCount) * graphHeight
						/ (this.axisTextSize - this.yLabelCount));
			}
		} catch (Exception ex) {
		}

		return y;
	}

	/**
	 * Unlike valueToY this does not clamp, so values outside baseValue..graphMax land above or
	 * below the plot area.
	 */
	protected float scaledValueToY(float scaledValue) {
		float y = 0;
		try {
			y = topPadding - (scaledValue - this.baseValue) * graphHeight
					/ (this.graphMax - this.baseValue);
		} catch (Exception ex) {
		}

		return y;
	}

	/**
	 * Same clamped mapping, with startTime as the lower bound and minTime as the upper bound.
	 */
	protected float timeMillisToY(long aTimeValue) {
		float y = 0;
		try {
			if (aTimeValue <= this.startTime) {
				y = topPadding;
			} else if (aTimeValue >= this.minTime) {
				y = maxValueY;
			} else {
				// transform value
				y = topPadding - (aTimeValue - this.startTime) * graphHeight
						/ (this.minTime - this.startTime);
			}
		} catch (Exception ex) {
		}

		return y;
	}

	/**
	 * One day spans graphWidth: graphWidth / 24 per hour plus graphWidth / 1440 per minute, offset
	 * by density. Example: graphWidth 1440, 13:30 gives density + 780 + 30 = density + 810.
	 */
	protected float timeToX(int hour, int minute) {
		float x = 0;
		try {
			x = this.density + graphWidth / 24 * hour + (graphWidth / 1440) * minute;
		} catch (Exception ex) {
		}

		return x;
	}

	/**
	 * Expects at least four leading digits "HHMM". A null, short or non-numeric string is caught
	 * and yields 0.
	 */
	protected float timeStringToX(String hhmm) {
		float x = 0;
		try {
			int hour = Integer.parseInt(hhmm.substring(0, 2));
			int minute = Integer.parseInt(hhmm.substring(2, 4));

			x = timeToX(hour, minute);
		} catch (Exception ex) {
		}

		return x;
	}

	// Cancels a running image task and starts building the three-day images again.
	protected void refreshHitTargets() {
		try {
			// The previous task is cancelled first so its result cannot overwrite the images for
			// the newly selected day.
			AsyncTask task = loadTask;
			if (task != null) {
				task.cancel(true);
				loadTask.cancelRequest();
				loadTask = null;
			}
			dayImageMiddle.setImageDrawable(null);
			dayImageRight.setImageDrawable(null);
			System.gc();
			Integer[] params = new Integer[5];
			params[0] = year;
			params[1] = month;
			params[2] = day;
			params[3] = 0;
			(loadTask = new BitmapLoadTask(this)).execute(params);
		} catch (Exception ex) {
			AppState.logError("Create3DaysImage err! msg=" + ex.getMessage());
		}
	}

	private void restoreViewsAfterScroll() {
		try {
			// The day changes once the viewport centre crosses a divider. Example: view width
			// 1000, dividerX1 1000 gives diff1 500, so scrollX 499 calls changeDay(false).
			int diff1 = (int) dividerX1 - scrollView.getWidth() / 2;
			int diff2 = (int) dividerX2 - scrollView.getWidth() / 2;

			if ((scrollView.getScrollX() < diff1)) {
				changeDay(false);
			} else if (scrollView.getScrollX() >= diff2) {
				changeDay(true);
			}

			topLayout.setVisibility(android.view.View.VISIBLE);
			bottomLayout.setVisibility(android.view.View.VISIBLE);
			bottomLayout2.setVisibility(android.view.View.INVISIBLE);
			horizontalScrollMode = false;
		} catch (Exception ex) {
		}
	}

	/**
	 * The top of the visible frame is the first row below the status bar, so its y equals the bar
	 * height.
	 */
	private int getStatusBarHeight() {
		Rect rectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

		return rectangle.top;
	}

	/**
	 * True when the scroll position lies in one of two bands, and the caller then skips
	 * restoreViewsAfterScroll. Example: display width 960, images 2880 wide, so scrollRange 1920:
	 * the first band is 120..800 and the second is 1120..1800.
	 */
	private boolean isScrolledToEdge() {
		boolean isScrolled = false;

		int totalImagesWidth = dayImageMiddle.getWidth() + dayImageRight.getWidth();
		int scrollRange = totalImagesWidth - getDisplayWidth();

		int offset = scrollRange / 3 + getDisplayWidth() / 6;

		if ((offset >= scrollView.getScrollX()) && (scrollView.getScrollX() >= getDisplayWidth() / 8)) {
			isScrolled = true;
		} else if ((((int) (scrollRange / 1.5) - getDisplayWidth() / 6) <= scrollView.getScrollX())
				&& (scrollView.getScrollX() <= scrollRange - getDisplayWidth() / 8)) {
			isScrolled = true;
		}

		return isScrolled;
	}

	private void saveAndShareImage() {
		Bitmap temp = ScreenshotUtil.takeScreenshot(this);
		try {
			
			String savedFileName = "dailyGraph.jpg";
			Log.e("==========TEST==", "TEMP: " + savedFileName);
			// JPEG at quality 90. The whole image is held in memory as a byte array before it is
			// written.
			byte[] bmpData = compressBitmap(temp, Bitmap.CompressFormat.JPEG, 90);
			
			ImageFileExporter.saveFileToPackageDir(this, savedFileName, bmpData );
	        ImageFileExporter.shareText(this, this, "", savedFileName, "image/jpeg");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static byte[] compressBitmap(final Bitmap bitmap, final Bitmap.CompressFormat format,
			final int quality) {
		final ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(format, quality, arrayOutputStream);
		return arrayOutputStream.toByteArray();
	}

	public void BtnCalendar_Click(final View aView) {
		bitmapSelected = true;
		topLayout.setVisibility(android.view.View.VISIBLE);
		bottomLayout.setVisibility(android.view.View.VISIBLE);
		bottomLayout2.setVisibility(android.view.View.INVISIBLE);
		currentMode = defaultMode;
		showDatePicker();
	}

	public void BtnDispSelect_Click(View aView) {
		try {
			bitmapSelected = true;
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			DailyGluSettingsDialog dialog = new DailyGluSettingsDialog(this);

			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			params.x = 0;
			params.y = 0;

			dialog.getWindow().setAttributes(params);

			// Landscape and portrait swap the 40% and 65% shares, so the dialog keeps a similar
			// shape in the top-right corner.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				dialog.setWidth((int) (display.getWidth() * 0.4));
				dialog.setHeight((int) (display.getHeight() * 0.65));
			} else {
				dialog.setWidth((int) (display.getWidth() * 0.65));
				dialog.setHeight((int) (display.getHeight() * 0.4));
			}
			
			
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					scheduleMode = prefs.getInt("PrefDailyGluScheduleMode", 0);
					showValues = prefs.getInt("PrefDailyGluValMode", 1);
					dailyTotalMode = prefs.getInt("PrefDailyDailyTotalMode", 1);
					loadRecords();
					refreshHitTargets();
				}
			});
			dialog.show();
		} catch (Exception ex) {
		}

	}

	public void BtnBack_Click(View aView) {
		try {
			finish();
		} catch (Exception ex) {
		}
	}

	public void BtnMemo_Click(View aView) {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		activityDialog = new MemoDialog(this);
		activityDialog.setWidth(display.getWidth());
		activityDialog.setHeight(display.getHeight());
		activityDialog.setMemoId(dataCount);
		activityDialog.setMemoText(cacheKey);
		activityDialog.setPhoto(imageBytes);
		// The current selection is recorded and dirty is set before the dialog opens.
		currentMode = endY;
		graphMinY = dataCount;
		dirty = true;
		activityDialog.show();
	}

	public void BtnPicSend_Click(View aView) {
		// Saving or sharing goes ahead only if the storage permission is granted at this moment.
		// Otherwise the tap does nothing.
		if (AppState.isGranted(AppState.checkPermission(this,
				"android.permission.WRITE_EXTERNAL_STORAGE", 1))) {
			if (AppState.isImageSaveMode()) {
				saveGraphImage();
			} else {
				saveAndShareImage();
			}
		}
	}

	public void BtnAddMeasData_Click(View aView) {
		Intent menuActivityItem = new Intent(Intent.ACTION_MAIN);
		menuActivityItem.setClassName(AppConstants.packageName,
				"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DailyGraphAddMeasMenu");
		menuActivityItem.putExtra("MeasYear", year);
		menuActivityItem.putExtra("MeasMonth", month);
		menuActivityItem.putExtra("MeasDay", day);
		// The result comes back with requestCode, 100 unless changed.
		startActivityForResult(menuActivityItem, requestCode);
	}

	/**
	 * Exactly one record id receives pos and the rest are -1. Any mode other than
	 * defaultSelection, bitmapMode or secondaryMode is treated as a bolus record.
	 */
	protected void showDayDetailDialog(int mode, int pos) {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		dayDetailDialog = new DailyGraphDialog(this);
		// The width follows the day image at 80%, and the height is 90% of the whole display.
		dayDetailDialog.setDialogWidth((int) (dayImageView.getWidth() * 0.8));
		dayDetailDialog.setDialogHeight((int) (display.getHeight() * 0.9));
		currentMode = mode;
		graphMinY = pos;
		dayDetailDialog.setYear(year);
		dayDetailDialog.setMonth(month);
		dayDetailDialog.setDay(day);
		if (mode == defaultSelection) {
			dayDetailDialog.setGlucoseRecordId(pos);
			dayDetailDialog.setEventRecordId(-1);
			dayDetailDialog.setInsulinRecordId(-1);
			dayDetailDialog.setBolusRecordId(-1);
		} else if (mode == bitmapMode) {
			dayDetailDialog.setGlucoseRecordId(-1);
			dayDetailDialog.setEventRecordId(pos);
			dayDetailDialog.setInsulinRecordId(-1);
			dayDetailDialog.setBolusRecordId(-1);
		} else if (mode == secondaryMode) {
			dayDetailDialog.setGlucoseRecordId(-1);
			dayDetailDialog.setEventRecordId(-1);
			dayDetailDialog.setInsulinRecordId(pos);
			dayDetailDialog.setBolusRecordId(-1);
		} else {
			dayDetailDialog.setGlucoseRecordId(-1);
			dayDetailDialog.setEventRecordId(-1);
			dayDetailDialog.setInsulinRecordId(-1);
			dayDetailDialog.setBolusRecordId(pos);
		}
		dirty = true;

		dayDetailDialog.show();
	}
}
