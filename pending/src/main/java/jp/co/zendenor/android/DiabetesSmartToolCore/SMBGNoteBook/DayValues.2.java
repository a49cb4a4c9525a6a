package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.widget.ImageView;
import java.math.BigDecimal;
import java.util.Calendar;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;

public class DayValues extends BaseActivity implements GestureDetector.OnGestureListener
{
    // ジェスチャー関連
    protected GestureDetector gestureDetector;
    protected boolean dragging;
    protected float scaleFactor;
    private int viewWidth;
    protected int contentWidth;
    protected int graphWidth2;
    protected int graphLeftOffset;
    protected int endY;
    private final String cacheKey;
    protected int gridCount;
    protected ImageView dayImage;
    protected ImageView dayImageMiddle;
    protected ImageView dayImageRight;
    protected Paint gradientPaint;
    protected Paint bandPaint;
    protected Paint circleAltPaint;
    protected Paint iconPaint;
    protected Paint textPaint;
    protected Paint dotPaint;
    protected Paint dotPaint2;
    protected int currentPosition;
    protected final Bitmap.Config bitmapConfig;
    protected int defaultMode;
    protected int secondaryMode;
    protected int bitmapMode;
    protected boolean dirty;
    protected int graphMax;
    protected int graphMaxValue;
    protected int baseValue;
    protected int defaultSelection;

    protected class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap>
    {
        private int columnCount;
        private int month;
        private int day;
        private int prevYear;
        private int month1;
        private int dataCount;
        private int day3;
        private int lastIndex;
        protected int maxGlucose = 3000;
        private int nextYear;
        protected int minGlucose = 0;
        protected int insulinMax = 150;
        protected int insulinMin = 0;
        private Paint labelPaint;
        private Paint gridPaint;
        private float graphHeight;
        private float hourWidth;
        private float hourHeight;
        private float bottomY;
        private float leftOffset;
        private float rightOffset;
        private float verticalPadding;
        private Paint chartLinePaint;
        private Context context;
        private boolean cancelled;

        protected float xForDayTime(int day, int hour, int minute)
        {
            try
            {
                // This counts hours, not minutes. hourHeight is spread over 72 hours (24 * 3) and
                // hourWidth over 1440 minutes. Example: day 2, 06:30 gives leftOffset + hourHeight
                // * 30 / 72 + hourWidth * 30 / 1440.
                int totalMinutes = (day - 1) * 24 + hour;
                return leftOffset + hourHeight / (float)(24 * 3) * totalMinutes + hourWidth / 1440F * (float)minute;
            }
            catch(Exception exception)
            {
                return 0.0F;
            }
        }
        protected float xForTimeString(int day, String hhmm)
        {
            try
            {
                // hhmm must start with four digits, as in "0630". Shorter or non-numeric text
                // lands in the catch and yields 0.
                int hour = Integer.parseInt(hhmm.substring(0, 2));
                int minute = Integer.parseInt(hhmm.substring(2, 4));
                return xForDayTime(day, hour, minute);
            }
            catch(Exception exception)
            {
                return 0.0F;
            }
        }

        protected float yForValue(float value)
        {
            try
            {
                int i = baseValue;
                // Clamped to the graph: at or below baseValue sits on bottomY, at or above
                // graphMax sits on the top padding. Example: base 0, max 400, height 300, value
                // 100 gives bottomY - 75.
                if(value <= (float)i)
                    return bottomY;
                if(value >= (float)graphMax)
                    return verticalPadding;
                else
                    return bottomY - graphHeight * (value - (float)i) / (float)(graphMax - i);
            }
            catch(Exception exception)
            {
                return 0.0F;
            }
        }

        protected float yForGlucose(double value)
        {
            try
            {
                // This scale uses the insulinMin..insulinMax bounds (0..150 by default).
                if(value <= (double)insulinMin)
                    return bottomY;
                if(value >= (double)insulinMax)
                    return verticalPadding;
                else
                    return (float)((double)bottomY - (double)graphHeight * (value - (double)insulinMin) / (double)(insulinMax - insulinMin));
            }
            catch(Exception exception)
            {
                return 0.0F;
            }
        }
        protected float yForLevel(float level)
        {
            try
            {
                // Not clamped. Only a level exactly equal to graphMax snaps to the padding; levels
                // outside baseValue..graphMax map outside the graph area.
                if(level == (float)graphMax)
                    return verticalPadding;
                else
                    return bottomY - graphHeight * (level - (float)baseValue) / (float)(graphMax - baseValue);
            }
            catch(Exception exception)
            {
                return 0.0F;
            }
        }

        // Cuts the segment (x0, y0)-(x1, y1) at the top edge of the graph area
        protected void clipLinePoints(float[] points)
        {
            try
            {
                // Exactly one endpoint is assumed to lie above the top edge. If it is the first,
                // the first point moves onto the edge; otherwise the second one does.
                if(points[1] < verticalPadding)
                {
                    float dy = points[3] - points[1];
                    float dx = points[2] - points[0];
                    // The x where the line reaches y = verticalPadding, from the far end: x0 + dx
                    // - (y1 - pad) * dx / dy. Example: (0, 0) to (10, 20) with pad 5 gives (2.5,
                    // 5).
                    points[0] = dx - (points[3] - verticalPadding) * dx / dy + points[0];
                    points[1] = verticalPadding;
                } else
                {
                    float dy = points[1] - points[3];
                    // Same interpolation from the first point: x0 + (x1 - x0) * (y0 - pad) / (y0 -
                    // y1).
                    points[2] = (points[2] - points[0]) * (points[1] - verticalPadding) / dy + points[0];
                    points[3] = verticalPadding;
                }
            }
            catch(Exception exception)
            {
                AppState.rowInsulin((new StringBuilder("GraphDisp01_Land_Base CalcYPointRevise err! msg=")).append(exception.getMessage()).toString());
            }
        }

