package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import app.glucose2.ReadingSummary;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * Daily graph activity that adds an insulin summary and its own paints and scales on top of
 * DailyGraphActivity.
 */
public class GraphDisp01_Land_CSII extends DailyGraphActivity
{
	private Paint linePaint;
	private Paint subLinePaint;
	private Paint labelPaint;
	private Paint boldLabelPaint;
	private ReadingSummary insulinSummary;

	@Override
	protected void setupPaints()
	{
		super.setupPaints();
		(linePaint = new Paint(1)).setTextSize(baseTextSize * getDensity());
		linePaint.setColor(getResources().getColor(ColorIds.primaryLine));
		linePaint.setStrokeWidth(getDensity() * 1.0F);
		linePaint.setAntiAlias(true);
		(subLinePaint = new Paint(1)).setTextSize(baseTextSize * getDensity());
		subLinePaint.setColor(getResources().getColor(ColorIds.secondaryLine));
		subLinePaint.setStrokeWidth(getDensity() * 1.0F);
		subLinePaint.setAntiAlias(true);
		(labelPaint = new Paint(1)).setTextSize(getDensity() * 14.0F);
		Paint paint = labelPaint;
		Resources resources = getResources();
		int labelColorId = ColorIds.labelText;
		paint.setColor(resources.getColor(labelColorId));
		labelPaint.setStrokeWidth(getDensity() * 0.5F);
		labelPaint.setAntiAlias(true);
		(boldLabelPaint = new Paint(1)).setTypeface(Typeface.DEFAULT_BOLD);
		boldLabelPaint.setStyle(Paint.Style.FILL);
		boldLabelPaint.setColor(getResources().getColor(labelColorId));
		boldLabelPaint.setTextSize(getDensity() * 14.0F);
	}

