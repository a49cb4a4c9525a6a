package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.db.BolusRecord;
import app.db.EventRecord;
import app.db.InsulinRecord;
import app.db.LibreSmbgRecord;
import app.db.MedicineCheckDosing;
import app.db.SmbgMemo;
import app.db.SmbgRecord;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class DailyGraphActivity2 extends BaseActivity {

    /**
     * Shallow copy: a clone shares its bitmap and matrix with the original, so recycling the
     * bitmap through one makes it unusable through the other. The catch is never reached because
     * the class implements Cloneable.
     */
    protected class GraphCell implements Cloneable {
        public Bitmap bitmap;
        public Matrix matrix;
        public float left, top, right, bottom;
        public int pageIndex  = 1;
        public int rowIndex   = -1;
        public int colIndex   = -1;
        public int fromIndex  = -1;
        public int prevCol    = -1;
        public int colorId    = -1;
        public Bitmap thumbnail;
        public int count;

        public GraphCell() {}

        @Override
        public GraphCell clone() {
            try {
                return (GraphCell) super.clone();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    protected class BitmapItem implements Cloneable {
        public Bitmap bitmap;
        public Matrix matrix;
        public float left, top, right, bottom;

        public BitmapItem() {}

        @Override
        public BitmapItem clone() {
            try {
                return (BitmapItem) super.clone();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Per-day summary. The constructor starts every count at 0 and both averages at 0.0, so an
     * unfilled entry formats as "0.0".
     */
    protected class DailyValue implements Cloneable {
        public Double average;
        public Double averageValue;
        public int    lowIndex;
        public int    lowCount;
        public int    bestValue;
        public int    entryCount;
        public DailyValue() {
            average = .0;
            lowIndex = 0;
            lowCount = 0;
            bestValue = 0;
            averageValue = average;
            entryCount = 0;
        }
        /**
         * Rounds half up to one decimal from the decimal text of the value, not its binary form,
         * so 2.45 gives "2.5". A null averageValue would make BigDecimal throw on the text "null".
         * String.format uses the default locale, so the separator can be a comma.
         */
        public String formatAverageValue() {
            BigDecimal bigDecimal = new BigDecimal( String.valueOf(averageValue) );
            // 小数点以下1桁に四捨五入
            Double v = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return String.format("%.01f",v);
        }
        public String formatAverage() {
            BigDecimal bigDecimal = new BigDecimal( String.valueOf(average) );
            // 小数点以下1桁に四捨五入
            Double v = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            return String.format("%.01f",v);
        }

        @Override
        public DailyValue clone() {
            try {
                return (DailyValue) super.clone();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
	}
	/**
	 * Filled from the measured views in onWindowFocusChanged; they stay 0 until the first layout
	 * has happened.
	 */
	protected int canvasWidth, canvasHeight;
	protected int chartWidth;
	protected int contentHeight  = 0;
    protected int loadMode;
    protected boolean layoutMeasured;

	protected int addMeasRequestCode = 100;
    protected int requestCode = 101;

    /**
     * One yyyyMMdd key per column, written by updateHeader.
     */
    private int[] dateKeys;
    protected DailyValue[] dayStats;

    private boolean amidaReady;
    protected ScreenMetrics graphInfo;
    protected int axisOffset;
    protected ArrayList<GraphCell>[]     cellLists;
    protected ArrayList<Integer>[]       indexLists;
    protected ArrayList<ChartPoint>[]    pointLists;
    protected ArrayList<ChartPoint>[]    dotPointsAlt;
    protected ArrayList<CalloutItem>[]   calloutLists;
    protected ArrayList<BitmapItem>[]    bitmapItems;
    protected ArrayList<CalloutItem>[]   eventMarkers;
	protected Integer[] pageIndexes;
	protected Integer[] dayValues;
	protected ImageView headerImage;
	protected ImageView footerIcon;
	protected ImageView[] cellImages;
	protected BitmapLoadTask[] bitmapTasks;
	protected ProgressDialog progressDialog;
	protected boolean initialized;
	protected TextView[] countViews;
	protected ImageView[] dayBadges;
	protected TextView[] dateLabels;
	protected Button[] memoButtons;
	protected Bitmap[] bitmaps;
	protected Bitmap topBitmap;
	protected Bitmap bottomBitmap;
	protected LinearLayout[] rowLayouts;
	protected LinearLayout fourthLayout;
	protected ArrayList<Integer>[] drawnIndexes;
	protected ArrayList<Integer>[] barXs;
	protected ArrayList<Integer>[] hitIndexesLower;
	protected ArrayList<Integer>[] mealIndexes;
	protected ArrayList<Integer>[] iconIndexes;
	protected Boolean[]  dayFlags;
    protected DailyGraphDialog popup;
    protected MeasMenuDialog inputDialog;
    protected MemoDialog dayDialog;
    protected DailyScaleSettingsDialog dataSource;
	protected boolean dataLoaded;
	protected int currentPage;
	protected int measYear;
	protected int measMonth;
	protected int measDay;
	protected int lastSelectedDay;
	protected int lastMemoSlot;
	protected int lastDetailSlot;
	protected int year;
	protected int month;
	protected int day;
	protected int changeCount;
	protected Paint markerPaint;
	protected Paint headerTextPaint;
	protected Paint lowPaint;
	protected Paint gridPaint;

	protected int defaultMode;

	protected final int  stepCount;

	private boolean running;
	protected Runnable loadRunnable;

    protected boolean backPressed;

    protected int displayIndex;

    protected static SharedPreferences prefs;
    protected final int   gridDivisions;
    protected int anchorX;

	protected Bitmap backBitmap;

	protected final int  marginLeft;
	protected final int  marginBottom;

    protected int pointTypeF;
    protected final String label;
    protected final int columnWidth;
    protected int dayOffset2;

	public int[] markImageRes;

    protected class CalloutItem implements Cloneable {
        public float       startX, startY, endX, bottom;
        public int         color;
        @Override
        public CalloutItem clone() {
            try {
                return (CalloutItem) super.clone();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    protected class ChartPoint implements Cloneable {
        public float       startX, startY, endX, endY;
        public int         color;
        @Override
        public ChartPoint clone() {
            try {
                return (ChartPoint) super.clone();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    protected class FloatBounds implements Cloneable {
        public float       left, top, right, bottom;
        @Override
        public FloatBounds clone() {
            try {
                return (FloatBounds) super.clone();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Only defaultMode clears the five columns before loading; any other mode keeps the current
     * lists and bitmaps and only starts a new load.
     */
    protected void reloadGraph(int mode) {

        loadMode = mode;

        if(mode == defaultMode) {

            updateAxisRanges();

            // Every per-column array holds five entries, one per shown day.
            for (int i = 0; i < 5; i++) {
                                
                pointLists[i] = new ArrayList<ChartPoint>();
                pointLists[i].clear();

                dotPointsAlt[i] = new ArrayList<ChartPoint>();
                dotPointsAlt[i].clear();

                calloutLists[i] = new ArrayList<CalloutItem>();
                calloutLists[i].clear();

                eventMarkers[i] = new ArrayList<CalloutItem>();
                eventMarkers[i].clear();

                // The old items' bitmaps are recycled first, then the list is replaced with an
                // empty one, so no remaining item points at a recycled bitmap.
                ArrayList<BitmapItem> bitmapsItems0 = new ArrayList<>();
                for (int j = 0; j < bitmapItems[i].size(); j++) {
                    if (bitmapItems[i].get(j).bitmap != null) {
                        bitmapItems[i].get(j).bitmap.recycle();
                        bitmapItems[i].get(j).bitmap = null;
                    }
                }
                bitmapItems[i] = bitmapsItems0;
                bitmapItems[i].clear();

                ArrayList<GraphCell> cellsList0 = new ArrayList<>();
                for (int j = 0; j < cellLists[i].size(); j++) {
                    if (cellLists[i].get(j).bitmap != null) {
                        cellLists[i].get(j).bitmap.recycle();
                        cellLists[i].get(j).bitmap = null;
                    }
                }
                cellLists[i] = cellsList0;
                cellLists[i].clear();

                indexLists[i] = new ArrayList<Integer>();
                indexLists[i].clear();

                drawnIndexes[i] = new ArrayList<Integer>();
                drawnIndexes[i].clear();

                barXs[i] = new ArrayList<Integer>();
                barXs[i].clear();

                hitIndexesLower[i] = new ArrayList<Integer>();
                hitIndexesLower[i].clear();

                mealIndexes[i] = new ArrayList<Integer>();
                mealIndexes[i].clear();

                iconIndexes[i] = new ArrayList<Integer>();
                iconIndexes[i].clear();

                dayFlags[i] = false;

                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }

                // The view is emptied together with the column bitmap it displayed.
                cellImages[i].setImageDrawable(null);
            }
            if (topBitmap != null) {
                topBitmap.recycle();
                topBitmap = null;
            }
            if (bottomBitmap != null) {
                bottomBitmap.recycle();
                bottomBitmap = null;
            }
            headerImage.setImageDrawable(null);
            footerIcon.setImageDrawable(null);
        }

        // A new spinner is created on every call; only this latest one is dismissed in onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(this.getResources().getString(StringIds.loadingMessage));

        if( AppState.isLibreAvailable(this) ) {

            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            LibreSmbgRecord model = new LibreSmbgRecord();

            // The Libre notice only applies when this preference is on and active Libre records
            // exist for the current user.
            if( prefs.getBoolean("PrefGluLibreData", false) ) {

                if (
                        !prefs.getBoolean("PrefGluLibrefirst", false) &&
                        model.countActive(AppState.mainDb) > 0
                ) {
                    // The flag is saved before the dialog opens, so the notice appears at most
                    // once, even if the screen is left without pressing OK.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PrefGluLibrefirst", true);
                    editor.commit();

                    AlertDialog.Builder ad = new AlertDialog.Builder(this);
                    ad.setTitle(StringIds.libreDataTitle)
                            .setMessage(StringIds.libreDataMessage)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    progressDialog.show();
                                    Thread loadThread = new Thread(loadRunnable);
                                    loadThread.start();
                                }
                            })
                            .show();
                    // Loading starts from the OK handler instead, so returning here keeps it from
                    // starting twice.
                    return;
                }
            }

            // Every path ends by showing the spinner and running loadRunnable on a new thread,
            // never on the UI thread.
            progressDialog.show();
            Thread loadThread = new Thread(loadRunnable);
            loadThread.start();

        } else {

            progressDialog.show();

            Thread loadThread = new Thread(loadRunnable);
            loadThread.start();
        }    
    }

    // -----------------------------------------------------
	// Activityのライフサイクル処理
	// -----------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        helpers.AppInitializer.apply(this);
		this.setContentView(LayoutIds.dailyGraph);
		CreateInit();
		initLayout();
		if(AppState.needsScreenMetrics()) {
			initMetrics();
		}
	}

	/**
	 * amidaReady is cleared before graphInfo and axisOffset are recomputed from the current
	 * display metrics.
	 */
	protected void initMetrics() {
        Display disp = getWindow().getWindowManager().getDefaultDisplay();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        disp.getMetrics(displaymetrics);
        amidaReady = false;
        graphInfo = toScreenMetrics(displaymetrics);
        axisOffset = getNextAmidaTown();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Cleared before any bitmap is recycled.
			running = false;

            for (int i = 0; i < 5; i++) {
                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
                cellImages[i].setImageDrawable(null);
            }
            if (topBitmap != null) {
                topBitmap.recycle();
                topBitmap = null;
            }
            headerImage.setImageDrawable(null);

			if (bottomBitmap != null) {
				bottomBitmap.recycle();
                bottomBitmap = null;
            }
            footerIcon.setImageDrawable(null);

			if(backBitmap != null) {
                backBitmap.recycle();
                backBitmap = null;
            }

			Log.i("DailyGraph", "onDestroy");
			AppState.releaseResources(this);
			if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
			if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
			if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismiss();
            }
			if (dayDialog != null && dayDialog.isShowing()) {
                dayDialog.dismiss();
            }
            if (dataSource != null && dataSource.isShowing()) {
				dataSource.dismiss();
            }
			this.finish();
		} catch (Exception e) {
			String strErr = e.getMessage();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 戻る
			Log.i("onKeyDown", "KEYCODE_BACK!!");
			backPressed = true;
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent makes getBooleanExtra throw; the catch below only logs it, and then
		// super.onActivityResult is skipped.
		try {
			if (requestCode == addMeasRequestCode) {
				boolean f = data.getBooleanExtra("edit", false);
				if (f) {
                    syncSelectedDate();
                    dataLoaded = true;
                }
			} else if(requestCode == this.requestCode) {
                boolean f = data.getBooleanExtra("edit", false);
                if(f) {
                    syncSelectedDate();
                    dataLoaded = true;
                }
            } else if (requestCode == 1006) {
				// When the lookup returns 1, the open detail dialog is closed. Either way the
				// selected date is resynced and a redraw is flagged for the next focus gain.
				SmbgRecord smbg = new SmbgRecord();
				smbg.setYear(this.measYear);
				smbg.setMonth(this.measMonth);
				smbg.setDay(this.measDay);

				int status = smbg.loadDayStatus();
				if (status == 1) {
					popup.dismiss();
				}
                syncSelectedDate();
				dataLoaded = true;

			} else if(requestCode == 1001) {

				EventRecord record = new EventRecord();
				record.setRecordId(currentPage);
				int status = record.getRecordStatus();
				if(status == 1) {
					popup.dismiss();
				}
				syncSelectedDate();
				dataLoaded = true;

			} else if(requestCode == 1002) {

				InsulinRecord insulin = new InsulinRecord();
				insulin.setYear(measYear);
				insulin.setMonth(measMonth);
				insulin.setDay(measDay);
				int status = insulin.getDayRecordStatus();
				if(status == 1) {
					popup.dismiss();
				}
				syncSelectedDate();
				dataLoaded = true;

			} else if(requestCode == 1003) {

				BolusRecord bolus = new BolusRecord();
				bolus.setRecordId(currentPage);
				int status = bolus.loadStatusById();
				if(status == 1) {
					popup.dismiss();
				}
				syncSelectedDate();
				dataLoaded = true;

			} else if(requestCode == 1004) {

				MedicineCheckDosing record = new MedicineCheckDosing();
				record.setDosingDate(lastSelectedDay);
				record.setCheckHour(lastMemoSlot);
				record.setCheckMin(lastDetailSlot);
				ArrayList<MedicineCheckDosing> models = new ArrayList<MedicineCheckDosing>();
				// The input dialog is closed only when the lookup succeeded and no dosing checks
				// remain at that day, hour and minute.
				boolean status = record.loadCheckedAtSameTime(models);
				if(status && models.size() == 0) {
					inputDialog.dismiss();
				}
                syncSelectedDate();
				dataLoaded = true;

			} else if (requestCode == 1005) {

				SmbgMemo smbg = new SmbgMemo();
				smbg.setRecordId(currentPage);
				int status = smbg.findRecordState();
				if (status == 1) {
					dayDialog.dismiss();
				}
                syncSelectedDate();
				dataLoaded = true;
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			logMessage("onActivityResult err. " + e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

        helpers.AppInitializer.apply(this);
		KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The screen closes while the keyguard restricts input.
		if(keyguard.inKeyguardRestrictedInputMode()) {
            finish();
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			// An empty result array means the request was cancelled, so neither the grant nor the
			// deny path runs.
			if (0 >= grantResults.length) {
				return;
			}

			if (110 == requestCode) {
				if (null == dataSource) {
					return;
				}
				// 0 is PackageManager.PERMISSION_GRANTED.
				if (0 == grantResults[0]) {
					dataSource.onPermissionGranted();
				} else {
					dataSource.onPermissionDenied();
				}
			} else if (120 == requestCode) {
				// A denial here does nothing; the image is sent only when permission is granted.
				if (0 == grantResults[0]) {
					sendGraphImage();
				}
			}
		} catch (Exception err) {
			String err_string = err.getMessage();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
            // View sizes are only valid after layout, which is why measuring and the first load
            // wait for window focus rather than running in onCreate.
            if(!layoutMeasured) {

                chartWidth = fourthLayout.getWidth();
                canvasWidth = headerImage.getWidth();
                canvasHeight = headerImage.getHeight();

                // The row height is captured once; a nonzero value is kept.
                if(contentHeight == 0) {
                    contentHeight = countViews[0].getHeight();
                }

                for(int i = 0; i < 5; i++) {
                    ViewGroup.LayoutParams layoutParams = rowLayouts[i].getLayoutParams();
                    layoutParams.width = chartWidth;
                    rowLayouts[i].setLayoutParams(layoutParams);
                }

                // The first load runs once, when initialized is set; the task array is recreated
                // for it.
                if (initialized) {
                    initialized = false;
                    bitmapTasks = new BitmapLoadTask[5];
                    reloadGraph(defaultMode);
                }

                // dataLoaded is set by onActivityResult, so the graph is rebuilt when focus
                // returns after an edit.
                if(dataLoaded && hasFocus) {
                    dataLoaded = false;
                    reloadGraph(defaultMode);
                }
            }

        } catch (Exception e) {
			logMessage("onWindowFocusChanged err. " + e.getMessage());
		}
	}

	/**
	 * pos 0..4 maps to day-2..day+2, so pos 2 is the selected day. Calendar rolls across month and
	 * year ends, so with day 1 pos 0 lands on the second-to-last day of the previous month.
	 */
	protected synchronized void updateHeader(int pos) {
		try {
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, hence month-1.
			cal.set(year, month-1, day);
			cal.add(Calendar.DAY_OF_MONTH, pos-2);

			int y = cal.get(Calendar.YEAR);
			int m = cal.get(Calendar.MONTH) + 1;
			int d = cal.get(Calendar.DAY_OF_MONTH);

			SimpleDateFormat SimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			// An eight-digit yyyyMMdd value always fits in an int.
			int key = Integer.parseInt( SimpleDateFormat.format(cal.getTime()) );

			dateKeys[pos] = key;

			int wd = AppState.getDayOfWeek(y,m,d);
			// The three branches set the same label and differ only in text color.
			if(wd == 7) {
				dateLabels[pos].setText( AppState.formatDateLabel(y, m, d) );
				dateLabels[pos].setTextColor( headerTextPaint.getColor() );
			} else if(wd == 1) {
				dateLabels[pos].setText( AppState.formatDateLabel(y, m, d) );
				dateLabels[pos].setTextColor( lowPaint.getColor() );
			} else {
				dateLabels[pos].setText( AppState.formatDateLabel(y,m,d) );
				dateLabels[pos].setTextColor( markerPaint.getColor() );
			}

            dayBadges[pos].setVisibility(View.INVISIBLE);

            // -1 hides the memo button and leaves the badge hidden.
            if(dayValues[pos] == -1) {
                memoButtons[pos].setVisibility(View.GONE);
            } else {
                memoButtons[pos].setVisibility(View.VISIBLE);
                // pageIndexes is one-based into markImageRes; 0 means no badge.
                if(pageIndexes[pos] != 0) {
                    dayBadges[pos].setVisibility(View.VISIBLE);
                    dayBadges[pos].setImageResource( markImageRes[pageIndexes[pos]-1] );
                }
            }
		} catch (Exception e) {
			logMessage("UpdateHeader err. " + e.getMessage());
		}
	}

    // -----------------------------------------------------
	// AsyncTask処理
	// -----------------------------------------------------
	protected class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap[]> {

        private boolean finished;
        private int  dayIndex;
		private boolean bold;
		private Context appContext;

		public BitmapLoadTask(Context context, int index, boolean f) {
            appContext = context; dayIndex = index; bold = f;
        }
	}
}
