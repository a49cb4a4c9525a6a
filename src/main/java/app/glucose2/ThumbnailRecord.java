/*
 * Holds one photo entry's date, note, tag, stamp sequence and image bytes, and turns either the
 * bytes or a drawable resource into a bitmap no wider than a given limit. Both loaders share the
 * bitmap field as a cache. Whichever loader succeeds first fills it, and later calls to either one
 * return that same bitmap whatever their arguments. The date text, weekday name and weekday color
 * come from AppState helpers.
 */
package app.glucose2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class ThumbnailRecord {

    private int tag;
    private String note;
    private byte[] imageBytes;

    private int day;
    private int month;
    private int year;

    private int sequence;

    /**
     * Public cache filled by the first successful load. Setting it back to null makes the next
     * loader call decode again.
     */
    public Bitmap bitmap = null;

    // Decodes the stored image once, scaled down to at most max pixels wide; null on any failure.
    public Bitmap loadScaledBitmap(int max) {
        // A cached bitmap is returned even if max differs from the earlier call.
        if (bitmap != null) {
            return bitmap;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // A null imageBytes throws NullPointerException here. Undecodable data makes
            // decodeByteArray return null, so getWidth throws. Both cases land in the catch and
            // yield null.
            Bitmap temp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            // With a 480-pixel-wide image and max 120, ratio is 4.0 and the result is 120 pixels
            // wide with a quarter of the height. An image at or below max keeps its size.
            float ratio = (float)temp.getWidth() / (float) max;
            if (ratio > 1.0f) {
                // outWidth and outHeight hold the full decoded size, because a full decode, not a
                // bounds-only one, has just run.
                temp = Bitmap.createScaledBitmap(temp, (int)(options.outWidth / ratio), (int)(options.outHeight / ratio), false);
            }
            bitmap = temp;
            return bitmap;
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    /**
     * Uses the same decode, scale and cache steps as loadScaledBitmap, but decodes the drawable
     * resource id through the given context. If a bitmap was already loaded from the bytes, that
     * one is returned instead.
     */
    public Bitmap loadResourceBitmap(Context context, int id, int max) {
        if (bitmap != null) {
            return bitmap;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap temp = BitmapFactory.decodeResource(context.getResources(), id, options);
            float ratio = (float)temp.getWidth() / (float) max;
            if (ratio > 1.0f) {
                temp = Bitmap.createScaledBitmap(temp, (int)(options.outWidth / ratio), (int)(options.outHeight / ratio), false);
            }
            bitmap = temp;
            return bitmap;
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }

    public int getTag() {
        return tag;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public String getNote() {
        return note;
    }

    public String getDateText() {
        return jp.co.zendenor.android.DiabetesSmartToolCore.AppState.formatDate(getYear(), getMonth(), getDay());
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public int getSequence() {
        return sequence;
    }

    public String getSummary() {
        return jp.co.zendenor.android.DiabetesSmartToolCore.AppState.getWeekdayName(getYear(), getMonth(), getDay());
    }

    // Only Saturday and Sunday get a color of their own; any other day yields -1.
    public int getColor() {
        int i = jp.co.zendenor.android.DiabetesSmartToolCore.AppState.getWeekdayNumber(getYear(), getMonth(), getDay());
        switch (i) {
            case Calendar.SATURDAY: return jp.co.zendenor.android.DiabetesSmartToolCore.AppState.appContext.getResources().getColor(ColorIds.saturday);
            case Calendar.SUNDAY: return jp.co.zendenor.android.DiabetesSmartToolCore.AppState.appContext.getResources().getColor(ColorIds.sunday);
            default: return -1;
        }
    }

    public void setTag(int v) {
        this.tag = v;
    }

    public void setDay(int v) {
        this.day = v;
    }

    public void setMonth(int v) {
        this.month = v;
    }

    public void setYear(int v) {
        this.year = v;
    }

    public void setNote(String v) {
        this.note = v;
    }

    public void setImageBytes(byte[] v) {
        if (v == null) {
            this.imageBytes = null;
        } else {
            // Stores a copy, so later changes to the caller's array do not alter this record's
            // image.
            this.imageBytes = v.clone();
        }
    }

    public void setSequence(int v) {
        this.sequence = v == 0 ? 0 : v;
    }

}
