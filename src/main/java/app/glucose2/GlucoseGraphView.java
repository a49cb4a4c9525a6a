/*
 * Draws one month of glucose readings onto a bitmap that StatsChart provides. The bitmap holds a
 * 32-row day table (a heading row plus up to 31 day rows), a seven-row statistics table below it,
 * and legend and footer text. render runs the steps in a fixed order: allocateBitmap rebuilds the
 * layout fields and paints, loadBars reads the month's records, fills and writes the day cells and
 * feeds dayValues, the two grid methods draw lines and headings, drawMemoRows writes the memo
 * column, and drawValueRows prints the statistics from dayValues. year and month must be set
 * through their setters before render, because every query and day count uses them. Every position
 * is a fraction of the bitmap size.
 */
package app.glucose2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import app.db.EventRecord;
import app.db.InsulinRecord;
import app.db.MedicineCheckDosing;
import app.db.SmbgMemo;
import app.db.SmbgRecord;
import app.db.TimeZoneRecord;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEventLoader;

// Monthly glucose table with a statistics table below it.
public class GlucoseGraphView extends StatsChart {
	/**
	 * Indices into dayValues and into graphColumnXs. Indices 0 to 7 each take one time zone:
	 * loadBars sends zone 1 to index 0, zone 2 to index 1, and so on up to zone 8 to index 7.
	 * Indices 8 and 9 split readings into two groups, and index 10 takes every reading loadBars
	 * keeps.
	 */
	private final int ITEM_LOWLIMIT = 0;
	private final int ITEM_HIGHLIMIT = 1;
	private final int ITEM_AVERAGE = 2;
	private final int ITEM_MEDIAN = 3;
	private final int ITEM_LASTDATA = 4;
	private final int ITEM_HPG_AVE = 5;
	private final int ITEM_BF_AVE = 6;
	private final int ITEM_LB_AVE = 7;
	/**
	 * Collects zones 1, 3 and 5, plus zones 7 and 8 when the record's shokugo value is 0.
	 * drawGraphGrid heads this column with statsHeaderBeforeMeal.
	 */
	private final int ITEM_DN_AVE = 8;
	/**
	 * Collects zones 2, 4 and 6, plus zones 7 and 8 when shokugo is anything other than 0.
	 * drawGraphGrid heads this column with statsHeaderAfterMeal.
	 */
	private final int ITEM_NM_AVE = 9;
	/**
	 * Every kept reading is added here and to exactly one of indices 0 to 7, and to exactly one of
	 * 8 and 9. Its count therefore equals the sum of the counts at 0 to 7, and also the sum at 8
	 * and 9.
	 */
	private final int ITEM_ALL_AVE = 10;
	
	/**
	 * Printed in the maximum and minimum rows when a column's value is negative. The median,
	 * average and deviation rows print nothing for an empty string, and the count row always
	 * prints a number.
	 */
	private final String ITEM_NO_VALUE = "-";            
	
	/**
	 * Static, so it is shared by every instance and reassigned by each allocateBitmap call.
	 */
	private static SharedPreferences prefs;
	/**
	 * Calendar year of the month shown. Every database query and every day count uses it together
	 * with month.
	 */
	private int year;
	/**
	 * Month number starting at 1. Each Calendar.set call passes month - 1 because Calendar months
	 * start at 0.
	 */
	private int month;
	
	// Paints.
	private Paint titlePaint, subtitlePaint, headerPaint, zonePaint, valuePaint, footerPaint, memoPaint;
	
	// Layout.
	// Day table, 31 rows.
	protected float gridTop;
	protected float gridBottom;
	protected float gridLeft;
	protected float gridRight;
	private float titleLeft;
	private float titleBaseline;
	private float titleRight;
	private float dateBaseline;
	private float noteRight;
	private float noteBaseline;
	/**
	 * memoLeft and memoTop place the time zone legend line below the tables, not the memo column
	 * of the day table.
	 */
	protected float memoLeft;
	protected float memoTop;
	protected float legendLeft;
	protected float legendTop;
	protected float legend2Left;
	protected float legend2Top;
	private float gridSpan;
	private float gridHeight;
	/**
	 * gridHeight divided by 32. Row 0 holds the column headings and day d occupies gridTop +
	 * rowHeight * d down to gridTop + rowHeight * (d + 1).
	 */
	private float rowHeight;
	private float textPadding;
	/**
	 * Lines are drawn at column1X to column7X, column9X, column11X and column14X. column0X,
	 * column8X, column10X, column12X and column13X only anchor text or set widths.
	 */
	private float column0X;
	private float column1X;
	private float column2X;
	private float column3X;
	private float column4X;
	private float column5X;
	private float column6X;
	private float column7X;
	private float column8X;
	private float column9X;
	private float column10X;
	private float column11X;
	private float column12X;
	private float column13X;
	private float column14X;
	/**
	 * Used only to center the headings. columnWidth7 and columnWidth8 span two steps each
	 * (column7X to column9X and column9X to column11X), and columnWidth9 runs from column11X to
	 * column14X.
	 */
	private float columnWidth0;
	private float columnWidth1;
	private float columnWidth2;
	private float columnWidth3;
	private float columnWidth4;
	private float columnWidth5;
	private float columnWidth6;
	private float columnWidth7;
	private float columnWidth8;
	private float columnWidth9;
	// Statistics table, 11 value columns.
	protected float graphTop;
	protected float graphBottom;
	protected float graphLeft;
	protected float graphRight;
	private float graphSpan;
	private float graphHeight;
	/**
	 * One seventh of graphHeight: a heading row and six statistic rows, maximum through count.
	 */
	private float graphRowStep;
	private float graphTickPadding;
	private float graphColumn0X; // Header
	/**
	 * graphColumn1X to graphColumn11X are the right edges of the 11 value columns. Each statistic
	 * is right-aligned against one of them minus graphTickPadding.
	 */
	private float graphColumn1X;
	private float graphColumn2X;
	private float graphColumn3X;
	private float graphColumn4X;
	private float graphColumn5X;
	private float graphColumn6X;
	private float graphColumn7X;
	private float graphColumn8X;
	private float graphColumn9X;
	private float graphColumn10X;
	private float graphColumn11X;
	private float graphColumn12X;
	/**
	 * Holds graphColumn1X to graphColumn11X in order, so index i is the right edge of the column
	 * that dayValues index i feeds. drawValueRows walks it for i from 0 to 10.
	 */
	private float[] graphColumnXs;
	/**
	 * Widths of the heading column and of each value column. They are used only to center headings
	 * and row labels.
	 */
	private float graphColumnWidth0;
	private float graphColumnWidth1;
	private float graphColumnWidth2;
	private float graphColumnWidth3;
	private float graphColumnWidth4;
	private float graphColumnWidth5;
	private float graphColumnWidth6;
	private float graphColumnWidth7;
	private float graphColumnWidth8;
	private float graphColumnWidth9;
	private float graphColumnWidth10;
	private float graphColumnWidth11;
	/**
	 * Created in the constructor and again on each render; loadBars adds to it and drawValueRows reads it.
	 */
	private ValueBuckets dayValues;
	
