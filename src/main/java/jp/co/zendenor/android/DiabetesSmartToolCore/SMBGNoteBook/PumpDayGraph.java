package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import app.db.BasalRecord2;
import app.db.BolusRecord;
import app.db.PompStopRecord;
import app.glucose2.IntList;
import app.glucose2.ReadingSummary;
import java.util.ArrayList;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;

/**
 * One pump (CSII) day as the pump graphs draw it over one day's width: the one-day pump graph
 * (GraphDisp01_Land_CSII) and each page of the daily pump graph (GraphDisp02_Land_CSII). Built
 * for a date, it holds the day's per-minute basal (zero while the pump is stopped) and bolus
 * (ReadingSummary) and the basal and bolus scales that fit them.
 */
class PumpDayGraph {

	/** Takes one touch item of a bolus mark: its bounds, drawing matrix and bolus id. */
	interface MarkSink {
		void add(float left, float top, float right, float bottom, Matrix matrix, int bolusId);
	}

	final ReadingSummary pumpData = new ReadingSummary();
	/** Basal scale top and its label step, bolus scale top and its label step (six steps each). */
	double maxBgScale, maxImScale, maxCarboScale, maxImsulinmScale;
	final Paint basalPaint, bolusPaint, pumpLabelPaint, outlinePaint;
	/** The bolus mark and its pressed form; recycled when draw ends, so sinks keep copies. */
	Bitmap bolusMark, bolusMarkSelected;
	private final boolean hasBasal;
	private final Resources resources;
	private final float density;
	private final double minBgScale = 0, minCarboScale = 0;
	private float density2, graphWidth, topPadding, graphTop, graphHeight;

