/*
 * Plain holder for one dated row: year, month and day, a row type, an insulin id and a selection
 * flag. Callers read and change its public lists of indices and chart cells, and its thumbnail
 * bitmap, directly. getDateText is the only method that does more than get or set a field.
 */
package app.glucose2;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Every date field, the row type and the insulin id are 0 until set. getDateText passes year,
 * month and day to AppState.formatDate unchanged.
 */
public class DateRecord {
    private int day;
    private int rowType = 0;
    public List<Integer> indices = new ArrayList<>();
    public List<ChartCell> items = new ArrayList<>();
    private int insulinId = 0;
    private int month;
    private boolean selected;
    /**
     * Held softly, so the collector may free the bitmap under memory pressure; get() can then
     * return null, and the field itself is null until assigned.
     */
    public SoftReference<Bitmap> thumbnail;
    private int year;

    public DateRecord() {
        this.items.clear();
        this.indices.clear();
    }

    public int getRowType() {
        return this.rowType;
    }

    public int getInsulinId() {
        return this.insulinId;
    }

    public int getDay() {
        return this.day;
    }

    public int getMonth() {
        return this.month;
    }

    public int getYear() {
        return this.year;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public String getDateText() {
        return AppState.formatDate(this.year, this.month, this.day);
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public void setInsulinId(int insulinId) {
        this.insulinId = insulinId;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
