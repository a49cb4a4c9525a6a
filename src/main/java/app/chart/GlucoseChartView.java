/*
 * Draws a fourteen-column report page onto the bitmap returned by getBitmap: a header with title
 * and dates, a glucose plot band, a blood pressure grid, and rows for pulse, weight, medicine
 * marks and memos. drawAll runs the steps in a fixed order: refreshLayout, drawChart, drawRecords,
 * drawDateLabels, drawTrendLine. drawChart must come before any step that plots values, because it
 * sets maxValue, graphTop and graphBottom, which valueToY reads. Each step wraps the shared bitmap
 * in its own Canvas and catches its own exceptions, so one failing step leaves the others still
 * drawing.
 */
package app.chart;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.db.BloodPressureRecord;
import app.db.SmbgRecord;
import app.db.WeightRecord;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * Page renderer built on BloodGlucoseChart's layout fields (plotTop, rowStep, columnWidth and so
 * on), which computeLayout below fills from the view's width and height.
 */
public class GlucoseChartView extends BloodGlucoseChart {
	// Additional layout fields
	protected float maxValue;
	/**
	 * Set in drawChart: graphTop holds the pixel y for value zero (plotBottom2) and graphBottom
	 * the pixel y for maxValue (plotTop2), so graphTop is numerically the larger of the two.
	 */
	protected float graphTop, graphBottom;
	/**
	 * Bottom of the header strip at 9% of the height; the outer frame and the glucose label both
	 * start here.
	 */
	protected float headerBottom;
	/**
	 * Vertical extent of the glucose band, inset 1.6% of the height below headerBottom and above
	 * plotTop, where the lower grid begins.
	 */
	protected float plotTop2, plotBottom2;

	/**
	 * Derives the header band from the inherited height at construction; computeLayout assigns the
	 * same three values again whenever it runs.
	 */
	public GlucoseChartView(Context context)
	{
		int h = height;
		headerBottom = h * 0.09f;
		plotTop2 = headerBottom + h * 0.016f;
		plotBottom2 = plotTop - h * 0.016f;
		this.context = context;
	}

	/**
	 * Maps a day column and clock time to an x pixel. The column's width stands for the 1440
	 * minutes of a day, e.g. days 2 at 18:00 gives 1080/1440 = 0.75, so x = timeAxisX + 2.75 *
	 * columnWidth. Returns 0 if the computation throws.
	 */
	private float timeToX(int days, int hour, int minute)
	{
		float x = 0f;
		try
		{
			float time = (float)(hour * 60.0 + minute);
			x = timeAxisX + columnWidth * days + columnWidth * time / 1440.0f;
		}
		catch (Exception e) { }
		return x;
	}

	private void drawTrendLine()
	{
		// -1 in startX/startY means no previous point yet, so no connecting line is drawn for the
		// first record.
		float startX = -1, startY = -1, stopX, stopY;
		// The previous record's time zone and shokugo value.
		int prevTimeZone = -1;
		// Kept so the previous point's mark can be drawn again after the line into the current
		// point, which would otherwise paint over it.
		int prevShokugo = -1;
		try
		{
			Canvas cv = new Canvas(getBitmap());
			SmbgRecord srec = new SmbgRecord();
			ArrayList<SmbgRecord> srecArray = new ArrayList<>();
			// Fills srecArray with glucose records from the calendar start date through the mark
			// date; points are joined in the list's order.
			srec.loadRecordsInDateRange(srecArray, calendarYear, calendarMonth, calendarDay, markYear, markMonth, markDay, true);
			int days, measHour, measMinute;
			for (int i = 0; i < srecArray.size(); i++)
			{
				// dayIndex gives the record's column within the fourteen-day page, and timeToX
				// adds the time of day as a fraction of that column.
				days = dayIndex(srecArray.get(i).getYear9(), srecArray.get(i).getMonth9(), srecArray.get(i).getDay());
				measHour = srecArray.get(i).getMeasHour();
				measMinute = srecArray.get(i).getMeasMinute();
				stopX = timeToX(days, measHour, measMinute);
				stopY = valueToY(srecArray.get(i).getGlucoseDisplay());
				if (startX != -1 && startY != -1)
				{
					// Draw line.
					cv.drawLine(startX, startY, stopX, stopY, trendPaint);
					// Draw mark of the previous point.
					if (prevTimeZone == 7)
					{
						// Mark half-size is 2.5 density units, giving a 5-unit square or a circle
						// of radius 2.5.
						float px = density * 2.5f;
						cv.drawRect(startX - px, startY - px, startX + px, startY + px, flagPaint);
					}
					else if (prevTimeZone == 8)
					{
						float px = density * 2.5f;
						cv.drawRect(startX - px, startY - px, startX + px, startY + px, altFlagPaint);
					}
					else
					{
						if (prevShokugo == 0)
						{
							float px = density * 2.5f;
							cv.drawCircle(startX, startY, px, trendPaint);
						}
						else if (prevShokugo == 1)
						{
							float px = density * 2.5f;
							cv.drawCircle(startX, startY, px, altMarkPaint);
						}
					}
				}
				// Draw mark.
				if (srecArray.get(i).getTimeZone() == 7)
				{
					float px = density * 2.5f;
					cv.drawRect(stopX - px, stopY - px, stopX + px, stopY + px, flagPaint);
				}
				else if (srecArray.get(i).getTimeZone() == 8)
				{
					float px = density * 2.5f;
					cv.drawRect(stopX - px, stopY - px, stopX + px, stopY + px, altFlagPaint);
				}
				else
				{
					// Mark choice: time zone 7 gives a flagPaint square and 8 an altFlagPaint
					// square; any other zone gives a circle, trendPaint for shokugo 0 and
					// altMarkPaint for 1, and no mark for any other shokugo value.
					if (srecArray.get(i).getShokugo() == 0)
					{
						float px = density * 2.5f;
						cv.drawCircle(stopX, stopY, px, trendPaint);
					}
					else if (srecArray.get(i).getShokugo() == 1)
					{
						float px = density * 2.5f;
						cv.drawCircle(stopX, stopY, px, altMarkPaint);
					}
				}
				// Save values of now.
				prevShokugo = srecArray.get(i).getShokugo();
				// Stored only after both marks are drawn, so the next iteration redraws this
				// point's mark on top of its outgoing line.
				prevTimeZone = srecArray.get(i).getTimeZone();
				startX = stopX;
				startY = stopY;
			}
			// Draw glucose values.
			if (showValues == 1)
			{
				// Values are drawn in a second pass over the same records, so the text lies above
				// every line and mark.
				String strValue;
				for (int i = 0; i < srecArray.size(); i++)
				{
					days = dayIndex(srecArray.get(i).getYear9(), srecArray.get(i).getMonth9(), srecArray.get(i).getDay());
					measHour = srecArray.get(i).getMeasHour();
					measMinute = srecArray.get(i).getMeasMinute();
					stopX = timeToX(days, measHour, measMinute);
					stopY = valueToY(srecArray.get(i).getGlucoseDisplay());
					// Unit kind 0 truncates to a whole number (123.9 becomes "123"); any other
					// unit keeps the float's own text, such as "6.8".
					if (AppState.getGlucoseUnitKbn() == 0)
					{
						strValue = String.valueOf((int)srecArray.get(i).getGlucoseDisplay());
					}
					else
					{
						strValue = String.valueOf(srecArray.get(i).getGlucoseDisplay());
					}
					float textSize = smallPaint.getTextSize();
					// Text starts 4 density units right of the point, and its baseline is lowered
					// by a third of the text size so the digits sit roughly centred on the point's
					// height.
					cv.drawText(strValue, stopX + density * 4, stopY + textSize / 3.0f, smallPaint);
				}
			}
		}
		catch (Exception e) { }
	}

