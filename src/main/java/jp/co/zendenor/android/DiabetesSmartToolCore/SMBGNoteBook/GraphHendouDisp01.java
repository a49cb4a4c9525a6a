/*
 * Draws blood-glucose readings for a chosen date range into a bitmap shown in an ImageView, with a
 * statistics line under it. onCreate runs CreateInit (views, saved display modes, default range)
 * and then initPaints (screen metrics, paints), and the first window-focus event calls redrawGraph
 * once the view has a size. Each redraw sets the axis range from the range's largest stored
 * reading and draws the frame, grid, limit lines and legend. It then plots the readings either by
 * time of day or in eight time-zone columns, and fills StatsChart buckets that feed GlucoseStats
 * and the text. The date buttons run a start-then-end picker chain that ends in applyDateRange,
 * which commits the range and redraws.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.db.SmbgRecord;
import app.db.TimeZoneRecord;
import app.glucose2.StatsChart;
import helpers.AppInitializer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 変動グラフ基底画面
 * 
 */
public class GraphHendouDisp01 extends BaseActivity {

	// GlucoseStats
	protected class GlucoseStats {
		/**
		 * Results of the most recent redrawGraph; the object is replaced at the start of each
		 * redraw and read by updateStatsText.
		 */
		public float maxValue 	= 0f;
		public float minValue 	= 0f;
		public float centerValue	= 0f;
		public float averageValue	= 0f;
		public float stdDeviation 	= 0f;
		public int dataCount  	= 0;

		/**
		 * 平均値
		 * @return
		 */
		public String averageText() {
			// String.valueOf gives the float's shortest decimal form, which is then rounded
			// half-up to one place, so an average of 123.45f becomes 123.5 and formats as "123.5".
			return String.format("%.01f", new BigDecimal(String.valueOf(averageValue))
		    	    			.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
		}

		/**
		 * 中央値
		 * @return
		 */
		public String centerText() {
			return String.format("%.01f", new BigDecimal(String.valueOf(centerValue))
		    		    	    .setScale(1,  BigDecimal.ROUND_HALF_UP).doubleValue());
		}

		/**
		 * 最大値
		 * @return
		 */
		public String maxText() {
			// Reads the activity's stats field: unit kbn 0 truncates toward zero (182.9 gives
			// "182"), any other unit prints the full float value.
			if (AppState.getGlucoseUnitKbn() == 0) {
				return String.valueOf((int)stats.maxValue);
			} else {
				return String.valueOf(stats.maxValue);
			}
		}

		/**
		 * 最小値
		 * @return
		 */
		public String minText() {
			// Same rule as maxText, applied to the minimum.
			if (AppState.getGlucoseUnitKbn() == 0) {
				return String.valueOf((int)stats.minValue);
			} else {
				return String.valueOf(stats.minValue);
			}
		}

		/**
		 * 標準偏差
		 * @return
		 */
		public String sdText() {
			// Rounded half-up to one decimal like averageText, so 12.25 gives "12.3".
			return String.format("%.01f", new BigDecimal(String.valueOf(stdDeviation))
	    	                            .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
		}
	}

	// SharedPreferences
	protected static SharedPreferences prefs = null;
	
	// 変動value表示
	protected TextView statsText;
	
	/**
	 * Set by CreateInit and cleared after the first redraw in onWindowFocusChanged, so only the
	 * first focus event draws the graph.
	 */
	protected boolean needsRedraw;
	/**
	 * Null until the first redrawGraph; updateStatsText dereferences it, so the text can only be
	 * built after a redraw.
	 */
	protected GlucoseStats 		stats;
	/**
	 * Filled in initPaints; getDensity and every dp-based size depend on metrics, so initPaints
	 * must run before any drawing.
	 */
	protected Display display;
	protected DisplayMetrics metrics;
	protected ImageView graphView;
	protected Paint borderPaint;
	protected Paint gridPaint;
	protected Paint labelPaint;
	protected Paint smallLabelPaint;
	protected Paint axisLabelPaint;
	protected Paint topLabelPaint;
	protected Paint valuePaint;
	protected Paint connectPaint;
	protected Paint marker1Paint;
	protected Paint marker2Paint;
	protected Paint marker3Paint;
	protected Paint marker4Paint;
	protected Paint barPaint;
	protected Paint dashPaint;
	protected DashedLine dashEffect;
	protected Paint upperLimitPaint;
	protected Paint lowerLimitPaint;
	/**
	 * Plot-area edges in bitmap pixels, recomputed at each redraw; valueToY and timeToX read them,
	 * so they are only meaningful after the geometry step of redrawGraph.
	 */
	protected float graphTop;
	protected float graphBottom;
	protected float graphHeight;
	protected float graphLeft;
	protected float graphRight;
	protected float graphWidth;
	/**
	 * Committed date range with 1-based months; changed only by CreateInit and applyDateRange.
	 */
	protected int 	startYear 	= 0;
	protected int	startMonth 	= 0;
	protected int	startDay 	= 0;
	protected int	endYear 	= 0;
	protected int	endMonth 	= 0;
	protected int	endDay 		= 0;
	/**
	 * Daily window for the time-zone mode: the start comes from the first time-zone record and the
	 * end is one minute earlier.
	 */
	protected int	startHour	= 0;
	protected int	startMinute	= 0;
	protected int	endHour		= 0;
	protected int	endMinute	= 0;
	/**
	 * Each flag lets its listener act once per dialog, even if onDateSet is delivered more than
	 * once.
	 */
	private boolean startDateSet;
	private boolean endDateSet;
	/**
	 * Working dates while the pickers are open, with 1-based months; the time-zone mode of
	 * redrawGraph also overwrites them day by day.
	 */
	protected int	pickedStartYear 	= 0;
	protected int	pickedStartMonth = 0;
	protected int	pickedStartDay 	= 0;
	protected int	pickedEndYear	= 0;
	protected int	pickedEndMonth	= 0;
	protected int	pickedEndDay 	= 0;
	// 日付選択DatePicker
	protected DatePickerDialog datePicker;
	
	// 表示モード
	protected int lineDispMode = 0;
	/**
	 * Saved under the preference keys: lineDispMode 1 joins readings with lines; timeDispMode 0
	 * plots by clock time and 1 by time-zone column.
	 */
	protected int timeDispMode = 0;

	// 折れ線表示ボタン
	protected Button lineDispButton;
	// 時間帯別表示ボタン
	protected Button timeDispButton;
	// Value格納
	private StatsChart valueStore;
	/**
	 * Rebuilt at each redraw: slots 0 to 7 hold time zones 1 to 8 (zone mode only), slot 8
	 * readings with shokugo 0, slot 9 all other readings, slot 10 every plotted reading.
	 */
	private StatsChart.ValueBuckets valueSlot;

	/** 血糖値レンジ_最大値(単位mg/dl) */
	protected final int defaultMgMax 	= 300;
	/** 血糖値レンジ_最小値(単位mg/dl) */
	protected final int defaultMgMin 	= 0;
	/** 血糖値レンジ_中央値(単位mg/dl) */
	protected final int defaultMgCenter 	= 100;
	/** 血糖値レンジ_目盛り(単位mg/dl) */
	protected final int defaultMgStep 	= 3;
	/** 血糖値レンジ_最大値(単位mmol/l) */
	protected final int defaultMmolMax 	= 30;
	/** 血糖値レンジ_最小値(単位mmol/l) */
	protected final int defaultMmolMin 	= 0;
	/** 血糖値レンジ_中央値(単位mmol/l) */
	protected final int defaultMmolCenter 	= 10;
	/** 血糖値レンジ_目盛り(単位mmol/l) */
	protected final int defaultMmolStep 	= 3;
	/** この画面の血糖値レベル(単位mg/dl) */
	protected int 	axisMax = defaultMgMax;
	protected int 	axisMin = defaultMgMin;
	/**
	 * With the defaults this is 300 / 3 = 100 units between horizontal grid lines; updateAxisRange
	 * replaces it.
	 */
	protected int 	valueStep = defaultMgMax / defaultMgStep;
	/**
	 * Number of vertical bands; updateAxisRange always sets it back to 3, so valueStep times this
	 * spans axisMin to axisMax.
	 */
	protected int 	gridDivisions = defaultMgStep;
	// ビットマップ生成定義
	protected final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	/**
	 * Owned by the activity; the previous bitmap is recycled before each new one is made and again
	 * in onDestroy.
	 */
	protected Bitmap	graphBitmap = null;

	/** 開始日DateSeetListener */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {

    	// Receives the start date from the platform picker used on API 33 and above, then chains
    	// straight into the end-date picker.
    	@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
    		// 二重呼び出し防止のフラグ処理
    		if (!startDateSet) {
    			startDateSet = true;
    			pickedStartYear = year;
    			// The picker's month is 0-based; adding 1 matches the 1-based months used by every
    			// other date field here.
    			pickedStartMonth = monthOfYear + 1;
    			pickedStartDay = dayOfMonth;
    			// The range is not committed here; it waits for the end date and the checks in
    			// applyDateRange.
    			showEndDatePickerFromStart();
    		}
		}
	};

