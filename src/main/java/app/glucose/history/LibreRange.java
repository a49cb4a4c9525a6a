package app.glucose.history;

import android.graphics.RectF;

/**
 * The shaded band a day graph draws under one run of Libre readings, with the place of the gap
 * icon drawn on it.
 */
public class LibreRange {
	private RectF rect = new RectF();
	private float width;
	private float bottom;
	private int color;
	private float iconWidth;
	private float iconHeight;
	private float iconX;
	private float iconY;

	public void setRect(RectF rect) {
		this.rect = rect;
	}

	public float getLeft() {
		return rect.left;
	}

	public float getTop() {
		return rect.top;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getBottom() {
		return bottom;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setIconWidth(float iconWidth) {
		this.iconWidth = iconWidth;
	}

	public void setIconHeight(float iconHeight) {
		this.iconHeight = iconHeight;
	}

	public void setIconPosition(float x, float y) {
		this.iconX = x;
		this.iconY = y;
	}
}
