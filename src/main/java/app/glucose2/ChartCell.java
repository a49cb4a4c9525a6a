package app.glucose2;

import android.graphics.Paint;

/**
 * Bounds and text position of one balloon, in chart bitmap pixels, used for touch hit tests.
 */
public class ChartCell {
	/** ビットマップ位置保持 left のX座標 */
	public float left;

	/** ビットマップ位置保持 top のY座標 */
	public float top;

	/** ビットマップ位置保持 right のX座標 */
	public float right;

	/** ビットマップ位置保持 bottom のY座標 */
	public float bottom;

	public float textX;

	public float textY;

	public double value;

	public String text;

	/** 食前または食後 */
	public int type;

	public Paint paint;

}