	/**
	 * Draws the static frame, grids, axis labels and optional threshold lines. It also sets
	 * maxValue, graphTop and graphBottom, which valueToY reads. Those are assigned before the
	 * early return for disabled threshold lines, so later steps still get a working scale.
	 */
	private void drawChart()
	{
		Canvas cv;
		Bitmap image;
		Calendar c;
		Resources r;
		int tmpInt;
		float f, tmpFloat, tmpFloat2;
		String strDate, str1;
		// Padding of 4 density units, used to keep right-aligned labels clear of the time axis.
		int px = (int)(4.0f * density);
		try
		{
			image = getBitmap();
			cv = new Canvas(image);

			// Logo and title appear only on page 1 of the set.
			if (currentIndex == 1)
			{
				// Title mark.
				if (!AppState.isRestrictedBuild())
				{
					// Logo is scaled to labelSize by labelSizeAlt and placed at the text margins;
					// the title then starts labelSize to its right.
					Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), DrawableIds.logo);
					bmp = Bitmap.createScaledBitmap(bmp, (int)labelSize, (int)labelSizeAlt, false);
					Matrix matrix = new Matrix();
					matrix.postTranslate(textMarginX, textMarginY);
					cv.drawBitmap(bmp, matrix, null);
				}

				// Title.
				if (displayMode == 1)
				{
					// displayMode 1 titles the page with month and year; any other mode shows a
					// from–to date span joined by a full-width tilde.
					str1 = AppState.formatMonthYear(fromYear, fromMonth, false);
				}
				else
				{
					str1 = AppState.formatDateLocalized(fromYear, fromMonth, fromDay, false);
					str1 += "～";
					str1 += AppState.formatDateLocalized(toYear, toMonth, toDay, false);
				}
				if (AppState.isJapaneseLocale())
				{
					// A localized suffix is appended to the title only under the Japanese locale.
					str1 += context.getResources().getString(StringIds.titleSuffix);
				}
				cv.drawText(str1, textMarginX + labelSize, textMarginY + labelSizeAlt / 1.5f, titlePaint);
			}