	// Fills the summary line with the day's totals; the activity value replaces the walk value
	// when the activity display preferences select it.
	@Override
	protected void updateSummaryText()
	{
		// Any failure, such as a null dayTotal or insulinSummary, is swallowed and leaves the
		// previous summary text in place.
		try
		{
			// The activity form is used only when PrefActivityDisp is 1 and PrefActivityDisp2 is
			// 0. Both default to 0, so the walk form is the default.
			String text = PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1
					&& PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 0
					? getString(StringIds.summaryWithActivity).replace("***TotalCalorie***", String.valueOf(dayTotal.totalCalorie))
					.replace("***CalorieNotInput***", String.valueOf(dayTotal.calorieNotInput)).replace("***TotalCarbo***", dayTotal.totalCarboText())
					.replace("***CarboNotInput***", String.valueOf(dayTotal.carboNotInput)).replace("***TotalInsulin***", insulinSummary.totalInsulinText())
					.replace("***TotalBasalInsulin***", insulinSummary.basalInsulinText()).replace("***TotalBolusInsulin***", insulinSummary.bolusInsulinText())
					.replace("***ActivityValue***", String.valueOf(dayTotal.activityValue()))
					: getString(StringIds.summaryWithWalk).replace("***TotalCalorie***", String.valueOf(dayTotal.totalCalorie))
					.replace("***CalorieNotInput***", String.valueOf(dayTotal.calorieNotInput)).replace("***TotalCarbo***", dayTotal.totalCarboText())
					.replace("***CarboNotInput***", String.valueOf(dayTotal.carboNotInput)).replace("***TotalInsulin***", insulinSummary.totalInsulinText())
					.replace("***TotalBasalInsulin***", insulinSummary.basalInsulinText()).replace("***TotalBolusInsulin***", insulinSummary.bolusInsulinText())
					.replace("***WalkValue***", String.valueOf(dayTotal.walkValue));
			summaryTextView.setText(text);
			// This must run after setText so the new text is the one being fitted.
			shrinkTextToFit(summaryTextView);
		}
		catch (Exception exception)
		{
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// After this, updateSummaryText fails inside its try block and leaves the text unchanged.
		insulinSummary = null;
	}

	protected class GraphBitmapTask extends AsyncTask<Integer, Void, Bitmap>
	{
		private Context context;
		private boolean cancelled;
		private Paint barPaintTop;
		private Paint barPaintBottom;
		private Paint textPaint;
		
		private float originX;
		private float originY;
		private float dayWidth;

		private float limitHigh;
		private float bottomY;
		private float baseOffset;
		private float pixelsPerSpan;
		private float plotHeight;
		private float chartWidth;
		private float chartHeight;
		private float marginLeft;
		private float marginTop;
		private float marginRight;
		private float marginBottom;
		private int columnCount;
		private int day;
		private int prevDay;
		private int nextMonth;
		private int nextYear;
		
		private int lastIndex;
		private int barWidth;
		private int labelOffset;
		
		private int dotRadius;
		
		protected DailyGraphActivity.DailySummary[] dayTotals;
		
		protected int maxMinutes = 3000;
		protected int minMinutes = 0;
		protected int stepSize = 500;
		/**
		 * Field initializers run in declaration order, so this reads the values above: (3000 - 0)
		 * / 500 = 6.
		 */
		protected int stepCount = (int)(maxMinutes - minMinutes) / stepSize;
		
		private double maxInsulin = 1.5;
		private double minInsulin = 0;
		private double insulinStep = 0.25;
		/**
		 * (1.5 - 0) / 0.25 = 6.
		 */
		private double insulinStepCount = (maxInsulin - minInsulin) / insulinStep;
		
		private double maxCarbo = 6;
		private double minCarbo = 0;
		private double carboStep = 1;
		/**
		 * (6 - 0) / 1 = 6.
		 */
		private double carboStepCount = (maxCarbo - minCarbo) / carboStep;

		protected int maxGlucose = 150;
		protected int minGlucose = 0;
		protected int glucoseStep = 25;
		/**
		 * This is a literal, not derived; it matches 150 / 25 only while both stay unchanged.
		 */
		protected int glucoseStepCount = 6;

		float xLabelWidth = 48f;
		float xLabelHeight = 35f;

		private ReadingSummary[] insulinRecords;

		public GraphBitmapTask(Context context)
		{
			this.context = context;
			cancelled = false;
		}
	
		// Converts a day index (0-2) and a minute of that day to an x coordinate.
		private float minuteToX(int minuteIndex, int minute)
		{
			float xResult = 0f;
			try
			{
				float startXofDay = 0;

				// Any index other than 1 or 2 is placed in the first day.
				switch (minuteIndex) {
					case 1 :
						startXofDay = dayWidth;
						break;

					case 2 :
						startXofDay = dayWidth *2;
						break;
				}

				// A day spans 1440 minutes. For example, with dayWidth 288, index 1 and minute
				// 720, the result is originX + 288 + 144.
				xResult = originX + startXofDay + (dayWidth / 1440 * minute);
			}
			catch (Exception exception)
			{
			}

			return xResult;
		}
		
		private float smallRangeValueToY(Double value)
		{
			float yResult = 0f;

			try
			{
				// The value is clamped to the range bottomY to limitHigh, and y decreases upward.
				// For example, with bottomY 400 and plotHeight 300, 0.75 maps to 250. A null value
				// ends up returning 0.
				if(value <= minInsulin)
					yResult = bottomY;
				else
				if(value >= maxInsulin)
					yResult = limitHigh;
				else
					yResult = (float)(bottomY - ((value - minInsulin) * plotHeight / (maxInsulin - minInsulin)));
			}
			catch (Exception exception)
			{
			}

			return yResult;
		}

		private float largeRangeValueToY(Double value)
		{
			float yResult = 0f;

			try
			{
				// This uses the same clamping on the 0-6 scale, so 3 maps to 250 with the numbers
				// above.
				if(value <= minCarbo)
					yResult = bottomY;
				else
				if(value >= maxCarbo)
					yResult = limitHigh;
				else
					yResult = (float)(bottomY - ((value - minCarbo) * plotHeight / (maxCarbo - minCarbo)));
			}
			catch (Exception exception)
			{
			}

			return yResult;
		}
	}
}
