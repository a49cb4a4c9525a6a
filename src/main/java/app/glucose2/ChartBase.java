/*
 * Prepares a page-sized drawing surface for charts. allocateBitmap frees any earlier bitmap and
 * creates a new one of 595 by 842 times scale, lowering scale from 3 until the allocation fits. It
 * also builds the shared paints, whose text sizes follow that scale. Subclasses draw with these
 * paints, place text with the font-metric helpers and read the result through getBitmap. The
 * bitmap is held only through a SoftReference, so the collector may clear it and getBitmap can
 * then return null.
 */
package app.glucose2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.widget.Toast;

import java.lang.ref.SoftReference;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class ChartBase {

    public final float marginRatio = 0.25f;
    public final float topRatio = 0.15f;
    public final float plotRatio = 0.64f;
    public final float bottomRatio = 0.18f;
    public int bitmapWidth;
    public int bitmapHeight;
    protected Context context;

    protected Paint blackLinePaint;
    protected Paint gridPaint;
    protected Paint redLinePaint;
    protected Paint blueLinePaint;
    protected Paint titleTextPaint;
    protected Paint labelTextPaint;
    protected Paint valueTextPaint;
    
    protected Paint smallTextPaint;
    protected Paint tinyTextPaint;

    /**
     * Pixels per 72-dpi point; 3 gives a 1785 by 2526 bitmap, about 18 MB at the 4 bytes per pixel
     * of ARGB_8888.
     */
    protected final int defaultScale = 3;
    protected int scale = defaultScale;

    protected Paint magentaPaint;
    protected Paint cyanPaint;

    private SoftReference<Bitmap> bitmapRef = null;

    public ChartBase() {
        bitmapWidth = defaultScale * 595; // decimal, 8.27 inches at 72dpi
        bitmapHeight = defaultScale * 842; // decimal, 11.7 inches at 72dpi
    }

    /**
     * Does nothing if no bitmap was allocated or the soft reference was already cleared; any
     * exception is swallowed.
     */
    public void recycleBitmap() {
        try {
            if (bitmapRef != null && getBitmap() != null) {
                getBitmap().recycle();
                bitmapRef = null;
            }
        } catch (Exception ex) {
        }
    }

    protected void showMessage(String msg) {
    }

    /**
     * Closes the path back to the first point; the paint's style decides the look, so
     * blackLinePaint outlines the triangle while the default FILL style of magentaPaint fills it.
     */
    protected void drawTriangle(Canvas canvas, float x1,float y1,float x2,float y2,float x3,float y3,Paint paint) {
        Path path = new Path();
        path.moveTo(x1,y1);
        path.lineTo(x2,y2);
        path.lineTo(x3,y3);
        path.lineTo(x1,y1);
        canvas.drawPath(path, paint);
    }
    
    protected void allocateBitmap() {
        try {
            if (bitmapRef != null && getBitmap() != null) {
                getBitmap().recycle();
                bitmapRef = null;
            }
            // Asks for a collection before the large allocation below.
            System.gc();

            scale = defaultScale;
            Canvas canvas;
            Bitmap bitmap;
            // Lower the scale until the bitmap fits in memory
            while (true) {
                // If scale 1 also fails, scale 0 throws an OutOfMemoryError that the outer catch
                // turns into a toast, so the paint setup below is never reached.
                if (scale == 0)
                    throw new OutOfMemoryError();
                try {
                    // Scale 2 gives 1190 by 1684, about 8 MB; scale 1 gives 595 by 842, about 2
                    // MB.
                    bitmapWidth = scale * 595; // decimal, 8.27 inches at 72dpi
                    bitmapHeight = scale * 842; // decimal, 11.7 inches at 72dpi
                    bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    bitmapRef = new SoftReference<Bitmap>(bitmap);
                    // A reduced scale shrinks everything on the page, so the user gets a
                    // low-memory notice; failures to show it are ignored.
                    if (scale != defaultScale) {
                        try {
                            Toast.makeText(this.context, this.context.getString(StringIds.lowMemoryNotice), Toast.LENGTH_SHORT).show();
                            System.gc();
                        } catch (Exception ex2) {
                        }
                    }
                } catch (OutOfMemoryError ex) {
                    // bitmap was never assigned, so the loop retries one size smaller.
                    scale--;
                    continue;
                }
                canvas = new Canvas(bitmap);
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex1) {
            }

            // A new ARGB_8888 bitmap starts transparent, so the page is cleared to white first.
            canvas.drawColor(Color.WHITE);

            blackLinePaint = new Paint();
            blackLinePaint.setColor(Color.BLACK);
            blackLinePaint.setStyle(Paint.Style.STROKE);
            blackLinePaint.setStrokeWidth(1);

            gridPaint = new Paint();
            gridPaint.setColor(Color.BLACK);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setStrokeWidth(1);

            blueLinePaint = new Paint();
            blueLinePaint.setColor(Color.BLUE);
            blueLinePaint.setStyle(Paint.Style.STROKE);
            blueLinePaint.setStrokeWidth(1);

            redLinePaint = new Paint();
            redLinePaint.setColor(Color.RED);
            redLinePaint.setStyle(Paint.Style.STROKE);
            redLinePaint.setStrokeWidth(1);

            // Text sizes are point sizes times scale: at scale 3 the title, label, value, small
            // and tiny paints are 30, 21, 42, 18 and 18 pixels.
            titleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG)    ;
            titleTextPaint.setColor(Color.BLACK);
            titleTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            titleTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            titleTextPaint.setAntiAlias(true);
            titleTextPaint.setTextSize(scale*10);

            labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG)    ;
            labelTextPaint.setColor(Color.BLACK);
            labelTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            labelTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            labelTextPaint.setAntiAlias(true);
            labelTextPaint.setTextSize(scale*7);

            valueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG)    ;
            valueTextPaint.setColor(Color.BLACK);
            valueTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            valueTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            valueTextPaint.setAntiAlias(true);
            valueTextPaint.setTextSize(scale*14);

            smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG)    ;
            smallTextPaint.setColor(Color.BLACK);
            smallTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            smallTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            smallTextPaint.setAntiAlias(true);
            smallTextPaint.setTextSize(scale*6);

            tinyTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG)    ;
            tinyTextPaint.setColor(Color.BLACK);
            tinyTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            tinyTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            tinyTextPaint.setAntiAlias(true);
            tinyTextPaint.setTextSize(scale*6);

            // Alpha 128 makes these fills about half transparent.
            magentaPaint = new Paint();
            magentaPaint.setColor(Color.MAGENTA);
            magentaPaint.setAlpha(128);

            cyanPaint = new Paint();
            cyanPaint.setColor(Color.CYAN);
            cyanPaint.setAlpha(128);
        } catch (OutOfMemoryError ex) {
            Toast.makeText(this.context, "OutOfMemoryError", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(this.context, "Exception", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ascent is negative in Android font metrics, hence abs; the sum is the full line height.
     */
    protected float textHeight(Paint.FontMetrics fm) {
        return Math.abs(fm.ascent) + Math.abs(fm.descent);
    }

    /**
     * Returns the baseline that vertically centers text in row rowNumber, counted from 1, of
     * rowCount equal rows ending at bottom. Example: bottom 500, sectionHeight 200, rowCount 4,
     * ascent -20, descent 5 give rowHeight 50 and textHeight 25; row 1 spans 300 to 350, and 300 +
     * 50 - 12.5 - 5 = 332.5 puts the glyphs at 312.5 to 337.5 around 325.
     */
    protected float rowTextY(float bottom,float sectionHeight,Paint.FontMetrics fm,int rowCount,int rowNumber) {
        float textHeight = textHeight(fm);
        float rowHeight = sectionHeight/rowCount;
        return (bottom-sectionHeight) + rowHeight*rowNumber - (rowHeight - textHeight)/2f - Math.abs(fm.descent);
    }
    
    /**
     * Same centering for one cell whose bottom edge is ypos: with cellSize 50, ascent -20 and
     * descent 5 the baseline sits 17.5 above ypos.
     */
    protected float centerTextY(float ypos,float cellSize,Paint.FontMetrics fm) {
        return ypos - (cellSize - textHeight(fm))/2f - Math.abs(fm.descent);
    }

    public Bitmap getBitmap() {
        return bitmapRef.get();
    }

}