    /** 終了日DateSeetListener */
    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
    	// Receives the end date from the platform picker opened by showEndDatePickerFromStart.
    	@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
    		// 二重呼び出し防止のフラグ処理
    		if (!endDateSet) {
    			endDateSet = true;
				pickedEndYear = year;
				pickedEndMonth = monthOfYear + 1;
				pickedEndDay = dayOfMonth;
				// Both picked dates are now set, so the checks and commit can run.
				applyDateRange();
    		}
		}
	};

    /**
     * Validates the picked pair and commits it: the start must not come after the end and the span
     * must be below 31 days, otherwise an error dialog appears and the committed range and graph
     * stay as they were.
     */
    private void applyDateRange() {
		// Packs each date as year*10000 + month*100 + day, so plain integer order equals calendar
		// order; month 3 day 5 gives a smaller number than month 12 day 1 of the same year.
		int startDateValue = pickedStartYear * 10000 + pickedStartMonth * 100 + pickedStartDay;
		int endDateValue = pickedEndYear * 10000 + pickedEndMonth * 100 + pickedEndDay;

		if (startDateValue <= endDateValue) {
			
			try {
				int dateRangeDays = AppState.daysBetweenYmd(pickedEndYear, pickedEndMonth, pickedEndDay,
				    	        						pickedStartYear, pickedStartMonth, pickedStartDay);
				// The limit compares the value AppState.daysBetweenYmd returns for end then start;
				// 31 or more is rejected, lower values are committed.
				if (dateRangeDays >= 31) {
					new AlertDialog.Builder(this)
						.setTitle(StringIds.dateErrorTitle)
						.setMessage(getResources().getString(StringIds.dateRangeTooLongMessage))
						.setPositiveButton(StringIds.okButton, null)
						.show();
				} else {
					
					// 選択期間を確定
					startYear 	= pickedStartYear;	
					// All six fields are copied together before redrawGraph, which reads them for
					// the query, the axis range and the range label.
					startMonth 	= pickedStartMonth;	
					startDay 	= pickedStartDay;
					endYear 	= pickedEndYear;	
					endMonth 	= pickedEndMonth;	
					endDay 		= pickedEndDay;		
					
					// グラフ表示
					redrawGraph();
				}
				
			} catch(Exception e) {
			}
			
		} else {
			// 開始日が終了日より後の場合のメッセージ出力
			new AlertDialog.Builder(this)
				.setTitle(StringIds.dateErrorTitle)
				.setMessage(getResources().getString(StringIds.dateOrderErrorMessage))
				.setPositiveButton(StringIds.okButton, null)
				.show();
		}
	}
    
    /**
     * Closes the start picker and opens the end picker on a date that keeps the length of the
     * committed range from the newly picked start.
     */
    private void showEndDatePickerFromStart() {

    	// 日付選択DatePickerの非表示
    	datePicker.dismiss();

		// 選択期間を取得する
		int dateRangeDays = AppState.daysBetweenYmd(endYear, endMonth, endDay, startYear, startMonth, startDay);

		// 開始終了日付の入力項目に設定する
		Calendar toDate = Calendar.getInstance();
		// Calendar months are 0-based, hence the -1 when seeding from the 1-based picked month.
		toDate.set(pickedStartYear, pickedStartMonth - 1, pickedStartDay);
		// For example, a committed span of 10 days and a new start on day 5 proposes day 15 of the
		// same month; Calendar rolls into the next month when needed.
		toDate.add(Calendar.DAY_OF_MONTH, dateRangeDays);

		// Cleared so endDateListener accepts exactly one date from this new dialog.
		endDateSet = false;
		DatePickerDialog dialog; 
		// API 33 and above use the holo-light themed constructor; older versions use the default
		// theme.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, endDateListener,
				toDate.get(Calendar.YEAR),
				toDate.get(Calendar.MONTH),
				toDate.get(Calendar.DAY_OF_MONTH));
			else	
				dialog = new DatePickerDialog(
							this, endDateListener,
							toDate.get(Calendar.YEAR),
							toDate.get(Calendar.MONTH),
							toDate.get(Calendar.DAY_OF_MONTH));
		datePicker = dialog;
		datePicker.setTitle(StringIds.endDateTitle);
		datePicker.show();
    }
    
    /**
     * Builds the label drawn above the plot: formatted start date, a separator, then formatted end
     * date.
     */
    private String getRangeText() {
    	return AppState.formatDate(startYear, startMonth, startDay) + " \uff5e " + 
    			AppState.formatDate(endYear, endMonth, endDay);
    }

	/**
	 * GlucoseValueからY座標
	 * @param kettouti
	 * @return
	 */
	protected float valueToY(float kettouti) {
		
		// Stays 0 if the calculation throws.
		float result = 0f;
		
		try {

			// Values at or below axisMin are pinned to the bottom edge and values at or above
			// axisMax to the top edge, so markers never leave the plot.
			if (kettouti <= axisMin) {
				result = graphBottom;
				
			} else if (kettouti >= axisMax) {
				result = graphTop;
				
			} else {
				// Linear mapping: with axisMin 0, axisMax 300, graphBottom 500 and graphHeight
				// 400, a value of 150 maps to 500 - 150*400/300 = 300.
				result = graphBottom - (kettouti - axisMin) * graphHeight / (axisMax - axisMin);
			}

		} catch(Exception e) {
			// Y座標計算の例外
		} 
			
		return result;
	}

    
	public void BtnBack_Click(View v) {

		try {
			// この画面が閉じられ、以前の画面が表示される
			this.finish();
		} catch(Exception e) {
			
		} 
	}
    
	/**
	 * Seeds the working start date from the committed range, so the non-platform start dialog
	 * opens on the current start.
	 */
	public void BtnCalendar_Click(View v) {

		// カレンダ開始日
		pickedStartYear = startYear;
		pickedStartMonth = startMonth;
		pickedStartDay = startDay;

		// Opens the start step of the picker chain; the range changes only when applyDateRange
		// accepts the final pair.
		showStartDateDialog();
	}
	
	public void BtnDispTime_Click(View v) {
		
		try {

			// The toggle reads the saved value, not the field, so the saved preference is what
			// gets flipped; a missing key counts as 1.
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// 時間帯別表示モードデータ取得
			timeDispMode = prefs.getInt("PrefHendouDispTimeMode", 1);

			// Flips 0 to 1 (time-zone columns, "on" background) or any other value to 0 (clock
			// time, "off" background).
			if (timeDispMode == 0) {
				timeDispMode = 1;
				timeDispButton.setBackgroundResource(DrawableIds.timeDispOnButton);
			} else {
				timeDispMode = 0;
				timeDispButton.setBackgroundResource(DrawableIds.timeDispOffButton);
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PrefHendouDispTimeMode", timeDispMode);
			// Commits before redrawing because redrawGraph reads the mode back from preferences.
			editor.commit();
				
			// A full redraw is needed because axes, legend and plotting all change with the mode.
			redrawGraph();
			
		} catch(Exception e) {
			
		} 
	}

	/**
	 * Same toggle pattern as BtnDispTime_Click, for the line-joining mode under its own preference
	 * key.
	 */
	public void BtnLineDisp_Click(View v) {
		
		try {

			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// 折れ線表示モードデータ取得
			lineDispMode = prefs.getInt("PrefHendouLineDispMode", 1);

			if (lineDispMode == 0) {
				lineDispMode = 1;
				lineDispButton.setBackgroundResource(DrawableIds.lineDispOnButton);
			} else {
				lineDispMode = 0;
				lineDispButton.setBackgroundResource(DrawableIds.lineDispOffButton);
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PrefHendouLineDispMode", lineDispMode);
			editor.commit();
				
			redrawGraph();
			
		} catch(Exception e) {
			
		} 
	}

	/**
	 * Builds the whole graph on a new bitmap in a fixed order: geometry, frame, axis range, grid
	 * and Y labels, X labels, limit lines, range label, legend, points with buckets, average bars
	 * in zone mode, then statistics. Any exception or OutOfMemoryError stops drawing and shows a
	 * toast, but the bitmap is still shown and the text still refreshed.
	 */
	protected void redrawGraph() {

		// A fresh bucket set per redraw keeps statistics to the readings plotted this time.
		valueSlot = valueStore.new ValueBuckets();

		try {
			stats = new GlucoseStats();

			// ビットマップ生成
			int  w = graphView.getWidth();
			// The view must already be laid out: a width or height of 0 makes Bitmap.createBitmap
			// throw, which lands in the Exception handler.
			int  h = graphView.getHeight();
			// The old bitmap is recycled before the new one is made; if creation then fails,
			// graphBitmap stays null and the view is cleared.
			if (graphBitmap != null) {
				// ビットマップ解放
				graphBitmap.recycle();
				graphBitmap = null;
			}
			// RGB_565 has no alpha channel, so the background colour fill below is what shows
			// under everything drawn.
			graphBitmap = Bitmap.createBitmap(w, h, bitmapConfig);
			Canvas canvas = new Canvas(graphBitmap);
	    	
			// 背景色
	    	canvas.drawColor(getResources().getColor(ColorIds.graphBackground));

			// Modes are re-read from preferences at each redraw, so the saved values rule over the
			// fields.
			lineDispMode = prefs.getInt("PrefHendouLineDispMode", 1);
			timeDispMode = prefs.getInt("PrefHendouDispTimeMode", 1);
			
			// グラフ位置計算
			graphTop = 32  * getDensity();
			// Leaves 32 dp above the plot for the range label and legend and 36 dp below for X
			// labels.
			graphBottom = h - 36 * getDensity();
			graphHeight = graphBottom - graphTop;
			// The left margin is 1.4 times the width of the unit label so Y labels fit; the right
			// margin is half of that.
			graphLeft = topLabelPaint.measureText(AppState.getGlucoseUnitName(true)) * 1.4f;
			// graphRight is computed from graphLeft, so it must stay after the left-margin line.
			graphRight = w - graphLeft / 2;
			graphWidth = graphRight - graphLeft;
			
			// グラフ枠
			canvas.drawRoundRect(new RectF(graphLeft, graphTop, graphRight, graphBottom),
					7, 7, borderPaint);
			
			// 血糖値範囲(変動は最大)
			updateAxisRange();
			
			// Runs gridDivisions + 1 times, from the top edge (i = 0) to the bottom edge (i =
			// gridDivisions), at equal steps.
			for (int i = 0; i <= gridDivisions; i++) {
				Point ptFrom = new Point();
				Point ptTo = new Point();

				// Rows are evenly spaced: with graphTop 40, graphHeight 300 and 3 divisions, rows
				// fall at y = 40, 140, 240 and 340.
				ptFrom.set((int)graphLeft, (int)(graphTop + ((graphHeight / gridDivisions) * i)));
				ptTo.set((int)graphRight, (int)(graphTop + ((graphHeight / gridDivisions) * i)));

				// The top and bottom rows lie on the rounded frame, so only interior rows get a
				// dashed line.
				if (i != 0 && i != gridDivisions) {
					dashEffect.drawDashedLine(canvas, dashPaint, ptFrom, ptTo);
				}

				// 縦軸ラベル
				float axisY = 0f;
				// The top row also carries the unit name above the frame, left of the plot.
				if (i == 0) {
					String unitText = AppState.getGlucoseUnitName(true);
					canvas.drawText(unitText
							, graphLeft - topLabelPaint.measureText(unitText) - getDensity() * 8
							, graphTop - topLabelPaint.getTextSize() / 1.5f, topLabelPaint);
					// The top label is pushed down by one text height to stay below the frame, the
					// bottom label sits on its line and middle labels are centred on theirs.
					axisY = ptFrom.y + axisLabelPaint.getTextSize();
				} else if  (i == gridDivisions) {
					axisY = ptFrom.y;
				} else {
					axisY = ptFrom.y + axisLabelPaint.getTextSize() / 2;
				}
				
				// Labels run from the top down: with axisMin 0, valueStep 100 and 3 divisions, i =
				// 0 to 3 gives 300, 200, 100 and 0.
				String axisText = AppState.formatGlucoseValue(((gridDivisions - i) * valueStep) + axisMin);
				// ラベル表示
				canvas.drawText(axisText
						, graphLeft - axisLabelPaint.measureText(axisText) - getDensity() * 10
						, axisY - 2 * metrics.density, axisLabelPaint);
			}

			// 横軸ラベルの描画
			if (timeDispMode == 0) {
				// 時間指定モード

				for (int i = 0; i <= 4; i++) {

		    		// Five labels at quarter widths give 00:00, 06:00, 12:00, 18:00 and 24:00,
		    		// matching the timeToX scale of graphWidth/24 per hour.
		    		float pt_X = graphLeft + (graphWidth / 4) * i;
					float axisY = graphBottom + labelPaint.getTextSize() * 1.2f;

					String axisText = "";
		        	switch (i) {
		        		case 0:
		            		axisText = "00:00";
		            		break;
		        		case 1:
		            		axisText = "06:00";
		            		break;
		        		case 2:
		            		axisText = "12:00";
		            		break;
		        		case 3:
		            		axisText = "18:00";
		            		break;
		        		case 4:
		            		axisText = "24:00";
		            		break;
		        		default:
		            		break;
	        		}

					// ラベル表示
					canvas.drawText(axisText, pt_X - labelPaint.measureText(axisText) / 2, axisY, labelPaint);
					
					// グリッド表示
		        	if (i != 0 && i != 4) {
		        		// Only the three interior quarter lines are drawn, since the outer two lie
		        		// on the frame.
		        		canvas.drawLine(pt_X, graphTop, pt_X, graphBottom, gridPaint);
		        	}

				}
				
			} else {
				// 変動パターンモード

				for (int i = 0; i < 8; i++) {

		    		// Eight equal columns, one per time zone; the label is centred in its column
		    		// by adding graphWidth/16.
		    		float pt_X = graphLeft + (graphWidth / 8) * i;
					float axisY = 0;
					// Labels alternate between two rows below the axis, even columns higher and
					// odd columns lower, so neighbouring labels have room.
					if (i % 2 == 0) {
						axisY = graphBottom + smallLabelPaint.getTextSize() * 1.1f;
					} else {
						axisY = graphBottom + smallLabelPaint.getTextSize() * 2.2f;
					}

					String axisText = "";
		        	switch (i) {
		        		case 0:
		            		axisText = getResources().getString(StringIds.timeZone1Label);
		            		break;
		        		case 1:
		            		axisText = getResources().getString(StringIds.timeZone2Label);
		            		break;
		        		case 2:
		            		axisText = getResources().getString(StringIds.timeZone3Label);
		            		break;
		        		case 3:
		            		axisText = getResources().getString(StringIds.timeZone4Label);
		            		break;
		        		case 4:
		            		axisText = getResources().getString(StringIds.timeZone5Label);
		            		break;
		        		case 5:
		            		axisText = getResources().getString(StringIds.timeZone6Label);
		            		break;
		        		case 6:
		            		axisText = getResources().getString(StringIds.timeZone7Label);
		            		break;
		        		case 7:
		            		axisText = getResources().getString(StringIds.timeZone8Label);
		            		break;
		        		default:
		            		break;
	        		}

					// ラベル表示
					canvas.drawText(axisText, (pt_X + graphWidth / 16) - smallLabelPaint.measureText(axisText) / 2, axisY, smallLabelPaint);
					
					// グリッド表示
		        	if (i != 0) {
		        		// A separator is drawn on every column boundary except the left frame
		        		// edge.
		        		canvas.drawLine(pt_X, graphTop, pt_X, graphBottom, gridPaint);
		        	}

				}
			}

			// リミットライン描画
			if (prefs.getBoolean("PrefGluGraphLine", false)) {
				Point ptFrom = new Point();
				Point ptTo =   new Point();

				// The dash and gap scale with the plot width, 0.2 and 0.1 of one 24th of it.
				DashedLine pathEffect = new DashedLine(
						new float[] { graphWidth / 24 * 0.2f,  graphWidth / 24 * 0.1f});

				// 上限ライン
				float limitHigh = AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineUpper", 180));
				// Stored limits default to 180 and 70, pass through AppState.convertGlucoseUnit,
				// and are drawn only when they fall within the current axis range.
				if (axisMin <= limitHigh && limitHigh <= axisMax) {
					// valueToY clamps, but the range check above already ensures the line lies
					// inside the plot.
					float plotHigh = valueToY(limitHigh);
					ptFrom.set((int)graphLeft, (int)plotHigh);
					ptTo.set((int)graphRight, (int)plotHigh);
					pathEffect.drawDashedLine(canvas, upperLimitPaint, ptFrom, ptTo);
				}

				// 下限ライン
				float limitLow = AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineLower", 70));
				if (axisMin <= limitLow && limitLow <= axisMax) {
					float plotLow = valueToY(limitLow);
					ptFrom.set((int)graphLeft, (int)plotLow);
					ptTo.set((int)graphRight, (int)plotLow);
					pathEffect.drawDashedLine(canvas, lowerLimitPaint, ptFrom, ptTo);
				}

			}

			// 期間表示
			float getTopYYYMD = graphTop - labelPaint.getTextSize() / 1.5f;
			// The range label starts at the plot's left edge, two-thirds of a text height above
			// the frame.
			canvas.drawText(getRangeText(), graphLeft + 2 * metrics.density, getTopYYYMD, labelPaint);

			// 凡例表示
			String beforeMealLabel = getString(StringIds.legendBeforeMealLabel);
			// Legend items are placed right to left from graphRight: each item's x is the measured
			// width of the text from that item to the end, plus 6 dp for each remaining gap.
			String afterMealLabel = getString(StringIds.legendAfterMealLabel);
			String zone7Label = getString(StringIds.legendTimeZone7Label);
			String zone8Label = getString(StringIds.legendTimeZone8Label);
			// Marker centres sit a third of the small text size above the label baseline so shapes
			// line up with the text.
			float markerY = getTopYYYMD - smallLabelPaint.getTextSize() / 3;

			if (timeDispMode == 0) {
				// 時間指定モード

				// 食前マーカー
				String strSides1 = beforeMealLabel + "\u3000\u3000" + afterMealLabel + "\u3000\u3000"
						+ zone7Label + "\u3000\u3000" + zone8Label;
				marker1Paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// The circle is 6 dp before its label, which starts at the width of the remaining
				// legend text plus 12 dp from the right edge.
				canvas.drawCircle(graphRight - (smallLabelPaint.measureText(strSides1) + metrics.density * 6 * 3),
						markerY, metrics.density * 3, marker1Paint);
				canvas.drawText(beforeMealLabel,
						graphRight - (smallLabelPaint.measureText(strSides1) + metrics.density * 6 * 2),
						getTopYYYMD, smallLabelPaint);

				// 食後マーカー
				String strSides2 = afterMealLabel + "\u3000\u3000" + zone7Label + "\u3000\u3000" + zone8Label;
				marker2Paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawCircle(graphRight - (smallLabelPaint.measureText(strSides2) + metrics.density * 6 * 2),
						markerY, metrics.density * 3, marker2Paint);
				canvas.drawText(afterMealLabel,
						graphRight - (smallLabelPaint.measureText(strSides2) + metrics.density * 6 * 1),
						getTopYYYMD, smallLabelPaint);

				// 時間帯7マーカー
				String strSides3 = zone7Label + "\u3000\u3000" + zone8Label;
				// Zone markers are 6 dp squares centred 6 dp before their label, matching the
				// square point markers drawn on the plot.
				canvas.drawRect(new RectF(
						graphRight - (smallLabelPaint.measureText(strSides3) + metrics.density * 6 * 1 - metrics.density * 3),
						markerY - metrics.density * 3,
						graphRight - (smallLabelPaint.measureText(strSides3) + metrics.density * 6 * 1 + metrics.density * 3),
						markerY + metrics.density * 3), marker3Paint);
				canvas.drawText(zone7Label,
						graphRight - (smallLabelPaint.measureText(strSides3) + metrics.density * 6 * 0),
						getTopYYYMD, smallLabelPaint);

				// 時間帯8マーカー
				canvas.drawRect(new RectF(
						graphRight - (smallLabelPaint.measureText(zone8Label) + metrics.density * 6 * 1 - metrics.density * 3),
						markerY - metrics.density * 3,
						graphRight - (smallLabelPaint.measureText(zone8Label) + metrics.density * 6 * 1 + metrics.density * 3),
						markerY + metrics.density * 3), marker4Paint);
				canvas.drawText(zone8Label,
						graphRight - (smallLabelPaint.measureText(zone8Label) + metrics.density * 6 * 0),
						getTopYYYMD, smallLabelPaint);
				
			} else {
				// 変動ピックモード

				String averageLabel = getString(StringIds.legendAverageLabel);

				// 食前マーカー
				String strSides1 = beforeMealLabel + "\u3000\u3000" + afterMealLabel + "\u3000\u3000"
						+ zone7Label + "\u3000\u3000" + zone8Label + "\u3000\u3000" + averageLabel;
				marker1Paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// The zone-column legend has five items, so each offset gains one 6 dp gap for the
				// trailing average entry.
				canvas.drawCircle(graphRight - (smallLabelPaint.measureText(strSides1) + metrics.density * 6 * 4),
						markerY, metrics.density * 3, marker1Paint);
				canvas.drawText(beforeMealLabel,
						graphRight - (smallLabelPaint.measureText(strSides1) + metrics.density * 6 * 3),
						getTopYYYMD, smallLabelPaint);

				// 食後マーカー
				String strSides2 = afterMealLabel + "\u3000\u3000" + zone7Label + "\u3000\u3000" + zone8Label
						+ "\u3000\u3000" + averageLabel;
				marker2Paint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.drawCircle(graphRight - (smallLabelPaint.measureText(strSides2) + metrics.density * 6 * 3),
						markerY, metrics.density * 3, marker2Paint);
				canvas.drawText(afterMealLabel,
						graphRight - (smallLabelPaint.measureText(strSides2) + metrics.density * 6 * 2),
						getTopYYYMD, smallLabelPaint);

				// 時間帯7マーカー
				String strSides3 = zone7Label + "\u3000\u3000" + zone8Label + "\u3000\u3000" + averageLabel;
				canvas.drawRect(new RectF(
						graphRight - (smallLabelPaint.measureText(strSides3) + metrics.density * 6 * 2 - metrics.density * 3),
						markerY - metrics.density * 3,
						graphRight - (smallLabelPaint.measureText(strSides3) + metrics.density * 6 * 2 + metrics.density * 3),
						markerY + metrics.density * 3), marker3Paint);
				canvas.drawText(zone7Label,
						graphRight - (smallLabelPaint.measureText(strSides3) + metrics.density * 6 * 1),
						getTopYYYMD, smallLabelPaint);

				// 時間帯8マーカー
				String strSides4 = zone8Label + "\u3000\u3000" + averageLabel;
				canvas.drawRect(new RectF(
						graphRight - (smallLabelPaint.measureText(strSides4) + metrics.density * 6 * 2 - metrics.density * 3),
						markerY - metrics.density * 3,
						graphRight - (smallLabelPaint.measureText(strSides4) + metrics.density * 6 * 2 + metrics.density * 3),
						markerY + metrics.density * 3), marker4Paint);
				canvas.drawText(zone8Label,
						graphRight - (smallLabelPaint.measureText(strSides4) + metrics.density * 6 * 1),
						getTopYYYMD, smallLabelPaint);

				// 平均値Bar
				canvas.drawRect(new RectF(
						graphRight - (smallLabelPaint.measureText(averageLabel) + metrics.density * 3 * 1 + metrics.density * 15),
						getTopYYYMD - smallLabelPaint.getTextSize() / 2.5f - metrics.density * 1,
						graphRight - (smallLabelPaint.measureText(averageLabel) + metrics.density * 3 * 1),
						getTopYYYMD - smallLabelPaint.getTextSize() / 2.5f + metrics.density * 1), barPaint);
				// The average label ends at graphRight, and the 15 dp bar drawn just before it
				// uses the same barPaint as the column average bars.
				canvas.drawText(averageLabel,
						graphRight - (smallLabelPaint.measureText(averageLabel) + metrics.density * 6 * 0),
						getTopYYYMD, smallLabelPaint);
			}
			
			if (timeDispMode == 0) {
				// 時間指定モード
				
				// 表示期間のデータ取得
				SmbgRecord smbg = new SmbgRecord();
				ArrayList<SmbgRecord> smbgList = new ArrayList<SmbgRecord>();
				// Clock-time mode loads every record in the committed date range in one list; the
				// final true flag is passed through unchanged.
				smbg.loadRecordsInDateRange(smbgList, startYear, startMonth, startDay, endYear, endMonth, endDay, true);

				// 前回表示分X, Y座標
				float prevX = -1;
				float prevY = -1;
				int   prevTimeZone = -1;
				int	  prevShokugo = -1;
				int   prevDate = -1;
				
				for (int rec = 0; rec < smbgList.size(); rec++) {

					// A change of the packed year*10000+month*100+day clears the previous point,
					// so each day is its own polyline and lines never cross midnight.
					if (prevDate != 
						(smbgList.get(rec).getYear9() * 10000
					   + smbgList.get(rec).getMonth9() * 100
					   + smbgList.get(rec).getDay())) {
						// 日付が変わった場合は前回座標をリセット
						prevTimeZone = -1;
						prevShokugo = -1;
						prevX = -1;
						prevY = -1;
					}

					// 座標計算
					float pt_X = timeToX(smbgList.get(rec).getMeasHour(), smbgList.get(rec).getMeasMinute());
					// X comes from the reading's clock time and Y from its display value, so a
					// day's readings spread across the 24-hour width.
					float pt_Y = valueToY(smbgList.get(rec).getGlucoseDisplay());
					
					// ライン描画
					if (prevX != -1 && prevY != -1 && lineDispMode == 1) {
						canvas.drawLine(
								prevX,
								prevY,
								pt_X,
								pt_Y,
								connectPaint);

						// When a connecting line is drawn, the previous point's marker is redrawn
						// over it so the line does not cover the marker.
						if (prevTimeZone == 8) {
							canvas.drawRect(
									new RectF(prevX - (3 * metrics.density), prevY - (3 * metrics.density),
										 	  prevX + (3 * metrics.density), prevY + (3 * metrics.density)), marker4Paint);
						} else if(prevTimeZone == 7) {
							canvas.drawRect(
									new RectF(prevX - (3 * metrics.density), prevY- (3 * metrics.density),
										 	  prevX + (3 * metrics.density), prevY+ (3 * metrics.density)), marker3Paint);
						} else {
							if (prevShokugo == 0) {
								// 食前
								canvas.drawCircle(prevX, prevY, 3 * metrics.density, marker1Paint);
							} else if (prevShokugo == 1) {
								// 食後
								canvas.drawCircle(prevX, prevY, 3 * metrics.density, marker2Paint);
							}
						}
					}
					
					// マーカー描画
					if (smbgList.get(rec).getTimeZone() == 8) {
						// Marker choice: zone 8 gets a marker4 square, zone 7 a marker3 square,
						// others a circle by shokugo (0 marker1, 1 marker2); any other shokugo
						// value draws no marker.
						canvas.drawRect(
								new RectF(pt_X - (3 * metrics.density), pt_Y - (3 * metrics.density),
									 	  pt_X + (3 * metrics.density), pt_Y + (3 * metrics.density)), marker4Paint);
					} else if (smbgList.get(rec).getTimeZone() == 7) {
						canvas.drawRect(
								new RectF(pt_X - (3 * metrics.density), pt_Y - (3 * metrics.density),
									 	  pt_X + (3 * metrics.density), pt_Y + (3 * metrics.density)), marker3Paint);
					} else {
						if (smbgList.get(rec).getShokugo() == 0) {
							// 食前
							canvas.drawCircle(pt_X, pt_Y, 3 * metrics.density, marker1Paint);
						} else if (smbgList.get(rec).getShokugo() == 1) {
							// 食後
							canvas.drawCircle(pt_X, pt_Y, 3 * metrics.density, marker2Paint);
						}
					}

					// These are stored for the next reading, which uses them to redraw this marker
					// over its connecting line.
					prevTimeZone = smbgList.get(rec).getTimeZone();
					prevShokugo = smbgList.get(rec).getShokugo();
					prevDate = smbgList.get(rec).getYear9() * 10000
							 + smbgList.get(rec).getMonth9() * 100
							 + smbgList.get(rec).getDay();

					// Clock-time mode fills only slots 8 to 10; zone slots stay empty, and average
					// bars are drawn only in zone mode.
					if (smbgList.get(rec).getShokugo() == 0) {
						valueSlot.add(8, smbgList.get(rec).getGlucoseDisplay());
					} else {
						valueSlot.add(9, smbgList.get(rec).getGlucoseDisplay());
					}

					// Slot 10 collects every plotted reading and feeds the maximum, minimum,
					// median, average and deviation.
					valueSlot.add(10, smbgList.get(rec).getGlucoseDisplay());

					// 変動データ数加算
					stats.dataCount++;

					// 前回座標値更新
					prevX = pt_X;
					// Plotting order follows the list order, so lines join readings in the order
					// loadRecordsInDateRange returns them.
					prevY = pt_Y;
				}

			} else {
				// 変動ピックモード
				
				SmbgRecord smbg2 = new SmbgRecord();
				ArrayList<SmbgRecord> smbg2List = new ArrayList<SmbgRecord>();
				
				try {
					
					// 時間帯設定の開始時刻を取得
					TimeZoneRecord timez = new TimeZoneRecord();
					ArrayList<TimeZoneRecord> timezList = new ArrayList<TimeZoneRecord>();
					// The first record's start time opens each day's window; any exception,
					// including an empty list, falls back to 5:00.
					timez.loadAll(timezList);
					
					startHour = timezList.get(0).getHourStart();
					startMinute = timezList.get(0).getMinuteStart();
					
				} catch (Exception e1) {
					// 取得出来ない場合は5:00固定とする
					startHour = 5;
					// Fallback window start of 05:00, giving an end of 04:59.
					startMinute = 0;
				}

				// 開始時刻の1分前を終了時刻とする
				Calendar hendouEndTime = Calendar.getInstance();
				hendouEndTime.set(Calendar.HOUR_OF_DAY, startHour);
				hendouEndTime.set(Calendar.MINUTE, startMinute);
				// Subtracting one minute gives the end time, for example 05:00 to 04:59; a start
				// of 00:00 wraps to 23:59 because only the hour and minute fields are read.
				hendouEndTime.add(Calendar.MINUTE, -1);
				
				// Only HOUR_OF_DAY and MINUTE are taken, so the Calendar's date moving back a day
				// has no effect.
				endHour		= hendouEndTime.get(Calendar.HOUR_OF_DAY);
				endMinute	= hendouEndTime.get(Calendar.MINUTE);

				// 期間日数の取得
				int	daysDiff = AppState.daysBetweenYmd(endYear, endMonth, endDay, startYear, startMonth, startDay);
				
				// 前回表示分X, Y座標
				float prevX = -1;
				float prevY = -1;
				int   prevTimeZone = -1;
				int	  prevShokugo = -1;
				
				// 1日ずつ描画
				for (int i = 0; i <= daysDiff; i++) {
					
					Calendar fromDate = Calendar.getInstance();
					// Each pass builds date i of the committed range, from 0 up to daysDiff
					// inclusive.
					fromDate.set(startYear, startMonth - 1, startDay);
					fromDate.add(Calendar.DAY_OF_MONTH, i);
					
					// The picked fields are reused as the query window, so after a redraw they
					// hold the last day's window, not the user's picks.
					pickedStartYear		= fromDate.get(Calendar.YEAR);
					pickedStartMonth	= fromDate.get(Calendar.MONTH) + 1;
					pickedStartDay		= fromDate.get(Calendar.DAY_OF_MONTH);
					pickedEndYear		= fromDate.get(Calendar.YEAR);
					pickedEndMonth		= fromDate.get(Calendar.MONTH) + 1;
					pickedEndDay		= fromDate.get(Calendar.DAY_OF_MONTH);

					// 開始時刻が00:00以外の場合は、終了日を翌日にする
					if (startHour != 0 || startMinute != 0) {
						// With a start other than 00:00, the window runs from this day's start
						// time to the next day's end time, for example 05:00 to 04:59 on the
						// following day.
						fromDate.add(Calendar.DAY_OF_MONTH, 1);
						pickedEndYear		= fromDate.get(Calendar.YEAR);
						pickedEndMonth		= fromDate.get(Calendar.MONTH) + 1;
						pickedEndDay		= fromDate.get(Calendar.DAY_OF_MONTH);
					}
						
					// One list is reused for every day, so it is cleared before each query.
					smbg2List.clear();

					// 指定期間のデータ取得(期間の時刻は時間帯の設定値となる)
					smbg2.loadRecordsInDateTimeRange(smbg2List,
														pickedStartYear, pickedStartMonth, pickedStartDay,
														startHour, startMinute,
														pickedEndYear, pickedEndMonth, pickedEndDay,
														endHour, endMinute,
														true);

					// Previous-point state resets per day, so zone-mode lines join only readings
					// of the same window.
					prevX = -1;
					prevY = -1;
					prevTimeZone = -1;
					prevShokugo = -1;
					
					// 時間帯別の描画と集計
					for (int rec = 0; rec < smbg2List.size(); rec++) {

						// 時間帯1～8以外のレコードは表示対象外
						if (smbg2List.get(rec).getTimeZone() < 1
						||  smbg2List.get(rec).getTimeZone() > 8) {
					
							// Readings with a time zone outside 1 to 8 are neither plotted nor
							// counted in any slot or in dataCount.
							continue;
						}
					
						// 変動表示座標を求める
						float pt_X = graphLeft + (graphWidth / 8) * (smbg2List.get(rec).getTimeZone() - 1) + (graphWidth / 16);
						// X is the centre of the reading's zone column, graphWidth/8 times (zone -
						// 1) plus graphWidth/16, so every reading of a zone lines up vertically.
						float pt_Y = valueToY(smbg2List.get(rec).getGlucoseDisplay());
						
						// ライン描画
						if (prevX != -1 && prevY != -1 && lineDispMode == 1) {
							canvas.drawLine(
									prevX,
									prevY,
									pt_X,
									pt_Y,
									connectPaint);

							// As in clock-time mode, the previous marker is redrawn over the new
							// connecting line.
							if (prevTimeZone == 8) {
								canvas.drawRect(
										new RectF(prevX - (3 * metrics.density), prevY - (3 * metrics.density),
											 	  prevX + (3 * metrics.density), prevY + (3 * metrics.density)), marker4Paint);
							} else if(prevTimeZone == 7) {
								canvas.drawRect(
										new RectF(prevX - (3 * metrics.density), prevY- (3 * metrics.density),
											 	  prevX + (3 * metrics.density), prevY+ (3 * metrics.density)), marker3Paint);
							} else {
								if (prevShokugo == 0) {
									// 食前
									canvas.drawCircle(prevX, prevY, 3 * metrics.density, marker1Paint);
								} else if (prevShokugo == 1) {
									// 食後
									canvas.drawCircle(prevX, prevY, 3 * metrics.density, marker2Paint);
								}
							}
						}
					
						// マーカー描画
						if (smbg2List.get(rec).getTimeZone() == 8) {
							canvas.drawRect(
									new RectF(pt_X - (3 * metrics.density), pt_Y - (3 * metrics.density),
										 	  pt_X + (3 * metrics.density), pt_Y + (3 * metrics.density)), marker4Paint);
						} else if (smbg2List.get(rec).getTimeZone() == 7) {
							canvas.drawRect(
									new RectF(pt_X - (3 * metrics.density), pt_Y - (3 * metrics.density),
										 	  pt_X + (3 * metrics.density), pt_Y + (3 * metrics.density)), marker3Paint);
						} else {
							if (smbg2List.get(rec).getShokugo() == 0) {
								// 食前
								canvas.drawCircle(pt_X, pt_Y, 3 * metrics.density, marker1Paint);
							} else if (smbg2List.get(rec).getShokugo() == 1) {
								// 食後
								canvas.drawCircle(pt_X, pt_Y, 3 * metrics.density, marker2Paint);
							}
						}
						
						// No prevDate is kept here because the reset at the start of each day
						// already separates the windows.
						prevTimeZone = smbg2List.get(rec).getTimeZone();
						prevShokugo = smbg2List.get(rec).getShokugo();
						
						// この時間帯のデータを保存
						valueSlot.add((smbg2List.get(rec).getTimeZone() - 1), smbg2List.get(rec).getGlucoseDisplay());

						// Zone slot 0 to 7 plus the meal slot (8 when shokugo is 0, else 9) plus
						// slot 10, so each reading is counted three times across slots.
						if (smbg2List.get(rec).getShokugo() == 0) {
							valueSlot.add(8, smbg2List.get(rec).getGlucoseDisplay());
						} else {
							valueSlot.add(9, smbg2List.get(rec).getGlucoseDisplay());
						}

						valueSlot.add(10, smbg2List.get(rec).getGlucoseDisplay());

						// 変動データ数加算
						stats.dataCount++;

						// 前回座標値更新
						prevX = pt_X;
						prevY = pt_Y;
					}
				}
			}

			if (timeDispMode == 1) {
				// 変動ピックモード

				// 帯状表示
				for (int i = 0; i < 8; i++) {

					// 表示データが存在する場合のみ表示
					if (valueSlot.average(i) > 0) {

						// A bar appears only when the column's average is positive, so columns
						// with no readings show nothing.
						float average = valueSlot.average(i);
						String averageText = valueSlot.averageText(i);
						// The bar is 16 dp wide and 2 dp tall at the column centre and the
						// average's height, with its text 12 dp to the right.
						float pt_X = graphLeft + (graphWidth / 8) * i + (graphWidth / 16);
						float pt_Y = valueToY(average);

						// 平均値Bar
						canvas.drawRect(
								new RectF(pt_X - (8 * metrics.density), pt_Y - (1 * metrics.density),
									 	  pt_X + (8 * metrics.density), pt_Y + (1 * metrics.density)), barPaint);
						// 平均値Text
						canvas.drawText(averageText, pt_X + (12 * metrics.density), pt_Y + (5 * metrics.density), valuePaint);
					}
				}
			}
			
			// 変動最大値
			if ((int)valueSlot.maximum(10) >= 0) {
				// A maximum whose int cast is negative is shown as 0; the minimum below follows
				// the same rule.
				stats.maxValue = valueSlot.maximum(10);
			} else {
				stats.maxValue = 0;
			}

			// 変動最小値
			if ((int)valueSlot.minimum(10) >= 0) {
				stats.minValue = valueSlot.minimum(10);
			} else {
				stats.minValue = 0;
			}
			
			// 中央値
			if (valueSlot.median(10).equals("-")) {
				// The bucket returns median and deviation as strings, with "-" when there is
				// nothing to report; that maps to 0, and other strings are parsed with
				// Float.valueOf.
				stats.centerValue 	= 0f;
			} else {
				stats.centerValue 	= Float.valueOf(valueSlot.median(10));
			}
			// 平均値
			stats.averageValue = valueSlot.average(10);
			// 標準偏差
			if (valueSlot.stdDeviation(10).equals("-")) {
				stats.stdDeviation 	= 0f;
			} else {
				stats.stdDeviation 	= Float.valueOf(valueSlot.stdDeviation(10));
			}

		} catch(OutOfMemoryError e) {
			// On either failure drawing stops, and the code after the catch still shows whatever
			// bitmap exists and refreshes the statistics.
			Toast.makeText(getBaseContext(), "OutOfMemoryError", Toast.LENGTH_LONG).show();
		} catch(Exception e) {
			Toast.makeText(getBaseContext(), "Exception", Toast.LENGTH_LONG).show();
		} 
			
		// グラフ表示
		graphView.setImageBitmap(graphBitmap);

		// 統計エリア表示
		updateStatsText();
	}

	/**
	 * 時刻からX座標
	 * @param hour
	 * @param minute
	 * @return
	 */
	protected float timeToX(int hour, int minute) {
		
		float result = 0f;
		
		try {
			// Each hour spans graphWidth/24 and each minute graphWidth/1440; with a width of 480,
			// 12:30 lands 240 + 10 = 250 pixels right of graphLeft.
			result = graphLeft + (graphWidth / 24) * hour + ((graphWidth / 1440) * minute);

		} catch(Exception e) {
			// X座標計算の例外
		} 
			
		return result;
	}

	/**
	 * 初期処理
	 */
	protected void CreateInit() {
		
		// Must run before any redraw because redrawGraph creates its buckets from this StatsChart.
		valueStore = new StatsChart();
		
		// ビューを取り出す
		graphView = (ImageView)findViewById(ViewIds.graphImage);
		statsText = (TextView)findViewById(ViewIds.statsText);

		// Cached in the static field that redrawGraph later reads for modes and limit lines.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// 表示切替ボタン
		lineDispButton = (Button) findViewById(ViewIds.lineDispButton);
		timeDispButton = (Button) findViewById(ViewIds.timeDispButton);

		// 折れ線表示モードデータ取得
		lineDispMode = prefs.getInt("PrefHendouLineDispMode", 1);
		// Button backgrounds follow the saved modes, each defaulting to 1 when the key is missing.
		if (lineDispMode == 1) {
			lineDispButton.setBackgroundResource(DrawableIds.lineDispOnButton);
		} else {
			lineDispButton.setBackgroundResource(DrawableIds.lineDispOffButton);
		}

		// 時間帯別表示モードデータ取得
		timeDispMode = prefs.getInt("PrefHendouDispTimeMode", 1);
		if (timeDispMode == 1) {
			timeDispButton.setBackgroundResource(DrawableIds.timeDispOnButton);
		} else {
			timeDispButton.setBackgroundResource(DrawableIds.timeDispOffButton);
		}

		// 現在日付
		Calendar nowDate = Calendar.getInstance();
		// The default range ends today.
		endYear = nowDate.get(Calendar.YEAR);
		endMonth = nowDate.get(Calendar.MONTH) + 1;
		endDay = nowDate.get(Calendar.DAY_OF_MONTH);
		// Going back one month and forward one day starts the range the day after the same day
		// last month; for an end on day 20, the start is day 21 of the previous month.
		nowDate.add(Calendar.MONTH, -1);
		nowDate.add(Calendar.DAY_OF_MONTH, 1);
		startYear = nowDate.get(Calendar.YEAR);
		startMonth = nowDate.get(Calendar.MONTH) + 1;
		startDay = nowDate.get(Calendar.DAY_OF_MONTH);
		
		// 初回表示フラグ
		needsRedraw = true;
	}
	
	
	/**
	 * Paint 初期化
	 */
	protected void initPaints() {
		// 画面情報の取得
		display = getWindowManager().getDefaultDisplay();
		// Display metrics supply the density that every dp-based stroke, text size and margin
		// uses.
		metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		// 枠線
		borderPaint = new Paint();
		borderPaint.setColor(getResources().getColor(ColorIds.graphBorder));
		borderPaint.setStyle(Paint.Style.STROKE);
		// Every size below is multiplied by density so it keeps its physical size on any screen.
		borderPaint.setStrokeWidth(1.5f * metrics.density);

		// 点線
		dashPaint = new Paint();
		dashPaint.setColor(Color.GRAY);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeWidth(1 * metrics.density);

		// グリッド
		gridPaint = new Paint();
		gridPaint.setColor(getResources().getColor(ColorIds.graphGrid));
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1 * metrics.density);

		// ラベル
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextSize(14 * metrics.density);

		// 少ラベル
		smallLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallLabelPaint.setColor(Color.BLACK);
		smallLabelPaint.setTextSize(12 * metrics.density);

		// 目盛ラベル
		axisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisLabelPaint.setColor(getResources().getColor(ColorIds.graphPrimary));
		axisLabelPaint.setTextSize(14 * metrics.density);
	
		// 上部ラベル
		topLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		topLabelPaint.setColor(getResources().getColor(ColorIds.graphPrimary));
		topLabelPaint.setTextSize(12 * metrics.density);
	
		// 平均値
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setStyle(Paint.Style.FILL);
		valuePaint.setTextSize(14 * metrics.density);
	
		// 測定値間の線
		connectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		connectPaint.setStyle(Paint.Style.FILL);
		connectPaint.setColor(getResources().getColor(ColorIds.graphPrimary));
		connectPaint.setTextSize(1 * metrics.density);
	
		// 食前マーカー
		marker1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		marker1Paint.setColor(getResources().getColor(ColorIds.graphPrimary));
		marker1Paint.setStrokeWidth(1 * metrics.density);
		marker1Paint.setAntiAlias(true);
	
		// 食後マーカー
		marker2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		marker2Paint.setColor(getResources().getColor(ColorIds.afterMealMarker));
		marker2Paint.setStrokeWidth(1 * metrics.density);
		marker2Paint.setAntiAlias(true);
	
		// 時間帯7マーカー
		marker3Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		marker3Paint.setColor(getResources().getColor(ColorIds.timeZone7Marker));
		marker3Paint.setStrokeWidth(1 * metrics.density);
		marker3Paint.setAntiAlias(true);
	
		// 時間帯8マーカー
		marker4Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		marker4Paint.setColor(getResources().getColor(ColorIds.timeZone8Marker));
		marker4Paint.setStrokeWidth(1 * metrics.density);
		marker4Paint.setAntiAlias(true);
	
		// 平均値Bar
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(getResources().getColor(ColorIds.averageBar));
		barPaint.setStrokeWidth(1 * metrics.density);
		barPaint.setAntiAlias(true);
	
		// 上限線
		upperLimitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		upperLimitPaint.setColor(getResources().getColor(ColorIds.upperLimitLine));
		upperLimitPaint.setStyle(Paint.Style.STROKE);
		// The limit-line paints take their density from getMetrics() rather than the metrics
		// field.
		upperLimitPaint.setStrokeWidth(2 * this.getMetrics().density);

		// 下限線
		lowerLimitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lowerLimitPaint.setColor(getResources().getColor(ColorIds.lowerLimitLine));
		lowerLimitPaint.setStyle(Paint.Style.STROKE);
		lowerLimitPaint.setStrokeWidth(2 * this.getMetrics().density);
		
		// The fixed 2-unit dash pattern is used for the interior horizontal grid rows.
		dashEffect = new DashedLine(
				new float[] { 2, 2 });
	}

	/**
	 * 血糖値レンジ設定
	 */
	protected void updateAxisRange() {
		
		try {
			// Finds the largest stored reading in the committed range among rows with DELETE_FLG
			// 0, using the same packed year*10000+month*100+day comparison as the date checks.
			int getDateInt = 0;

			String strSQL = "";

			// 血糖データ取得
			strSQL =  "SELECT MAX(GLUCOSE) FROM T_SMBG_DT"
					+ " WHERE MEAS_YEAR IS NOT NULL ";

			// 削除されていないデータ
			strSQL +=  "   AND DELETE_FLG = 0 ";

			// 日付の範囲指定
			strSQL += "   AND (MEAS_YEAR * 10000 + ";
			strSQL += "        MEAS_MONTH * 100 + ";
			strSQL += "        MEAS_DAY) >= ";
			getDateInt = (startYear * 10000 + startMonth * 100 + startDay);
			strSQL += getDateInt;
			strSQL += "   AND (MEAS_YEAR * 10000 + ";
			strSQL += "        MEAS_MONTH * 100 + ";
			strSQL += "        MEAS_DAY) <= ";
			getDateInt = (endYear * 10000 + endMonth * 100 + endDay);
			strSQL += getDateInt;
			// Inclusive bounds at both ends: the start packed value uses >= and the end uses <=,
			// and both come from the committed fields.
			SQLiteCursor mealCial = (SQLiteCursor) AppState.mainDb.rawQuery(strSQL, null);
			int count = mealCial.getCount();
			mealCial.moveToFirst();

			float getGluMax = 0.0f;
			// The aggregate query gives a single row, so the last value read is that row's
			// maximum.
			for (int i = 0; i < count; i++) {
				
				if (AppState.getGlucoseUnitKbn() == 0) {
					getGluMax = mealCial.getInt(0);
				} else {
					// For the second unit the stored value is divided by 18 and rounded half-up to
					// one decimal, so 250 gives 13.9.
					getGluMax = new BigDecimal(mealCial.getInt(0) / 18.0f)
         	    					.setScale(1, BigDecimal.ROUND_HALF_UP)
         	    					.floatValue();
				}
				mealCial.moveToNext();
		    }
			mealCial.close();
			
			if (AppState.getGlucoseUnitKbn() == 0) {
				
				// A maximum of 0 or less keeps the default scale: 0 to 300 in steps of 100 for mg,
				// or 0 to 30 in steps of 10 for the other unit.
				if (getGluMax <= 0) {
					// グラフ初期表示値
					axisMax = defaultMgMax;
					axisMin = defaultMgMin;
					valueStep = (axisMax - axisMin) / defaultMgStep;
					
				} else {
					// 測定値の最大を含む範囲
					double upLimit = getGluMax / (double)defaultMgMax;
					// The top is the smallest multiple of 300 covering the maximum: 350 gives
					// ceil(1.17) = 2, so axisMax 600 and valueStep 200.
					axisMax = (int)(Math.ceil(upLimit) * defaultMgMax);
					axisMin = 0;
					valueStep = (int)(Math.ceil(upLimit) * defaultMgCenter);
				}
			} else {
				
				if (getGluMax <= 0) {
					// グラフ初期表示値
					axisMax = defaultMmolMax;
					axisMin = defaultMmolMin;
					valueStep = (axisMax - axisMin) / defaultMmolStep;
					
				} else {
					// 測定値の最大を含む範囲
					double upLimit = getGluMax / (double)defaultMmolMax;
					// Same rounding for the other unit: a maximum of 12.3 gives ceil(0.41) = 1, so
					// axisMax 30 and valueStep 10.
					axisMax = (int)(Math.ceil(upLimit) * defaultMmolMax);
					axisMin = 0;
					valueStep = (int)(Math.ceil(upLimit) * defaultMmolCenter);
				}
			}
			// Three divisions, so three steps of valueStep span exactly 0 to axisMax.
			gridDivisions = 3;
			
		} catch(Exception e) {
			// On failure the error is logged and the axis fields keep their previous values.
			AppState.logError("GraphHendouDisp01_Land_Base SetGlucoseMemory err! msg=" + e.getMessage());
		} 
	}
	
	/**
	 * 変動統計値表示
	 */
	protected void updateStatsText() {
		
		try { 
			// 変動結果表示
			String	strResult = getString(StringIds.hendouStatsFormat);
			// The format string resource holds placeholders that are replaced with the
			// GlucoseStats texts and the plotted-reading count.
			strResult = strResult.replace("***MaxVal***", stats.maxText());
			strResult = strResult.replace("***MinVal***", stats.minText());
			strResult = strResult.replace("***CenterVal***", stats.centerText());
			strResult = strResult.replace("***AvgVal***", stats.averageText());
			strResult = strResult.replace("***SDVal***", stats.sdText());
			strResult = strResult.replace("***DataNum***", String.valueOf(stats.dataCount));

		  	statsText.setText(strResult);
			
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * density取得
	 * @return
	 */
	protected float getDensity() {
		// Requires initPaints to have filled metrics.
		return metrics.density;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInitializer.initialize(this);
		// The layout must be set before CreateInit looks up its views; CreateInit then runs before
		// initPaints.
		setContentView(LayoutIds.graphHendouDisp);

		// 初期処理
		CreateInit();

		// 描画用ペイント生成
		initPaints();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();

		// 共通処理の解放
		AppState.release(this);

		// Recycles the last graph bitmap and detaches it from the view after the shared AppState
		// release.
		if (graphBitmap != null) {
			// ビットマップ解放
			graphBitmap.recycle();
			graphBitmap = null;
		}

		// リソース解放
		graphView.setImageDrawable(null);

		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	
		super.onWindowFocusChanged(hasFocus);
		
		// The first focus event comes after layout, so the view has its size when the first bitmap
		// is made.
		if (needsRedraw) {
			redrawGraph();
			needsRedraw = false;
		}
	}
	
	/**
	 * 終了日付ダイアログ表示
	 */
	public void showEndDateDialog() {
		
		AlertDialog dialog;
				
		// Fallback end-date dialog for the non-platform path; only OK triggers the callback, and
		// cancel leaves the range unchanged.
		dialog = new DatePickerAlertDialog(
				this,
				new DatePickerAlertDialog.DateSelectCallback() {

			@Override
			public void onClick(DialogInterface dialog, int which,
						int year, int month, int day) {

				// 終了日が確定された時に呼ばれる
				// (終了年月日選択し、OKボタンが押された時のみcallbackされる)

				pickedEndYear = year;
				// The callback's month is stored as is, while the dialog was opened with
				// pickedEndMonth - 1.
				pickedEndMonth = month;
				pickedEndDay = day;

				// The same validation and commit as the platform path.
				applyDateRange();
			}

			@Override
			public void onCancel() {

			}
		}, pickedEndYear, pickedEndMonth - 1, pickedEndDay, "");

		dialog.setTitle(getResources().getString(StringIds.endDateTitle));
		dialog.show();
	}

	/**
	 * 開始日付ダイアログ表示
	 */
	public void showStartDateDialog() {

		AlertDialog dialog;
		// 日付選択ダイアログの生成
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		// Reset so startDateListener handles exactly one selection from this dialog.
    		startDateSet = false;
    		// The platform picker opens on the committed start, with the month converted to
    		// 0-based.
    		datePicker = new DatePickerDialog(this,
    				DatePickerDialog.THEME_HOLO_LIGHT, startDateListener,
	    				startYear,
						startMonth - 1,
						startDay);
	  		datePicker.setTitle(StringIds.startDateTitle);
    		datePicker.show();
    	} else {
			// Before API 33 the app's own DatePickerAlertDialog is used, opened on the working
			// start date set by BtnCalendar_Click.
			dialog = new DatePickerAlertDialog(
					this,
					new DatePickerAlertDialog.DateSelectCallback() {

				@Override
				public void onClick(DialogInterface dialog, int which,
						int year, int month, int day) {
	
					// 開始日が確定された時に呼ばれる
					// (開始年月日選択し、OKボタンが押された時のみcallbackされる)
					pickedStartYear = year;
					// As with the end dialog, the callback month is stored without adjustment.
					pickedStartMonth = month;
					pickedStartDay = day;
	
					// 開始日をセット後に終了日をセット
					int	dateRangeDays = AppState.daysBetweenYmd(endYear, endMonth, endDay, startYear, startMonth, startDay);
	
					// 直前の期間の日数を保ったまま終了日を設定する
					Calendar toDate = Calendar.getInstance();
					// Proposes an end date that keeps the committed range length from the new
					// start, the same rule as showEndDatePickerFromStart.
					toDate.set(pickedStartYear, pickedStartMonth - 1, pickedStartDay);
					toDate.add(Calendar.DAY_OF_MONTH, dateRangeDays);
	
					pickedEndYear = toDate.get(Calendar.YEAR);
					pickedEndMonth = toDate.get(Calendar.MONTH) + 1;
					pickedEndDay = toDate.get(Calendar.DAY_OF_MONTH);
					
					// Moves to the second step, which opens on the proposed end date.
					showEndDateDialog();
				}
	
				@Override
				public void onCancel() {
				}
			}, pickedStartYear, pickedStartMonth - 1, pickedStartDay, "");
	
			dialog.setTitle(getResources().getString(StringIds.startDateTitle));
			dialog.show();
	    }
	}
}
