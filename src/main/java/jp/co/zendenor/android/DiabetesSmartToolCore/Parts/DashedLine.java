/*
 * Draws straight dashed lines whose dash pattern moves one pixel along on each call, giving a
 * marching effect when a line is redrawn over and over.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

/** 点線 */
public class DashedLine {

	private float[] intervals;
	private float totalLength = 0;
	private int phase = 0;

	/** 点線 */
	public DashedLine(float[] intervals) {
		this.intervals = intervals;
		for(int i=0; i<intervals.length; i++) {
			// E.g. intervals {10, 5} give a total of 15, so phase cycles through 0 to 14.
			this.totalLength += intervals[i];
		}
	}

	/** 点線描画 */
	public void drawDashedLine(Canvas canvas, Paint paint, Point from, Point to) {
		Path linePath = new Path();

		linePath.moveTo(from.x,from.y);
		linePath.lineTo(to.x,to.y);
		// Replaces the caller's paint path effect on each call.
		paint.setPathEffect(new DashPathEffect(intervals, phase));
		canvas.drawPath(linePath, paint);

		phase = ++phase % (int)totalLength;
	}

}
