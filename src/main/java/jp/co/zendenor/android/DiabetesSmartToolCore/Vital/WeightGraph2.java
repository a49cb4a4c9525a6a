/*
 * Draws a calendar graph of body weight, body-fat percentage and BMI over rangeStart..rangeEnd,
 * and in walk mode 1 adds daily step or activity-minute bars, onto canvases inherited from
 * CalendarGraphActivity. Each draw keeps a fixed order: updateLayoutMetrics sets the plot frame,
 * drawScale paints grid and dates, the update*Scale methods rewrite each series' upper, lower and
 * step fields from stored data, and only then do dateToX and the *ToY helpers map values to pixels
 * from those fields. redrawGraph runs the full drawGraph on a DrawTask or redraws only the scale.
 * CreateInit builds paints, restores preferences and starts syncs, and reruns from
 * Btn_Click_Rotation.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.ActivityExtDayRecord;
import app.db.IxdadexTable;
import app.db.WeightRecord;
import app.diary.BmiRecord;
import app.ixdadex.DataSyncTask;
import app.sync.ActivityType;
import app.sync.EntryComparator;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

import device.FeatureFlags;
import app.modes.AppVariantChecker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarGraphActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabNavigation;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * The plot frame (plotLeft, plotTop, plotRight, plotBottom, plotWidth, plotHeight), graphCanvas,
 * headerCanvas, rangeStart, rangeEnd, periodCount, cellWidth and busy are inherited from
 * CalendarGraphActivity and shared by every method here; registering as GraphRefreshListener in
 * CreateInit lets the parent call refresh, which is routed to redrawGraph.
 */
public class WeightGraph2 extends CalendarGraphActivity implements CalendarGraphActivity.GraphRefreshListener, TabConstants
{
	// 体重・体脂肪率を表示する際の上下限・分割数
	private final	float	KILO_WEIGHT_MAX 	= 300.0f;
	/**
	 * The constants without a 2 suffix are the hard limits that updateWeightScale clamps a
	 * data-driven axis to (0 to 300 kg, 0 to 900 lb); KILO_WEIGHT_MAX2 and POUND_WEIGHT_MAX2 with
	 * their steps give the default axis used when there is no data, 0 to 60 kg in 10 kg bands or 0
	 * to 180 lb in 30 lb bands.
	 */
	private final	float	POUND_WEIGHT_MIN 	=   0.0f;
	private final	float	KILO_WEIGHT_MIN 	=   0.0f;
	private final	float	KILO_WEIGHT_MAX2 	=  60.0f;
	private final	float	KILO_WEIGHT_STEP 	=  10.0f;
	private final	float	POUND_WEIGHT_MAX 	= 900.0f;
	private final	float	POUND_WEIGHT_MIN2 	=   0.0f;
	private final	float	KILO_WEIGHT_MIN2 	=   0.0f;
	private final	float	POUND_WEIGHT_MAX2 	= 180.0f;
	private final	float	POUND_WEIGHT_STEP 	=  30.0f;
	/**
	 * Live weight axis read by weightToY and the header labels and rewritten by updateWeightScale
	 * on every draw. Every assignment shown gives weightDivisions the value 6, and drawGraph uses
	 * it as the number of grid bands for all series, so each axis here is built as six equal
	 * steps.
	 */
	private			float	weightUpper 		=  KILO_WEIGHT_MAX2;
	private			float	weightLower 		=  KILO_WEIGHT_MIN;
	private			float	weightStep			=  KILO_WEIGHT_STEP;
	private			float	weightDivisions 	= (KILO_WEIGHT_MAX2 - KILO_WEIGHT_MIN) / KILO_WEIGHT_STEP;

	/**
	 * Body-fat axis bounds in percent: a data-driven axis is clamped to 0..100, and with no usable
	 * data the axis falls back to 0..30 in steps of 5, again six bands.
	 */
	private final	float	BODYFAT_MAX 		= 100.0f;
	private final	float	BODYFAT_MIN 		=   0.0f;
	private final	float	BODYFAT_MIN2 		=   0.0f;
	private final	float	BODYFAT_MAX2 		=  30.0f;
	private final	float	BODYFAT_STEP 		=   5.0f;
	private			float	bodyFatUpper 		=  BODYFAT_MAX2;
	private			float	bodyFatLower 		=  BODYFAT_MIN;
	private			float	bodyFatStep			=  BODYFAT_STEP;
	private			float	bodyFatDivisions 	= (BODYFAT_MAX2 - BODYFAT_MIN) / BODYFAT_STEP;

	/**
	 * Step-count axis: updateStepsScale keeps stepsLower at 0, sets stepsUpper to a multiple of
	 * 12000 and stepsStep to one sixth of it, so the step labels sit on the same six grid lines as
	 * the weight labels.
	 */
	private final	int		STEPS_MAX 			= 12000;
	private final	int		STEPS_MAX2 			=  3000;
	private final	int		STEPS_MIN 	    	= 0;
	private final	int		STEPS_STEP 			= 2000;
	private final	int		STEPS_STEP2 		=  500;
	private final	int		STEPS_DIVISIONS 	=    6;
	private			int		stepsUpper 			= STEPS_MAX;
	private			int		stepsLower 			= STEPS_MIN;
	private			int		stepsStep			= STEPS_STEP;
	private			int		stepsDivisions 		= STEPS_DIVISIONS;

	/**
	 * Activity-minute axis, built like the step axis: minutesUpper is a multiple of 3600 and
	 * minutesStep one sixth of it, with minutesLower fixed at 0 and minutesDivisions at 6.
	 */
	private final	int		ACTIVITY_MAX 		= 3600;
	private final	int		ACTIVITY_MAX2 		=  600;
	private final	int		ACTIVITY_MIN 	    = 0;
	private final	int		ACTIVITY_STEP 		=  600;
	private final	int		ACTIVITY_STEP2 		=  100;
	private			int 	minutesUpper 		= ACTIVITY_MAX;
	private			int 	minutesLower 		= ACTIVITY_MIN;
	private			int 	minutesStep			= ACTIVITY_STEP;
	private			int 	minutesDivisions 	= (ACTIVITY_MAX - ACTIVITY_MIN) / ACTIVITY_STEP;

	// BMIの表示上下限・分割数
	private final	double	BMI_MAX			= 100.0;
	/**
	 * BMI axis bounds: a data-driven axis is clamped to 0..100 by updateBmiScale, and with no BMI
	 * data it falls back to 0..60 in steps of 10.
	 */
	private final	double	BMI_MIN 		= 0.0;
	private final	double	BMI_MIN2 		= 0.0;
	private final	double	BMI_MAX2 		= 60.0;
	private final	double	BMI_STEP 		= 10.0;
	/**
	 * Live BMI axis read by weightDoubleToY and the header labels; bmiDivisions stays 6 in every
	 * assignment shown.
	 */
	private			double	bmiUpper 		= BMI_MAX2;
	private			double	bmiLower 		= BMI_MIN;
	private			double	bmiStep			= BMI_STEP;
	private			double	bmiDivisions 	= (BMI_MAX2 - BMI_MIN) / BMI_STEP;

	// BMIの表示色
	private int		bmiColor 		= 0xff808000;

	/**
	 * Toggles walkMode; its background image is chosen from walkMode and the two activity-display
	 * preferences in CreateInit and BtnWalkMode_Click.
	 */
	private Button walkModeButton;		// 歩数・活動量表示
	/**
	 * 0 draws weight, body fat and BMI only; 1 also draws the daily bars and their axis labels.
	 * The value is persisted under PrefWeightGraphWalkMode.
	 */
	private int walkMode;				// 表示モード

	private Paint valueTextPaint;
	private Paint labelPaint;
	private Paint percentPaint = null;
	private Paint	activityPaint; 
	private Paint	extDayPaint;		// 日毎活動量
	private Paint	headerTextPaint;
	private Paint	weightDotPaint; 
	private Paint	magentaDotPaint;

	private DataSyncTask syncTask;
	/**
	 * Kept so CreateInit, which runs again on each rotation request, can remove the previous
	 * listener before adding a new one instead of stacking them on graphView.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener graphLayoutListener;

	private Button rotateButton;
	private Paint unitLabelPaint;
	private Paint unitLabelPaintAlt;
	private Paint headerSubPaint;
	private Paint bodyFatTextPaint;
	private Paint bmiTextPaint;
	private Paint bmiDotPaint;
	private Paint pointValuePaint;

	/*
	 * 日付から横軸座標を返します。
	 */
	private float dateToX(Date startDate, Date inDate, int hour, int minutes) {

		float retVal = 0f;

		try {
			// X is the left edge plus whole days × cell width plus hours and minutes as fractions
			// of a cell. With a 700 px plot over 7 days, day 2 at 12:00 lands at plotLeft + 200
			// + 50. Any exception leaves 0.
			int	days = AppState.daysBetweenDates(inDate, startDate);

			retVal = plotLeft
					+ (plotWidth / (float) periodCount) * (float) days
					+ (plotWidth / (periodCount * 24f)) * (float)hour
					+ (plotWidth / (periodCount * 1440f)) * (float)minutes
				;

		} catch (Exception e) {

		}

		return retVal;
	}


	/**
	 * Maps a weight onto the plot: values at or below weightLower pin to plotBottom, at or above
	 * weightUpper to plotTop, and others scale linearly. With axis 67..73, plotBottom 500 and
	 * plotHeight 400, 70 gives 500 − 3 × 400 / 6 = 300. Callers must have run updateWeightScale
	 * and updateLayoutMetrics first.
	 */
	private float weightToY(float weightValue) {

		float retVal = 0f;

		try {
			if (weightValue <= weightLower) {
				retVal = plotBottom;
			} else if (weightValue >= weightUpper) {
				retVal = plotTop;
			} else {
				float zanni = plotHeight;
				retVal = plotBottom - ((weightValue - weightLower) * zanni / (weightUpper - weightLower));
			}
		} catch (Exception e) {

		}

		return retVal;
	}