	PumpDayGraph(Resources resources, float density, float textSize, int year, int month, int day) {
		this.resources = resources;
		this.density = density;
		(basalPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setTextSize(textSize);
		basalPaint.setColor(resources.getColor(ColorIds.primaryLine));
		basalPaint.setStrokeWidth(density * 1.0F);
		basalPaint.setAntiAlias(true);
		(bolusPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setTextSize(textSize);
		bolusPaint.setColor(resources.getColor(ColorIds.secondaryLine));
		bolusPaint.setStrokeWidth(density * 1.0F);
		bolusPaint.setAntiAlias(true);
		(pumpLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setTypeface(Typeface.DEFAULT_BOLD);
		pumpLabelPaint.setStyle(Paint.Style.FILL);
		pumpLabelPaint.setColor(resources.getColor(ColorIds.labelText));
		pumpLabelPaint.setTextSize(density * 14.0F);
		// the halo drawn under each bolus total
		(outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setTextSize(14.0f * density);
		outlinePaint.setStrokeWidth(1.0f * density);
		outlinePaint.setColor(Color.DKGRAY);
		outlinePaint.setStyle(Paint.Style.STROKE);

		// ▼▼▼------ ここからはポンプ（基礎・追加）関連 ------▼▼▼
		BasalRecord2 basal = new BasalRecord2();
		basal.setYear(year);
		basal.setMonth(month);
		basal.setDay(day);
		// hasBasal is fixed before the loop; when false, no basal point is plotted for any
		// hour.
		hasBasal = basal.countActive() > 0;
		ArrayList<Double> basalRates = new ArrayList<Double>();
		basalRates.clear();
		basalRates = basal.buildDailyBasalSeries();
		pumpData.setValues(basalRates);

		PompStopRecord hourRecord = new PompStopRecord();
		ArrayList<Integer> hours = new ArrayList<Integer>();
		hours.clear();
		hours = hourRecord.getDayMinuteMask(year, month, day);
		pumpData.setFlags(hours);

		BolusRecord bolus = new BolusRecord();
		bolus.setYear(year);
		bolus.setMonth(month);
		bolus.setDay(day);
		ArrayList<Double> bolusValues = new ArrayList<Double>();
		bolusValues.clear();
		bolusValues = bolus.getDayProfileWithPrevious();
		pumpData.setRatios(bolusValues);
		ArrayList<IntList> bolusEntries = new ArrayList<IntList>();
		bolusEntries.clear();
		bolusEntries = bolus.getMinuteStats();
		pumpData.setEntries(bolusEntries);
		ArrayList<Double> extendedValues = new ArrayList<Double>();
		extendedValues.clear();
		extendedValues = bolus.getNormalValuesPerMinute();
		pumpData.setExtras(extendedValues);
		ArrayList<Double> dualValues = new ArrayList<Double>();
		dualValues.clear();
		dualValues = bolus.getDayProfile();
		pumpData.setFixedValues(dualValues);

		//基礎の目盛の最大値
		Double maxBasal = -999.0;
		for (int i = 0; i < pumpData.getCount(); i++) {
			if (pumpData.getValue(i) > maxBasal) {
				maxBasal = pumpData.getValue(i);
			}
		}
		if (maxBasal <= 0.0) {
			maxBgScale = 1.5;
			maxImScale = 0.25;
		} else {
			maxBgScale = Math.ceil(maxBasal / 1.5) * 1.5;
			maxImScale = Math.ceil(maxBasal / 1.5) * 0.25;
		}

		//追加の目盛の最大値
		Double maxBolus = -999.0;
		for (int i = 0; i < pumpData.getCount(); i++) {
			if (pumpData.getRatio(i) > maxBolus) {
				maxBolus = pumpData.getRatio(i);
			}
		}
		if (maxBolus <= 0.0) {
			maxCarboScale = 6.0;
			maxImsulinmScale = 1.0;
		} else {
			maxCarboScale = Math.ceil(maxBolus / 6.0) * 6.0;
			maxImsulinmScale = Math.ceil(maxBolus / 6.0) * 1.0;
		}
	}

	/**
	 * This maps minute of day (0..1440) linearly across the graph, so 720 lands at the horizontal
	 * middle.
	 */
	private float minutesToX(int ting)
	{
    	float toX = 0;
    	
    	try {
    		toX = density2 + (graphWidth / 1440.0f) * ting;
    	} catch (Exception e) {
    		
    	}
    	
    	return toX;
	}

	/**
	 * Values are clamped to the scale (the basal scale minBgScale..maxBgScale or the bolus scale
	 * minCarboScale..maxCarboScale). The minimum or below maps to topPadding and the maximum or
	 * above maps to graphTop. With 0..1.5 and graphHeight 300, 0.75 gives topPadding - 150.
	 */
	private float bgValueToY(Double valY, double minBgScale, double maxBgScale) {
		float yValue = 0;
		
		try {
			if (valY <= minBgScale) {
    			yValue = topPadding;

			} else if (valY >= maxBgScale) {
    			yValue = graphTop;

			} else {
    			yValue = (float) (topPadding - ((valY - minBgScale) * graphHeight) / (maxBgScale - minBgScale));

			}
    	} catch (Exception e) {
    		
    	}
    	
    	return yValue;
	}

	/**
	 * Draws the basal and bolus lines over density2..density2 + graphWidth, from topPadding (0)
	 * up to graphTop (the scale's top), and at each minute where boluses were given the bolus
	 * mark's touch items (one per bolus, handed to marks) with the minute's total under the mark,
	 * its width measured with measurePaint.
	 */
	void draw(Canvas canvas, float density2, float graphWidth, float topPadding, float graphTop, float heightRatio,
			Paint measurePaint, MarkSink marks) {
		this.density2 = density2;
		this.graphWidth = graphWidth;
		this.topPadding = topPadding;
		this.graphTop = graphTop;
		graphHeight = topPadding - graphTop;
		bolusMark = BitmapFactory.decodeResource(resources, DrawableIds.bolusMark);
		bolusMarkSelected = BitmapFactory.decodeResource(resources, DrawableIds.bolusMarkSelected);

		float prevBolusX = -1.0f;
		float prevBolusY = -1.0f;
		float prevBasalX = -1.0f;
		float prevBasalY = -1.0f;
		for (int i = 0; i < pumpData.getCount(); i++) {
			float basalX;
			float basalY;
			if (hasBasal) {
				basalX = minutesToX(i);
				basalY = bgValueToY(pumpData.getValue(i), minBgScale, maxBgScale);
				// A negative previous coordinate means there is no previous point. Bolus
				// points are joined only across consecutive hours with a bolus above zero; a
				// zero hour resets the chain.
				if (!(prevBasalX < 0.0f) && !(prevBasalY < 0.0f)) {
					canvas.drawLine(prevBasalX, prevBasalY, basalX, basalY, basalPaint);
				}
				canvas.drawCircle(basalX, basalY, density * 0.5f, basalPaint);
			} else {
				// Without basal data the previous basal point stays at -1, so no basal line or
				// point is drawn.
				basalX = prevBasalX;
				basalY = prevBasalY;
			}

			if (pumpData.getRatio(i) > 0.0) {
				float bolusX = minutesToX(i);
				float bolusY = bgValueToY(pumpData.getRatio(i), minCarboScale, maxCarboScale);
				if (!(prevBolusX < 0.0f) && !(prevBolusY < 0.0f)) {
					canvas.drawLine(prevBolusX, prevBolusY, bolusX, bolusY, bolusPaint);
				}
				canvas.drawCircle(bolusX, bolusY, density * 0.5f, bolusPaint);
				if (pumpData.isIsolated(i)) {
					canvas.drawLine(bolusX, topPadding, bolusX, bolusY, bolusPaint);
				}
				prevBolusX = bolusX;
				prevBolusY = bolusY;
			} else {
				prevBolusX = -1.0f;
				prevBolusY = -1.0f;
			}

			//延長・複合の追加がある時間にマークを付ける
			if (pumpData.getExtra(i) + pumpData.getFixedValue(i) > 0.0) {
				float markLeft = minutesToX(i) - bolusMark.getWidth() * heightRatio / 2.0f;
				float markTop = graphTop - 1.0f;
				Matrix matrix = new Matrix();
				matrix.preScale(heightRatio, heightRatio);
				matrix.postTranslate(markLeft, markTop);
				// One touch item is added per bolus entry in this hour, all at the same
				// rectangle and matrix, so each carries its own bolusId.
				for (int j = 0; j < pumpData.getEntry(i).size(); j++) {
					marks.add(markLeft, markTop, bolusMark.getWidth() * heightRatio + markLeft,
							bolusMark.getHeight() * heightRatio + markTop, matrix, pumpData.getEntry(i).getValue(j));
				}
				float labelX = minutesToX(i) - measurePaint.measureText(pumpData.getSumText(i)) / 2.0f;
				float labelY = graphTop + bolusMark.getHeight() * heightRatio + density * 12.0f;
				canvas.drawText(pumpData.getSumText(i), labelX, labelY, outlinePaint);
				canvas.drawText(pumpData.getSumText(i), labelX, labelY, pumpLabelPaint);
			}
			prevBasalX = basalX;
			prevBasalY = basalY;
		}
		bolusMark.recycle();
		bolusMarkSelected.recycle();
	}
}