	/**
	 * Every position is a fraction of bitmapWidth or bitmapHeight. initLayout recomputes the same
	 * fields each time allocateBitmap runs, and those values are the ones drawing uses.
	 */
	public GlucoseGraphView(Context inContext) {
		// Reads bitmapWidth and bitmapHeight as they stand when this body runs, after the
		// superclass constructor. With a 1000 by 1400 bitmap the grid spans x 50 to 950 and y 140
		// to 1050.
		gridTop = bitmapHeight * 0.10f;
		gridBottom = bitmapHeight * 0.75f;
		gridLeft = bitmapWidth * 0.05f;
		gridRight = bitmapWidth * 0.95f;
		
		titleLeft = gridLeft;
		titleBaseline = 0.06f * bitmapHeight;
		titleRight = gridRight;
		dateBaseline = 0.07f * bitmapHeight;
		noteRight = gridRight;
		noteBaseline = 0.970f * bitmapHeight;
		
		memoLeft = gridLeft;
		memoTop = 0.95f * bitmapHeight;

		legendLeft = gridLeft;
		legendTop = 0.965f * bitmapHeight;
		
		legend2Left = gridLeft;
		legend2Top = 0.96f * bitmapHeight;
		
		gridSpan = gridRight - gridLeft;
		gridHeight = gridBottom - gridTop;
		// 32 equal rows. With gridTop 140 and gridBottom 1050 each row is 910 / 32 = 28.4375 high.
		rowHeight = gridHeight / 32f;
		textPadding = 0.01f * gridSpan;
		// Example with gridLeft 50 and gridSpan 900: column0X = 122, column1X = 149, column2X =
		// 194, and each single zone column is 45 wide.
		column0X = gridLeft + (0.08f * gridSpan);
		column1X = gridLeft + (0.11f * gridSpan);
		column2X = gridLeft + (0.16f * gridSpan);
		column3X = gridLeft + (0.21f * gridSpan);
		column4X = gridLeft + (0.26f * gridSpan);
		column5X = gridLeft + (0.31f * gridSpan);
		column6X = gridLeft + (0.36f * gridSpan);
		column7X = gridLeft + (0.41f * gridSpan);
		column8X = gridLeft + (0.46f * gridSpan);
		column9X = gridLeft + (0.47f * gridSpan);
		column10X = gridLeft + (0.52f * gridSpan);
		column11X = gridLeft + (0.53f * gridSpan);
		column12X = gridLeft + (0.56f * gridSpan);
		column13X = gridLeft + (0.99f * gridSpan);
		column14X = gridLeft + gridSpan;
		columnWidth0 = column1X - gridLeft;
		columnWidth1 = column2X - column1X;
		columnWidth2 = column3X - column2X;
		columnWidth3 = column4X - column3X;
		columnWidth4 = column5X - column4X;
		columnWidth5 = column6X - column5X;
		columnWidth6 = column7X - column6X;
		columnWidth7 = column9X - column7X;
		columnWidth8 = column11X - column9X;
		columnWidth9 = column14X - column11X;
		
		graphTop = bitmapHeight * 0.77f;
		graphBottom = bitmapHeight * 0.93f;
		graphLeft = bitmapWidth * 0.05f;
		graphRight = bitmapWidth * 0.95f;
		graphSpan = graphRight - graphLeft;
		graphHeight = graphBottom - graphTop;
		// Seven equal rows. On a 1400-high bitmap graphTop is 1078 and graphBottom 1302, giving
		// 224 / 7 = 32 per row.
		graphRowStep = graphHeight / 7f;
		graphTickPadding = 0.01f * graphSpan;
		// graphColumn0X ends the row-label column. The value columns then step by 0.08 of
		// graphSpan up to graphColumn8X, and by 0.09 for the last three.
		graphColumn0X = graphLeft + (0.09f * graphSpan);
		graphColumn1X = graphLeft + (0.17f * graphSpan);
		graphColumn2X = graphLeft + (0.25f * graphSpan);
		graphColumn3X = graphLeft + (0.33f * graphSpan);
		graphColumn4X = graphLeft + (0.41f * graphSpan);
		graphColumn5X = graphLeft + (0.49f * graphSpan);
		graphColumn6X = graphLeft + (0.57f * graphSpan);
		graphColumn7X = graphLeft + (0.65f * graphSpan);
		graphColumn8X = graphLeft + (0.73f * graphSpan);
		graphColumn9X = graphLeft + (0.82f * graphSpan);
		graphColumn10X = graphLeft + (0.91f * graphSpan);
		graphColumn11X = graphLeft + (1.00f * graphSpan);
		graphColumn12X = graphLeft + graphSpan;
		graphColumnXs = new float[] {
			graphColumn1X, graphColumn2X, graphColumn3X, graphColumn4X, graphColumn5X, graphColumn6X,
			graphColumn7X, graphColumn8X, graphColumn9X, graphColumn10X, graphColumn11X
		};
		graphColumnWidth0 = graphColumn0X - graphLeft;
		graphColumnWidth1 = graphColumn1X - graphColumn0X;
		graphColumnWidth2 = graphColumn2X - graphColumn1X;
		graphColumnWidth3 = graphColumn3X - graphColumn2X;
		graphColumnWidth4 = graphColumn4X - graphColumn3X;
		graphColumnWidth5 = graphColumn5X - graphColumn4X;
		graphColumnWidth6 = graphColumn6X - graphColumn5X;
		graphColumnWidth7 = graphColumn7X - graphColumn6X;
		graphColumnWidth8 = graphColumn8X - graphColumn7X;
		graphColumnWidth9 = graphColumn9X - graphColumn8X;
		graphColumnWidth10 = graphColumn10X - graphColumn9X;
		graphColumnWidth11 = graphColumn11X - graphColumn10X;
		
		// context is stored only after layout. allocateBitmap reads it for preferences, and the
		// draw methods use it for resources, loaders and dose labels.
		context = inContext;
		// No paints are created here, so allocateBitmap (called by render) must run before any
		// draw method.
		dayValues = new ValueBuckets();
	}

	@Override
	protected void allocateBitmap() {
		// Everything sits in one try block. If a step throws, the paints after it keep what they
		// held before, which is null on the first call, and later uses of them throw inside the
		// draw methods' own catch blocks.
		try {
			// Runs first, so initLayout and the text sizes below use bitmapWidth, bitmapHeight and
			// scale as they stand after the superclass has run.
			super.allocateBitmap();

			// Preferences.
			prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// Layout.
			initLayout();

			// Cached paints.
			// Title.
			this.titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// titlePaint draws the time zone legend. The month title and print date use the
			// superclass's valueTextPaint and titleTextPaint instead.
			this.titlePaint.setColor(Color.BLACK);
			this.titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
			this.titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			this.titlePaint.setAntiAlias(true);
			// Text sizes are multiples of scale, so with scale 2 this size is 20.
			this.titlePaint.setTextSize(scale * 10);
			
			this.subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// subtitlePaint draws the legendNote text at legendLeft, legendTop.
			this.subtitlePaint.setColor(Color.BLACK);
			this.subtitlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			this.subtitlePaint.setAntiAlias(true);
			this.subtitlePaint.setTextSize(scale * 8);
			
			// Day labels.
			this.zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.zonePaint.setColor(Color.BLACK);
			this.zonePaint.setTypeface(Typeface.DEFAULT_BOLD);
			this.zonePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			this.zonePaint.setAntiAlias(true);
			// Japanese day labels carry the weekday in parentheses, are right-aligned at column0X
			// and get 12 times scale. Other locales get 9.
			if (AppState.isJapaneseLocale()) {
				this.zonePaint.setTextSize(scale * 12);
			} else {
				this.zonePaint.setTextSize(scale * 9);
			}
			
			// Column headers.
			this.headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// headerPaint is shared by the column headings of both tables and by the statistics
			// row labels.
			this.headerPaint.setColor(Color.BLACK);
			this.headerPaint.setTypeface(Typeface.DEFAULT_BOLD);
			this.headerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			this.headerPaint.setAntiAlias(true);
			this.headerPaint.setTextSize(scale * 10);
			
			// Memo.
			this.memoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// memoPaint both measures and draws the memo column, so its size decides how many
			// characters fit in the memo width.
			this.memoPaint.setColor(Color.BLACK);
			this.memoPaint.setTypeface(Typeface.DEFAULT_BOLD);
			this.memoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			this.memoPaint.setAntiAlias(true);
			this.memoPaint.setTextSize(scale * 6);

			// Values.
			this.valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.valuePaint.setColor(Color.BLACK);
			this.valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
			this.valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			this.valuePaint.setAntiAlias(true);
			// Unit kind 0 gets 10 times scale and any other value gets 9. The same paint draws
			// both the day cells and the statistics.
			if (AppState.getGlucoseUnitKbn() == 0) {
				this.valuePaint.setTextSize(scale * 10);
			} else {
				this.valuePaint.setTextSize(scale * 9);
			}
			
			// Footer.
			this.footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.footerPaint.setColor(Color.BLACK);
			this.footerPaint.setTypeface(Typeface.DEFAULT_BOLD);
			this.footerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			this.footerPaint.setAntiAlias(true);
			this.footerPaint.setTextSize(scale * 8);
		} catch (Exception ex) {
		}
	}

