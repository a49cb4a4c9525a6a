/*
 * Mutable holder for one plotted value with its bounding box, paint, radius, style, stroke width
 * and label.
 */
package app.glucose2;

import android.graphics.Paint;

public class PlotPoint {

    public double value;

    public float left;
    public float top;
    public float right;
    public float bottom;

    public Paint paint;
    public float radius;
    public int style;
    public float strokeWidth;
    public String label;

}