	/**
	 * Same mapping as weightToY for the BMI axis; the double value and bounds are turned into
	 * floats through Double.toString and Float.parseFloat, while the clamping tests compare the
	 * original doubles. With axis 20..26, plotBottom 500 and plotHeight 400, a BMI of 23 gives 500
	 * − 3 × 400 / 6 = 300.
	 */
	private float weightDoubleToY(double bmiValue) {

		float value = Float.parseFloat(Double.toString(bmiValue));
		float upper = Float.parseFloat(Double.toString(bmiUpper));
		float lower = Float.parseFloat(Double.toString(bmiLower));
		float retVal = 0f;

		try {
			if (bmiValue <= bmiLower) {
				retVal = plotBottom;
			} else if (bmiValue >= bmiUpper) {
				retVal = plotTop;
			} else {
				retVal = plotBottom - ((value - lower) * plotHeight / (upper - lower));
			}
		} catch (Exception e) {

		}

		return retVal;
	}


	/**
	 * Maps a body-fat percentage onto the plot with the same clamp-then-scale rule as weightToY,
	 * using bodyFatLower and bodyFatUpper; with axis 21..27 and plotHeight 400, 24 lands 200 px
	 * above plotBottom.
	 */
	private float bodyFatToY(float bodyFatValue) {

		float retVal = 0f;

		try {
			if (bodyFatValue <= bodyFatLower) {
				retVal = plotBottom;
			} else if (bodyFatValue >= bodyFatUpper) {
				retVal = plotTop;
			} else {
				float zanni = plotHeight;
				retVal = plotBottom - ((bodyFatValue - bodyFatLower) * zanni / (bodyFatUpper - bodyFatLower));
			}
		} catch (Exception e) {

		}

		return retVal;
	}


	/**
	 * Maps a step count onto the plot, pinning to plotBottom at or below stepsLower and to plotTop
	 * at or above stepsUpper. With the default 0..12000 and plotHeight 400, 3000 steps land 100 px
	 * above plotBottom.
	 */
	private float stepsToY(long stepsValue) {

		float retVal = 0f;

		try {
			if (stepsValue <= stepsLower) {
				retVal = plotBottom;
			} else if (stepsValue >= stepsUpper) {
				retVal = plotTop;
			} else {
				float zanni = plotHeight;
				retVal = plotBottom - ((stepsValue - stepsLower) * zanni / (stepsUpper - stepsLower));
			}
		} catch (Exception e) {

		}

		return retVal;
	}