        protected float yForMinutes(long value)
        {
            try
            {
                // This scale uses the minGlucose..maxGlucose bounds (0..3000 by default).
                int i = minGlucose;
                if(value <= (long)i)
                    return bottomY;
                if(value >= (long)maxGlucose)
                    return verticalPadding;
                else
                    return bottomY - graphHeight * (float)(value - i) / (float)(maxGlucose - i);
            }
            catch(Exception exception)
            {
                return 0.0F;
            }
        }

        // Splits the text into two lines fitting maxWidth, ending the second with an ellipsis when cut
        protected void wrapLabel(String text, String lines[], float maxWidth)
        {
            StringBuilder builder = new StringBuilder();
            int lineIndex = 0;
            for(int i = 0; i < text.length(); i++)
            {
                // Characters are added one at a time until the width is exceeded. lines needs at
                // least two slots, and empty text yields an empty first line.
                builder.append(text.substring(i, i + 1));
                if(labelPaint.measureText(builder.toString()) <= maxWidth)
                    continue;
                if(lineIndex == 0)
                {
                    lines[lineIndex] = builder.toString().substring(0, builder.length() - 1);
                    lineIndex++;
                    builder.delete(0, builder.length());
                    builder.append(text.substring(i, i + 1));
                } else
                {
                    // Dropping two characters makes room for the ellipsis; the rest of the text is
                    // discarded.
                    lines[lineIndex] = (new StringBuilder(String.valueOf(builder.toString().substring(0, builder.length() - 2)))).append("\u2026").toString();
                    return;
                }
            }

            lines[lineIndex] = builder.toString().substring(0, builder.length());
        }

        public void cancelRequest()
        {
            // Only sets the flag; AsyncTask.cancel is not called here.
            cancelled = true;
        }

        protected Paint paintForDay(int day)
        {
            if(day == 7)
                return iconPaint;
            if(day == 1)
                return gradientPaint;
            else
                return circleAltPaint;
        }

        @Override
        protected Bitmap doInBackground(Integer aintParams[])
        {
            columnCount = aintParams[0].intValue();
            month = aintParams[1].intValue();
            day = aintParams[2].intValue();
            Calendar calendarPrev = Calendar.getInstance();
            // Parameters are year, 1-based month and day; Calendar months are 0-based. Field 5 is
            // DAY_OF_MONTH, so add rolls across month and year ends, e.g. day 1 of month 3 gives
            // the last day of month 2.
            calendarPrev.set(columnCount, month - 1, day);
            calendarPrev.add(5, -1);
            prevYear = calendarPrev.get(1);
            month1 = calendarPrev.get(2) + 1;
            dataCount = calendarPrev.get(5);
            Calendar calendarNext = Calendar.getInstance();
            calendarNext.set(columnCount, month - 1, day);
            calendarNext.add(5, 1);
            nextYear = calendarNext.get(1);
            lastIndex = calendarNext.get(2) + 1;
            day3 = calendarNext.get(5);
            Bitmap bitmapResult = buildBitmap(aintParams);
            return bitmapResult;
        }

        @Override
        protected void onCancelled(Bitmap img)
        {
            System.gc();
        }

        @Override
        protected void onPostExecute(Bitmap img)
        {
            try
            {
                // The left half goes to the middle view and the right half to the right view. With
                // an odd width the last column is dropped. A null bitmap falls into the catch,
                // which clears both views.
                dayImageMiddle.setImageBitmap(Bitmap.createBitmap(img, 0, 0, img.getWidth() / 2, img.getHeight()));
                dayImageRight.setImageBitmap(Bitmap.createBitmap(img, img.getWidth() / 2, 0, img.getWidth() / 2, img.getHeight()));
                System.gc();
            }
            catch(Exception exception)
            {
                dayImageMiddle.setImageDrawable(null);
                dayImageRight.setImageDrawable(null);
                AppState.rowInsulin((new StringBuilder("onPostExecute err! msg=")).append(exception.getMessage()).toString());
            }
        }

    }

    protected class DailySummary
    {
        public Double averageValue;
        public Double activityValue;
        public int count;
        public int calorieNotInput;
        public int carboNotInput;
        public int errorCount;

        public String formatActivityValue()
        {
            // Rounding goes through the decimal string, so 2.25 becomes 2.3 HALF_UP. The value
            // must not be null, because "null" does not parse. The format uses the default
            // locale's separator.
            return String.format("%.01f", new Object[] {
                Double.valueOf((new BigDecimal(String.valueOf(activityValue))).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue())
            });
        }

        public String formatAverage()
        {
            BigDecimal rounded = (new BigDecimal(String.valueOf(averageValue))).setScale(1, BigDecimal.ROUND_HALF_UP);
            return String.format("%.01f", new Object[] {
                Double.valueOf(rounded.doubleValue())
            });
        }

        public DailySummary()
        {
            count = 0;
            calorieNotInput = 0;
            averageValue = Double.valueOf(0.0D);
            carboNotInput = 0;
            errorCount = 0;
            activityValue = Double.valueOf(0.0D);
        }
    }

}
