/*
 * Holds the state for one graph: plot points, integer labels, a softly held bitmap, a selected
 * index and scroll offset that both start at 0, the dimensions, padding and an animation flag. All
 * of it is read and written through plain accessors.
 */
package app.glucose2;

import android.graphics.Bitmap;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class GraphData {

    private int selectedIndex = 0;
    private int scrollOffset = 0;
    private int width;
    private int height;
    private int padding;
    private boolean animated;
    public List<PlotPoint> points = new ArrayList<>();
    public List<Integer> labels = new ArrayList<>();
    /**
     * Held through a SoftReference so the garbage collector may drop the bitmap under memory
     * pressure, so callers must treat a null from get() as no cached bitmap.
     */
    public SoftReference<Bitmap> cachedBitmap;

    public GraphData() {
        points.clear();
        labels.clear();
        // Starts with an empty reference, so cachedBitmap.get() returns null until a new reference
        // is assigned.
        cachedBitmap = new SoftReference<>(null);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setSelectedIndex(int v) {
        selectedIndex = v;
    }

    public void setScrollOffset(int v) {
        scrollOffset = v;
    }

    public int getPadding() {
        return padding;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setAnimated(boolean v) {
        this.animated = v;
    }

    public boolean getAnimated() {
        return animated;
    }

    public void setPadding(int v) {
        this.padding = v;
    }

    public void setHeight(int v) {
        this.height = v;
    }

    public void setWidth(int v) {
        this.width = v;
    }

    public String getLabel() {
        // Passes the current width and height, in that order, to AppState.formatMonthYearPadded,
        // so the label is rebuilt from whatever the setters last stored.
        return AppState.formatMonthYearPadded(width, height);
    }

}