	// 体重・体脂肪率・BMI（と歩数・活動量）のグラフを描画
	private boolean drawGraph(boolean showHeader) {

		// Returns true only when every stage finished; any exception not handled by the per-record
		// catches ends the draw with false and leaves whatever was already painted. The stages
		// keep their order, layout metrics, scale, axis updates, then labels, legend, bars, dots,
		// average and trend lines and value texts, because each later stage reads fields set by
		// the earlier ones.
		boolean	retVal = false;
		float	bmiDotPosX = -1;
		float	bmiDotPosY = -1;
		float	weightDotPosX = -1;
		float	weightDotPosY = -1;
		float	bodyfatDotPosX = -1;
		float	bodyfatDotPosY = -1;

		// Pixel coordinates of each drawn weight dot, collected for the least-squares trend line.
		ArrayList<Double> Xindex = new ArrayList<>();
		ArrayList<Double> Yindex = new ArrayList<>();

		// Filled by BmiRecord.loadRecords; updateBmiScale uses range[0] as the top and range[1] as
		// the bottom of the period's BMI values, and both 0 as no data.
		double	range[] = new double[2] ;

		boolean minutesFlag = false;

		try {
			// Activity-minute bars replace step bars only when PrefActivityDisp is 1 and
			// PrefActivityDisp2 is 0; the same test picks the minutes button images in CreateInit
			// and BtnWalkMode_Click.
			if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
					&& PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0){
				minutesFlag = true;
			}

			try {Thread.sleep(200);} catch (InterruptedException e) {}

			updateLayoutMetrics();

			drawScale();
			// 縦軸に合わせたヘッダー
			headerCanvas.drawColor(getResources().getColor(ColorIds.graph_background));

			// All axes are recomputed before any label or point is drawn, because the label loop
			// and the *ToY helpers read the upper, lower and step fields these calls set. The BMI
			// axis waits until loadRecords has filled range.
			updateWeightScale();
			updateBodyFatScale();
			if(walkMode == 1){
				if(minutesFlag){
					updateMinutesScale();
				}else{
					updateStepsScale();
				}
			}

			BmiRecord bmirec = new BmiRecord();
			ArrayList<BmiRecord> bmirecList = new ArrayList<BmiRecord>();
			// java.util.Date.getYear counts from 1900 and getMonth from 0, so the pieces are
			// shifted to a calendar year and a 1-based month before loading.
			bmirec.loadRecords(bmirecList,
					range,
					rangeStart.getYear()+1900, rangeStart.getMonth()+1, rangeStart.getDate(),
					rangeEnd.getYear()+1900,rangeEnd.getMonth()+1, rangeEnd.getDate());

			updateBmiScale(range);

			WeightRecord weightrec = new WeightRecord();
			ArrayList<WeightRecord> wobj = new ArrayList<WeightRecord>();

			weightrec.loadRangeFiltered(wobj, rangeStart.getYear()+1900, rangeStart.getMonth()+1, rangeStart.getDate(),
					rangeEnd.getYear()+1900, rangeEnd.getMonth()+1, rangeEnd.getDate(), true);

			// 点線の設定
			DashedLine dashedLine = new DashedLine(new float[]{2, 2});

			headerCanvas.drawColor(getResources().getColor(ColorIds.graph_background));

			// 横線
			for (int i = 0; i <= weightDivisions; i++) {

				// Grid line i lies at plotTop + plotHeight / weightDivisions × i, so i = 0 is the
				// top edge and i = weightDivisions the bottom; with plotTop 40 and plotHeight 420
				// the lines fall every 70 px. Each label for line i counts down from the axis top
				// as (divisions − i) × step + lower.
				Point point1 = new Point();
				Point point2 = new Point();

				point1.set((int) (plotLeft + gridPaint.getStrokeWidth()),
						(int)(plotTop + plotHeight / weightDivisions * (float)i));
				point2.set((int) (plotRight - gridPaint.getStrokeWidth()),
						(int)(plotTop + plotHeight / weightDivisions * (float)i));

				// 上下線は点線を引かない
				if (i != 0 && (float) i != weightDivisions) {

					dashedLine.drawDashedLine(graphCanvas, thinGridPaint, point1, point2);

				}

				// 縦軸の目盛りラベル
				if (walkMode == 1) {

					if(minutesFlag){
						String label = String.valueOf(((int) ( minutesDivisions - (float) i) * minutesStep + minutesLower));
						headerCanvas.drawText(label,
								headerImage.getWidth() - headerTextPaint.measureText(label) - getMetrics().density * 5,
								point1.y - getTextHeight(labelPaint) * 0.5f, headerTextPaint);
					}else if(i != 0 || stepsUpper != STEPS_MAX){
						// 歩数の最上段は既定の上限のときは表示しない
						String label = String.valueOf(((int) (stepsDivisions - (float) i) * stepsStep + stepsLower));
						headerCanvas.drawText(label,
								headerImage.getWidth() - labelPaint.measureText(label) - getMetrics().density * 5,
								point1.y - getTextHeight(labelPaint) * 0.5f, labelPaint);
					}

					String label = String.valueOf((weightDivisions - (float) i) * weightStep + weightLower);
					if (label.equals("0.0"))	label = "0";

					headerCanvas.drawText(label,
							headerImage.getWidth() - valueTextPaint.measureText(label) - (getMetrics().density * 5),
							point1.y + getTextHeight(labelPaint) * 0.25f, valueTextPaint);

					label = String.valueOf((bodyFatDivisions - (float) i) * bodyFatStep + bodyFatLower);
					if (label.equals("0.0"))	label = "0";
					headerCanvas.drawText(label,
							headerImage.getWidth() - valueTextPaint.measureText(label) - (getMetrics().density * 5),
							point1.y + getTextHeight(bodyFatTextPaint) * 1.0f, bodyFatTextPaint);

					// BMI axis labels are drawn only when the period has BMI records, matching the
					// BMI legend entry below.
					if (bmirecList.size() > 0){
						label = String.valueOf((bmiDivisions - (float) i) * bmiStep + bmiLower);
						if (label.equals("0.0"))	label = "0";

						headerCanvas.drawText(label,
								headerImage.getWidth() - bmiTextPaint.measureText(label) - (getMetrics().density * 5),
								point1.y + getTextHeight(bmiTextPaint) * 1.7f, bmiTextPaint);
					}

					// Unit captions are written once, under the top line: right-aligned against
					// the header edge in portrait, and 5 dp in from the header's left in
					// landscape, stacked below the top labels.
					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

						if (i == 0) {
							if(minutesFlag){
								label = "(" + getResources().getString(StringIds.unit_activity_minutes) + ")";
								headerCanvas.drawText(label,
										headerImage.getWidth() - headerSubPaint.measureText(label) - (getMetrics().density * 5),
										point1.y + getTextHeight(labelPaint) * 2.25f, headerSubPaint);
							}else{
								label = "(" + getResources().getString(StringIds.unit_steps) + ")";
								headerCanvas.drawText(label,
										headerImage.getWidth() - unitLabelPaintAlt.measureText(label) - (getMetrics().density * 5),
										point1.y + getTextHeight(labelPaint) * 2.25f, unitLabelPaintAlt);
							}
							label = "(" + AppState.getWeightUnitName() + ")";
							headerCanvas.drawText(label,
									headerImage.getWidth() - unitLabelPaint.measureText(label) - (getMetrics().density * 5),
								point1.y + getTextHeight(labelPaint) * 3.0f, unitLabelPaint);

							headerCanvas.drawText("(%)",
									headerImage.getWidth() - percentPaint.measureText("(%)") - (getMetrics().density * 5),
								point1.y + getTextHeight(labelPaint) * 3.75f, percentPaint);
						}
					} else {
						if (i == 0) {
							if(minutesFlag){
								label = "(" + getResources().getString(StringIds.unit_activity_minutes) + ")";
								headerCanvas.drawText(label,
										(getMetrics().density * 5), point1.y + getTextHeight(labelPaint) * 2.25f, headerSubPaint);
							}else{
								label = "(" + getResources().getString(StringIds.unit_steps) + ")";
								headerCanvas.drawText(label,
										(getMetrics().density * 5), point1.y + getTextHeight(labelPaint) * 2.25f, unitLabelPaintAlt);
							}
							label = "(" + AppState.getWeightUnitName() + ")";
							headerCanvas.drawText(label,
									(getMetrics().density * 5), point1.y + getTextHeight(bodyFatTextPaint) * 3.25f, unitLabelPaint);

							headerCanvas.drawText("(%)",
									(getMetrics().density * 5),
									point1.y + getTextHeight(bodyFatTextPaint) * 4.25f, percentPaint);
						}
					}
				}else{
					// Walk mode 0: only weight, body-fat and BMI labels; here the weight and
					// body-fat labels keep 0.0 as formatted, and only the BMI label is shortened
					// to 0.
					String label = String.valueOf((weightDivisions - (float) i) * weightStep + weightLower);
					headerCanvas.drawText(label,
							headerImage.getWidth() - valueTextPaint.measureText(label) - (getMetrics().density * 5),
							point1.y + getTextHeight(valueTextPaint) * 0.25f, valueTextPaint);

					label = String.valueOf((bodyFatDivisions - (float) i) * bodyFatStep + bodyFatLower);
					headerCanvas.drawText(label,
							headerImage.getWidth() - bodyFatTextPaint.measureText(label) - (getMetrics().density * 5),
							point1.y + getTextHeight(bodyFatTextPaint) * 1.0f, bodyFatTextPaint);

					if (bmirecList.size() > 0){
						label = String.valueOf((bmiDivisions - (float) i) * bmiStep + bmiLower);
						if (label.equals("0.0"))	label = "0";

						headerCanvas.drawText(label,
								headerImage.getWidth() - bmiTextPaint.measureText(label) - (getMetrics().density * 5),
								point1.y + getTextHeight(bmiTextPaint) * 1.75f, bmiTextPaint);
					}

					if (i == 0) {
						if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
							String label2 = "("+AppState.getWeightUnitName()+")";
							headerCanvas.drawText(label2,
									headerImage.getWidth() - unitLabelPaint.measureText(label2) - (getMetrics().density * 5),
									point1.y + valueTextPaint.getTextSize() * 2.75f, unitLabelPaint);

							headerCanvas.drawText("(%)",
									headerImage.getWidth() - percentPaint.measureText("(%)") - (getMetrics().density * 5),
									point1.y + bodyFatTextPaint.getTextSize() * 3.5f, percentPaint);
						} else {
							String label2 = "("+AppState.getWeightUnitName()+")";
							headerCanvas.drawText(label2,
									(getMetrics().density * 5), point1.y + valueTextPaint.getTextSize() * 3.25f, unitLabelPaint);

							headerCanvas.drawText("(%)",
									(getMetrics().density * 5),
									point1.y + bodyFatTextPaint.getTextSize() * 4.25f, percentPaint);
						}
					}

				}
			}

			// 凡例
			float rectHeight = legendTextPaint.getTextSize();
			// Legend entries are laid out right to left from plotRight: each is a 15 dp by 2 dp
			// colour bar, a 3 dp gap and its text ending at label_left_origin, with the bar's top
			// two thirds of a legend text height above plotTop.
			float topHeight = plotTop - (rectHeight / 1.5f);

			float	label_left = 0f;
			float	label_height = 2 * getMetrics().density;
			float	label_width = 15 * getMetrics().density;
			float	label_vspace = 3 * getMetrics().density;
			float	label_left_origin = plotRight;

			// The BMI entry exists only when BMI records were loaded, so the body-fat entry sits
			// at the right edge when it is absent. After it, the origin steps left by the entry's
			// full width plus four gaps (12 dp).
			if (bmirecList.size() > 0) {
				String strTemp = getString(StringIds.legend_bmi);
				float temp = smallTextPaint.measureText(strTemp);
				label_left = label_left_origin - (temp + label_vspace + label_width);
				RectF rect = new RectF(label_left, topHeight,
						label_left + label_width,
						topHeight + label_height);
				graphCanvas.drawRect(rect, bmiDotPaint);
				graphCanvas.drawText(strTemp,
						label_left_origin - smallTextPaint.measureText(strTemp), plotTop - smallTextPaint.getTextSize() * 0.3f,
						smallTextPaint);

				label_left_origin -= (temp + label_vspace + label_width);
				label_left_origin -= label_vspace * 4f;
			}

			{
				String strTemp = getString(StringIds.legend_body_fat);
				float temp = smallTextPaint.measureText(strTemp);
				label_left = label_left_origin - (temp + label_vspace + label_width);
				RectF rect = new RectF(label_left, topHeight, label_left + label_width,
						topHeight + label_height);
				graphCanvas.drawRect(rect, magentaDotPaint);
				graphCanvas.drawText(strTemp,
						label_left_origin - smallTextPaint.measureText(strTemp), plotTop - smallTextPaint.getTextSize() * 0.3f,
						smallTextPaint);
			}
			// The weight entry starts four gaps (12 dp) left of the body-fat bar.
			label_left_origin = label_left;
			label_left_origin -= label_vspace * 4f;

			{
				String strTemp = getString(StringIds.legend_weight);

				float temp = smallTextPaint.measureText(strTemp);
				label_left = label_left_origin - (temp + label_vspace + label_width);

				RectF rect = new RectF(label_left, topHeight, label_left + label_width,
						topHeight + label_height);
				graphCanvas.drawRect(rect, weightDotPaint);
				graphCanvas.drawText(strTemp,
						label_left_origin - smallTextPaint.measureText(strTemp), plotTop - smallTextPaint.getTextSize() * 0.3f,
						smallTextPaint);
			}

			Comparator comparator;
			if(walkMode == 1) {
				// Range ends in the yyyyMMdd form the walk and activity tables are queried with;
				// %1$02d zero-pads month and day to two digits.
				String rangeStartS = String.valueOf(rangeStart.getYear()+1900) + String.format("%1$02d", rangeStart.getMonth()+1) + String.format("%1$02d", rangeStart.getDate());
				String rangeEndS = String.valueOf(rangeEnd.getYear()+1900) + String.format("%1$02d", rangeEnd.getMonth()+1) + String.format("%1$02d", rangeEnd.getDate());

				// 棒グラフ(活動量・歩数)
				if(minutesFlag){
					ActivityExtDayRecord activityrec = new ActivityExtDayRecord();
					ArrayList<ActivityExtDayRecord> actvobj = new ArrayList<ActivityExtDayRecord>();
					activityrec.loadByDateSpan(rangeStartS, rangeEndS, actvobj);

					for (int i = 0; i < actvobj.size(); i++) {

						if (actvobj.get(i).getValue() > 0) {
							// Stored dates are yyyyMMdd and are rebuilt as yyyy/MM/dd for
							// AppState.parseSlashDate. A date shorter than 8 characters throws, and the
							// outer catch then ends the whole draw with false.
							float valueX = dateToX(rangeStart, AppState.parseSlashDate(
									actvobj.get(i).getDate().substring(0, 4) + "/" + actvobj.get(i).getDate().substring(4, 6) + "/" + actvobj.get(i).getDate().substring(6, 8)), 0, 0);
							float valueY = minutesToY(actvobj.get(i).getValue());

							// Both gradient colours are equal, so the shader fills the bar with
							// one flat orange; the bar is inset 1 dp from each side of its day
							// cell and runs from the value down to 1 dp above plotBottom.
							Shader shader = new LinearGradient(
									valueX + 1f * getMetrics().density,
									valueY,
									(int) cellWidth + valueX - 1f * getMetrics().density,
									valueY,
									Color.rgb(250, 134, 5),
									Color.rgb(250, 134, 5),
									Shader.TileMode.CLAMP);
							extDayPaint.setShader(shader);
							graphCanvas.drawRect(valueX + 1f * getMetrics().density, valueY,
									valueX + (int) cellWidth - 1f * getMetrics().density, (int) plotBottom - 1f * getMetrics().density, extDayPaint);
						}
					}

				}else{	//歩数
					WalkDbManager walkDbManager = new WalkDbManager(this);
					ArrayList<WalkRecord> walkList = new ArrayList<WalkRecord>();
					String beforeDate  = "";

					// With both preferences at 1, step bars combine the records from
					// getWalkSummaries2 with step2 values from the per-day activity table, tagged
					// PINK; otherwise getWalkSummaries alone supplies them.
					if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
							&& PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 1){

						walkDbManager.getWalkSummaries2(rangeStartS, rangeEndS, walkList);	//ピンクデータ
						ActivityExtDayRecord activityrec = new ActivityExtDayRecord();
						ArrayList<ActivityExtDayRecord> actvobj = new ArrayList<ActivityExtDayRecord>();
						activityrec.loadByDateSpan(rangeStartS, rangeEndS, actvobj);

						for(int cnt = 0; cnt<actvobj.size(); cnt++){	//DBから取得した歩数データをピンクデータに変換
							// step2 values of 0 are added too, but the drawing loop skips any
							// entry whose steps are not above 0.
							if(actvobj.get(cnt).getStep2() >= 0){
								WalkRecord wk = new WalkRecord();
								wk.setDate(actvobj.get(cnt).getDate());		//取得データ設定
								wk.setSteps(actvobj.get(cnt).getStep2());
								wk.setType(ActivityType.PINK);
								walkList.add(wk);
							}
						}

						// The merged list is sorted with EntryComparator before drawing, because
						// the one-bar-per-date check below compares each entry only with the entry
						// just before it.
						comparator = new EntryComparator(false, false);
						Collections.sort(walkList, comparator);

					}else{

						walkDbManager.getWalkSummaries(rangeStartS, rangeEndS, walkList);

					}

					// beforeDate is updated on every entry, including ones with 0 steps, so an
					// entry whose date equals the previous entry's is never drawn; an empty list
					// draws no bars.
					for(int k = 0; k < walkList.size(); ++k) {

						if (walkList.get(k).getSteps() > 0) {
							// 同じ日付の歩数データが複数ある場合は先頭のみ描画
							if (beforeDate.equals(walkList.get(k).getDate()) == false) {
								float workX = dateToX(rangeStart, AppState.parseSlashDate(
										walkList.get(k).getDate().substring(0, 4) + "/" + walkList.get(k).getDate().substring(4, 6) + "/" + walkList.get(k).getDate().substring(6, 8)), 0, 0);
								float workY = stepsToY(walkList.get(k).getSteps());

								Shader shader;
								// BLUE and GREEN types get their own flat colours, and every other
								// type, PINK included, is drawn pink.
								if (walkList.get(k).getType() == ActivityType.BLUE) {
									shader = new LinearGradient(
											workX + 1f * getMetrics().density,
											workY,
											(int) cellWidth + workX - 1f * getMetrics().density,
											workY,
											Color.rgb(58, 180, 244),
											Color.rgb(58, 180, 244),
											Shader.TileMode.CLAMP);
								} else if (walkList.get(k).getType() == ActivityType.GREEN) {
									shader = new LinearGradient(
											workX + 1f * getMetrics().density,
											workY,
											(int) cellWidth + workX - 1f * getMetrics().density,
											workY,
											Color.rgb(51, 204, 102),	//緑
											Color.rgb(51, 204, 102),
											Shader.TileMode.CLAMP);
								} else {
									shader = new LinearGradient(
											workX + 1f * getMetrics().density,
											workY,
											(int) cellWidth + workX - 1f * getMetrics().density,
											workY,
											Color.rgb(255, 128, 255),    //ピンク
											Color.rgb(255, 128, 255),
											Shader.TileMode.CLAMP);
								}
								activityPaint.setShader(shader);
								graphCanvas.drawRect(workX + 1f * getMetrics().density, workY,
										workX + (int) cellWidth - 1f * getMetrics().density, (int) plotBottom - 1f * getMetrics().density, activityPaint);
							}
						}
						beforeDate = walkList.get(k).getDate();
					}
				}
			}

			// セルが基準サイズより大きい場合は線を細くする
			if (this.isCellAboveBaseSize()) {

				weightDotPaint.setStrokeWidth(1.5f * getMetrics().density);
				magentaDotPaint.setStrokeWidth(1.5f * getMetrics().density);
				bmiDotPaint.setStrokeWidth(1.5f * getMetrics().density);

			} else {

				weightDotPaint.setStrokeWidth(2f * getMetrics().density);
				magentaDotPaint.setStrokeWidth(2f * getMetrics().density);
				bmiDotPaint.setStrokeWidth(2f * getMetrics().density);

			}


			// セルが基準サイズより大きい場合は点を小さくする
			float	circleRadius ;
			if(isCellAboveBaseSize())	circleRadius = 2.5f * getMetrics().density ;
			else 						circleRadius = 4f * getMetrics().density ;

			// 体重：点・線の描画
			float total = 0;
			// total and count cover only weights that parse as numbers at or above 0, so the
			// average line below is the mean of the plotted dots.
			float count = 0;

			for(int k = 0; k < wobj.size(); ++k) {
				// A weight text that is not a number is skipped, like in the body-fat and BMI loops.
				if (NumberUtils.parseDoubleOrDefault(wobj.get(k).getWeightForDisplay(), -1.0) >= 0) {

					// A weight is placed within its day cell by its hour and minute, unlike the
					// bars, which start at the cell's left edge.
					float pointX = dateToX(rangeStart, wobj.get(k).getDate(), wobj.get(k).getHour(), wobj.get(k).getMinute());
					float pointY = weightToY(Float.parseFloat(wobj.get(k).getWeightForDisplay()));

					total += Float.parseFloat(wobj.get(k).getWeightForDisplay());
					count++;

					graphCanvas.drawCircle(pointX, pointY, circleRadius, weightDotPaint);

					// 点線の描画
					if (weightDotPosX != -1 && weightDotPosY != -1) {
						graphCanvas.drawLine(weightDotPosX, weightDotPosY, pointX, pointY, weightDotPaint);
					}
					Xindex.add(Double.valueOf(pointX));
					Yindex.add(Double.valueOf(pointY));
					weightDotPosX = pointX;
					weightDotPosY = pointY;

				}
			}

			// 平均線と近似直線
			float gridBottomTop = plotBottom;
			// The average line spans the whole plot width at the height of the mean; weights 70,
			// 72 and 74 give a line at weightToY(72).
			if (Xindex.size() >= 1) {
				float workY = weightToY(total/count);
				graphCanvas.drawLine(plotLeft, workY, plotRight, workY, accentPaint);
			}
			if (Xindex.size() >= 2) {
				// The trend is fitted on pixel coordinates, not on dates and weights, with
				// coeff.get(0) used as intercept and coeff.get(1) as slope; it needs at least two
				// dots.
				ArrayList<Double> coeff = PolynomialFitter.leastSquares(Xindex, Yindex, 2);
				float y = (float)(coeff.get(1)*plotLeft+coeff.get(0));		//y=ax+b (グラフ左端における座標)
				float starX, starY, endX, endY;
				// The line is clipped to the plot: when its height at plotLeft lies below
				// plotBottom it starts where it crosses plotBottom, above plotTop where it crosses
				// plotTop, otherwise at plotLeft. With slope −0.5, intercept 520, plotLeft 20 and
				// plotBottom 500, y at plotLeft is 510, so the start moves to x = (500 − 520) /
				// −0.5 = 40, y = 500.
				if(y > gridBottomTop){	//座標が下限(Y軸)を超えている場合
					starX = (float)((gridBottomTop - coeff.get(0)) / coeff.get(1));
					starY = gridBottomTop ;
				} else {
					y = (float)(coeff.get(1)*plotLeft+coeff.get(0));
					if(y < plotTop){
						starX = (float)((plotTop - coeff.get(0)) / coeff.get(1));
						starY = plotTop ;
					}else{
						starX = plotLeft;
						starY = (float)(coeff.get(1)*plotLeft+coeff.get(0));
					}
				}
				// The right end is clipped the same way at plotRight, checking plotTop first and
				// then plotBottom.
				y = (float)(coeff.get(1)*plotRight+coeff.get(0));		//y=ax+b (グラフ右端における座標)
				if(y < plotTop){
					endX = (float)((plotTop - coeff.get(0)) / coeff.get(1));
					endY = plotTop ;
				} else{
					y = (float)(coeff.get(1)*plotRight+coeff.get(0));
					if(y > plotBottom){	//座標が下限(Y軸)を超えている場合
						endX = (float)((gridBottomTop - coeff.get(0)) / coeff.get(1));
						endY = gridBottomTop ;
					}else{
						endX = plotRight;
						endY = (float)(coeff.get(1)*plotRight+coeff.get(0));
					}
				}
				graphCanvas.drawLine(starX, starY, endX, endY, highlightPaint);
			}

			// 体脂肪率：点・線の描画
			for (int k = 0; k < wobj.size(); ++k) {

				try {
					// Body-fat texts that do not parse throw NumberFormatException and are skipped
					// here without ending the draw; negative values are skipped too.
					if (Float.parseFloat(wobj.get(k).getBodyFatFormatted()) >= 0) {
						// 点の描画
						float pointX = dateToX(rangeStart, wobj.get(k).getDate(), wobj.get(k).getHour(), wobj.get(k).getMinute());
						float pointY = bodyFatToY(Float.parseFloat(wobj.get(k).getBodyFatFormatted()));

						Float.parseFloat(wobj.get(k).getBodyFatFormatted());

						graphCanvas.drawCircle(pointX, pointY, circleRadius, magentaDotPaint);

						// 点線の描画
						if (bodyfatDotPosX != -1 && bodyfatDotPosY != -1) {
							graphCanvas.drawLine(bodyfatDotPosX, bodyfatDotPosY, pointX, pointY, magentaDotPaint);
						}
						try{
							Xindex.add(Double.valueOf(pointX));
							Yindex.add(Double.valueOf(pointY));
						} catch(NumberFormatException e) {

						}
						bodyfatDotPosX = pointX;
						bodyfatDotPosY = pointY;

					}
				} catch (NumberFormatException e) {
					// 数値でないデータは飛ばす
				}
			}

			// BMI：点・線の描画
			for (int k = 0; k < bmirecList.size(); ++k) {

				try {
					if (Float.parseFloat(bmirecList.get(k).getValueText()) >= 0) {
						// 点の描画
						float pointX = dateToX(rangeStart, bmirecList.get(k).getDate(), bmirecList.get(k).getStateCode(), bmirecList.get(k).getColorIndex());
						float pointY = weightDoubleToY(Float.parseFloat(bmirecList.get(k).getValueText()));
						Float.parseFloat(bmirecList.get(k).getValueText());

						graphCanvas.drawCircle(pointX, pointY, circleRadius, bmiDotPaint);

						// 点線の描画
						if (bmiDotPosX != -1 && bmiDotPosY != -1) {
							graphCanvas.drawLine(bmiDotPosX, bmiDotPosY, pointX, pointY, bmiDotPaint);
						}
						try{
							Xindex.add(Double.valueOf(pointX));
							Yindex.add(Double.valueOf(pointY));
						} catch(NumberFormatException e) {

						}
						bmiDotPosX = pointX;
						bmiDotPosY = pointY;

					}
				} catch (NumberFormatException e) {
					// 数値でないデータは飛ばす
				}
			}

			// 点の横に値を表示
			if (this.isCellBelowDoubleSize()) {

				// Point values are written only while cells are below double the base size. Each
				// text sits 6 dp right of its dot, or moves to the left of the dot when its width
				// plus 4 dp would reach plotRight; its baseline sits one dot radius below the
				// dot's centre.
				float writeFontGap = 6 * getMetrics().density;

				for (int k = 0; k < wobj.size(); ++k) {

					if (NumberUtils.parseDoubleOrDefault(wobj.get(k).getWeightForDisplay(), -1.0) >= 0) {

						float pointX = dateToX(rangeStart, wobj.get(k).getDate(), wobj.get(k).getHour(), wobj.get(k).getMinute());
						float pointY = weightToY(Float.parseFloat(wobj.get(k).getWeightForDisplay()));

						// String.format without a Locale uses the default locale, so the decimal
						// separator follows the device settings.
						String value = String.format("%.1f", Double.parseDouble(wobj.get(k).getWeightForDisplay()));

						// 右端からはみ出す場合は点の左側へ書く
						if ((pointX + pointValuePaint.measureText(value) + 4 * getMetrics().density) >= plotRight) {

							graphCanvas.drawText(value, pointX - writeFontGap - pointValuePaint.measureText(value), pointY + circleRadius, pointValuePaint);

						} else {

							graphCanvas.drawText(value, pointX + writeFontGap, pointY + circleRadius, pointValuePaint);

						}
					}
				}

				for (int k = 0; k < wobj.size(); ++k) {
					try {
						if (Float.parseFloat(wobj.get(k).getBodyFatFormatted()) >= 0) {

							float pointX = dateToX(rangeStart, wobj.get(k).getDate(), wobj.get(k).getHour(), wobj.get(k).getMinute());
							float pointY = bodyFatToY(Float.parseFloat(wobj.get(k).getBodyFatFormatted()));

							String value = String.format("%.1f", Double.parseDouble(wobj.get(k).getBodyFatFormatted()));

							if ((pointX + pointValuePaint.measureText(value) + 4 * getMetrics().density) >= plotRight) {
								graphCanvas.drawText(value, pointX - writeFontGap - pointValuePaint.measureText(value), pointY + circleRadius, pointValuePaint);
							} else {
								graphCanvas.drawText(value, pointX + writeFontGap, pointY + circleRadius, pointValuePaint);
							}
						}
					} catch (NumberFormatException e) {
						// 数値でないデータは飛ばす
					}
				}

				for(int k = 0; k < bmirecList.size(); ++k){
					if (NumberUtils.parseDoubleOrDefault(bmirecList.get(k).getValueText(), -1.0) >= 0) {
						float pointX = dateToX(rangeStart, bmirecList.get(k).getDate(), bmirecList.get(k).getStateCode(), bmirecList.get(k).getColorIndex());
						float pointY = weightDoubleToY(Double.parseDouble(bmirecList.get(k).getValueText()));
						String value = String.format("%.1f", Double.parseDouble(bmirecList.get(k).getValueText()));

						if ((pointX + pointValuePaint.measureText(value) + 4 * getMetrics().density) >= plotRight) {
							graphCanvas.drawText(value, pointX - writeFontGap - pointValuePaint.measureText(value), pointY + circleRadius, pointValuePaint);
						} else {
							graphCanvas.drawText(value, pointX + writeFontGap, pointY + circleRadius, pointValuePaint);
						}
					}
				}
			}
			retVal = true;
		} catch (Exception e) {
			retVal = false;
		}

		return retVal;
	}
	
	/**
	 * Clears graphCanvas to the graph background, frames the plot and draws day boundaries and
	 * date labels for periodCount days from rangeStart; it reads the frame set by
	 * updateLayoutMetrics, so that must run first. Failures show a toast instead of propagating,
	 * so callers continue even with a partly drawn scale.
	 */
	private void drawScale() {
		
		float	legendValue;

		try {
		
			Calendar cal = Calendar.getInstance();
			graphCanvas.drawColor(getResources().getColor(ColorIds.graph_background));
			graphCanvas.drawRect(plotLeft, plotTop, plotRight, plotBottom, gridPaint);
			// 縦線
			for (int i = 0; i <= periodCount; i++) {

				float baseX = plotLeft + (cellWidth * (float) i);

				// 半セル位置にも線を描画する
				if (this.isCellBelowDoubleSize()) {

					// 端点は線を描かない
					if (i != 0) {

						// For i from 1 to periodCount the half-cell line left of boundary i is
						// always drawn, the boundary itself only when it lies inside the frame; 7
						// days give 7 half lines and 6 faint boundaries.
						if (i != periodCount) {

							graphCanvas.drawLine(baseX, plotTop, baseX, plotBottom, faintGridPaint);

						}
						graphCanvas.drawLine(baseX - (cellWidth / 2f), plotTop, baseX - (cellWidth / 2f),
								plotBottom, thinGridPaint);

					}

				} else {

					// 端点以外は実線
					if (i != 0 && i != periodCount) {

						graphCanvas.drawLine(baseX, plotTop, baseX, plotBottom, thinGridPaint);

					}

				}

			}
			
			String label;
			
			// Alternates the two label rows 12 dp and 24 dp under plotBottom so neighbouring dates
			// do not overlap.
			boolean	topLine = true;
			for (int day=0; day<periodCount; day++) {
				
				cal.setTime(rangeStart);
				cal.add(Calendar.DATE, day);
				
				Date oWorkDate = cal.getTime();
				label = AppState.formatMonthDay(oWorkDate.getMonth() + 1, oWorkDate.getDate());

				// This centres the label in its day cell: plotWidth / (periodCount × 2) is
				// half a cell when the cells split the width evenly, e.g. 700 px over 7 days gives
				// 50 px.
				float x = plotLeft + (cellWidth * day) + (plotWidth / (periodCount * 2)) - (smallTextPaint.measureText(label) / 2f);

				if (this.isCellAboveBaseSize()) {

					// With large cells only odd-indexed days (the 2nd, 4th and so on) get a label;
					// those labels alternate rows, starting on the 12 dp row.
					if (day % 2 == 1) {
						
						if (topLine) {
							legendValue = plotBottom + (int)(12f * getMetrics().density);
							topLine = false;
						} else {
							legendValue = plotBottom + (int)(24f * getMetrics().density);
							topLine = true;
						}
						
						// The last day's label is shifted 10 dp left, keeping it off the right
						// edge.
						if ((day + 1) == periodCount) {
							graphCanvas.drawText(label,
									x - (10f * getMetrics().density),
									legendValue, smallTextPaint);
						} else {
							graphCanvas.drawText(label,
									x,
									legendValue, smallTextPaint);
						}
					}
				} else {
			
					// With smaller cells every day is labelled, even-indexed days on the 24 dp row
					// and odd-indexed days on the 12 dp row.
					if (day % 2 == 0) {
						legendValue = plotBottom +(int)(24f * getMetrics().density);
					} else {
						legendValue = plotBottom +(int)(12f * getMetrics().density);
					}

					graphCanvas.drawText(label,
							x , legendValue, smallTextPaint);
				}
	
			}

		} catch(OutOfMemoryError e) {
			Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError",
			Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "DrawScale Exception",
			Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Recomputes the plot frame and redraws only the grid and date labels, without loading data or
	 * touching the axes; used on the in-place redraw path.
	 */
	private void refreshScale() {

		try {

			updateLayoutMetrics();

			drawScale();

		} catch(OutOfMemoryError e) {
			Toast.makeText(getBaseContext(), "DrawScale OutOfMemoryError",
			Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "DrawScale Exception",
			Toast.LENGTH_LONG).show();
		}

	}

	private void updateLayoutMetrics() {

		try {
			// This sets the plot frame every other routine reads: left edge plotLeft, right
			// edge plotRight, top plotTop, bottom plotBottom, width plotWidth and height
			// plotHeight. It must run after graphHeight is known and before drawScale or any
			// *ToY call.
			plotLeft = basePadding * getMetrics().density ;
			plotRight = graphWidth - plotLeft ;
			plotTop = labelMargin * getMetrics().density ;
			plotBottom = graphHeight - (headerHeight * getMetrics().density) ;
			plotWidth = plotRight - plotLeft ;
			plotHeight = plotBottom - plotTop ;

			// Unit caption sizes follow the current orientation, 8 dp in landscape and 9 dp in
			// portrait, and replace the 10 dp sizes set in CreateInit on every layout update.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				unitLabelPaint.setTextSize(8 * getMetrics().density);
				headerSubPaint.setTextSize(8 * getMetrics().density);
				unitLabelPaintAlt.setTextSize(8 * getMetrics().density);
			} else {
				unitLabelPaint.setTextSize(9 * getMetrics().density);
				headerSubPaint.setTextSize(9 * getMetrics().density);
				unitLabelPaintAlt.setTextSize(9 * getMetrics().density);
			}
		} catch (Exception e) {

		}

	}


	/**
	 * A sync starts for category 1 and for category 2 whenever IxdadexTable has a collaboration
	 * entry for that category. syncTask keeps only the last one started, and any exception is
	 * swallowed.
	 */
	private void startSyncs() {
		try {
			Log.i("WeightGraph2", "StartIXDADEXSync-----------------");
            if(IxdadexTable.loadCollaboByCategory(1) != null) {
	            syncTask = new DataSyncTask(this, 1);
	            syncTask.execute();
            } else {
        		Log.i("WeightGraph2", "[ERR]連携するデバイスがない");
            }

			Log.i("WeightGraph2", "StartIXDADEXSync-----------------");
            if(IxdadexTable.loadCollaboByCategory(2) != null) {
	            syncTask = new DataSyncTask(this, 2);
	            syncTask.execute();
            } else {
        		Log.i("WeightGraph2", "[ERR]連携するデバイスがない");
            }
		}catch(Exception e){
			e.getMessage();
			Log.e("WeightGraph2", "StartIXDADEXSync failed", e);
		}
	}

	/**
	 * Rounds a one-decimal value up to the next half unit by editing its text: a last digit 1–4
	 * becomes 5 (72.3 → 72.5), 6–9 drops the digit and point and adds 1 to the whole part (72.8 →
	 * 73.0), and 0 or 5 is kept. It relies on String.valueOf giving exactly one digit after the
	 * point, which the callers' setScale(1) rounding provides for ordinary values.
	 */
	private float roundUpNice(float val) {

		String diff = String.valueOf(val);
		int diffLast = Integer.parseInt(diff.substring(diff.length() - 1));

		if ((diffLast >= 1) && (diffLast <= 4)) {

			diff = diff.substring(0, diff.length() - 1);

			diff += "5";

		} else if ((diffLast >= 6) && (diffLast <= 9)) {

			diff = diff.substring(0, diff.length() - 2);

			diff = String.valueOf(Integer.parseInt(diff) + 1);

			diff += ".0";

		}

		return Float.parseFloat(diff);

	}

	/**
	 * Double form of roundUpNice with the same text rules, used for the BMI axis: 24.8 → 25.0,
	 * 24.3 → 24.5.
	 */
	private double roundUpNiceDouble(double val) {

		String diff = String.valueOf(val);
		int diffLast = Integer.parseInt(diff.substring(diff.length() - 1));

		if ((diffLast >= 1) && (diffLast <= 4)) {

			diff = diff.substring(0, diff.length() - 1);

			diff += "5";

		} else if ((diffLast >= 6) && (diffLast <= 9)) {

			diff = diff.substring(0, diff.length() - 2);

			diff = String.valueOf(Integer.parseInt(diff) + 1);

			diff += ".0";

		}

		return Double.parseDouble(diff);

	}

	/**
	 * Rounds a one-decimal value down to a half unit by text: a last digit 0–4 becomes 0 (67.3 →
	 * 67.0), any other becomes 5 (67.8 → 67.5). Same one-decimal precondition as roundUpNice.
	 */
	private float roundDownNice(float val) {

		String diff = String.valueOf(val);
		int diffLast = Integer.parseInt(diff.substring(diff.length() - 1));

		if ((diffLast >= 0) && (diffLast <= 4)) {

			diff = diff.substring(0, diff.length() - 1);

			diff += "0";

		} else {

			diff = diff.substring(0, diff.length() - 1);

			diff += "5";

		}

		return Float.parseFloat(diff);

	}

	/**
	 * Double form of roundDownNice for the BMI axis: 21.6 → 21.5, 21.4 → 21.0.
	 */
	private double roundDownNiceDouble(double val) {

		String diff = String.valueOf(val);
		int diffLast = Integer.parseInt(diff.substring(diff.length() - 1));

		if ((diffLast >= 0) && (diffLast <= 4)) {

			diff = diff.substring(0, diff.length() - 1);

			diff += "0";

		} else {

			diff = diff.substring(0, diff.length() - 1);

			diff += "5";

		}

		return Double.parseDouble(diff);

	}

	/**
	 * Sets the minutes axis from range[0] as filled by getActivityRangeByDate: up to 3600 gives
	 * 0..3600 in 600 steps, while 5000 gives ceil(5000 / 3600) = 2, so 0..7200 in 1200 steps. A
	 * value of 0 or less keeps the defaults, and exceptions leave the previous axis.
	 */
	private void updateMinutesScale() {

		try {
			double range[] = new double[2];

			ActivityExtDayRecord activityrec = new ActivityExtDayRecord();
			activityrec.getActivityRangeByDate(rangeStart, rangeEnd, range);

			if (range[0] <= 0) {

				minutesUpper = ACTIVITY_MAX;
				minutesStep = ACTIVITY_STEP;
			} else {
				minutesUpper = (int) (Math.ceil( range[0] / 3600 )*3600);
				minutesStep = (int) (Math.ceil( range[0] / 3600 )*600);
			}
		} catch (Exception e) {
			//do nothing
		}
	}

	/**
	 * Builds the BMI axis with the same steps as updateWeightScale, but from the range loaded in
	 * drawGraph and a shorter pattern list. If roundToOneDecimal yields 24.8 and 21.6 for a
	 * 24.3..22.1 range, the 3.2 span is widened to 21.5..25.0, the step 3.5 / 6 ≈ 0.58 rises to 1,
	 * the centre 23.25 rounds to 23, and the axis becomes 20..26.
	 */
	private void updateBmiScale(double[] range) {

		try {
			if ((range[0] == 0) && (range[1] == 0)) {

				bmiUpper = BMI_MAX2;
				bmiLower = BMI_MIN;
				bmiStep = BMI_STEP;
				bmiDivisions = (int)((BMI_MAX2 - BMI_MIN) / bmiStep);

			} else {


				bmiUpper = BmiRecord.roundToOneDecimal(range[0] + 0.5);
				bmiLower = BmiRecord.roundToOneDecimal(range[1] - 0.5);

				// new BigDecimal(double) keeps the value's exact binary expansion, so the half-up
				// setScale(1) is what brings it back to one clean decimal before the text-based
				// rounding.
				bmiUpper = new BigDecimal(bmiUpper).setScale(1, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_CEILING).doubleValue();
				bmiLower = new BigDecimal(bmiLower).setScale(1, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_FLOOR).doubleValue();

				// Spans over 3 units are first widened outward to half units, which lets the
				// centre and step below land on rounder numbers.
				if ((bmiUpper - bmiLower) > 3) {

					bmiUpper = roundUpNiceDouble(bmiUpper);
					bmiLower = roundDownNiceDouble(bmiLower);

				}

				BigDecimal bd = new BigDecimal((bmiUpper + bmiLower) / 2);
				double wo = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				bmiStep = (bmiUpper - bmiLower) / bmiDivisions;

				// The first pattern not smaller than span / 6 becomes the step. Steps under 5
				// centre the axis on the midpoint rounded to a whole number, larger steps on the
				// midpoint rounded to a multiple of 10, e.g. 85 → 90.
				double[] patterns = {1, 2, 5, 10, 15, 20, 25, 50, 75};
				int i;
				for (i = 0; i < patterns.length; i++) {

					if (bmiStep <= patterns[i]) {
						if (patterns[i] < 5) {
							wo = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						} else {

							bd = new BigDecimal((bmiUpper + bmiLower) / 2 / 10);
							wo = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
							wo *= 10;

						}

						bmiStep = patterns[i];

						break;

					}
				}
				// 該当する刻みがない場合は先頭を基準にする
				if (i >= patterns.length) i = 0;

				bmiUpper = new BigDecimal(wo + bmiStep * (bmiDivisions / 2.0)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				bmiLower = new BigDecimal(wo - bmiStep * (bmiDivisions / 2.0)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				// If the centred six-step axis no longer covers the data's top or bottom, it is
				// rebuilt once with the next pattern up, re-centred the same way.
				if (bmiUpper < (range[0])
						|| bmiLower > (range[1])) {

					float newWo;
					if (patterns[i + 1] < 5) {
						newWo = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

					} else {

						bd = new BigDecimal((bmiUpper + bmiLower) / 2 / 10);
						newWo = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						newWo *= 10;

					}
					bmiStep = patterns[i + 1];
					bmiUpper = new BigDecimal(newWo + bmiStep * (bmiDivisions / 2.0)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					bmiLower = new BigDecimal(newWo - bmiStep * (bmiDivisions / 2.0)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				}

				// The clamps shift the axis rather than shrink it: an axis above 100 becomes 100 −
				// 6 × step up to 100, one below 0 becomes 0 up to 6 × step.
				if (bmiUpper > BMI_MAX) {

					bmiUpper = BMI_MAX;
					bmiLower = new BigDecimal(bmiUpper - (bmiStep * bmiDivisions)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				}

				if (bmiLower < BMI_MIN) {

					bmiLower = BMI_MIN;
					bmiUpper = new BigDecimal(bmiLower + (bmiStep * bmiDivisions)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				}

			}
		} catch (Exception e) {

		}

	}

	/**
	 * Builds the body-fat axis from range[0] as the top and range[1] as the bottom of the period's
	 * values. For 25.4 and 23.0: padding gives 25.9 and 22.5, the 3.4 span widens to 22.5..26.0,
	 * step 3.5 / 6 ≈ 0.58 rises to 1, the centre 24.25 rounds to 24, and the axis is 21..27 in
	 * steps of 1. Exceptions leave the previous axis.
	 */
	private void updateBodyFatScale(){

		try {

			float range[] = new float[2] ;
			WeightRecord rec = new WeightRecord();
			int countWeight = rec.getBodyFatMaxMin(rangeStart, rangeEnd, range);

			// No records, or a single record at 0, count as no data and get the default 0..30
			// axis.
			if (countWeight != 0 && !(countWeight == 1 && range[0] == 0 && range[1] == 0)) {
			//範囲データがある
				bodyFatUpper = range[0] + 0.5f;
				bodyFatLower = range[1] - 0.5f;

				// new BigDecimal(float) carries the float's exact binary value, so 25.9f becomes
				// 25.899999…, and the half-up setScale(1) restores 25.9.
				bodyFatUpper = new BigDecimal(bodyFatUpper).setScale(1, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_CEILING).floatValue();
				bodyFatLower = new BigDecimal(bodyFatLower).setScale(1, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();

				if ((bodyFatUpper - bodyFatLower) > 3) {

					bodyFatUpper = roundUpNice(bodyFatUpper);
					bodyFatLower = roundDownNice(bodyFatLower);
				}

				BigDecimal bd = new BigDecimal((bodyFatUpper + bodyFatLower) / 2);
				float wo = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				bodyFatStep = (bodyFatUpper - bodyFatLower) / bodyFatDivisions;

				double[] patterns = {1, 2, 5, 10, 15, 20, 25, 50, 75};
				int i;
				for (i = 0; i < patterns.length; i++) {

					if (bodyFatStep <= patterns[i]) {
						if (patterns[i] < 5) {
							wo = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						} else {

							bd = new BigDecimal((bodyFatUpper + bodyFatLower) / 2 / 10);
							wo = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
							wo *= 10;

						}

						bodyFatStep = (float)patterns[i];

						break;
					}
				}
				// 該当する刻みがない場合は先頭を基準にする
				if (i >= patterns.length) i = 0;

				// wo is the centre; the six bands are split three above and three below it.
				bodyFatUpper = new BigDecimal(wo + bodyFatStep * (bodyFatDivisions / 2.0f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				bodyFatLower = new BigDecimal(wo - bodyFatStep * (bodyFatDivisions / 2.0f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				// Compared with the unpadded range, so the data itself, not the 0.5 margin, must
				// fit.
				if (bodyFatUpper < range[0] || bodyFatLower > range[1]) {

					float newWo;
					if (patterns[i + 1] < 5) {
						newWo = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

					} else {

						bd = new BigDecimal((bodyFatUpper + bodyFatLower) / 2 / 10);
						newWo = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						newWo *= 10;

					}
					bodyFatStep = (float)patterns[i + 1];
					bodyFatUpper = new BigDecimal(newWo + bodyFatStep * (bodyFatDivisions / 2.0f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					bodyFatLower = new BigDecimal(newWo - bodyFatStep * (bodyFatDivisions / 2.0f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				}

				if (bodyFatUpper > BODYFAT_MAX) {

					bodyFatUpper = BODYFAT_MAX;
					bodyFatLower = new BigDecimal(bodyFatUpper - (bodyFatStep * bodyFatDivisions)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				}

				if (bodyFatLower < BODYFAT_MIN) {

					bodyFatLower = BODYFAT_MIN;
					bodyFatUpper = new BigDecimal(bodyFatLower + (bodyFatStep * bodyFatDivisions)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				}

			}else{	//データがないか、1データしかなくて、その値も0
				bodyFatUpper =BODYFAT_MAX2;
				bodyFatLower = BODYFAT_MIN;
				bodyFatStep = BODYFAT_STEP;
				bodyFatDivisions = (int)((BODYFAT_MAX2 - BODYFAT_MIN) / bodyFatStep);
			}
		} catch (Exception e) {
			//do nothing
		}
	}


	 /**
	  * Sets the step axis from range[0], the top of the period's daily step counts; the source
	  * depends on the two activity-display preferences, matching the sources drawGraph uses for
	  * the bars. Exceptions leave the previous axis.
	  */
	 private void updateStepsScale() {

		try {
			WalkDbManager walkDbManager = new WalkDbManager(this);
			int range[] = new int[2] ;

			if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1){
				if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 1){
					//ピンク＋赤の値を求めて大きい方を選ぶ
					walkDbManager.getMaxMinValue2(rangeStart, rangeEnd, range);
					int range2[] = new int[2];

					ActivityExtDayRecord activityrec = new ActivityExtDayRecord();
					activityrec.getStepRange(rangeStart, rangeEnd, range2);
					// In the combined mode the larger of the two maxima wins, so bars from either
					// source fit.
					if(range[0] < range2[0])	range[0] = range2[0];

				}else{
					walkDbManager.getMaxMinValue(rangeStart, rangeEnd, range);
				}
			}else{
				walkDbManager.getMaxMinValue(rangeStart, rangeEnd, range);
			}

			if (range[0] <= 0) {

				stepsUpper = STEPS_MAX;
				stepsStep = STEPS_STEP;

			} else {
				// 15000 steps give ceil(15000 / 12000) = 2, so the axis is 0..24000 in steps of
				// 4000; 0 or no data keeps 0..12000 in steps of 2000.
				stepsUpper = (int) (Math.ceil((double)range[0] / 12000) * 12000);
				stepsStep = (int) (Math.ceil((double)range[0] / 12000) * 2000);
			}
		} catch (Exception e) {
			//do nothing
	    }
	 }


	/**
	 * 体重の最小値・最大値から表示範囲を決める
	 */
	private void updateWeightScale(){
		// Kilogram example, if convertWeightForInput yields 72.8 and 67.6 for a 72.3..68.1 range:
		// the 5.2 span widens to 67.5..73.0, step 5.5 / 6 ≈ 0.92 rises to 1, the centre 70.25
		// rounds to 70, and the axis is 67..73. A 20.0..80.0 range converted unchanged pads to
		// 19.5..80.5, needs a step of 15 centred on 50, and gives 5..95.
		try {

			float range[] = new float[2] ;
			WeightRecord rec = new WeightRecord();
			int countWeight = rec.getWeightMaxMin(rangeStart, rangeEnd, range);

			if (countWeight == 0 || (countWeight == 1 && range[0] == 0 && range[1] == 0)) {
			//データがないか、1データしかなくて、その値も0
				if(AppState.getWeightUnitKbn() == 0){
					weightUpper = KILO_WEIGHT_MAX2;
					weightLower = KILO_WEIGHT_MIN;
					weightStep = KILO_WEIGHT_STEP;
				}else{
					weightUpper = POUND_WEIGHT_MAX2;
					weightLower = POUND_WEIGHT_MIN2;
					weightStep = POUND_WEIGHT_STEP;
				}
				weightDivisions = (int)((weightUpper - weightLower) / weightStep);

			} else {
			//範囲データがある
				weightUpper = rec.convertWeightForInput(range[0] + 0.5f);
				weightLower = rec.convertWeightForInput(range[1] - 0.5f);

				weightUpper = new BigDecimal(weightUpper).setScale(1, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_CEILING).floatValue();
				weightLower = new BigDecimal(weightLower).setScale(1, BigDecimal.ROUND_HALF_UP).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
				if ((weightUpper - weightLower) > 3) {

					weightUpper = roundUpNice(weightUpper);
					weightLower = roundDownNice(weightLower);
				}

				BigDecimal bd = new BigDecimal((weightUpper + weightLower) / 2);
				float wo = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				weightStep = (weightUpper - weightLower) / weightDivisions;

				// The weight list adds 2.5 and steps up to 200 to the values in the body-fat and
				// BMI lists.
				double[] patterns = {1, 2, 2.5, 5, 10, 15, 20, 25, 50, 75, 100, 150, 200};
				int i;
				for (i = 0; i < patterns.length; i++) {

					if (weightStep <= patterns[i]) {
						if (patterns[i] < 5) {
							wo = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        	        	} else {

							bd = new BigDecimal((weightUpper + weightLower) / 2 / 10);
							wo = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
							wo *= 10;

						}
						weightStep = (float) patterns[i];

						break;

					}
				}
				// 該当する刻みがない場合は先頭を基準にする
				if (i >= patterns.length) i = 0;

				weightUpper = new BigDecimal(wo + weightStep * (weightDivisions / 2.0f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				weightLower = new BigDecimal(wo - weightStep * (weightDivisions / 2.0f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				// Coverage is tested against the converted, unpadded data range; a miss rebuilds
				// the axis once with the next pattern.
				if (weightUpper < rec.convertWeightForInput(range[0]) || weightLower > rec.convertWeightForInput(range[1])) {

					float newWo;
					if (patterns[i + 1] < 5) {
						newWo = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
					} else {

						bd = new BigDecimal((weightUpper + weightLower) / 2 / 10);
						newWo = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
						newWo *= 10;

					}
					weightStep = (float) patterns[i + 1];
					weightUpper = new BigDecimal(newWo + weightStep * (weightDivisions / 2.0f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					weightLower = new BigDecimal(newWo - weightStep * (weightDivisions / 2.0f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				}
			}

			// Clamping applies to the default axis too; a data axis centred at 20 with step 10
			// would reach −10, so it becomes 0..60.
			if(AppState.getWeightUnitKbn() == 0) {		//kg
				if (weightUpper > KILO_WEIGHT_MAX) {
					weightUpper = KILO_WEIGHT_MAX;
					weightLower = new BigDecimal(weightUpper - (weightStep * weightDivisions)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				}
				if (weightLower < KILO_WEIGHT_MIN) {

					weightLower = KILO_WEIGHT_MIN;
					weightUpper = new BigDecimal(weightLower + (weightStep * weightDivisions)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				}
			}else{									//ポンド
				if (weightUpper > POUND_WEIGHT_MAX) {
					weightUpper = POUND_WEIGHT_MAX;
					weightLower = new BigDecimal((weightUpper - (weightStep * weightDivisions))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				}
				if (weightLower < POUND_WEIGHT_MIN) {

					weightLower = POUND_WEIGHT_MIN;
					weightUpper = new BigDecimal(weightLower + (weightStep * weightDivisions)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				}
			}

		} catch (Exception e) {
			//do nothing
	    }
	}


    /**
     * Sets the layout and sizes the title text to the display width before CreateInit, which looks
     * up the layout's views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // タイトルの文字サイズを画面幅に合わせて調整する
        setContentView(LayoutIds.weight_graph2);
        TextView tv = (TextView)findViewById(ViewIds.title_text);
        float tmpFontSize = AppState.fitTextSize(getText(StringIds.title_weight_graph).toString(), getDisplayWidth(), getMetrics());
        tv.setTextSize(tmpFontSize);

		CreateInit();
    }

    /**
     * Btn_Click_Rotation calls this again, so every step here, including the sync start and paint
     * creation, repeats per rotation request. Paints are created with default sizes and then
     * adjusted for orientation; the header width is fixed here from measured text, and graphHeight
     * is only known once the layout listener has fired.
     */
    @Override
    protected void CreateInit(){

    	super.CreateInit();

		setRefreshListener(this);

		// OMRON同期
		startSyncs();

		// 歩数・活動量表示ボタン
		walkModeButton = (Button) findViewById(ViewIds.walk_mode_button);
		rangeLength = defaultTotalSpan ;
		unitType = 1;

		//グラフ表示区間の設定
		updateRangeForExpand(false);

		onDataUpdated();


        // Top margin in dp that updateLayoutMetrics turns into plotTop; it must be set before the
        // first draw.
        labelMargin = 18f ;


		// 体重の目盛り
		valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valueTextPaint.setColor(Color.BLACK);
		valueTextPaint.setTextSize(13 * getMetrics().density);

		bodyFatTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bodyFatTextPaint.setColor(Color.MAGENTA);
		bodyFatTextPaint.setTextSize(13 * getMetrics().density);

		bmiTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bmiTextPaint.setColor(bmiColor);
		bmiTextPaint.setTextSize(13 * getMetrics().density);

		// 歩数の目盛り
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// labelPaint and unitLabelPaintAlt share the weight-line colour and draw the step labels
		// and step caption; headerTextPaint and headerSubPaint draw the activity-minute labels and
		// caption.
		labelPaint.setColor(getResources().getColor(ColorIds.weight_line));
		labelPaint.setTextSize(13 * getMetrics().density);
		
		unitLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unitLabelPaint.setColor(Color.BLACK);
		unitLabelPaint.setTextSize(10 * getMetrics().density);
		
		percentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		percentPaint.setColor(Color.MAGENTA);
		percentPaint.setTextSize(10 * getMetrics().density);

		unitLabelPaintAlt = new Paint(Paint.ANTI_ALIAS_FLAG);
		unitLabelPaintAlt.setColor(getResources().getColor(ColorIds.weight_line));
		unitLabelPaintAlt.setTextSize(10 * getMetrics().density);
		
		activityPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// activityPaint and extDayPaint start as half-transparent black, but each bar sets a
		// shader that replaces the solid colour.
		activityPaint.setARGB(125, 0, 0, 0);

		extDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		extDayPaint.setARGB(125, 0, 0, 0);
		
		// 活動量の目盛り
		headerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		headerTextPaint.setColor(getResources().getColor(ColorIds.activity_label));
		headerTextPaint.setTextSize(13 * getMetrics().density);

		headerSubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		headerSubPaint.setColor(getResources().getColor(ColorIds.activity_label));
		headerSubPaint.setTextSize(10 * getMetrics().density);

		// 点プロット用
		weightDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		weightDotPaint.setColor(getResources().getColor(ColorIds.weight_line));
		weightDotPaint.setAntiAlias(true);
		weightDotPaint.setStrokeWidth(2 * getMetrics().density);

		magentaDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		magentaDotPaint.setColor(Color.MAGENTA);
		magentaDotPaint.setAntiAlias(true);
		magentaDotPaint.setStrokeWidth(2 * getMetrics().density);

		bmiDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bmiDotPaint.setColor(bmiColor);
		bmiDotPaint.setAntiAlias(true);
		bmiDotPaint.setStrokeWidth(2 * getMetrics().density);
		
		// 点の値表示用
		pointValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointValuePaint.setColor(Color.BLACK);
		pointValuePaint.setTextSize(13 * getMetrics().density);

		rotateButton = (Button) findViewById(ViewIds.rotate_button);

		// ヘッダー幅は目盛りの数値と単位表示の広い方に合わせる
		if (((int) valueTextPaint.measureText("99999") > ((int) unitLabelPaint.measureText("(" + getResources().getString(StringIds.header_width_label) + ")")))) {
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				headerImage.setLayoutParams(new LinearLayout.LayoutParams((int) (valueTextPaint.measureText("99999") + (10f * getMetrics().density)), LinearLayout.LayoutParams.MATCH_PARENT));
			} else {
				headerImage.setLayoutParams(new LinearLayout.LayoutParams((int) (valueTextPaint.measureText("99999") + (25f * getMetrics().density)), LinearLayout.LayoutParams.MATCH_PARENT));
				valueTextPaint.setTextSize(11 * getMetrics().density);
				bodyFatTextPaint.setTextSize(11 * getMetrics().density);
				labelPaint.setTextSize(11 * getMetrics().density);
				headerTextPaint.setTextSize(11 * getMetrics().density);
			}
		} else {
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				headerImage.setLayoutParams(new LinearLayout.LayoutParams((int) (unitLabelPaint.measureText("(" + getResources().getString(StringIds.header_width_label) + ")") + (10f * getMetrics().density)), LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			headerImage.setLayoutParams(new LinearLayout.LayoutParams((int) (unitLabelPaint.measureText("(" + getResources().getString(StringIds.header_width_label) + ")") + (25f * getMetrics().density)), LinearLayout.LayoutParams.MATCH_PARENT));
			valueTextPaint.setTextSize(11 * getMetrics().density);
			bodyFatTextPaint.setTextSize(11 * getMetrics().density);
			labelPaint.setTextSize(11 * getMetrics().density);
			headerTextPaint.setTextSize(11 * getMetrics().density);
		}
		}

        //	表示モード　デフォルトは体重・BMI
    	preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Walk mode and its button image come from preferences, so the mode survives rotation and
		// restarts.
		walkMode = preferences.getInt("PrefWeightGraphWalkMode",0);
		if(walkMode==1){
			// 表示モード＝活動量
			walkModeButton.setBackgroundResource(DrawableIds.walk_mode_on);
			if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
					&& PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0){
				walkModeButton.setBackgroundResource(DrawableIds.walk_mode_on_minutes);
			}
		}else{
			// 表示モード＝体重・BMI
			walkModeButton.setBackgroundResource(DrawableIds.walk_mode_off);
			if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
					&& PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0){
				walkModeButton.setBackgroundResource(DrawableIds.walk_mode_off_minutes);
			}
		}

   	    preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// PrefWeightGraphRotVertical defaults to true, so the screen opens in portrait unless
		// landscape was saved.
		if(!preferences.getBoolean("PrefWeightGraphRotVertical", true)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			rotateButton.setBackgroundResource(DrawableIds.rotate_landscape);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			rotateButton.setBackgroundResource(DrawableIds.rotate_portrait);
		}

 		if (graphLayoutListener != null) graphView.getViewTreeObserver().removeGlobalOnLayoutListener(graphLayoutListener);
 		graphView.getViewTreeObserver().addOnGlobalLayoutListener(graphLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
					// graphHeight is refreshed on every layout pass; updateLayoutMetrics reads it
					// to place plotBottom.
					graphHeight = graphView.getHeight() ;
			}

		});

		setupTabs(this,
				TabConstants.TabType.TAB_GRAPH,
				AppConstants.packageName,
				"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.WeightDisp");
		// グラフ画面のタイトル切り替え
		boolean LM184SFlag = FeatureFlags.isEnabled();
		// Either flag swaps the title text; the same pair also changes what BtnBack_Click does.
		boolean LM184SFlag2 = AppVariantChecker.isOfficialBuild();
		if( LM184SFlag || LM184SFlag2) {
			TextView tv2 = (TextView) findViewById(ViewIds.title_text);
			tv2.setText(getString(StringIds.title_graph_alt));
		}

    }

	// 同期処理などから呼び出される再描画
	@Override
	public void refresh(boolean showBar, boolean showHeader, boolean fullSize) {

		// Passes the flags unchanged to redrawGraph.
		redrawGraph(showBar, showHeader, fullSize);

	}

	/**
	 * showBar picks between a full drawGraph on a DrawTask and an in-place redraw that repaints
	 * only the scale and copies graphBitmap to the surface. While busy, a background request is
	 * dropped rather than queued.
	 */
	public void redrawGraph(boolean showBar, boolean showHeader, boolean fullSize) {

		try {

			onLayoutReady();

			surfaceCanvas = surfaceHolder.lockCanvas();

			if (showBar) { // バックグラウンドで描画を実行

				if (!busy) { // 実行中は表示更新なし

					busy = true;

					redrawTask = new DrawTask(this, showHeader, fullSize);
					redrawTask.execute();

				}

			} else { // その場で描画する

				initBitmaps(false, fullSize);

				refreshScale();

				scrollPosition = computeSnapPosition();

				refreshControls();
				// scrollPosition is snapped first, and the bitmap is drawn shifted left by it so
				// the surface shows that part of the graph.
				surfaceCanvas.drawBitmap(graphBitmap, scrollPosition * (-1f), 0, null);

				surfaceHolder.unlockCanvasAndPost(surfaceCanvas);

				updateRangeLabel();
				onDataUpdated();

			}

		} catch (Exception e) {
			// On failure the surface is released when a canvas was obtained, onDataUpdated runs as
			// on the success path, and a toast reports the error.
			if (surfaceCanvas != null) {
				try { surfaceHolder.unlockCanvasAndPost(surfaceCanvas); } catch (Exception ex) {}
			}

			// 警告表示
			onDataUpdated();
			Toast toast = Toast.makeText(getBaseContext(), "ReDraw Exception",
			Toast.LENGTH_LONG);
			toast.show();

		}
	}

	@Override
	public void BtnBack_Click(View v){
		// When either flag is set and the screen is in landscape, Back returns to portrait through
		// Btn_Click_Rotation instead of leaving the screen.
		boolean LM184SFlag = FeatureFlags.isEnabled();
		boolean LM184SFlag2 = AppVariantChecker.isOfficialBuild();
		if(LM184SFlag || LM184SFlag2) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Btn_Click_Rotation(v);
			} else {
				super.BtnBack_Click(v);
			}
		}else{
			super.BtnBack_Click(v);
		}
	}

	public void BtnWalkMode_Click(View v){
		// Presses are ignored while a background draw is running.
		if(busy == false) {
			try {
				preferences = PreferenceManager.getDefaultSharedPreferences(this);
				// The mode is read back from preferences, not from the walkMode field, then
				// flipped, saved with commit and redrawn in the background with header and full
				// size.
				walkMode = preferences.getInt("PrefWeightGraphWalkMode", 0);
				if (walkMode == 0) {		//体重・BMI->活動量（歩数）
					walkMode = 1;
					walkModeButton.setBackgroundResource(DrawableIds.walk_mode_on);
					if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
							&& PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0){
						walkModeButton.setBackgroundResource(DrawableIds.walk_mode_on_minutes);
					}
				}else{						//活動量（歩数）->体重・BMI
					walkMode = 0;
					walkModeButton.setBackgroundResource(DrawableIds.walk_mode_off);
					if(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
							&& PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0){
						walkModeButton.setBackgroundResource(DrawableIds.walk_mode_off_minutes);
					}
				}

				// Preferenceに保存する
				SharedPreferences.Editor prefsEditor = preferences.edit();
				prefsEditor.putInt("PrefWeightGraphWalkMode", walkMode);
				prefsEditor.commit();
				drawState = 0;
				redrawGraph(true, true, true);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Requests the opposite of the current orientation, saves true for portrait and false for
	 * landscape, and reruns CreateInit to rebuild paints, header width and listeners. It writes
	 * through the preferences field that CreateInit has already set.
	 */
	public void Btn_Click_Rotation(View v) {

		boolean isVertical = true;

		try {

			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				rotateButton.setBackgroundResource(DrawableIds.rotate_landscape);
				isVertical = false;
			} else {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				rotateButton.setBackgroundResource(DrawableIds.rotate_portrait);
			}

			// Preferenceに保存する
			SharedPreferences.Editor prefsEditor = preferences.edit();
			prefsEditor.putBoolean("PrefWeightGraphRotVertical", isVertical);
			prefsEditor.commit();

			System.gc();

			// 初期化し直す
			CreateInit();
		} catch (Exception e) {
			e.getMessage();
		}

	}

	/**
	 * Maps activity minutes like stepsToY: with 0..3600, plotBottom 500 and plotHeight 400, 900
	 * gives 500 − 900 × 400 / 3600 = 400.
	 */
	protected float minutesToY(double minutesValue) {

		float retVal = 0f;

		try {
			if (minutesValue <= minutesLower) {
				retVal = plotBottom;
			} else if (minutesValue >= minutesUpper) {
				retVal = plotTop;
			} else {
				float zanni = plotHeight;
				retVal = (float)(plotBottom - ((minutesValue - minutesLower) * zanni / (minutesUpper - minutesLower)));
			}
		} catch (Exception e) {

		}

		return retVal;

	}


    // 非同期処理用タスク
    public class DrawTask extends CalendarGraphActivity.RedrawTask {

        /**
         * Background draw task: rotateButton is made unclickable while drawGraph runs and
         * clickable again after the parent's onPostExecute, so rotation presses are ignored during
         * the draw.
         */
        public DrawTask(Context context, boolean showHeader, boolean fullSize) {
            super(context, showHeader, fullSize);
        }


        @Override
     	protected Integer doInBackground(Integer... params) {
			rotateButton.setClickable(false);
            try {

                drawGraph(redrawTopLabel);

                // A cancelled task returns -1 and a finished one 0; drawGraph's own true or false
                // result is not passed on.
                if (this.isCancelled()) {
                    return -1;
                }

             } catch (Exception e) {

                // 例外発生をユーザ通知
                Toast toast = Toast.makeText(getBaseContext(), "doInBackground Exception",
                Toast.LENGTH_LONG);
                toast.show();

            }

            return 0;

        }

        // バックグランド処理フェーズ完了
        @Override
        protected void onPostExecute(Integer result) {
        	super.onPostExecute(result);
			rotateButton.setClickable(true);
        }

    }

    
	@Override
	public void onPause() {

		super.onPause();

	}


	/**
	 * タブ設定
	 *
	 * @param activity
	 * @param tabType
	 */
	public void setupTabs(Activity activity, TabType tabType, String instanceName, String className) {
		//	「開く」ボタン設定
		TabNavigation.setupTabSwitch(WeightGraph2.this, activity, tabType, instanceName, className);
	}


}