			// Current date.
			c = Calendar.getInstance();
			r = context.getResources();
			// Calendar.MONTH is zero-based, so one is added before formatting today's date.
			str1 = r.getString(StringIds.todayDatePrefix) + AppState.formatDateLocalized(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), false);
			// Right-aligned: measuring the text and subtracting its width from dateRightX makes
			// the string end exactly at that x.
			cv.drawText(str1, dateRightX - datePaint.measureText(str1), dateY, datePaint);

			// Date range.
			str1 = AppState.formatDateLocalized(calendarYear, calendarMonth, calendarDay, false);
			// Page span from the calendar start date to the mark date, right-aligned at
			// rangeRightX like today's date above.
			str1 += " - ";
			str1 += AppState.formatDateLocalized(markYear, markMonth, markDay, false);
			cv.drawText(str1, rangeRightX - datePaint.measureText(str1), rangeY, datePaint);

			// Page index.
			str1 = String.valueOf(currentIndex) + "/" + String.valueOf(totalCount) + context.getResources().getString(StringIds.pageSuffix);
			// Page number such as "1/3", centred by subtracting half its measured width from the
			// page's horizontal middle.
			cv.drawText(str1, width / 2 - (smallPaint.measureText(str1) / 2), footerY2, smallPaint);

			// Footer text on the right.
			str1 = context.getResources().getString(StringIds.footerRightText);
			cv.drawText(str1, footerRightX - unitPaint.measureText(str1), footerY, unitPaint);

			// Footer text.
			if (!AppState.isJapaneseLocale())
			{
				// The footer note is drawn only for locales other than Japanese.
				cv.drawText(r.getString(StringIds.footerNote), plotLeft, footerY3, smallPaint);
			}

			// Draw grids.
			labelPaint.setTypeface(Typeface.DEFAULT);
			float f100 = 0f, f200 = 0f;
			// Rows i = 2..19 are labelled 240 - 10*i, which runs from 220 down to 50, one row
			// every rowStep below row2Y. Rows 4, 9, 14 and 19 (200, 150, 100, 50) use alertPaint
			// and red text. Row 2 (220) gets a line but no label.
			for (int i = 2; i < 20; i++)
			{
				// Draw text for grid.
				tmpInt = 240 - i * 10;
				str1 = String.valueOf(tmpInt);
				if (i == 4 || i == 9 || i == 14 || i == 19)
				{
					cv.drawLine(timeAxisX, row2Y + rowStep * i, plotRight, row2Y + rowStep * i, alertPaint);
					labelPaint.setColor(Color.RED);
					// Label is right-aligned px left of the time axis; the baseline offset of
					// (rowStep - textSize)/1.5 places the text within the row below the line.
					cv.drawText(str1, timeAxisX - labelPaint.measureText(str1) - px, row2Y + rowStep * i + (rowStep - (labelPaint.getTextSize())) / 1.5f, labelPaint);
				}
				else
				{
					cv.drawLine(timeAxisX, row2Y + rowStep * i, plotRight, row2Y + rowStep * i, gridPaint);
					if (i > 2)
					{
						labelPaint.setColor(Color.BLACK);
						cv.drawText(str1, timeAxisX - labelPaint.measureText(str1) - px, row2Y + rowStep * i + (rowStep - (labelPaint.getTextSize())) / 1.5f, labelPaint);
					}
				}
				// Remember the rows of 200 and 100.
				if (tmpInt == 200) f200 = row2Y + rowStep * i;
				// Remembers the y of the 200 and 100 rows (i = 4 and 14) for the range computed
				// next.
				if (tmpInt == 100) f100 = row2Y + rowStep * i;
			}

			// Range around the rows of 200 and 100.
			labelPaint.setColor(Color.BLACK);
			labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// f is the distance between the 200 and 100 rows, ten rowSteps. So glucoseTop lands at
			// row2Y + 24 rowSteps and glucoseBottom at row2Y - 6 rowSteps.
			f = (f100 - f200);
			glucoseTop = f100 + f;
			glucoseBottom = f200 - f;
			labelPaint.setTypeface(Typeface.DEFAULT);

			// Zero maps to the band's lower edge and maxValue to its upper edge. (graphTop -
			// graphBottom) is therefore the band's positive pixel height, used for the third lines
			// below.
			graphTop = plotBottom2;
			graphBottom = plotTop2;
			// Two grid lines at one third and two thirds of the band height below plotTop2.
			f = plotTop2 + (graphTop - graphBottom) / 3f * 1;
			cv.drawLine(timeAxisX, f, plotRight, f, gridPaint);
			f = plotTop2 + (graphTop - graphBottom) / 3f * 2;
			cv.drawLine(timeAxisX, f, plotRight, f, gridPaint);

			// Unit kind 0 uses a 0–300 scale and any other unit 0–30.0. The third lines then read
			// 200/100 or 20.0/10.0, which matches valueToY, e.g. 200/300 of the height above the
			// bottom equals one third below the top.
			if (AppState.getGlucoseUnitKbn() == 0)
			{
				maxValue = 300f;
				// Adding a third of the text size to the baseline roughly centres each label on
				// its line.
				cv.drawText("300", timeAxisX - labelPaint.measureText("300") - px, plotTop2 + labelPaint.getTextSize() / 3f, labelPaint);
				f = plotTop2 + (graphTop - graphBottom) / 3f * 1;
				cv.drawText("200", timeAxisX - labelPaint.measureText("200") - px, f + labelPaint.getTextSize() / 3f, labelPaint);
				f = plotTop2 + (graphTop - graphBottom) / 3f * 2;
				cv.drawText("100", timeAxisX - labelPaint.measureText("100") - px, f + labelPaint.getTextSize() / 3f, labelPaint);
				cv.drawText("0", timeAxisX - labelPaint.measureText("0") - px, plotBottom2 + labelPaint.getTextSize() / 3f, labelPaint);
			}
			else
			{
				maxValue = 30.0f;
				cv.drawText("30.0", timeAxisX - labelPaint.measureText("30.0") - px, plotTop2 + labelPaint.getTextSize() / 3f, labelPaint);
				f = plotTop2 + (graphTop - graphBottom) / 3f * 1;
				cv.drawText("20.0", timeAxisX - labelPaint.measureText("20.0") - px, f + labelPaint.getTextSize() / 3f, labelPaint);
				f = plotTop2 + (graphTop - graphBottom) / 3f * 2;
				cv.drawText("10.0", timeAxisX - labelPaint.measureText("10.0") - px, f + labelPaint.getTextSize() / 3f, labelPaint);
				cv.drawText("0.0", timeAxisX - labelPaint.measureText("0.0") - px, plotBottom2 + labelPaint.getTextSize() / 3f, labelPaint);
			}

			// Draw columns for 14 days.
			labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// Cleared once a column's date matches the mark date, so columns after the page's last
			// day get no date label.
			boolean first = true;
			// One pass per day column, fourteen in all, matching columnWidth = axis width / 14.
			for (int i = 0; i < 14; i++)
			{
				// Vertical line between days.
				if (i > 0)
				{
					// Day separators are drawn in both the lower grid (plotTop to plotBottom) and
					// the glucose band (plotTop2 to plotBottom2); column 0 uses the time axis
					// instead.
					tmpFloat = timeAxisX + columnWidth * i;
					cv.drawLine(tmpFloat, plotTop, tmpFloat, plotBottom, axisPaint);
					tmpFloat = timeAxisX + columnWidth * i;
					cv.drawLine(tmpFloat, plotTop2, tmpFloat, plotBottom2, axisPaint);
				}
				// tmpFloat is column i's right edge. Ticks from the first grid row down to row6Y
				// fall at 1/4, 1/2 and 3/4 of the column width.
				tmpFloat = timeAxisX + columnWidth * (i + 1);
				tmpFloat2 = (row2Y + rowStep);
				cv.drawLine(tmpFloat - (columnWidth / 4.0f) * 1, tmpFloat2, tmpFloat - (columnWidth / 4.0f) * 1, row6Y, tickPaint);
				cv.drawLine(tmpFloat - (columnWidth / 4.0f) * 2, tmpFloat2, tmpFloat - (columnWidth / 4.0f) * 2, row6Y, tickPaint);
				cv.drawLine(tmpFloat - (columnWidth / 4.0f) * 3, tmpFloat2, tmpFloat - (columnWidth / 4.0f) * 3, row6Y, tickPaint);

				// Show the date, up to the last day of the range.
				if (first)
				{
					c = Calendar.getInstance();
					// Column i's date is the start date plus i days; Calendar months are
					// zero-based, hence the -1. Only month and day are compared with the mark
					// date. Example: start day 1, mark day 5 of the same month → columns 0–4 are
					// dated and 5–13 stay blank.
					c.set(calendarYear, calendarMonth-1, calendarDay);
					c.add(Calendar.DAY_OF_MONTH, i);
					if ((c.get(Calendar.MONTH) + 1) == markMonth && c.get(Calendar.DAY_OF_MONTH) == markDay) first = false;
					strDate = AppState.formatMonthDay(c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), false);
					f = timeAxisX + columnWidth * i + columnWidth / 2.0f;
					cv.drawText(strDate, f - datePaint.measureText(strDate) / 2.0f, row2Y - (row2Height - datePaint.getTextSize()) / 1.7f, datePaint);
				}

				// Labels for the two entries of the day.
				labelPaint.setTypeface(Typeface.DEFAULT);
				r = context.getResources();
				strDate = r.getString(StringIds.firstEntryLabel);
				// The first entry label sits at the column's quarter point and the second at its
				// three-quarter point; drawRecords places entry kinds 1 and 2 at these same x
				// values.
				f = timeAxisX + columnWidth * (i + 1) - (columnWidth / 4.0f) * 3;
				cv.drawText(strDate, f - labelPaint.measureText(strDate) / 2.0f, row2Y + rowStep - (rowStep - labelPaint.getTextSize()) / 1.7f, labelPaint);
				strDate = r.getString(StringIds.secondEntryLabel);
				f = timeAxisX + columnWidth * (i + 1) - (columnWidth / 4.0f) * 1;
				cv.drawText(strDate, f - labelPaint.measureText(strDate) / 2.0f, row2Y + rowStep - (rowStep - labelPaint.getTextSize()) / 1.7f, labelPaint);
				labelPaint.setTypeface(Typeface.DEFAULT_BOLD);

				// Draw lines under the date.
				cv.drawLine(timeAxisX + columnWidth * (i + 1) - columnWidth / 2.0f, row6Y, timeAxisX + columnWidth * (i + 1) - columnWidth / 2.0f, row5Y, axisPaint);
				// Two dots and a joining line at the entry x positions, at the vertical middle of
				// the row between row4Y and row3Y; drawRecords draws medicine marks at this same
				// y.
				cv.drawCircle(timeAxisX + columnWidth * (i + 1) - (columnWidth / 4.0f) * 3, row4Y + (row3Height / 2.0f), density * 2.0f, dotPaint);
				cv.drawCircle(timeAxisX + columnWidth * (i + 1) - (columnWidth / 4.0f) * 1, row4Y + (row3Height / 2.0f), density * 2.0f, dotPaint);
				cv.drawLine(timeAxisX + columnWidth * (i + 1) - (columnWidth / 4.0f) * 3, row4Y + (row3Height / 2.0f), timeAxisX + columnWidth * (i + 1) - (columnWidth / 4.0f) * 1, row4Y + (row3Height / 2.0f), gridPaint);
			}

			// Draw grid lines.
			cv.drawLine(plotLeft, row1Y, plotRight, row1Y, axisPaint);
			cv.drawLine(plotLeft, row2Y, plotRight, row2Y, axisPaint);
			cv.drawLine(plotLeft, row3Y, plotRight, row3Y, axisPaint);
			cv.drawLine(plotLeft, row4Y, plotRight, row4Y, axisPaint);
			cv.drawLine(plotLeft, row5Y, plotRight, row5Y, axisPaint);
			cv.drawLine(plotLeft, row6Y, plotRight, row6Y, axisPaint);

			// Draw titles on the 1st column.
			// Header row label
			labelPaint.setTypeface(Typeface.DEFAULT);
			str1 = context.getResources().getString(StringIds.headerRowLabel);
			// Row titles are centred in the label column left of the time axis, with the baseline
			// offset set by the row height.
			cv.drawText(str1, plotLeft + labelColumnWidth / 2.0f - labelPaint.measureText(str1) / 2.0f, row1Y - (row1Height - labelPaint.getTextSize()) / 1.2f, labelPaint);
			// Date row label
			str1 = context.getResources().getString(StringIds.dateRowLabel);
			cv.drawText(str1, plotLeft + labelColumnWidth / 2.0f - labelPaint.measureText(str1) / 2.0f, row2Y - (row2Height - labelPaint.getTextSize()) / 1.7f, labelPaint);
			// Entry row label
			str1 = context.getResources().getString(StringIds.entryRowLabel);
			// Japanese locale right-aligns this label beside the axis with labelPaint. Other
			// locales centre it in the label column with smallPaint, whose typeface is reset to
			// bold afterwards.
			if (AppState.isJapaneseLocale())
			{
				cv.drawText(str1, timeAxisX - labelPaint.measureText(str1) - px, row2Y + rowStep - (rowStep - labelPaint.getTextSize()) / 2.0f, labelPaint);
			}
			else
			{
				smallPaint.setTypeface(Typeface.DEFAULT);
				cv.drawText(str1, plotLeft + labelColumnWidth / 2.0f - smallPaint.measureText(str1) / 2.0f, row2Y + rowStep - (rowStep - smallPaint.getTextSize()) / 2.0f, smallPaint);
				smallPaint.setTypeface(Typeface.DEFAULT_BOLD);
			}
			// Unit of the scale
			str1 = "(" + context.getResources().getString(StringIds.scaleUnit) + ")";
			smallPaint.setTypeface(Typeface.DEFAULT);
			// Unit text in parentheses sits in the second grid row, right-aligned against the time
			// axis.
			cv.drawText(str1, timeAxisX - smallPaint.measureText(str1) - px, row2Y + rowStep * 2 - (rowStep - smallPaint.getTextSize()) / 1.2f, smallPaint);
			smallPaint.setTypeface(Typeface.DEFAULT_BOLD);

			// Label starts at the 200 row (i = 4) and is split on spaces into lines stacked one
			// text size apart. Limit -1 keeps empty pieces, so consecutive spaces produce blank
			// lines.
			if (AppState.isJapaneseLocale())
			{
				// Upper scale label
				labelPaint.setTypeface(Typeface.DEFAULT);
				r = context.getResources();
				strDate = r.getString(StringIds.upperScaleLabel);
				tmpFloat = plotLeft + px;
				f = row2Y + rowStep * 4;
				tmpFloat2 = labelPaint.getTextSize();
				String[] l1 = strDate.split(" ", -1);
				for (int i = 0; i < l1.length; i++)
				{
					cv.drawText(l1[i], tmpFloat, f + tmpFloat2 * i, labelPaint);
				}
			}
			else
			{
				// Upper scale label
				smallPaint.setTypeface(Typeface.DEFAULT);
				r = context.getResources();
				strDate = r.getString(StringIds.upperScaleLabel);
				tmpFloat = plotLeft + px;
				f = row2Y + rowStep * 4;
				tmpFloat2 = smallPaint.getTextSize();
				String[] l1 = strDate.split(" ", -1);
				for (int i = 0; i < l1.length; i++)
				{
					cv.drawText(l1[i], tmpFloat, f + tmpFloat2 * i, smallPaint);
				}
			}
			// Lower scale label
			if (AppState.isJapaneseLocale())
			{
				// Same stacking for the lower label, starting at the 100 row (i = 14).
				strDate = context.getResources().getString(StringIds.lowerScaleLabel);
				tmpFloat = plotLeft + px;
				f = row2Y + rowStep * 14;
				tmpFloat2 = labelPaint.getTextSize();
				String[] l1 = strDate.split(" ", -1);
				for (int i = 0; i < l1.length; i++)
				{
					cv.drawText(l1[i], tmpFloat, f + tmpFloat2 * i, labelPaint);
				}
				labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
			}
			else
			{
				strDate = context.getResources().getString(StringIds.lowerScaleLabel);
				tmpFloat = plotLeft + px;
				f = row2Y + rowStep * 14;
				tmpFloat2 = smallPaint.getTextSize();
				String[] l1 = strDate.split(" ", -1);
				for (int i = 0; i < l1.length; i++)
				{
					cv.drawText(l1[i], tmpFloat, f + tmpFloat2 * i, smallPaint);
				}
				smallPaint.setTypeface(Typeface.DEFAULT_BOLD);
			}

			labelPaint.setTypeface(Typeface.DEFAULT);
			// Pulse, weight (with the unit name) and medicine titles are each centred in the label
			// column of their own row.
			str1 = context.getResources().getString(StringIds.pulseLabel);
			cv.drawText(str1, plotLeft + labelColumnWidth / 2.0f - labelPaint.measureText(str1) / 2.0f, row5Y - (row5Height - labelPaint.getTextSize()) / 1.2f, labelPaint);
			str1 = context.getResources().getString(StringIds.weightLabel) + " (" + AppState.getWeightUnitName() + ")";
			cv.drawText(str1, plotLeft + labelColumnWidth / 2.0f - labelPaint.measureText(str1) / 2.0f, row4Y - (row4Height - labelPaint.getTextSize()) / 1.2f, labelPaint);
			str1 = context.getResources().getString(StringIds.medicineLabel);
			labelPaint.setTypeface(Typeface.DEFAULT);
			cv.drawText(str1, plotLeft + labelColumnWidth / 2.0f - labelPaint.measureText(str1) / 2.0f, row3Y - (row3Height - labelPaint.getTextSize()) / 1.2f, labelPaint);
			labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
			labelPaint.setTypeface(Typeface.DEFAULT);
			str1 = context.getResources().getString(StringIds.memoLabel);
			// Memo title sits below row3Y, offset by four times the gap between the medicine row
			// height and the text size.
			cv.drawText(str1, plotLeft + labelColumnWidth / 2.0f - labelPaint.measureText(str1) / 2.0f, row3Y + (row3Height - labelPaint.getTextSize()) * 4f, labelPaint);
			labelPaint.setTypeface(Typeface.DEFAULT_BOLD);

			// Draw rectangles.
			// Outer rectangle
			RectF rect = new RectF(plotLeft, headerBottom, plotRight, plotBottom);
			// Corner radii of 0 make this a plain square-cornered outer frame from the header to
			// the bottom of the page.
			cv.drawRoundRect(rect, 0.0f, 0.0f, borderPaint);
			// Time axis
			cv.drawLine(timeAxisX, plotTop, timeAxisX, plotBottom, axisPaint);
			// Top line of the grid
			cv.drawLine(plotLeft, plotTop, plotRight, plotTop, borderPaint);
			// Frame of the glucose chart
			cv.drawLine(timeAxisX, plotTop2, plotRight, plotTop2, axisPaint);
			// Closes the glucose band with its bottom edge and its left edge on the time axis.
			cv.drawLine(timeAxisX, plotBottom2, plotRight, plotBottom2, axisPaint);
			cv.drawLine(timeAxisX, plotTop2, timeAxisX, plotBottom2, axisPaint);

			// Label for glucose
			String[] arrStr;
			String unit;
			// Glucose title in the band's top-left corner. Japanese draws it as one line; other
			// locales stack its space-separated words. The unit line follows one labelPaint text
			// size below the last line.
			if (AppState.isJapaneseLocale())
			{
				labelPaint.setTypeface(Typeface.DEFAULT);
				str1 = context.getResources().getString(StringIds.glucoseLabel);
				cv.drawText(str1, plotLeft + px, headerBottom + px + labelPaint.getTextSize(), labelPaint);
				labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
				unit = "(" + AppState.getGlucoseUnitName(false) + ")";
				smallPaint.setTypeface(Typeface.DEFAULT);
				cv.drawText(unit, plotLeft + px, headerBottom + px + labelPaint.getTextSize() * 2, smallPaint);
				smallPaint.setTypeface(Typeface.DEFAULT_BOLD);
			}
			else
			{
				labelPaint.setTypeface(Typeface.DEFAULT);
				str1 = context.getResources().getString(StringIds.glucoseLabel);
				arrStr = str1.split(" ", -1);
				for (int i = 0; i < arrStr.length; i++)
				{
					cv.drawText(arrStr[i], plotLeft + px, headerBottom + px + labelPaint.getTextSize() * (i + 1), labelPaint);
				}
				labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
				unit = "(" + AppState.getGlucoseUnitName(false) + ")";
				smallPaint.setTypeface(Typeface.DEFAULT);
				cv.drawText(unit, plotLeft + px, headerBottom + px + labelPaint.getTextSize() * (arrStr.length + 1), smallPaint);
				smallPaint.setTypeface(Typeface.DEFAULT_BOLD);
			}

			// Draw suggest lines.
			if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PrefGluGraphLine", false)) return;
			// Dash pattern values are 10% and 5% of one fourteenth of the full view width.
			float unitX = width / 14.0f;
			DashedLine di = new DashedLine(new float[]{unitX * 0.1f, unitX * 0.05f});
			// Upper threshold is read from preferences (default 180), converted to the display
			// unit, and mapped to y through the scale set above. Point needs ints, so the
			// coordinates are truncated.
			float value = AppState.convertGlucoseUnit(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefGluGraphLineUpper", 180));	// Upper line.
			f = valueToY(value);
			Point p1 = new Point();
			p1.set((int)timeAxisX, (int)f);
			Point p2 = new Point();
			p2.set((int)plotRight, (int)f);
			di.drawDashedLine(cv, upperPaint, p1, p2);
			// Lower threshold follows the same path with a default of 70.
			value = AppState.convertGlucoseUnit(PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefGluGraphLineLower", 70));		// Lower line.
			f = valueToY(value);
			p1 = new Point();
			p1.set((int)timeAxisX, (int)f);
			p2 = new Point();
			p2.set((int)plotRight, (int)f);
			di.drawDashedLine(cv, lowerPaint, p1, p2);
		}
		catch (Exception e) { }
	}

	/**
	 * Plots the blood pressure records of the page range using valueToY, the same mapping as the
	 * glucose band. chartType 0 draws high and low values as two connected point series; any other
	 * type draws one bar per entry. Pulse, medicine marks and grouped memos follow in every mode.
	 */
	private void drawRecords()
	{
		float x, y, startX, startY;
		int measDay;
		Canvas cv;
		BloodPressureRecord brec;
		ArrayList<BloodPressureRecord> brecArray;
		try
		{
			cv = new Canvas(getBitmap());

			brec = new BloodPressureRecord();
			brecArray = new ArrayList<>();
			brec.loadRange(brecArray, calendarYear, calendarMonth, calendarDay, markYear, markMonth, markDay);
			// Draw records.
			if (chartType == 0)
			{
				// Draw circles and lines for the high values.
				startX = -1f;
				startY = -1f;
				int count = 0;
				for (int i = 0; i < brecArray.size(); i++)
				{
					// A negative high value means none was recorded, so that record is left out of
					// the series entirely.
					if (brecArray.get(i).getBloodH() < 0) continue;
					measDay = dayIndex(brecArray.get(i).getYear2(), brecArray.get(i).getMonth2(), brecArray.get(i).getDay2());
					y = valueToY(brecArray.get(i).getBloodH());
					// Entry kind 1 goes to the column's quarter point and 2 to its three-quarter
					// point; any other kind is skipped. E.g. measDay 0 with columnWidth 40 gives x
					// = timeAxisX + 10 or + 30.
					if (brecArray.get(i).getEntryKbn() == 1)
					{
						x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 3;
					}
					else if (brecArray.get(i).getEntryKbn() == 2)
					{
						x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 1;
					}
					else
					{
						continue;
					}
					cv.drawCircle(x, y, (int)(density * 3), series1Paint);
					// The line into this point is drawn only from the second plotted point on,
					// since count, not the -1 start values, decides it.
					count++;
					if (count >= 2)
					{
						cv.drawLine(startX, startY, x, y, series1Paint);
					}
					startX = x;
					startY = y;
				}
				// Draw circles and lines for the low values.
				startX = -1f;
				startY = -1f;
				// The low series restarts its own counter and start point so it never connects to
				// the last high point.
				count = 0;
				for (int i = 0; i < brecArray.size(); i++)
				{
					if (brecArray.get(i).getBloodL() < 0) continue;
					measDay = dayIndex(brecArray.get(i).getYear2(), brecArray.get(i).getMonth2(), brecArray.get(i).getDay2());
					y = valueToY(brecArray.get(i).getBloodL());
					if (brecArray.get(i).getEntryKbn() == 1)
					{
						x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 3;
					}
					else if (brecArray.get(i).getEntryKbn() == 2)
					{
						x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 1;
					}
					else
					{
						continue;
					}
					cv.drawCircle(x, y, (int)(density * 3), series2Paint);
					count++;
					if (count >= 2)
					{
						cv.drawLine(startX, startY, x, y, series2Paint);
					}
					startX = x;
					startY = y;
				}

				// Draw values.
				if (showValues == 1)
				{
					// High value
					for (int i = 0; i < brecArray.size(); i++)
					{
						// Values are drawn after both series, so the numbers lie over the lines;
						// records without a value or with another entry kind are skipped as
						// before.
						if (brecArray.get(i).getBloodH() < 0) continue;
						measDay = dayIndex(brecArray.get(i).getYear2(), brecArray.get(i).getMonth2(), brecArray.get(i).getDay2());
						y = valueToY(brecArray.get(i).getBloodH());
						if (brecArray.get(i).getEntryKbn() == 1)
						{
							x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 3;
						}
						else if (brecArray.get(i).getEntryKbn() == 2)
						{
							x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 1;
						}
						else
						{
							continue;
						}
						// Text starts 4 density units right of the point, with the baseline
						// lowered by a third of the text size.
						cv.drawText(String.valueOf(brecArray.get(i).getBloodH()), x + density * 4, y + labelPaint.getTextSize() / 3.0f, labelPaint);
					}
					// Low value
					for (int i = 0; i < brecArray.size(); i++)
					{
						if (brecArray.get(i).getBloodL() < 0) continue;
						measDay = dayIndex(brecArray.get(i).getYear2(), brecArray.get(i).getMonth2(), brecArray.get(i).getDay2());
						y = valueToY(brecArray.get(i).getBloodL());
						if (brecArray.get(i).getEntryKbn() == 1)
						{
							x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 3;
						}
						else if (brecArray.get(i).getEntryKbn() == 2)
						{
							x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 1;
						}
						else
						{
							continue;
						}
						cv.drawText(String.valueOf(brecArray.get(i).getBloodL()), x + density * 4, y + labelPaint.getTextSize() / 3.0f, labelPaint);
					}
				}
			}
			else
			{
				float rtLeft, rtTop, rtBottom;
				RectF rect;
				for (int i = 0; i < brecArray.size(); i++)
				{
					// Bars need both values, and entry kind 3 is skipped before the kind check.
					if (brecArray.get(i).getBloodH() < 0 || brecArray.get(i).getBloodL() < 0) continue;
					if (brecArray.get(i).getEntryKbn() == 3) continue;
					if (brecArray.get(i).getEntryKbn() == 1)
					{
						measDay = dayIndex(brecArray.get(i).getYear2(), brecArray.get(i).getMonth2(), brecArray.get(i).getDay2());
						// Bars are a quarter column wide. Entry 1 spans 1/8 to 3/8 of the column
						// and entry 2 (below) 5/8 to 7/8, centred on the quarter and three-quarter
						// slots.
						rtLeft = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 8.0f) * 7;
						y = valueToY(brecArray.get(i).getBloodH());
						rtTop = valueToY(brecArray.get(i).getBloodL());
						// Orders the two y values so that rtTop is the smaller; RectF expects top
						// ≤ bottom whichever value maps higher.
						if (y > rtTop)
						{
							rtBottom = y;
						}
						else
						{
							rtBottom = rtTop;
							rtTop = y;
						}
						// Equal ends would make a zero-height rectangle, so a horizontal line of 2
						// density units is drawn instead.
						if (rtTop == rtBottom)
						{
							barStrokePaint.setStrokeWidth(2 * density);
							cv.drawLine(rtLeft, rtTop, rtLeft + (columnWidth / 4.0f) * 1, rtBottom, barStrokePaint);
						}
						else
						{
							// Entry 1 is filled with fillPaint and then outlined with
							// barStrokePaint; entry 2 below is drawn solid with FILL_AND_STROKE.
							// The style is set before each rectangle because barStrokePaint is
							// shared.
							rect = new RectF(rtLeft, rtTop, rtLeft + (columnWidth / 4.0f) * 1, rtBottom);
							cv.drawRect(rect, fillPaint);
							barStrokePaint.setStyle(Paint.Style.STROKE);
							barStrokePaint.setStrokeWidth(2 * density);
							cv.drawRect(rect, barStrokePaint);
						}
					}
					else if (brecArray.get(i).getEntryKbn() == 2)
					{
						measDay = dayIndex(brecArray.get(i).getYear2(), brecArray.get(i).getMonth2(), brecArray.get(i).getDay2());
						rtLeft = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 8.0f) * 3;
						y = valueToY(brecArray.get(i).getBloodH());
						rtTop = valueToY(brecArray.get(i).getBloodL());
						if (y > rtTop)
						{
							rtBottom = y;
						}
						else
						{
							rtBottom = rtTop;
							rtTop = y;
						}
						if (rtTop == rtBottom)
						{
							barStrokePaint.setStrokeWidth(2 * density);
							cv.drawLine(rtLeft, rtTop, rtLeft + (columnWidth / 4.0f) * 1, rtBottom, barStrokePaint);
						}
						else
						{
							rect = new RectF(rtLeft, rtTop, rtLeft + (columnWidth / 4.0f) * 1, rtBottom);
							barStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
							cv.drawRect(rect, barStrokePaint);
						}
					}
					else
					{
						continue;
					}
				}
				// Draw values.
				String strValue;
				if (showValues == 1)
				{
					// Both numbers are centred on the entry's slot, with each baseline half a text
					// size above its end of the bar.
					labelPaint.setTypeface(Typeface.DEFAULT);
					for (int i = 0; i < brecArray.size(); i++)
					{
						if (brecArray.get(i).getBloodH() < 0 || brecArray.get(i).getBloodL() < 0) continue;
						if (brecArray.get(i).getEntryKbn() == 3) continue;

						if (brecArray.get(i).getEntryKbn() == 1)
						{
							measDay = dayIndex(brecArray.get(i).getYear2(), brecArray.get(i).getMonth2(), brecArray.get(i).getDay2());
							x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 3;
							y = valueToY(brecArray.get(i).getBloodH());
							// bloodH
							strValue = String.valueOf(brecArray.get(i).getBloodH());
							cv.drawText(strValue, x - labelPaint.measureText(strValue) / 2.0f, y - labelPaint.getTextSize() / 2.0f, labelPaint);
							// bloodL
							y = valueToY(brecArray.get(i).getBloodL());
							strValue = String.valueOf(brecArray.get(i).getBloodL());
							cv.drawText(strValue, x - labelPaint.measureText(strValue) / 2.0f, y - labelPaint.getTextSize() / 2.0f, labelPaint);
						}
						else if (brecArray.get(i).getEntryKbn() == 2)
						{
							measDay = dayIndex(brecArray.get(i).getYear2(), brecArray.get(i).getMonth2(), brecArray.get(i).getDay2());
							x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 1;
							y = valueToY(brecArray.get(i).getBloodH());
							// bloodH
							strValue = String.valueOf(brecArray.get(i).getBloodH());
							cv.drawText(strValue, x - labelPaint.measureText(strValue) / 2.0f, y - labelPaint.getTextSize() / 2.0f, labelPaint);
							// bloodL
							y = valueToY(brecArray.get(i).getBloodL());
							strValue = String.valueOf(brecArray.get(i).getBloodL());
							cv.drawText(strValue, x - labelPaint.measureText(strValue) / 2.0f, y - labelPaint.getTextSize() / 2.0f, labelPaint);
						}
						else
						{
							continue;
						}
					}
					labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}

			// Pulse value
			for (int i = 0; i < brecArray.size(); i++)
			{
				// Pulse numbers are centred on the entry slot inside the pulse row; negative pulse
				// means none was recorded.
				if (brecArray.get(i).getPulse() < 0) continue;
				measDay = dayIndex(brecArray.get(i).getYear2(), brecArray.get(i).getMonth2(), brecArray.get(i).getDay2());
				String str1 = String.valueOf(brecArray.get(i).getPulse());
				if (brecArray.get(i).getEntryKbn() == 1)
				{
					x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 3 - labelPaint.measureText(str1) / 2.0f;
					y = row5Y - (row5Height - labelPaint.getTextSize()) / 1.2f;
					cv.drawText(str1, x, y, labelPaint);
				}
				else if (brecArray.get(i).getEntryKbn() == 2)
				{
					x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 1 - labelPaint.measureText(str1) / 2.0f;
					y = row5Y - (row5Height - labelPaint.getTextSize()) / 1.2f;
					cv.drawText(str1, x, y, labelPaint);
				}
				else
				{
					continue;
				}
			}

			// Draw circle mark for medicine.
			markerPaint.setAntiAlias(true);
			for (int i = 0; i < brecArray.size(); i++)
			{
				// Any flag below 1 means no medicine; a mark of radius 3.5 density units is drawn
				// at the middle of the medicine row.
				if (brecArray.get(i).getMedicineFlg() < 1) continue;
				measDay = dayIndex(brecArray.get(i).getYear2(), brecArray.get(i).getMonth2(), brecArray.get(i).getDay2());
				if (brecArray.get(i).getEntryKbn() == 1)
				{
					x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 3;
					y = row3Y - row3Height / 2.0f;
					cv.drawCircle(x, y, density * 3.5f, markerPaint);
				}
				else if (brecArray.get(i).getEntryKbn() == 2)
				{
					x = timeAxisX + columnWidth * (measDay + 1) - (columnWidth / 4.0f) * 1;
					y = row3Y - row3Height / 2.0f;
					cv.drawCircle(x, y, density * 3.5f, markerPaint);
				}
				else
				{
					continue;
				}
			}
			markerPaint.setAntiAlias(false);

			// Memo
			String str1, str3;
			// str2 gathers one day's memo text: entry 1 replaces it and entry 2 is appended after
			// a newline. The text is drawn into that day's column when a memo from another day or
			// a record without a memo arrives, and once more after the loop.
			String str2 = "";
			int md, currentDay = -1;
			for (int i = 0; i < brecArray.size(); i++)
			{
				str1 = String.valueOf(brecArray.get(i).getMemo());
				if (!str1.equals(""))
				{
					// Newlines inside a memo become spaces, so the only newline left in str2 is
					// the separator between entries, which drawWrappedText uses as a line break.
					str1 = str1.replace("\n", " ");
					md = dayIndex(brecArray.get(i).getYear2(), brecArray.get(i).getMonth2(), brecArray.get(i).getDay2());
					// A memo from another day first draws the pending text of the previous day.
					if (currentDay != -1 && currentDay != md && !str2.equals(""))
					{
						drawWrappedText(cv, str2, currentDay);
						str2 = "";
					}
					currentDay = md;
					if (brecArray.get(i).getEntryKbn() == 1)
					{
						str3 = context.getResources().getString(StringIds.firstEntryLabel) + ":" + str1;
						str2 = str3;
					}
					else if (brecArray.get(i).getEntryKbn() == 2)
					{
						str3 = context.getResources().getString(StringIds.secondEntryLabel) + ":" + str1;
						if (!str2.equals("")) str2 += "\n";
						str2 += str3;
					}
					else
					{
						// Other entry kinds skip the rest of the iteration, so currentDay stays as
						// just set and the pending text is kept.
						continue;
					}
				}
				else
				{
					// A record without memo closes the pending day.
					md = -1;
				}
				// After a memo record md equals currentDay and nothing is drawn. A record without
				// a memo sets md to -1, which draws the pending day and resets currentDay to -1.
				// E.g. day 3 memos "a" and "b" followed by a memo-less record draw
				// "first:a\nsecond:b" in column 3.
				if (currentDay != -1 && currentDay != md && !str2.equals(""))
				{
					drawWrappedText(cv, str2, currentDay);
					str2 = "";
				}
				currentDay = md;
			}
			// Draws whatever is still pending once the records run out.
			if (!str2.equals(""))
			{
				drawWrappedText(cv, str2, currentDay);
			}
		}
		catch (Exception e) { }
	}

	/**
	 * Writes each day's weight, centred in its column within the weight row, from the weight
	 * records of the page range.
	 */
	private void drawDateLabels()
	{
		int i, dn;
		Canvas cv;
		float tmpFloat, newY;
		String str1, preDate = "";
		WeightRecord wrec;
		ArrayList<WeightRecord> wrecArray;
		try
		{
			cv = new Canvas(getBitmap());
			wrec = new WeightRecord();
			wrecArray = new ArrayList<WeightRecord>();
			// Fills wrecArray with weight records from the calendar start date through the mark
			// date.
			wrec.loadRangeFiltered(wrecArray, calendarYear, calendarMonth, calendarDay, markYear, markMonth, markDay, true);
			for (i = 0; i < wrecArray.size(); i++)
			{
				// Only the first record of each day is shown.
				if (preDate.equals(String.format("%04d%02d%02d", wrecArray.get(i).getYear(), wrecArray.get(i).getMonth(), wrecArray.get(i).getDay()))) continue;
				// The date key is a zero-padded year, month and day string. Only the first of
				// consecutive records with the same key is shown, so the list's order decides
				// which weight a day displays.
				dn = dayIndex(wrecArray.get(i).getYear(), wrecArray.get(i).getMonth(), wrecArray.get(i).getDay());
				str1 = String.valueOf(wrecArray.get(i).getWeightForDisplay());
				tmpFloat = timeAxisX + columnWidth * (dn + 1) - columnWidth / 2.0f;
				// Baseline inside the weight row, between row5Y and row4Y.
				newY = row4Y - (row4Height - labelPaint.getTextSize()) / 1.2f;
				cv.drawText(str1, tmpFloat - labelPaint.measureText(str1) / 2.0f, newY, labelPaint);
				preDate = String.format("%04d%02d%02d", wrecArray.get(i).getYear(), wrecArray.get(i).getMonth(), wrecArray.get(i).getDay());
			}
		}
		catch (Exception e) { }
	}

	/**
	 * Linear map from value to pixel y: zero lands on graphTop and maxValue on graphBottom. E.g.
	 * maxValue 300, graphTop 200, graphBottom 50 maps 150 to 200 - 150 * 0.5 = 125. drawChart must
	 * have set the three fields first.
	 */
	protected float valueToY(float values)
	{
		float ret = 0.0f;
		try
		{
			ret = graphTop - (graphTop - graphBottom) * (values / maxValue);
		}
		catch (Exception e) { }
		return ret;
	}

	/**
	 * Draws memo text into one day column below row3Y, in at most nine lines of up to columnWidth
	 * minus 2 density units of padding per side. breakText returns how many characters fit. A
	 * newline before that point shortens the line to end at the newline and removes every newline
	 * from the rest. E.g. "A:x\nB:y" draws "A:x" and then "B:y".
	 */
	@Override
	protected void drawWrappedText(Canvas cv, String target, int currentDay)
	{
		try
		{
			int px2 = (int)(density * 2), br;
			wrapPaint.setTypeface(Typeface.DEFAULT);
			String tmp = target;
			// At most 9 lines; the last one gets an ellipsis when text remains.
			for (int i = 0; i < 9; i++)
			{
				// Null text is treated as empty, which ends the loop at once.
				if (tmp == null) tmp = "";
				if (tmp.equals("")) break;
				br = wrapPaint.breakText(tmp, true, columnWidth - px2 * 2, null);
				if (tmp.substring(0, br - 1).indexOf("\n") != -1)
				{
					br = tmp.substring(0, br - 1).indexOf("\n");
					tmp = tmp.replace("\n", "");
				}
				if (br > 0)
				{
					// On the ninth line, if text still remains, one fitting character is dropped
					// and an ellipsis is added in its place.
					if(i == 8 && !tmp.equals(tmp.substring(0, br)))
					{
						cv.drawText(tmp.substring(0, br - 1) + "…", timeAxisX + columnWidth * currentDay + px2, row3Y + (i + 1) * wrapPaint.getTextSize() + px2, wrapPaint);
					}
					else
					{
						// Each line's baseline is one wrapPaint text size lower than the last,
						// starting one text size plus padding below row3Y.
						cv.drawText(tmp.substring(0, br), timeAxisX + columnWidth * currentDay + px2, row3Y + (i + 1) * wrapPaint.getTextSize() + px2, wrapPaint);
					}
					tmp = tmp.substring(br);
				}
				else
				{
					i--;
				}
			}
			wrapPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		catch (Exception e) { }
	}

	@Override
	public void drawAll()
	{
		try
		{
			// Layout is refreshed first so every drawing step sees current positions.
			// drawTrendLine runs last, so the glucose line and marks end up above everything drawn
			// earlier.
			refreshLayout();
			drawChart();
			drawRecords();
			drawDateLabels();
			drawTrendLine();
		}
		catch (Exception e) { }
	}

	@Override
	protected void computeLayout() {
		int h = height;
		plotTop = h * 0.26f;
		plotLeft = width * 0.025f;
		plotRight = width - plotLeft;
		plotBottom = h * 0.94f;
		edgeMargin = h * 0.03f;
		row1Y = h * 0.02f + plotTop;
		row2Y = h * 0.024f + row1Y;
		row3Y = plotBottom - h * 0.12f;
		// Rows 4, 5 and 6 each lie 2% of the height above the one before, so the row heights
		// computed below are all positive.
		row4Y = row3Y - h * 0.02f;
		row5Y = row4Y - h * 0.02f;
		row6Y = row5Y - h * 0.02f;
		timeAxisX = width * 0.071f + plotLeft;
		columnWidth = (plotRight - timeAxisX) / 14.0f;
		labelColumnWidth = timeAxisX - plotLeft;
		row1Height = row1Y - plotTop;
		row2Height = row2Y - row1Y;
		gridSpan = row6Y - row2Y;
		// The grid span is divided into twenty steps, of which drawChart uses rows 2 through 19.
		rowStep = gridSpan / 20.0f;
		row5Height = row5Y - row6Y;
		row4Height = row4Y - row5Y;
		row3Height = row3Y - row4Y;
		row2Span = plotBottom - row3Y;
		headerBottom = h * 0.09f;
		plotTop2 = headerBottom + h * 0.016f;
		plotBottom2 = plotTop - h * 0.016f;
		textMarginY = h * 0.03f;
		textMarginX = plotLeft;
		labelSizeAlt = labelSize = h * 0.04f;
		dateRightX = plotRight;
		dateY = h * 0.03f;
		rangeRightX = plotRight;
		rangeY = h * 0.08f;
		footerRightX = plotRight;
		footerY = h * 0.96f;
		footerY2 = h * 0.96f;
		footerY3 = h * 0.98f;
	}
}
