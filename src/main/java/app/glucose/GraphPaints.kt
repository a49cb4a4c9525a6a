/*
 * Allocates an off-screen ARGB bitmap of 842 by 595 times a scale factor and builds the Paint
 * objects used to draw onto it, with every stroke width and text size multiplied by that same
 * scale so the drawing keeps its proportions at any resolution. initPaints first frees any earlier
 * bitmap, then tries scale 3 and steps down after each OutOfMemoryError, and only then creates the
 * paints from the scale that worked. The bitmap is held only through a SoftReference, so getBitmap
 * can return null once the collector clears it. Subclasses must assign mContext before calling
 * initPaints, and must draw only after it has run.
 */
package app.glucose

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import java.lang.ref.SoftReference
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds

/**
 * グラフ描画用のビットマップとペイントを保持するクラス。
 */
open class GraphPaints {
    companion object {
    }

    /**
     * All pens are lateinit and are assigned only in initPaints, so reading one before that call
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var glucosePen: Paint
    protected lateinit var textPen14P: Paint
    protected lateinit var textPen12P: Paint
    protected lateinit var textPen11P: Paint
    protected lateinit var textPen10P: Paint
    protected lateinit var textPen8P: Paint
    protected lateinit var textPen7P: Paint
    protected lateinit var textPen6P: Paint
    protected lateinit var circleMarkPen: Paint
    protected lateinit var circleMarkShokugoPen: Paint
    protected lateinit var rectMarkNerumaePen: Paint
    protected lateinit var rectMarkNightPen: Paint
    protected lateinit var upperLinePen: Paint
    protected lateinit var lowerLinePen: Paint

    /**
     * Starting resolution multiplier, which initPaints restores on every call before trying lower
     * values.
     */
    private val initialScale = 3
    protected var scale = initialScale
    /**
     * Before initPaints these hold the scale-3 size, 2526 by 1785; each allocation attempt in
     * initPaints overwrites them, so they always match the most recently attempted bitmap.
     */
    var width = scale * 842
        private set
    var height = scale * 595
        private set
    /**
     * Stays null until initPaints loads the default shared preferences.
     */
    protected var preferences: SharedPreferences? = null
    /**
     * Supplies colour resources, the toast and the preferences, so it must be set before
     * initPaints runs.
     */
    protected lateinit var mContext: Context
    /**
     * A soft reference lets the garbage collector free the large bitmap under memory pressure;
     * null before the first allocation and after recycle.
     */
    private var bitmapRef: SoftReference<Bitmap>? = null
    /**
     * The !! throws NullPointerException when bitmapRef is null, so initPaints and recycle test
     * bitmapRef first; a null result means the collector has already cleared the bitmap.
     */
    fun getBitmap(): Bitmap? {
        return bitmapRef!!.get()
    }

    protected lateinit var black1w: Paint
    protected lateinit var black1wdash: Paint
    protected lateinit var gray03wdash: Paint
    protected lateinit var black2w: Paint
    protected lateinit var black1wFill: Paint
    protected lateinit var blue1w: Paint
    protected lateinit var blue1wFill: Paint
    protected lateinit var blue2w: Paint
    protected lateinit var skyBlue1w: Paint
    protected lateinit var purpleBlue1w: Paint
    protected lateinit var red1w: Paint
    protected lateinit var orange1w: Paint
    protected lateinit var orange2w: Paint
    protected lateinit var orange3w: Paint
    protected lateinit var silver1w: Paint
    protected lateinit var silver2w: Paint
    protected lateinit var silver3w: Paint
    protected lateinit var activityLinePen: Paint
    protected lateinit var memoPen: Paint
    protected lateinit var caloriePen: Paint
    /**
     * Ascent is negative and descent positive in FontMetrics, so the absolute values are added;
     * for example, ascent -28 and descent 7 give 35. Leading is not included.
     */
    protected fun getFontHeight(fm: Paint.FontMetrics): Float {
        return Math.abs(fm.ascent) + Math.abs(fm.descent)
    }

