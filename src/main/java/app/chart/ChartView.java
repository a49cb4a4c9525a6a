/*
 * Holds one page bitmap and the paints that page subclasses draw with. refreshLayout releases any
 * earlier bitmap, allocates a width by height ARGB page, paints it white and rebuilds every paint,
 * so it has to run before a page is drawn or a paint is used; release recycles the bitmap, after
 * which getBitmap returns null. Sizes are given in points and multiplied by unit, so text sizes
 * and stroke widths scale with the page.
 */
package app.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Base of the blood-pressure PDF pages: one landscape A4 page (842 x 595 points at 72 dpi, times
 * unit) drawn into a bitmap, with the paints the pages draw with. refreshLayout makes a white page
 * and the paints before a page is drawn; release frees the bitmap once the page is written.
 */
public class ChartView {
	protected Context context;
	/** Pixels per point of the page. */
	protected int unit = 3;
	/**
	 * Starts equal to unit (3) and is not taken from the device's screen.
	 */
	protected float density = unit;
	/**
	 * At the default unit the page is 842 x 3 = 2526 by 595 x 3 = 1785 pixels. These are set once
	 * at construction, so changing unit afterwards does not resize the page.
	 */
	protected int width = 842 * unit;
	protected int height = 595 * unit;

	private Bitmap bitmap;

	protected Paint titlePaint, valuePaint, headerPaint, unitPaint, datePaint;
	protected Paint labelPaint, textPaint, smallPaint, subPaint, wrapPaint;
	protected Paint borderPaint, framePaint, axisPaint, gridPaint, highlightPaint, alertPaint, tickPaint;
	protected Paint seriesOnePaint, seriesTwoPaint, series1Paint, series2Paint, barStrokePaint, barFillPaint, fillPaint;
	protected Paint markPaint, markerPaint, altMarkPaint, flagPaint, altFlagPaint, dotPaint, trendPaint;
	protected Paint upperPaint, lowerPaint;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void release() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/** A new white page and fresh paints. */
	protected void refreshLayout() {
		release();
		// A 2526 x 1785 ARGB_8888 page takes 4 bytes a pixel, about 18 MB; release runs first so
		// the old page is freed before this one is made.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.WHITE);

		titlePaint = text(14, true);
		valuePaint = text(14, true);
		datePaint = text(9, true);
		headerPaint = text(7, false);
		unitPaint = text(7, false);
		labelPaint = text(8, true);
		textPaint = text(8, true);
		smallPaint = text(6, true);
		subPaint = text(6, true);
		wrapPaint = text(6, true);

		borderPaint = line(Color.BLACK, 1.5f);
		framePaint = line(Color.BLACK, 1.5f);
		axisPaint = line(Color.BLACK, 1);
		gridPaint = line(Color.LTGRAY, 0.5f);
		highlightPaint = line(Color.GRAY, 1);
		alertPaint = line(Color.GRAY, 1);
		tickPaint = line(Color.rgb(0xE0, 0xE0, 0xE0), 0.5f);

		seriesOnePaint = line(Color.RED, 1.5f);
		series1Paint = line(Color.RED, 1.5f);
		seriesTwoPaint = line(Color.BLUE, 1.5f);
		series2Paint = line(Color.BLUE, 1.5f);
		barStrokePaint = line(Color.DKGRAY, 1);
		barFillPaint = fill(Color.WHITE);
		fillPaint = fill(Color.WHITE);

		markPaint = fill(Color.rgb(0x00, 0x99, 0x33));
		markerPaint = fill(Color.rgb(0x00, 0x99, 0x33));
		altMarkPaint = fill(Color.rgb(0xFF, 0x99, 0x00));
		flagPaint = fill(Color.MAGENTA);
		altFlagPaint = fill(Color.rgb(0x99, 0x33, 0xCC));
		dotPaint = fill(Color.BLACK);
		trendPaint = line(Color.rgb(0x00, 0x99, 0x33), 1);
		upperPaint = line(Color.RED, 1);
		lowerPaint = line(Color.BLUE, 1);
	}

	private Paint text(float points, boolean bold) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		// An 8-point label is 8 x 3 = 24 pixels at the default unit.
		paint.setTextSize(points * unit);
		return paint;
	}

	private Paint line(int color, float points) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(points * unit);
		return paint;
	}

	/**
	 * Fill paints keep Paint's default stroke settings; only their color is set.
	 */
	private Paint fill(int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}
}
