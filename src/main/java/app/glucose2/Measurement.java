/*
 * Holds one record of a meter reading or its statistics: date and time parts, optional Double
 * values, text labels and raw image bytes. Most getters return fields as stored. The text getters
 * show --- for a negative number, and the date getters pass year, month and day to AppState. The
 * byte-array setters store copies, and the two decode methods turn those bytes into scaled bitmaps
 * cached in smallImage and largeImage, so the first successful decode is returned on later calls.
 */
package app.glucose2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class Measurement {
private String serialNumber;
private int resultCode;
private int day;
private int month;
private int year;
private int hour;
private int minute;
private int flags;
private int resultNumber;
private Double glucose;
private Double estimate;
private Double variation;
private Double fasting;
private Double beforeMeal;
private Double afterMeal;
private Double bedtime;
private Double breakfast;
private Double lunch;
private Double dinner;
private Double snack;
private Double meanValue;
private Double minValue;
private Double maxValue;
private Double stdDeviation;
private Double low;
private Double high;
private Double threshold;
private String label;
private String note;
private byte[] imageData;
private byte[] thumbnailData;
private String displayName;
private String subtitle;
private boolean valid;

/**
 * Once set, these caches are returned without regard to the requested width; callers may replace
 * or clear them directly.
 */
public Bitmap smallImage = null;
public Bitmap largeImage = null;

public Double getLunch() {
    return lunch;
}

public Double getLow() {
    return low;
}

public String getDisplayName() {
    return displayName;
}

public Double getMeanValue() {
    return meanValue;
}

/**
 * A negative mean shows ---; otherwise two decimals in the default locale, so 5.5 becomes 5.50.
 * The unboxing comparison needs meanValue to be non-null.
 */
public String getMeanText() {
    if (meanValue < 0)
        return "---";
    else
        return String.format("%.2f",meanValue);
}

public String getSubtitle() {
    return subtitle;
}

public Double getMinValue() {
    return minValue;
}

public Double getMaxValue() {
    return maxValue;
}

public Double getBeforeMeal() {
    return beforeMeal;
}

public Double getBedtime() {
    return bedtime;
}

public Double getAfterMeal() {
    return afterMeal;
}

public Double getFasting() {
    return fasting;
}

public Double getDinner() {
    return dinner;
}

public Double getStdDeviation() {
    return stdDeviation;
}

public Double getVariation() {
    return variation;
}

public String getDateLabel() {
    return AppState.getWeekdayName( year, month, day );
}

/**
 * Only Saturday and Sunday get the saturday and sunday colors. Every other day is opaque white.
 */
public int getStatusColor() {
    int dayOfWeek = AppState.getWeekdayNumber(year,month,day);
    if (dayOfWeek == Calendar.SATURDAY)
        return AppState.appContext.getResources().getColor(ColorIds.saturday);
    else if (dayOfWeek == Calendar.SUNDAY)
        return AppState.appContext.getResources().getColor(ColorIds.sunday);
    else
        return Color.WHITE;
}

public void setResultNumber(int value) {
    resultNumber = value;
}

public void setNote(String value) {
    note = value;
}

public void setGlucose(Double value) {
    glucose = value;
}

public void setLabel(String value) {
    label = value;
}

public void setSerialNumber(String value) {
    serialNumber = value;
}

public void setBreakfast(Double value) {
    breakfast = value;
}

public void setValid(boolean value) {
    valid = value;
}

public void setThreshold(Double value) {
    threshold = value;
}

public void setThumbnailData(byte[] value) {
    // A copy is stored so later changes to the caller's array leave the record unchanged;
    // getThumbnailData returns that stored copy itself.
    if (value == null)
        thumbnailData = null;
    else
        thumbnailData = value.clone();
}

/**
 * Returns smallImage if set; otherwise decodes imageData and shrinks it proportionally so its
 * width is at most width, never enlarging. Example: a 1200 by 900 image with width 300 gives ratio
 * 4 and a 300 by 225 result. Any failure returns null and leaves the cache empty, so the next call
 * tries again: missing bytes, undecodable data, or a zero width whose infinite ratio yields a
 * zero-sized target.
 */
public Bitmap decodeImage(int width)  {
    Bitmap image = null;
    if (smallImage != null)
        return smallImage;
    try {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        // RGB_565 uses two bytes per pixel and has no alpha, half the memory of ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        image = BitmapFactory.decodeByteArray( imageData, 0, imageData.length, opts );
        float ratio = (float)image.getWidth() / width;
        if (ratio > 1) {
            // Dividing outWidth and outHeight by the same ratio keeps the aspect ratio; the int
            // casts round down.
            int destWidth = (int)(opts.outWidth / ratio);
            int destHeight = (int)(opts.outHeight / ratio);
            image = Bitmap.createScaledBitmap( image, destWidth, destHeight, false );
        }
        smallImage = image;
    }
    catch (OutOfMemoryError ex) {
        return null;
    }
    catch (Exception ex1) {
        return null;
    }
    return image;
}

public void setFlags(int value) {
    flags = value;
}

/**
 * Same decode, shrink and cache steps as decodeImage, but it reads thumbnailData and caches the
 * result in largeImage.
 */
public Bitmap decodeThumbnail(int width)  {
    if (largeImage != null)
        return largeImage;
    Bitmap image = null;
    try {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        image = BitmapFactory.decodeByteArray( thumbnailData, 0, thumbnailData.length, opts );
        float ratio = (float)image.getWidth() / width;
        if (ratio > 1) {
            int destWidth = (int)(opts.outWidth / ratio);
            int destHeight = (int)(opts.outHeight / ratio);
            image = Bitmap.createScaledBitmap( image, destWidth, destHeight, false );
        }
        largeImage = image;
    }
    catch (OutOfMemoryError ex) {
        return null;
    }
    catch (Exception ex1) {
        return null;
    }
    return image;
}

public void setEstimate(Double value) {
    estimate = value;
}

public void setHigh(Double value) {
    high = value;
}

public String getNote() {
    return note;
}

public Double getGlucose() {
    return glucose;
}

public String getGlucoseText() {
    // Negative glucose shows ---; otherwise one decimal in the default locale, so 80 becomes 80.0.
    // glucose must be non-null.
    if (glucose < 0)
        return "---";
    else
        return String.format("%.1f",glucose);
}

public String getLabel() {
    return label;
}

public String getSerialNumber() {
    return serialNumber;
}

public int getDay() {
    return day;
}

public String getDateText() {
    return AppState.formatDate(year,month,day);
}

public int getHour() {
    return hour;
}

public int getMinute() {
    return minute;
}

public String getTimeText() {
    // Both parts are zero-padded, so hour 7 and minute 5 give 07:05.
    return String.format("%02d:%02d",hour,minute);
}

public int getMonth() {
    return month;
}

public int getYear() {
    return year;
}

public Double getBreakfast() {
    return breakfast;
}

public Double getSnack() {
    return snack;
}

public void setSnack(Double value) {
    snack = value;
}

public boolean isValid() {
    return valid;
}

public void setImageData(byte[] value) {
    // Same copying rule as setThumbnailData.
    if (value == null)
        imageData = null;
    else
        imageData = value.clone();
}

public Double getThreshold() {
    return threshold;
}

public void setLunch(Double value) {
    lunch = value;
}

public byte[] getThumbnailData() {
    return thumbnailData;
}

public void setLow(Double value) {
    low = value;
}

public int getFlags() {
    return flags;
}

public void setDisplayName(String value) {
    displayName = value;
}

public Double getEstimate() {
    return estimate;
}

public void setMeanValue(Double value) {
    meanValue = value;
}

public Double getHigh() {
    return high;
}

public void setSubtitle(String value) {
    subtitle = value;
}

public int getResultNumber() {
    return resultNumber;
}

public int getResultCode() {
    return resultCode;
}

public void setMinValue(Double value) {
    minValue = value;
}

public String getResultText() {
    // A negative result number shows ---; zero and up print as plain integers.
    if (resultNumber < 0)
        return "---";
    else
        return String.valueOf(resultNumber);
}

public void setMaxValue(Double value) {
    maxValue = value;
}

public void setBeforeMeal(Double value) {
    beforeMeal = value;
}

public void setBedtime(Double value) {
    bedtime = value;
}

public void setAfterMeal(Double value) {
    afterMeal = value;
}

public void setFasting(Double value) {
    fasting = value;
}

public void setDinner(Double value) {
    dinner = value;
}

public void setStdDeviation(Double value) {
    stdDeviation = value;
}

public void setVariation(Double value) {
    variation = value;
}

public byte[] getImageData() {
    return imageData;
}

public void setResultCode(int code) {
    resultCode = code;
}

public void setDay( int day ) {
    this.day = day;
}

public void setMonth( int month ) {
    this.month = month;
}

public void setYear( int year ) {
    this.year = year;
}

public void setHour( int hour ) {
    this.hour = hour;
}

public void setMinute( int minute ) {
    this.minute = minute;
}
}