    /**
     * Can be called again to rebuild; each call replaces the bitmap and every paint.
     */
    protected open fun initPaints() {
        try{
            // The previous bitmap is recycled before the new allocation, so two large pixel
            // buffers are never held at once.
            val oldBitmap = if (bitmapRef != null) getBitmap() else null
            if (oldBitmap != null) {
                oldBitmap.recycle()
                bitmapRef = null
            }
            System.gc()
            // Resets the scale so a fallback to a lower scale in an earlier call does not carry
            // over.
            scale = initialScale
            // メモリ不足の場合は倍率を下げてビットマップの生成を再試行する
            while (scale != 0) {
                try{
                    width = scale * 842
                    height = scale * 595
                    bitmapRef = SoftReference(Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888))
                    // The toast appears only when a lower resolution than the initial one had to
                    // be used; any exception from showing it is ignored, so it cannot stop the
                    // paint setup.
                    if(scale != initialScale) {
                        try {
                            Toast.makeText(mContext, mContext.getString(StringIds.resolutionReduced), Toast.LENGTH_SHORT).show()
                            System.gc()
                        } catch(e: Exception){
                        }
                    }
                    break
                }catch(e: OutOfMemoryError){
                    // Decrements after each failed allocation; when scale reaches 0 the while
                    // condition ends the loop.
                    scale--
                    continue
                }
            }
            // OutOfMemoryError is an Error, not an Exception, so the catch at the end of this
            // method does not absorb it and it propagates to the caller with no bitmap and no
            // paints created.
            if(scale == 0 ) throw OutOfMemoryError()

            preferences = PreferenceManager.getDefaultSharedPreferences(mContext)
            // From here on every width is a base value times scale; for example black2w at scale 2
            // strokes 4 px wide.
            black1w = Paint()
            black1w.setColor(Color.BLACK)
            black1w.setStyle(Paint.Style.STROKE)
            black1w.setStrokeWidth(1.toFloat() * scale)
            black1wFill = Paint()
            black1wFill.setColor(Color.BLACK)
            black1wFill.setStyle(Paint.Style.FILL)
            black1wFill.setStrokeWidth(1.toFloat() * scale)
            black1wdash = Paint()
            black1wdash.setColor(Color.BLACK)
            black1wdash.setStyle(Paint.Style.STROKE)
            black1wdash.setStrokeWidth(1.toFloat() * scale)
            gray03wdash = Paint()
            gray03wdash.setColor(ContextCompat.getColor(mContext, ColorIds.silver))
            gray03wdash.setStyle(Paint.Style.STROKE)
            // Scale here is always between 1 and 3, so 0.3 × scale is at most 0.9 and this paint
            // always gets a 1 px stroke.
            if (0.3f * scale < 1) gray03wdash.setStrokeWidth(1f) else gray03wdash.setStrokeWidth(0.3f * scale)
            black2w = Paint()
            black2w.setColor(Color.BLACK)
            black2w.setStyle(Paint.Style.STROKE)
            black2w.setStrokeWidth(2.toFloat() * scale)
            blue1w = Paint()
            blue1w.setColor(Color.BLUE)
            blue1w.setStyle(Paint.Style.STROKE)
            blue1w.setStrokeWidth(1.toFloat() * scale)
            blue1wFill = Paint()
            blue1wFill.setColor(Color.BLUE)
            blue1wFill.setStyle(Paint.Style.FILL)
            blue1wFill.setStrokeWidth(1.toFloat() * scale)
            blue2w = Paint()
            blue2w.setColor(Color.BLUE)
            blue2w.setStyle(Paint.Style.STROKE)
            blue2w.setStrokeWidth(2.toFloat() * scale)
            // Despite the stroke widths set on them, skyBlue1w and purpleBlue1w use FILL style, so
            // shapes drawn with them are filled.
            skyBlue1w = Paint()
            skyBlue1w.setColor(Color.CYAN)
            skyBlue1w.setStyle(Paint.Style.FILL)
            skyBlue1w.setStrokeWidth(1.toFloat() * scale)
            purpleBlue1w = Paint()
            purpleBlue1w.setColor(Color.rgb(255, 128, 255))
            purpleBlue1w.setStyle(Paint.Style.FILL)
            purpleBlue1w.setStrokeWidth(1.toFloat() * scale)
            red1w = Paint()
            red1w.setColor(Color.RED)
            red1w.setStyle(Paint.Style.STROKE)
            red1w.setStrokeWidth(1.toFloat() * scale)
            orange1w = Paint()
            orange1w.setColor(ContextCompat.getColor(mContext, ColorIds.orange))
            orange1w.setStyle(Paint.Style.STROKE)
            orange1w.setStrokeWidth(1.toFloat() * scale)
            orange2w = Paint()
            orange2w.setColor(ContextCompat.getColor(mContext, ColorIds.orange))
            orange2w.setStyle(Paint.Style.STROKE)
            orange2w.setStrokeWidth(2.toFloat() * scale)
            orange3w = Paint()
            orange3w.setColor(ContextCompat.getColor(mContext, ColorIds.orange))
            orange3w.setStyle(Paint.Style.STROKE)
            orange3w.setStrokeWidth(3.toFloat() * scale)
            silver1w = Paint()
            silver1w.setColor(ContextCompat.getColor(mContext, ColorIds.silver))
            silver1w.setStyle(Paint.Style.STROKE)
            silver1w.setStrokeWidth(1.toFloat() * scale)
            silver2w = Paint()
            silver2w.setColor(ContextCompat.getColor(mContext, ColorIds.silver))
            silver2w.setStyle(Paint.Style.STROKE)
            silver2w.setStrokeWidth(2.toFloat() * scale)
            silver3w = Paint()
            silver3w.setColor(ContextCompat.getColor(mContext, ColorIds.silver))
            silver3w.setStyle(Paint.Style.STROKE)
            silver3w.setStrokeWidth(3.toFloat() * scale)
            // An alpha of 125 out of 255 draws roughly half-transparent black; no stroke width is
            // set, so the Paint default applies.
            activityLinePen = Paint(Paint.ANTI_ALIAS_FLAG)
            activityLinePen.setARGB(125, 0, 0, 0)
            // The text pens are bold, black and FILL_AND_STROKE; the size scales with the bitmap,
            // so textPen14P is 42 px at scale 3 and 14 px at scale 1.
            textPen14P = Paint(Paint.ANTI_ALIAS_FLAG)
            textPen14P.setColor(Color.BLACK)
            textPen14P.setTypeface(Typeface.DEFAULT_BOLD)
            textPen14P.setStyle(Paint.Style.FILL_AND_STROKE)
            textPen14P.setAntiAlias(true)
            textPen14P.setTextSize(14f * scale)
            textPen12P = Paint(Paint.ANTI_ALIAS_FLAG)
            textPen12P.setColor(Color.BLACK)
            textPen12P.setTypeface(Typeface.DEFAULT_BOLD)
            textPen12P.setStyle(Paint.Style.FILL_AND_STROKE)
            textPen12P.setAntiAlias(true)
            textPen12P.setTextSize(12f * scale)
            textPen11P = Paint(Paint.ANTI_ALIAS_FLAG)
            textPen11P.setColor(Color.BLACK)
            textPen11P.setTypeface(Typeface.DEFAULT_BOLD)
            textPen11P.setStyle(Paint.Style.FILL_AND_STROKE)
            textPen11P.setAntiAlias(true)
            textPen11P.setTextSize(11f * scale)
            textPen10P = Paint(Paint.ANTI_ALIAS_FLAG)
            textPen10P.setColor(Color.BLACK)
            textPen10P.setTypeface(Typeface.DEFAULT_BOLD)
            textPen10P.setStyle(Paint.Style.FILL_AND_STROKE)
            textPen10P.setAntiAlias(true)
            textPen10P.setTextSize(10f * scale)
            textPen8P = Paint(Paint.ANTI_ALIAS_FLAG)
            textPen8P.setColor(Color.BLACK)
            textPen8P.setTypeface(Typeface.DEFAULT_BOLD)
            textPen8P.setStyle(Paint.Style.FILL_AND_STROKE)
            textPen8P.setAntiAlias(true)
            textPen8P.setTextSize(8f * scale)
            textPen7P = Paint(Paint.ANTI_ALIAS_FLAG)
            textPen7P.setColor(Color.BLACK)
            textPen7P.setTypeface(Typeface.DEFAULT_BOLD)
            textPen7P.setStyle(Paint.Style.FILL_AND_STROKE)
            textPen7P.setAntiAlias(true)
            textPen7P.setTextSize(7f * scale)
            textPen6P = Paint(Paint.ANTI_ALIAS_FLAG)
            textPen6P.setColor(Color.BLACK)
            textPen6P.setTypeface(Typeface.DEFAULT_BOLD)
            textPen6P.setStyle(Paint.Style.FILL_AND_STROKE)
            textPen6P.setAntiAlias(true)
            textPen6P.setTextSize(6f * scale)
            // No style is set on the mark pens, so they keep the default Paint style, which is
            // FILL, and the 2 × scale stroke width only matters for stroked drawing.
            circleMarkPen = Paint(Paint.ANTI_ALIAS_FLAG)
            circleMarkPen.setColor(ContextCompat.getColor(mContext, ColorIds.circleMark))
            circleMarkPen.setStrokeWidth(2.toFloat() * scale)
            circleMarkPen.setAntiAlias(true)
            circleMarkShokugoPen = Paint(Paint.ANTI_ALIAS_FLAG)
            circleMarkShokugoPen.setColor(ContextCompat.getColor(mContext, ColorIds.circleMarkShokugo))
            circleMarkShokugoPen.setStrokeWidth(2.toFloat() * scale)
            circleMarkShokugoPen.setAntiAlias(true)
            rectMarkNerumaePen = Paint(Paint.ANTI_ALIAS_FLAG)
            rectMarkNerumaePen.setColor(ContextCompat.getColor(mContext, ColorIds.rectMarkNerumae))
            rectMarkNerumaePen.setStrokeWidth(2.toFloat() * scale)
            rectMarkNerumaePen.setAntiAlias(true)
            rectMarkNightPen = Paint(Paint.ANTI_ALIAS_FLAG)
            rectMarkNightPen.setColor(ContextCompat.getColor(mContext, ColorIds.rectMarkNight))
            rectMarkNightPen.setStrokeWidth(2.toFloat() * scale)
            rectMarkNightPen.setAntiAlias(true)
            // glucosePen and memoPen match textPen10P, and caloriePen matches textPen8P, as
            // separate objects so that changing one does not affect the others.
            glucosePen = Paint(Paint.ANTI_ALIAS_FLAG)
            glucosePen.setColor(Color.BLACK)
            glucosePen.setTypeface(Typeface.DEFAULT_BOLD)
            glucosePen.setStyle(Paint.Style.FILL_AND_STROKE)
            glucosePen.setAntiAlias(true)
            glucosePen.setTextSize(10f * scale)
            memoPen = Paint(Paint.ANTI_ALIAS_FLAG)
            memoPen.setColor(Color.BLACK)
            memoPen.setTypeface(Typeface.DEFAULT_BOLD)
            memoPen.setStyle(Paint.Style.FILL_AND_STROKE)
            memoPen.setAntiAlias(true)
            memoPen.setTextSize(10f * scale)
            caloriePen = Paint(Paint.ANTI_ALIAS_FLAG)
            caloriePen.setColor(Color.BLACK)
            caloriePen.setTypeface(Typeface.DEFAULT_BOLD)
            caloriePen.setStyle(Paint.Style.FILL_AND_STROKE)
            caloriePen.setAntiAlias(true)
            caloriePen.setTextSize(8f * scale)
            // Both limit-line pens are 2 × scale wide strokes whose colours come from resources.
            upperLinePen = Paint(Paint.ANTI_ALIAS_FLAG)
            upperLinePen.setColor(ContextCompat.getColor(mContext, ColorIds.upperLine))
            upperLinePen.setStyle(Paint.Style.STROKE)
            upperLinePen.setStrokeWidth(2.toFloat() * scale)
            lowerLinePen = Paint(Paint.ANTI_ALIAS_FLAG)
            lowerLinePen.setColor(ContextCompat.getColor(mContext, ColorIds.lowerLine))
            lowerLinePen.setStyle(Paint.Style.STROKE)
            lowerLinePen.setStrokeWidth(2.toFloat() * scale)
        }catch(e: Exception){
        }
    }

    /**
     * Releases the pixel memory once drawing is done; after this, getBitmap throws until
     * initPaints runs again.
     */
    fun recycle() {
        try {
            // If the collector has already cleared the bitmap, this condition fails and bitmapRef
            // stays non-null, holding an empty reference.
            if (bitmapRef != null && getBitmap() != null) {
                getBitmap()!!.recycle()
                bitmapRef = null
            }
        } catch(e: Exception){
        }
    }
}