	private void initLayout() {
		// Repeats the constructor's arithmetic with the current bitmap size. legendTop (0.96),
		// legend2Top (locale-dependent) and noteBaseline (0.98) come out differently from the
		// constructor's values.
		try {
			this.gridTop = 0.10f * bitmapHeight;
			this.gridBottom = 0.75f * bitmapHeight;
			this.gridLeft = 0.05f * bitmapWidth;
			this.gridRight = 0.95f * bitmapWidth;
			this.titleLeft = this.gridLeft;
			this.titleBaseline = 0.06f * this.bitmapHeight;
			this.titleRight = this.gridRight;
			this.dateBaseline = 0.07f * this.bitmapHeight;

			this.memoLeft = this.gridLeft;
			this.memoTop = 0.95f * this.bitmapHeight;

			this.legendLeft = this.gridLeft;
			this.legendTop = 0.96f * this.bitmapHeight;
			
			this.legend2Left = this.gridLeft;
			// On a 1400-high bitmap legend2Top is 1344 for Japanese and 1358 otherwise, while
			// legendTop stays at 1344.
			if (AppState.isJapaneseLocale()) {
				this.legend2Top = 0.96f * this.bitmapHeight;
			} else {
				this.legend2Top = 0.97f * this.bitmapHeight;
			}

			this.noteRight = this.gridRight;
			this.noteBaseline = 0.980f * this.bitmapHeight;
			
			this.gridSpan = this.gridRight - this.gridLeft;
			this.gridHeight = this.gridBottom - this.gridTop;
			this.rowHeight = this.gridHeight / 32f;
			
			this.textPadding = 0.01f * this.gridSpan;
			this.column0X = this.gridLeft + (0.08f * this.gridSpan);
			this.column1X = this.gridLeft + (0.11f * this.gridSpan);
			this.column2X = this.gridLeft + (0.16f * this.gridSpan);
			this.column3X = this.gridLeft + (0.21f * this.gridSpan);
			this.column4X = this.gridLeft + (0.26f * this.gridSpan);
			this.column5X = this.gridLeft + (0.31f * this.gridSpan);
			this.column6X = this.gridLeft + (0.36f * this.gridSpan);
			this.column7X = this.gridLeft + (0.41f * this.gridSpan);
			this.column8X = this.gridLeft + (0.46f * this.gridSpan);
			this.column9X = this.gridLeft + (0.47f * this.gridSpan);
			this.column10X = this.gridLeft + (0.52f * this.gridSpan);
			this.column11X = this.gridLeft + (0.53f * this.gridSpan);
			this.column12X = this.gridLeft + (0.56f * this.gridSpan);
			this.column13X = this.gridLeft + (0.99f * this.gridSpan);
			this.column14X = this.gridLeft + this.gridSpan;
			this.columnWidth0 = this.column1X - this.gridLeft;
			this.columnWidth1 = this.column2X - this.column1X;
			this.columnWidth2 = this.column3X - this.column2X;
			this.columnWidth3 = this.column4X - this.column3X;
			this.columnWidth4 = this.column5X - this.column4X;
			this.columnWidth5 = this.column6X - this.column5X;
			this.columnWidth6 = this.column7X - this.column6X;
			this.columnWidth7 = this.column9X - this.column7X;
			this.columnWidth8 = this.column11X - this.column9X;
			this.columnWidth9 = this.column14X - this.column11X;
			
			this.graphTop = 0.77f * this.bitmapHeight;
			this.graphBottom = 0.93f * this.bitmapHeight;
			this.graphLeft = 0.05f * this.bitmapWidth;
			this.graphRight = 0.95f * this.bitmapWidth;
			this.graphSpan = this.graphRight - this.graphLeft;
			this.graphHeight = this.graphBottom - this.graphTop;
			this.graphRowStep = this.graphHeight / 7f;
			this.graphTickPadding = 0.01f * this.graphSpan;
			this.graphColumn0X = this.graphLeft + (0.09f * this.graphSpan);
			this.graphColumn1X = this.graphLeft + (0.17f * this.graphSpan);
			this.graphColumn2X = this.graphLeft + (0.25f * this.graphSpan);
			this.graphColumn3X = this.graphLeft + (0.33f * this.graphSpan);
			this.graphColumn4X = this.graphLeft + (0.41f * this.graphSpan);
			this.graphColumn5X = this.graphLeft + (0.49f * this.graphSpan);
			this.graphColumn6X = this.graphLeft + (0.57f * this.graphSpan);
			this.graphColumn7X = this.graphLeft + (0.65f * this.graphSpan);
			this.graphColumn8X = this.graphLeft + (0.73f * this.graphSpan);
			this.graphColumn9X = this.graphLeft + (0.82f * this.graphSpan);
			this.graphColumn10X = this.graphLeft + (0.91f * this.graphSpan);
			this.graphColumn11X = this.graphLeft + (1.00f * this.graphSpan);
			this.graphColumn12X = this.graphLeft + this.graphSpan;
			// Rebuilt here because a float array holds copies of the values, not links to the
			// fields. Recomputing the fields alone would leave the array with the old positions.
			this.graphColumnXs = new float[] {
				this.graphColumn1X, this.graphColumn2X, this.graphColumn3X, this.graphColumn4X, this.graphColumn5X, this.graphColumn6X,
				this.graphColumn7X, this.graphColumn8X, this.graphColumn9X, this.graphColumn10X, this.graphColumn11X
			};
			this.graphColumnWidth0 = this.graphColumn0X - this.graphLeft;
			this.graphColumnWidth1 = this.graphColumn1X - this.graphColumn0X;
			this.graphColumnWidth2 = this.graphColumn2X - this.graphColumn1X;
			this.graphColumnWidth3 = this.graphColumn3X - this.graphColumn2X;
			this.graphColumnWidth4 = this.graphColumn4X - this.graphColumn3X;
			this.graphColumnWidth5 = this.graphColumn5X - this.graphColumn4X;
			this.graphColumnWidth6 = this.graphColumn6X - this.graphColumn5X;
			this.graphColumnWidth7 = this.graphColumn7X - this.graphColumn6X;
			this.graphColumnWidth8 = this.graphColumn8X - this.graphColumn7X;
			this.graphColumnWidth9 = this.graphColumn9X - this.graphColumn8X;
			this.graphColumnWidth10 = this.graphColumn10X - this.graphColumn9X;
			this.graphColumnWidth11 = this.graphColumn11X - this.graphColumn10X;
		} catch (Exception ex) {
		}
	}
	// Layout (end)
	
	// Render graphic.
	public void render(boolean needHoliday) {
		// Order matters. allocateBitmap sets prefs and the paints that loadBars uses. loadBars paints
		// the cell values and their high/low fills before drawHeaderAndGrid, so the grid lines end
		// up on top of the fills. drawValueRows reads dayValues, which loadBars fills. Each step
		// catches its own failures, so a failing step does not stop the next one.
		try {
			// Paints.
			this.allocateBitmap();

			// Values.
			this.dayValues = new ValueBuckets();
			// dayValues is replaced just before loadBars so values from an earlier render are not
			// added to again.
			this.loadBars();

			// Header and grid.
			this.drawHeaderAndGrid();

			// Statistics grid.
			this.drawGraphGrid();
			
			// Memo.
			this.drawMemoRows(needHoliday);
			
			// Values.
			this.drawValueRows();
		} catch (Exception e) {
		}
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setYear(int year) {
		this.year = year;
	}
	
	// Statistics values.
	private void drawValueRows() {
		// Each statistic row's bottom edge is graphTop + graphRowStep * k for k from 2 to 7, the
		// same offsets drawGraphGrid uses for its row labels. Each value is right-aligned: x =
		// column right edge - text width - graphTickPadding.
		try {
			Canvas canvas = null;
			Paint.FontMetrics fontMetrics = this.valuePaint.getFontMetrics();
			canvas = new Canvas(this.getBitmap());
			float centeredY;
			
			// Maximum.
			centeredY = this.centerTextY(this.graphTop + (this.graphRowStep * 2), this.graphRowStep, fontMetrics);
			// Example: graphLeft 50 and graphSpan 900 give graphColumnXs[0] = 203 and padding 9,
			// so a value 40 wide starts at x = 154.
			for (int intColumn = 0; intColumn < 11; intColumn++) {
				if (this.dayValues.maximum(intColumn) < 0f) {
					canvas.drawText(ITEM_NO_VALUE,
						this.graphColumnXs[intColumn] - this.valuePaint.measureText(ITEM_NO_VALUE) - this.graphTickPadding, centeredY, this.valuePaint);
				} else {
					// formatGlucoseValue is called once to measure and once to draw. Both calls
					// must give the same text for the right alignment to hold.
					canvas.drawText(AppState.formatGlucoseValue(this.dayValues.maximum(intColumn)),
							this.graphColumnXs[intColumn] - this.valuePaint.measureText(AppState.formatGlucoseValue(this.dayValues.maximum(intColumn))) - this.graphTickPadding,
							centeredY, this.valuePaint);
				}
			}

			// Minimum.
			centeredY = this.centerTextY(this.graphTop + (this.graphRowStep * 3), this.graphRowStep, fontMetrics);
			for (int intColumn = 0; intColumn < 11; intColumn++) {
				if (this.dayValues.minimum(intColumn) < 0f) {
					canvas.drawText(ITEM_NO_VALUE,
						this.graphColumnXs[intColumn] - this.valuePaint.measureText(ITEM_NO_VALUE) - this.graphTickPadding, centeredY, this.valuePaint);
				} else {
					canvas.drawText(AppState.formatGlucoseValue(this.dayValues.minimum(intColumn)),
						this.graphColumnXs[intColumn] - this.valuePaint.measureText(AppState.formatGlucoseValue(this.dayValues.minimum(intColumn))) -  this.graphTickPadding, centeredY, this.valuePaint);
				}
			}

			// Median.
			centeredY = this.centerTextY(this.graphTop + (this.graphRowStep * 4), this.graphRowStep, fontMetrics);
			for (int intColumn = 0; intColumn < 11; intColumn++) {
				// median returns text. An empty string leaves the cell blank rather than printing
				// ITEM_NO_VALUE.
				if (this.dayValues.median(intColumn).length() == 0) {
					// value doesn't exist
				} else {
					canvas.drawText(this.dayValues.median(intColumn),
						this.graphColumnXs[intColumn] - this.valuePaint.measureText(this.dayValues.median(intColumn)) - this.graphTickPadding, centeredY, this.valuePaint);
				}

			}

			// Average.
			centeredY = this.centerTextY(this.graphTop + (this.graphRowStep * 5), this.graphRowStep, fontMetrics);
			for (int intColumn = 0; intColumn < 11; intColumn++) {
				if (this.dayValues.averageText(intColumn).length() == 0) {
					// value doesn't exist
				} else {
					canvas.drawText(this.dayValues.averageText(intColumn),
						this.graphColumnXs[intColumn] - this.valuePaint.measureText(this.dayValues.averageText(intColumn)) - this.graphTickPadding, centeredY, this.valuePaint);
				}
			}

			// Standard deviation.
			centeredY = this.centerTextY(this.graphTop + (this.graphRowStep * 6), this.graphRowStep, fontMetrics);
			for (int intColumn = 0; intColumn < 11; intColumn++) {
				if (this.dayValues.stdDeviation(intColumn).length() == 0) {
					// value doesn't exist
				} else {
					canvas.drawText(this.dayValues.stdDeviation(intColumn),
						this.graphColumnXs[intColumn] - this.valuePaint.measureText(this.dayValues.stdDeviation(intColumn)) - this.graphTickPadding, centeredY, this.valuePaint);
				}
			}
			
			// Count.
			centeredY = this.centerTextY(this.graphTop + (this.graphRowStep * 7), this.graphRowStep, fontMetrics);
			for (int intColumn = 0; intColumn < 11; intColumn++) {
				// Count is printed for every column, so a column that received nothing shows 0.
				canvas.drawText(String.valueOf(this.dayValues.count(intColumn)),
						this.graphColumnXs[intColumn] - this.valuePaint.measureText(String.valueOf(this.dayValues.count(intColumn))) - this.graphTickPadding,
						centeredY, this.valuePaint);
			}
		} catch (Exception ex) {
			// Unlike the other draw steps, a failure here is passed to showMessage with the
			// exception's message.
			this.showMessage(ex.getMessage());
		}
	}
	
	// Memo rows
	private void drawMemoRows(boolean needHoliday) {
		String memoArray[] = null;

		SmbgMemo objSmbgMemo;
		EventRecord objEventRecord;
		SQLiteCursor cursor;
		
		Canvas canvas = null;
		String stringMemo;
		// Memo width from column12X to column13X, cut to whole pixels: 0.43 of gridSpan, or 387
		// with a span of 900.
		int intDispW = (int)(this.column13X - this.column12X);
		// Font metrics.
		Paint.FontMetrics fontMetrics;
		float readTextY;
		
		ArrayList<EventRecord> eventList = new ArrayList<EventRecord>();
		
		try {
			// One slot per possible day, where index d - 1 holds the text for day d. Every source
			// below appends to these slots.
			memoArray = new String[31];
			
			// One memo line per day.
			for (int intDay = 0; intDay < 31; intDay++) {
				memoArray[intDay] = "";
			}
			
			// Draws onto the same bitmap as the earlier steps, on top of what they drew.
			canvas = new Canvas(this.getBitmap());

			// Font metrics.
			fontMetrics = this.memoPaint.getFontMetrics();

			// Calendar events.
			Calendar objYearMonth;
			boolean boolDoCalendar = false;
			CalendarEntry objEntry;
			ArrayList<CalendarEntry> objEntries;
			
			// Device calendar entries are read only when the caller asks for them.
			if (needHoliday) {
				boolDoCalendar = true;
			}
			
			if (boolDoCalendar) {
				CalendarEventLoader loader = new CalendarEventLoader(this.context);
				objEntries = new ArrayList<CalendarEntry>();
				objYearMonth = Calendar.getInstance();
				// Day 1 of the month, with the month shifted to Calendar's 0-based form, so
				// getActualMaximum gives the month's day count, such as 29 for February of a leap
				// year.
				objYearMonth.set(this.year, this.month - 1, 1);
				// Queries from day 1 to the last day of the month. Entries are used only when the
				// query reports success.
				if (loader.queryCalendarEvents(objEntries, year, month, 1, year, month, objYearMonth.getActualMaximum(Calendar.DATE), 2)) {
					if (objEntries.size() > 0) {
						// Recurring entries are expanded only when the query returned at least one
						// entry.
						loader.expandRecurringEntries(objEntries);
						
						for (int intEntry = 0; intEntry < objEntries.size() ; intEntry++) {
							objEntry = objEntries.get(intEntry);
							
							if (objEntry.isAllDay() == true) {
								// All-day entries read as the allDayLabel text, a space and the
								// title.
								stringMemo = this.context.getResources().getString(StringIds.allDayLabel) + " " + objEntry.getTitle();
							} else {
								// Timed entries read as start hour:minute, the separator text, end
								// hour:minute, a space and the title. Hours are not padded and
								// minutes are, so 9 and 5 give 9:05.
								stringMemo = objEntry.getBeginHour() + ":" + String.format("%02d", objEntry.getBeginMinute()) + this.context.getResources().getString(StringIds.timeRangeSeparator) +  objEntry.getEndHour() + ":" + String.format("%02d", objEntry.getEndMinute()) + " " + objEntry.getTitle();
							}
							
							// Entries are placed by their begin day only. The first text in a slot
							// is added as it is, and each later one after a comma and a space;
							// every source below joins the same way.
							if (memoArray[objEntry.getBeginDay() - 1].length() == 0) {
								memoArray[objEntry.getBeginDay() - 1] += stringMemo;
							} else {
								memoArray[objEntry.getBeginDay() - 1] += ", " + stringMemo;
							}
						} // for
					}
				}
			}
			
			// Memo.
			objSmbgMemo = new SmbgMemo();
			String strQURRY = "";
			// Memo rows of the month with DELETE_FLG 0, latest day first. year and month are
			// written into the SQL as the int fields' decimal text.
			strQURRY += "SELECT * FROM T_SMBGMEMO_DT";
			strQURRY += " WHERE MEAS_YEAR = " + this.year;
			strQURRY += "   AND MEAS_MONTH = " + this.month;
			strQURRY += "   AND DELETE_FLG = 0 ";
			strQURRY += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC ";
			cursor = (SQLiteCursor) AppState.mainDb.rawQuery(strQURRY, null);
			int intRows = cursor.getCount();
			cursor.moveToFirst();
			// Runs getCount times and advances after each read, so it stops before the cursor
			// passes the last row.
			for (int intCount = 0; intCount < intRows; intCount++) {
				objSmbgMemo = new SmbgMemo();
				objSmbgMemo.readFromCursor(cursor);
				if (memoArray[objSmbgMemo.getDay() - 1].length() == 0) {
					memoArray[objSmbgMemo.getDay() - 1] += objSmbgMemo.getMemo();
				} else {
					memoArray[objSmbgMemo.getDay() - 1] += ", " + objSmbgMemo.getMemo();
				}
			
				cursor.moveToNext();
			}
			
			cursor.close();
			
			// Events.
			objEventRecord = new EventRecord();
			
			ArrayList<EventRecord> records = new  ArrayList<EventRecord>();
			records.clear();
			
			objEventRecord.setYear(this.year);
			objEventRecord.setMonth(this.month);
			// Events with kind filter 7 and both flags false. A second pass further down uses the
			// same filter with the first flag true.
			objEventRecord.loadListByDayAndKindFilter(records, 7, false, false);
			for (int intRecord = 0; intRecord < records.size(); intRecord++) {
				if (memoArray[records.get(intRecord).getDay() - 1].length() == 0) {
					 memoArray[records.get(intRecord).getDay() - 1] += records.get(intRecord).getDisplayText();
				} else {
					 memoArray[records.get(intRecord).getDay() - 1] += ", " + records.get(intRecord).getDisplayText();
				}
			}

			// Insulin.
			InsulinRecord objInsulin = new InsulinRecord();
			ArrayList<InsulinRecord> insulinList = new ArrayList<InsulinRecord>();
			insulinList.clear();

			Calendar objYearMonth1 = Calendar.getInstance();
			objYearMonth1.set(this.year, this.month-1, 1);

			// Insulin records from day 1 to the month's last day, appended only when the load
			// reports success. Each record adds its display line.
			if( objInsulin.loadInRangeOrdered(insulinList, this.year, this.month, 1, this.year, this.month, objYearMonth1.getActualMaximum(Calendar.DATE), true) ){
				for ( int intRecord = 0; intRecord < insulinList.size(); ++intRecord ){
					if (memoArray[insulinList.get(intRecord).getDay() - 1].length() == 0) {
						 memoArray[insulinList.get(intRecord).getDay() - 1] += insulinList.get(intRecord).getDisplayLine();
					} else {
						 memoArray[insulinList.get(intRecord).getDay() - 1] += ", " + insulinList.get(intRecord).getDisplayLine();
					}
				}
			}
			
			// Events.
			objEventRecord = new EventRecord();
			eventList.clear();
			
			objEventRecord.setYear(this.year);
			objEventRecord.setMonth(this.month);
			// Second event pass, with the first flag set to true. Its texts come after the insulin
			// lines in each slot.
			objEventRecord.loadListByDayAndKindFilter(eventList, 7, true, false);
			for (int intRecord = 0; intRecord < eventList.size(); intRecord++) {
				if (memoArray[eventList.get(intRecord).getDay() - 1].length() == 0) {
					 memoArray[eventList.get(intRecord).getDay() - 1] += eventList.get(intRecord).getDisplayText();
				} else {
					 memoArray[eventList.get(intRecord).getDay() - 1] += ", " + eventList.get(intRecord).getDisplayText();
				}
			}
			// Medicine times.
			MedicineCheckDosing objMedicine = new MedicineCheckDosing();
			ArrayList<MedicineCheckDosing> medicineList = new ArrayList<MedicineCheckDosing>();
			medicineList.clear();
			// The month is passed as six digits, four for the year and two for the month, so month
			// 7 ends in 07. Each dose label is built with the context.
			if (objMedicine.loadByMonth(String.format("%04d%02d", this.year, this.month), medicineList, true) ) {
				for ( int intRecord = 0; intRecord < medicineList.size(); ++intRecord ){
					if (memoArray[medicineList.get(intRecord).getDay() - 1].length() == 0) {
						 memoArray[medicineList.get(intRecord).getDay() - 1] += medicineList.get(intRecord).getDoseTimeLabel(this.context);
					} else {
						 memoArray[medicineList.get(intRecord).getDay() - 1] += ", " + medicineList.get(intRecord).getDoseTimeLabel(this.context);
					}
				}
			}
			
			// Draw the memos; a memo wider than the column takes two lines, the rest is cut off.
			for (int intDay = 0; intDay < 31; intDay++) {
				// Each day's text joins, in this order, calendar entries, memos, the first event
				// pass, insulin, the second event pass and medicine times. Every line starts at x
				// = column12X.
				readTextY = this.column12X;
				stringMemo = memoArray[intDay];
				float fmeasWidth = this.memoPaint.measureText(stringMemo);
				if (fmeasWidth > intDispW) {
					// breakText returns how many characters fit in intDispW. The second piece
					// starts where the first stopped and takes what fits, and text after it is not
					// drawn. Both calls pass the same row and differ only in the last rowTextY
					// argument, 1 then 2.
					int firstLength = this.memoPaint.breakText(stringMemo, true, intDispW, null);
					canvas.drawText(stringMemo.substring(0, firstLength), readTextY, this.rowTextY(this.gridTop + (this.rowHeight *(intDay + 1 + 1)), this.rowHeight, fontMetrics, 2, 1), this.memoPaint);
					
					String tmpStr = stringMemo.substring(firstLength);
					int secondLength = this.memoPaint.breakText(tmpStr, true, intDispW, null);
					canvas.drawText(stringMemo.substring(firstLength, firstLength + secondLength), readTextY, this.rowTextY(this.gridTop + (this.rowHeight *(intDay + 1 + 1)), this.rowHeight, fontMetrics, 2, 2), this.memoPaint);
				} else {
					// Text that fits is drawn once, in the row whose bottom edge is gridTop +
					// rowHeight * (index + 2), the row of day index + 1.
					canvas.drawText(stringMemo, readTextY, this.centerTextY(this.gridTop + (this.rowHeight * (intDay + 1 + 1)), this.rowHeight, fontMetrics), this.memoPaint);
				}
			} // for
		} catch (Exception ex) {
		}
	}
	
	// Grid
	private void drawHeaderAndGrid() {
		Canvas canvas = null;
		// Month.
		String stringMonth;
		// Date.
		Calendar objToday;
		String stringHeader, stringNight, stringFasting;
			
		// Font metrics.
		Paint.FontMetrics fontMetrics;
		float readTextY;
		
		TimeZoneRecord timeZone;
		ArrayList<TimeZoneRecord> tzrecords;
		int intRecord;
		
		try {
			canvas = new Canvas(this.getBitmap());
			
			stringMonth = AppState.formatMonthYear(this.year, this.month, false);
			// The month title uses the superclass's valueTextPaint at the top left.
			canvas.drawText(stringMonth, this.titleLeft, this.titleBaseline, this.valueTextPaint);
			
			// Today's date.
			objToday = Calendar.getInstance();
			// Today's date comes from the device clock, with Calendar.MONTH shifted by 1. It is
			// right-aligned against titleRight by subtracting its measured width.
			stringMonth = this.context.getResources().getString(StringIds.printDateLabel) + AppState.formatDateLocalized(objToday.get(Calendar.YEAR), objToday.get(Calendar.MONTH) + 1, objToday.get(Calendar.DAY_OF_MONTH), false);
			canvas.drawText(stringMonth, this.titleRight - this.titleTextPaint.measureText(stringMonth), this.dateBaseline, this.titleTextPaint);

			// Time zone legend.
			stringHeader = this.context.getResources().getString(StringIds.timeZoneLegend);
			
			timeZone = new TimeZoneRecord();
			tzrecords = new ArrayList<TimeZoneRecord>();
			tzrecords.clear();
			String strZone;
			
			// Each known record id swaps its placeholder for that zone's start time as two-digit
			// hour and minute, so 7 and 0 give 07:00. Ids other than 1, 3, 5, 7 and 8 change
			// nothing, and a placeholder with no matching record stays in the text.
			timeZone.loadAll(tzrecords);
			for (intRecord = 0; intRecord < tzrecords.size(); intRecord++) {
				switch(tzrecords.get(intRecord).getRecordId()) {
					case 1:
						strZone = "***ZONE_BF***";
						stringHeader = stringHeader.replace(strZone, (String.format("%02d:%02d", tzrecords.get(intRecord).getHourStart(), tzrecords.get(intRecord).getMinuteStart())));
						break;
					case 3:
						strZone = "***ZONE_LUNCH***";
						stringHeader = stringHeader.replace(strZone, (String.format("%02d:%02d", tzrecords.get(intRecord).getHourStart(), tzrecords.get(intRecord).getMinuteStart())));
						break;
					case 5:
						strZone = "***ZONE_DINNER***";
						stringHeader = stringHeader.replace(strZone, (String.format("%02d:%02d", tzrecords.get(intRecord).getHourStart(), tzrecords.get(intRecord).getMinuteStart())));
						break;
					case 7:
						strZone = "***ZONE_NERUMAE***";
						stringHeader = stringHeader.replace(strZone, (String.format("%02d:%02d", tzrecords.get(intRecord).getHourStart(), tzrecords.get(intRecord).getMinuteStart())));
						break;
					case 8:
						strZone = "***ZONE_NIGHT***";
						stringHeader = stringHeader.replace(strZone, (String.format("%02d:%02d", tzrecords.get(intRecord).getHourStart(), tzrecords.get(intRecord).getMinuteStart())));
						break;
				}
			}
			// The finished legend line goes at memoLeft, memoTop in titlePaint.
			canvas.drawText(stringHeader, this.memoLeft, this.memoTop, this.titlePaint);
			
			stringFasting = this.context.getResources().getString(StringIds.legendNote);
			canvas.drawText(stringFasting, this.legendLeft, this.legendTop, this.subtitlePaint);
			
			stringFasting = this.context.getResources().getString(StringIds.legendSubNote);
			canvas.drawText(stringFasting, this.legend2Left, this.legend2Top, this.tinyTextPaint);

			stringNight = this.context.getResources().getString(StringIds.footerNote);
			// The footer note is right-aligned to noteRight by subtracting its measured width.
			canvas.drawText(stringNight, this.noteRight - this.smallTextPaint.measureText(stringNight), this.noteBaseline, this.smallTextPaint);
			
			// Frame.
			canvas.drawRoundRect(new RectF(this.gridLeft, this.gridTop, this.gridRight,this.gridBottom), 0f, 0f, this.blackLinePaint);

			// Column lines.
			canvas.drawLine(this.column1X, this.gridTop, this.column1X, this.gridBottom, this.blackLinePaint);
			canvas.drawLine(this.column2X, this.gridTop, this.column2X, this.gridBottom, this.blackLinePaint);

			canvas.drawLine(this.column3X, this.gridTop, this.column3X, this.gridBottom, this.blackLinePaint);
			canvas.drawLine(this.column4X, this.gridTop, this.column4X, this.gridBottom, this.blackLinePaint);

			canvas.drawLine(this.column5X, this.gridTop, this.column5X, this.gridBottom, this.blackLinePaint);
			canvas.drawLine(this.column6X, this.gridTop, this.column6X, this.gridBottom, this.blackLinePaint);

			canvas.drawLine(this.column7X, this.gridTop, this.column7X, this.gridBottom, this.blackLinePaint);
			canvas.drawLine(this.column9X, this.gridTop, this.column9X, this.gridBottom, this.blackLinePaint);

			canvas.drawLine(this.column11X, this.gridTop, this.column11X, this.gridBottom, this.blackLinePaint);
			// column14X equals gridRight, so this line falls on the frame's right edge.
			canvas.drawLine(this.column14X, this.gridTop, this.column14X, this.gridBottom, this.blackLinePaint);

			// Header text.
			fontMetrics = this.headerPaint.getFontMetrics();
			// Headings sit in row 0, whose bottom edge is gridTop + rowHeight.
			readTextY = this.centerTextY(this.gridTop + (this.rowHeight), this.rowHeight, fontMetrics);
			stringHeader = this.context.getResources().getString(StringIds.gridHeaderDay);
			// Each heading is centered in its column: x = left edge + (width - text width) / 2. A
			// 99-wide day column and a 40-wide heading put it 29.5 past gridLeft.
			canvas.drawText(stringHeader, this.gridLeft + (this.columnWidth0 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);

			stringHeader = this.context.getResources().getString(StringIds.gridHeaderZone1);
			canvas.drawText(stringHeader, this.column1X + (this.columnWidth1 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.gridHeaderZone2);
			canvas.drawText(stringHeader, this.column2X + (this.columnWidth2 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.gridHeaderZone3);
			canvas.drawText(stringHeader, this.column3X + (this.columnWidth3 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.gridHeaderZone4);
			canvas.drawText(stringHeader, this.column4X + (this.columnWidth4 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.gridHeaderZone5);
			canvas.drawText(stringHeader, this.column5X + (this.columnWidth5 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.gridHeaderZone6);
			canvas.drawText(stringHeader, this.column6X + (this.columnWidth6 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.gridHeaderZone7);
			// The zone 7 and zone 8 headings center over double-width spans, column7X to column9X
			// and column9X to column11X.
			canvas.drawText(stringHeader, this.column7X + (this.columnWidth7 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.gridHeaderZone8);
			canvas.drawText(stringHeader, this.column9X + (this.columnWidth8 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.gridHeaderMemo);
			canvas.drawText(stringHeader, this.column11X + (this.columnWidth9 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);

			for (int intRow = 1; intRow < 32; intRow++) {
				// 31 lines, at rows 1 to 31, separate the heading row from the day rows and the
				// days from each other. The frame gives the top and bottom edges.
				canvas.drawLine(this.gridLeft, this.gridTop + (this.rowHeight * intRow), this.gridRight, this.gridTop + (this.rowHeight * intRow), this.blackLinePaint);
			}
			
			// Row Text.
		 	fontMetrics = this.zonePaint.getFontMetrics();
		 	
			Calendar objYearMonth = Calendar.getInstance();
			objYearMonth.set(this.year, this.month -1, 1);
			// Labels are drawn only for the month's real days, so in a 30-day month the row for
			// day 31 stays blank.
			int intMaxDate = objYearMonth.getActualMaximum(Calendar.DATE);
			for (int intDay = 1; intDay <= intMaxDate; intDay++) {
				readTextY = this.centerTextY(this.gridTop + (this.rowHeight * (intDay + 1)), this.rowHeight, fontMetrics);
				// Compared below with Calendar.SATURDAY and Calendar.SUNDAY, so the weekday number
				// is read on Calendar's scale.
				int intDayOfWeek = AppState.getWeekdayNumber(this.year, this.month, intDay);
				
				String dayLabel;
				float position;
				if (AppState.isJapaneseLocale()) {
					// Japanese labels end with a space and are right-aligned at column0X. Other
					// labels start at gridLeft.
					dayLabel = String.valueOf(intDay) + " (" + AppState.getWeekdayName(this.year, this.month, intDay) + ") ";
					position = this.column0X - this.zonePaint.measureText(dayLabel);
				} else {
					dayLabel = String.valueOf(intDay) + " " + AppState.getWeekdayName(this.year, this.month, intDay);
					position = this.gridLeft;
				}
				
				if (intDayOfWeek == Calendar.SATURDAY) {
					this.zonePaint.setColor(Color.BLUE);
				} else if (intDayOfWeek == Calendar.SUNDAY) {
					this.zonePaint.setColor(Color.RED);
				} else {
					this.zonePaint.setColor(Color.BLACK);
				}

				canvas.drawText(dayLabel, position, readTextY, this.zonePaint);
			}
			// Restores black, since the last labeled day may have left the shared paint blue or
			// red.
			this.zonePaint.setColor(Color.BLACK);
		} catch (Exception ex) {
		}
	}

	// Statistics grid.
	private void drawGraphGrid() {
		Canvas canvas = null;
		String stringHeader;
		// Font metrics.
		Paint.FontMetrics fontMetrics;
		
		float readTextY;
		try {			
			canvas = new Canvas(this.getBitmap());
			
			// Frame.
			canvas.drawRoundRect(new RectF(this.graphLeft, this.graphTop, this.graphRight,this.graphBottom), 0f, 0f, this.blackLinePaint);
			
			// Column lines.
			canvas.drawLine(this.graphColumn0X, this.graphTop, this.graphColumn0X, this.graphBottom, this.blackLinePaint);
			canvas.drawLine(this.graphColumn1X, this.graphTop, this.graphColumn1X, this.graphBottom, this.blackLinePaint);
			canvas.drawLine(this.graphColumn2X, this.graphTop, this.graphColumn2X, this.graphBottom, this.blackLinePaint);
			canvas.drawLine(this.graphColumn3X, this.graphTop, this.graphColumn3X, this.graphBottom, this.blackLinePaint);
			canvas.drawLine(this.graphColumn4X, this.graphTop, this.graphColumn4X, this.graphBottom, this.blackLinePaint);
			canvas.drawLine(this.graphColumn5X, this.graphTop, this.graphColumn5X, this.graphBottom, this.blackLinePaint);
			canvas.drawLine(this.graphColumn6X, this.graphTop, this.graphColumn6X, this.graphBottom, this.blackLinePaint);
			canvas.drawLine(this.graphColumn7X, this.graphTop, this.graphColumn7X, this.graphBottom, this.blackLinePaint);
			canvas.drawLine(this.graphColumn8X, this.graphTop, this.graphColumn8X, this.graphBottom, this.blackLinePaint);
			canvas.drawLine(this.graphColumn9X, this.graphTop, this.graphColumn9X, this.graphBottom, this.blackLinePaint);
			canvas.drawLine(this.graphColumn10X, this.graphTop, this.graphColumn10X, this.graphBottom, this.blackLinePaint);
			// graphColumn11X equals graphRight, so this last line lies on the frame.
			canvas.drawLine(this.graphColumn11X, this.graphTop, this.graphColumn11X, this.graphBottom, this.blackLinePaint);

			// Header text.
			fontMetrics = this.headerPaint.getFontMetrics();
			// Headings use the top row, whose bottom edge is graphTop + graphRowStep.
			readTextY = this.centerTextY(this.graphTop + (this.graphRowStep), this.graphRowStep, fontMetrics);
			stringHeader = this.context.getResources().getString(StringIds.statsHeaderCorner);
			canvas.drawText(stringHeader, this.graphLeft + (this.graphColumnWidth0 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);

			stringHeader = this.context.getResources().getString(StringIds.statsHeaderZone1);
			// Each zone heading is centered between two neighboring edges. Heading n sits over the
			// column that dayValues index n - 1 feeds.
			canvas.drawText(stringHeader, this.graphColumn0X + (this.graphColumnWidth1 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.statsHeaderZone2);
			canvas.drawText(stringHeader, this.graphColumn1X + (this.graphColumnWidth2 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.statsHeaderZone3);
			canvas.drawText(stringHeader, this.graphColumn2X + (this.graphColumnWidth3 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.statsHeaderZone4);
			canvas.drawText(stringHeader, this.graphColumn3X + (this.graphColumnWidth4 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.statsHeaderZone5);
			canvas.drawText(stringHeader, this.graphColumn4X + (this.graphColumnWidth5 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.statsHeaderZone6);
			canvas.drawText(stringHeader, this.graphColumn5X + (this.graphColumnWidth6 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.statsHeaderZone7);
			canvas.drawText(stringHeader, this.graphColumn6X + (this.graphColumnWidth7 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.statsHeaderZone8);
			canvas.drawText(stringHeader, this.graphColumn7X + (this.graphColumnWidth8 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.statsHeaderBeforeMeal);
			// statsHeaderBeforeMeal heads index 8, statsHeaderAfterMeal index 9, and
			// statsHeaderTotal index 10.
			canvas.drawText(stringHeader, this.graphColumn8X + (this.graphColumnWidth9 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.statsHeaderAfterMeal);
			canvas.drawText(stringHeader, this.graphColumn9X + (this.graphColumnWidth10 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			stringHeader = this.context.getResources().getString(StringIds.statsHeaderTotal);
			canvas.drawText(stringHeader, this.graphColumn10X + (this.graphColumnWidth11 - this.headerPaint.measureText(stringHeader)) / 2f, readTextY, this.headerPaint);
			
			// Row header text.
			fontMetrics = this.headerPaint.getFontMetrics();
			// Row label n goes in the row whose bottom edge is graphTop + graphRowStep * (n + 1),
			// the same rows drawValueRows fills. With n from 1 to 6 the default case is never
			// taken.
			for (int intRow = 1; intRow <= 6; intRow++) {
				switch (intRow) {
					case 1:
						stringHeader = this.context.getResources().getString(StringIds.statsRowMaximum);
						break;
					case 2:
						stringHeader = this.context.getResources().getString(StringIds.statsRowMinimum);
						break;
					case 3:
						stringHeader = this.context.getResources().getString(StringIds.statsRowMedian);
						break;
					case 4:
						stringHeader = this.context.getResources().getString(StringIds.statsRowAverage);
						break;
					case 5:
						stringHeader = this.context.getResources().getString(StringIds.statsRowStdDeviation);
						break;
					case 6:
						stringHeader = this.context.getResources().getString(StringIds.statsRowCount);
						break;
					default:
						stringHeader = "";
						break;
				}
				canvas.drawText(stringHeader, this.graphLeft + (this.graphColumnWidth0 - this.headerPaint.measureText(stringHeader)) / 2f, this.centerTextY(this.graphTop + (this.graphRowStep * (intRow + 1)), this.graphRowStep,fontMetrics), this.headerPaint);

			}
			
			// Row lines.
			for (int intRow = 1; intRow < 7; intRow++) {
				// Six lines split the seven rows. The frame supplies the outer edges.
				canvas.drawLine(this.graphLeft, this.graphTop + (this.graphRowStep * intRow), this.graphRight, this.graphTop + (this.graphRowStep * intRow), this.blackLinePaint);
			}
		} catch (Exception ex) {
		}
	}
	// Grid (end).

	// Loads the month's readings, draws them into the day table and collects the statistics.
	private void loadBars() {
		SmbgRecord objDBRecord;
		Summary[] aryOneMonthBars;
		ArrayList<SmbgRecord> AllDBRecords;
		Canvas canvas;
		int intMaxDate;
		
		// Highlight paints.
		Paint pntHigh, pntLow;
		
		try {
			// Nothing is loaded when the time zones cannot be read.
			TimeZoneRecord timeZone = new TimeZoneRecord();
			ArrayList<TimeZoneRecord> tzrecords = new ArrayList<TimeZoneRecord>();
			tzrecords.clear();
			// If the time zones cannot be loaded the method returns before any record is read. The
			// day table then stays blank and dayValues, renewed by render, stays empty.
			if (!timeZone.loadAll(tzrecords)) {
				return;
			}

			Bitmap resIcons = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.afterMealIcon);
			// The source rectangle covers the whole mark bitmap, so drawBitmap scales all of it
			// into each target box.
			Rect rectIcons = new Rect(0, 0, resIcons.getWidth(), resIcons.getHeight());

			// One Summary per possible day, at index day - 1. A slot is treated as empty while it
			// reads negative, both when deciding to store a reading and when deciding to draw a
			// cell.
			aryOneMonthBars = new Summary[31];
			for (int intDay = 0; intDay < 31; intDay++) {
				aryOneMonthBars[intDay] = new Summary();
			}

			objDBRecord = new SmbgRecord();
			AllDBRecords = new ArrayList<SmbgRecord>();
			AllDBRecords.clear();
			// setYear and setMonth choose the month that the load below reads. If that load
			// returns false the day cells stay empty, but the event marks further down are still
			// drawn.
			objDBRecord.setYear(this.year);
			objDBRecord.setMonth(this.month);
			
			// Load records; the newest record is processed first and keeps the day's slot.
			if (objDBRecord.loadRecordsOfMonthWithLogicalDay(AllDBRecords) == true) {
				// Walks the list from its end. For each day and time zone only the first record
				// met is stored and counted; later ones fail the negative test and appear neither
				// in the cell nor in the statistics.
				for (int intRecord = AllDBRecords.size() - 1; intRecord >= 0; intRecord--) {
					// Slots by zone: 1 MinValue, 2 MaxValue, 3 MeanValue, 4 MedianValue, 5
					// LastValue, 6 RangeHigh, 7 RangeLow, 8 FirstValue. Each stored value also
					// goes to its own dayValues index, to 8 or 9, and to 10.
					switch (AllDBRecords.get(intRecord).getTimeZone()) {
						case 1:
							if (aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].getMinValue() < 0f) {
								aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].setMinValue(AllDBRecords.get(intRecord).getGlucoseDisplay());
								
								this.dayValues.add(ITEM_LOWLIMIT, AllDBRecords.get(intRecord).getGlucoseDisplay());
								this.dayValues.add(ITEM_DN_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								this.dayValues.add(ITEM_ALL_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
							}
							
							break;
						
						case 2:
							if (aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].getMaxValue() < 0f) {
								aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].setMaxValue(AllDBRecords.get(intRecord).getGlucoseDisplay());
								
								this.dayValues.add(ITEM_HIGHLIMIT, AllDBRecords.get(intRecord).getGlucoseDisplay());
								this.dayValues.add(ITEM_NM_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								this.dayValues.add(ITEM_ALL_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
							}
							
							break;
						
						case 3:
							if (aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].getMeanValue() < 0f) {
								aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].setMeanValue(AllDBRecords.get(intRecord).getGlucoseDisplay());
								
								this.dayValues.add(ITEM_AVERAGE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								this.dayValues.add(ITEM_DN_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								this.dayValues.add(ITEM_ALL_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
							}
							
							break;
							
						case 4:
							if (aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].getMedianValue() < 0f) {
								aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].setMedianValue(AllDBRecords.get(intRecord).getGlucoseDisplay());
								
								this.dayValues.add(ITEM_MEDIAN, AllDBRecords.get(intRecord).getGlucoseDisplay());
								this.dayValues.add(ITEM_NM_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								this.dayValues.add(ITEM_ALL_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
							}
							
							break;
						
						case 5:
							if (aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].getLastValue() < 0f) {
								aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].setLastValue(AllDBRecords.get(intRecord).getGlucoseDisplay());
								
								this.dayValues.add(ITEM_LASTDATA, AllDBRecords.get(intRecord).getGlucoseDisplay());
								this.dayValues.add(ITEM_DN_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								this.dayValues.add(ITEM_ALL_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
							}
							
							break;
						
						case 6:
							if (aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].getRangeHigh() < 0f) {
								aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].setRangeHigh(AllDBRecords.get(intRecord).getGlucoseDisplay());
								
								this.dayValues.add(ITEM_HPG_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								this.dayValues.add(ITEM_NM_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								this.dayValues.add(ITEM_ALL_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
							}
							
							break;
						
						case 7:
							if (aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].getRangeLow() < 0f) {
								aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].setRangeLow(AllDBRecords.get(intRecord).getGlucoseDisplay());
								// Zone 7 also stores the record's shokugo value as the slot's
								// count, and zone 8 stores it as the index. A value of 1 later
								// draws the mark beside that reading.
								aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].setCount(AllDBRecords.get(intRecord).getShokugo());
								
								this.dayValues.add(ITEM_BF_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								// shokugo 0 sends the reading to index 8. Any other value goes to
								// index 9, including values other than 1 that draw no mark.
								if (AllDBRecords.get(intRecord).getShokugo() == 0) {
									this.dayValues.add(ITEM_DN_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								} else {
									this.dayValues.add(ITEM_NM_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								}
								this.dayValues.add(ITEM_ALL_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
							}
							
							break;
						
						case 8:
							if (aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].getFirstValue() < 0f) {
								aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].setFirstValue(AllDBRecords.get(intRecord).getGlucoseDisplay());
								aryOneMonthBars[AllDBRecords.get(intRecord).getDay() - 1].setIndex(AllDBRecords.get(intRecord).getShokugo());

								this.dayValues.add(ITEM_LB_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								if (AllDBRecords.get(intRecord).getShokugo() == 0) {
									this.dayValues.add(ITEM_DN_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								} else {
									this.dayValues.add(ITEM_NM_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
								}
								this.dayValues.add(ITEM_ALL_AVE, AllDBRecords.get(intRecord).getGlucoseDisplay());
							}

							break;
						// Time zones outside 1 to 8 are skipped entirely.
						default:
							break;
					}
				} // for
			} // if

			// Draw the values of each day.
			canvas = new Canvas(this.getBitmap());
			Calendar objYearMonth = Calendar.getInstance();
			objYearMonth.set(this.year, this.month - 1, 1);
			intMaxDate = objYearMonth.getActualMaximum(Calendar.DATE);
			// Highlighting is on unless the preference turns it off. The borders are stored as
			// ints and converted by toDisplayGlucose, with 180 and 70 used when unset. prefs is
			// assigned in allocateBitmap, so that must run first.
			boolean tableLine = prefs.getBoolean("PrefGluTableLine", true);
			final float fHiBorder = AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineUpper", 180));
			final float fLowBorder = AppState.convertGlucoseUnit(prefs.getInt("PrefGluGraphLineLower", 70));
			// Fills for zones 1 to 6 are one zone column wide, 0.05 of gridSpan. Zones 7 and 8
			// fill their double columns up to column9X and column11X instead.
			float lineWidth = column4X - column3X;

			pntHigh = new Paint(Paint.ANTI_ALIAS_FLAG);
			pntHigh.setStyle(Paint.Style.FILL_AND_STROKE);
			pntHigh.setColor(this.context.getResources().getColor(ColorIds.glucoseHighBackground));
			pntLow = new Paint(Paint.ANTI_ALIAS_FLAG);
			pntLow.setStyle(Paint.Style.FILL_AND_STROKE);
			pntLow.setColor(this.context.getResources().getColor(ColorIds.glucoseLowBackground));

			// Loops over the month's real days only, so slots past its end are never drawn.
			for (int intDay = 0; intDay < intMaxDate; intDay++) {
				// Day index d sits in the row from gridTop + rowHeight * (d + 1) to gridTop +
				// rowHeight * (d + 2). With the example layout, d = 0 spans 168.4375 to 196.875,
				// and the bottom edge goes to centerTextY.
				float rowIndex = intDay + 2;
				// One text baseline serves every cell in the row.
				float readTextY = this.centerTextY(this.rowHeight * rowIndex + this.gridTop, this.rowHeight, this.valuePaint.getFontMetrics());
				float cellTop;
				float textX;

				// Each cell paints its fill before its text so the number stays on top. Fills need
				// tableLine; values strictly above fHiBorder get pntHigh and strictly below
				// fLowBorder get pntLow, so a value equal to a border stays unfilled. Zone 1 text
				// ends at column2X - textPadding, 194 - 9 = 185 in the example.
				if (aryOneMonthBars[intDay].getMinValue() >= 0f) {
					if (tableLine) {
						cellTop = this.rowHeight * (intDay + 1) + this.gridTop;
						if (aryOneMonthBars[intDay].getMinValue() > fHiBorder) {
							canvas.drawRect(this.column1X, cellTop, this.column1X + lineWidth, cellTop + this.rowHeight, pntHigh);
						} else if (aryOneMonthBars[intDay].getMinValue() < fLowBorder) {
							canvas.drawRect(this.column1X, cellTop, this.column1X + lineWidth, cellTop + this.rowHeight, pntLow);
						}
					}
					textX = this.column2X - this.valuePaint.measureText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getMinValue())) - this.textPadding;
					canvas.drawText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getMinValue()), textX, readTextY, this.valuePaint);
				}

				// Zone 2 repeats the pattern one column to the right, filling from column2X and
				// ending its text at column3X - textPadding. Zones 3 to 6 continue the same step.
				if (aryOneMonthBars[intDay].getMaxValue() >= 0f) {
					if (tableLine) {
						cellTop = this.rowHeight * (intDay + 1) + this.gridTop;
						if (aryOneMonthBars[intDay].getMaxValue() > fHiBorder) {
							canvas.drawRect(this.column2X, cellTop, this.column2X + lineWidth, cellTop + this.rowHeight, pntHigh);
						} else if (aryOneMonthBars[intDay].getMaxValue() < fLowBorder) {
							canvas.drawRect(this.column2X, cellTop, this.column2X + lineWidth, cellTop + this.rowHeight, pntLow);
						}
					}
					textX = this.column3X - this.valuePaint.measureText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getMaxValue())) - this.textPadding;
					canvas.drawText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getMaxValue()), textX, readTextY, this.valuePaint);
				}

				if (aryOneMonthBars[intDay].getMeanValue() >= 0f) {
					if (tableLine) {
						cellTop = this.rowHeight * (intDay + 1) + this.gridTop;
						if (aryOneMonthBars[intDay].getMeanValue() > fHiBorder) {
							canvas.drawRect(this.column3X, cellTop, this.column3X + lineWidth, cellTop + this.rowHeight, pntHigh);
						} else if (aryOneMonthBars[intDay].getMeanValue() < fLowBorder) {
							canvas.drawRect(this.column3X, cellTop, this.column3X + lineWidth, cellTop + this.rowHeight, pntLow);
						}
					}
					textX = this.column4X - this.valuePaint.measureText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getMeanValue())) - this.textPadding;
					canvas.drawText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getMeanValue()), textX, readTextY, this.valuePaint);
				}

				if (aryOneMonthBars[intDay].getMedianValue() >= 0f) {
					if (tableLine) {
						cellTop = this.rowHeight * (intDay + 1) + this.gridTop;
						if (aryOneMonthBars[intDay].getMedianValue() > fHiBorder) {
							canvas.drawRect(this.column4X, cellTop, this.column4X + lineWidth, cellTop + this.rowHeight, pntHigh);
						} else if (aryOneMonthBars[intDay].getMedianValue() < fLowBorder) {
							canvas.drawRect(this.column4X, cellTop, this.column4X + lineWidth, cellTop + this.rowHeight, pntLow);
						}
					}
					textX = this.column5X - this.valuePaint.measureText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getMedianValue())) - this.textPadding;
					canvas.drawText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getMedianValue()), textX, readTextY, this.valuePaint);
				}

				if (aryOneMonthBars[intDay].getLastValue() >= 0f) {
					if (tableLine) {
						cellTop = this.rowHeight * (intDay + 1) + this.gridTop;
						if (aryOneMonthBars[intDay].getLastValue() > fHiBorder) {
							canvas.drawRect(this.column5X, cellTop, this.column5X + lineWidth, cellTop + this.rowHeight, pntHigh);
						} else if (aryOneMonthBars[intDay].getLastValue() < fLowBorder) {
							canvas.drawRect(this.column5X, cellTop, this.column5X + lineWidth, cellTop + this.rowHeight, pntLow);
						}
					}
					textX = this.column6X - this.valuePaint.measureText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getLastValue())) - this.textPadding;
					canvas.drawText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getLastValue()), textX, readTextY, this.valuePaint);
				}

				if (aryOneMonthBars[intDay].getRangeHigh() >= 0f) {
					if (tableLine) {
						cellTop = this.rowHeight * (intDay + 1) + this.gridTop;
						if (aryOneMonthBars[intDay].getRangeHigh() > fHiBorder) {
							canvas.drawRect(this.column6X, cellTop, this.column6X + lineWidth, cellTop + this.rowHeight, pntHigh);
						} else if (aryOneMonthBars[intDay].getRangeHigh() < fLowBorder) {
							canvas.drawRect(this.column6X, cellTop, this.column6X + lineWidth, cellTop + this.rowHeight, pntLow);
						}
					}
					textX = this.column7X - this.valuePaint.measureText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getRangeHigh())) - this.textPadding;
					canvas.drawText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getRangeHigh()), textX, readTextY, this.valuePaint);
				}

				if (aryOneMonthBars[intDay].getRangeLow() >= 0f) {
					if (tableLine) {
						cellTop = this.rowHeight * (intDay + 1) + this.gridTop;
						if (aryOneMonthBars[intDay].getRangeLow() > fHiBorder) {
							canvas.drawRect(this.column7X, cellTop, this.column9X, cellTop + this.rowHeight, pntHigh);
						} else if (aryOneMonthBars[intDay].getRangeLow() < fLowBorder) {
							canvas.drawRect(this.column7X, cellTop, this.column9X, cellTop + this.rowHeight, pntLow);
						}
					}
					// A count of 1 moves the text end to column8X. The mark then goes in a box 0.4
					// rowHeight wide and 0.8 high, from column9X - 0.5 rowHeight to column9X - 0.1
					// rowHeight, inside the same row.
					if (aryOneMonthBars[intDay].getCount() == 1) {
						// Value moves left to make room for the mark.
						textX = this.column8X - this.valuePaint.measureText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getRangeLow())) - this.textPadding;
						canvas.drawBitmap(resIcons, rectIcons,
								new RectF(this.column9X - this.rowHeight * 0.5f, this.rowHeight * rowIndex + this.gridTop - this.rowHeight * 0.9f,
										this.column9X - this.rowHeight * 0.1f, this.rowHeight * rowIndex + this.gridTop - this.rowHeight * 0.1f), null);
					} else {
						textX = this.column9X - this.valuePaint.measureText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getRangeLow())) - this.textPadding;
					}
					canvas.drawText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getRangeLow()), textX, readTextY, this.valuePaint);
				}

				if (aryOneMonthBars[intDay].getFirstValue() >= 0f) {
					if (tableLine) {
						cellTop = this.rowHeight * (intDay + 1) + this.gridTop;
						if (aryOneMonthBars[intDay].getFirstValue() > fHiBorder) {
							canvas.drawRect(this.column9X, cellTop, this.column11X, cellTop + this.rowHeight, pntHigh);
						} else if (aryOneMonthBars[intDay].getFirstValue() < fLowBorder) {
							canvas.drawRect(this.column9X, cellTop, this.column11X, cellTop + this.rowHeight, pntLow);
						}
					}
					// Same layout as zone 7, with column10X for the shifted text and column11X for
					// the mark.
					if (aryOneMonthBars[intDay].getIndex() == 1) {
						// Value moves left to make room for the mark.
						textX = this.column10X - this.valuePaint.measureText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getFirstValue())) - this.textPadding;
						canvas.drawBitmap(resIcons, rectIcons,
								new RectF(this.column11X - 0.5f * this.rowHeight, this.rowHeight * rowIndex + this.gridTop - 0.9f * this.rowHeight,
										this.column11X - this.rowHeight * 0.1f, rowIndex * this.rowHeight + this.gridTop - this.rowHeight * 0.1f), null);
					} else {
						textX = this.column11X - this.valuePaint.measureText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getFirstValue())) - this.textPadding;
					}
					canvas.drawText(AppState.formatGlucoseValue(aryOneMonthBars[intDay].getFirstValue()), textX, readTextY, this.valuePaint);
				}
			}

			// Event marks beside the day rows.
			Bitmap bmpIcon8 = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.eventIcon8);
			// Event marks use their own four bitmaps, decoded here and released with recycle once
			// every mark has been drawn.
			Rect rectIcon8 = new Rect(0, 0, bmpIcon8.getWidth(), bmpIcon8.getHeight());
			Bitmap bmpIcon7 = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.eventIcon7);
			Rect rectIcon7 = new Rect(0, 0, bmpIcon7.getWidth(), bmpIcon7.getHeight());
			Bitmap bmpIcon9 = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.eventIcon9);
			Rect rectIcon9 = new Rect(0, 0, bmpIcon9.getWidth(), bmpIcon9.getHeight());
			Bitmap bmpIcon17 = BitmapFactory.decodeResource(this.context.getResources(), DrawableIds.eventIcon17);
			Rect rectIcon17 = new Rect(0, 0, bmpIcon17.getWidth(), bmpIcon17.getHeight());

			EventRecord objEventRecord = new EventRecord();
			objEventRecord.setYear(this.year);
			objEventRecord.setMonth(this.month);
			ArrayList<EventRecord> eventList = new ArrayList<EventRecord>();
			eventList.clear();
			// Marks are drawn only when the daily summary load reports success. Each record's day
			// picks the row.
			if (objEventRecord.loadDailyEventSummary(eventList)) {
				for (int intRecord = 0; intRecord < eventList.size(); intRecord++) {
					// For day d the box top is 0.18 rowHeight below the top of that day's row, and
					// each box is 0.64 rowHeight square, leaving 0.18 on each side. The left box
					// ends 0.18 rowHeight before column1X, inside the day label column; the right
					// box starts 0.18 rowHeight after column11X, at the start of the memo column.
					float iconTop = this.rowHeight * eventList.get(intRecord).getDay() + this.gridTop + this.rowHeight * 0.18f;
					float leftX = this.column1X - this.rowHeight * 0.82f;
					float rightX = this.column11X + this.rowHeight * 0.18f;
					RectF leftRect = new RectF(leftX, iconTop, this.rowHeight * 0.64f + leftX, this.rowHeight * 0.64f + iconTop);
					RectF rightRect = new RectF(rightX, iconTop, this.rowHeight * 0.64f + rightX, this.rowHeight * 0.64f + iconTop);

					// Kinds 7, 8, 9 and 17 draw one mark each. Kinds 15, 16 and 24 draw two,
					// pairing the right-hand kind 7 mark with the left-hand mark of kind 8, 9 or
					// 17. Other kinds draw nothing.
					switch (eventList.get(intRecord).getEventKbn()) {
						case 7:
							canvas.drawBitmap(bmpIcon7, rectIcon7, rightRect, null);
							break;
						case 8:
							canvas.drawBitmap(bmpIcon8, rectIcon8, leftRect, null);
							break;
						case 9:
							canvas.drawBitmap(bmpIcon9, rectIcon9, leftRect, null);
							break;
						case 15:
							canvas.drawBitmap(bmpIcon8, rectIcon8, leftRect, null);
							canvas.drawBitmap(bmpIcon7, rectIcon7, rightRect, null);
							break;
						case 16:
							canvas.drawBitmap(bmpIcon9, rectIcon9, leftRect, null);
							canvas.drawBitmap(bmpIcon7, rectIcon7, rightRect, null);
							break;
						case 17:
							canvas.drawBitmap(bmpIcon17, rectIcon17, leftRect, null);
							break;
						case 24:
							canvas.drawBitmap(bmpIcon17, rectIcon17, leftRect, null);
							canvas.drawBitmap(bmpIcon7, rectIcon7, rightRect, null);
							break;
						default:
							break;
					}
				}
			}
			// The four event bitmaps are released here and must not be drawn after this point.
			bmpIcon8.recycle();
			bmpIcon7.recycle();
			bmpIcon9.recycle();
			bmpIcon17.recycle();
		} catch (Exception ex) {
		}
	}
}
