/*
 * Supplies the CSII three-day graph with its own display metrics, paints, dashed-line drawer and
 * index lists, and renders it with the drawing inherited from GlucoseGraphActivity. Before each
 * render, usePaints copies these public fields into the inherited fields that drawThreeDays reads,
 * so they must be set before renderInBackground runs. GraphBitmapBuilder splits the work into a
 * render step that returns the bitmap or null and a show step that puts it on screen and hides the
 * loading layout. A cancel before rendering makes the render return null, and a cancel before
 * showing keeps the bitmap off screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;

/**
 * The three-day top graph of MainSMBG for CSII (pump) users (MetaSetting CSII display 1). MainSMBG
 * fills its views and paints in initDay3Graph2; GraphBitmapBuilder draws the same three days as
 * GlucoseGraphActivity with these paints.
 */
public class GlucoseGraphActivity2 extends GlucoseGraphActivity {

    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;
    public DisplayMetrics displayMetrics;
    public float scaleFactor = 1.0f;

    public Paint gridLinePaint, midLinePaint, minorGridPaint, graphLinePaint, axisTextPaint, valueTextPaint,
            libreValuePaint, insulinValuePaint, mealUnitPaint, vitalDividerPaint, smbgPointPaint, smbgOtherPaint,
            libreLinePaint, libreDotPaint, exerciseSquarePaint, eventSquarePaint, mealLinePaint, activityBarPaint,
            mealBarPaint, placeholderTextPaint, dateTextPaint1, dateTextPaint2, insulinPaint, eventPaint,
            mealTextPaint, bandPaint, gridPaint, boxBorderPaint, mealBoxPaint, mealBorderPaint,
            upperTargetPaintX, lowerTargetPaintX, upperLinePaint2, upperTextPaint, lowerLinePaint2, lowerTextPaint,
            bolusLinePaint, valuePaint, vitalPaint, vitalPaint2, smbgMarkerPaint1, smbgMarkerPaint2;
    public DashedLine dashedLineDrawer;

    public ArrayList<Object> dayIndexes;
    public ArrayList<Object> valueIndexes;
    public ArrayList<Object> markerIndexes;

    /**
     * Falls back to a density of 1.0 while displayMetrics is unset, so size math done before the
     * metrics are assigned still gives unscaled pixel values.
     */
    public float getDensity() {
        return displayMetrics != null ? displayMetrics.density : 1.0f;
    }

    /** Hands this graph's metrics and paints to the drawing of GlucoseGraphActivity. */
    private void usePaints() {
        // Runs before every render, so paints or lists replaced after an earlier render are picked
        // up by the next one; the inherited fields get the same object references, so later
        // changes to these objects show in the drawing too.
        metrics = displayMetrics;
        backgroundPaint = mealBoxPaint;
        framePaint = gridLinePaint;
        lightGridPaint = midLinePaint;
        dividerPaint = graphLinePaint;
        titleTextPaint = axisTextPaint;
        smallTextPaint = vitalDividerPaint;
        normalStrokePaint = smbgPointPaint;
        blueStrokePaint = smbgOtherPaint;
        alertStrokePaint = smbgMarkerPaint2;
        shadeAltStrokePaint = smbgMarkerPaint1;
        normalTextPaint = valueTextPaint;
        rangeStrokePaint = upperTargetPaintX;
        rangeAltStrokePaint = lowerTargetPaintX;
        dashEffect = dashedLineDrawer;
        graphLayout = contentLayout;
        graphPoints = valueIndexes;
        graphLabels = dayIndexes;
        graphMarks = markerIndexes;
    }

    /** Same contract as GlucoseGraphActivity.GraphBitmapTask, for the CSII graph. */
    public class GraphBitmapBuilder {

        private final MainSMBG activity;
        /**
         * Set by cancel and checked twice, once before rendering and once before showing.
         */
        private boolean cancelled;

        public GraphBitmapBuilder(MainSMBG activity) {
            this.activity = activity;
        }

        /**
         * Returns null when cancelled before starting or when drawing throws; the exception
         * message is logged and not rethrown, so the caller receives null instead of an exception.
         */
        public Bitmap renderInBackground(Integer... date) {
            if (cancelled) {
                return null;
            }
            try {
                // The inherited fields are refreshed first because drawThreeDays draws with them.
                usePaints();
                return drawThreeDays(date);
            } catch (Exception e) {
                AppState.logError("GraphBitmapBuilder err! msg=" + e.getMessage());
                return null;
            }
        }

        public void showBitmap(Bitmap bitmap) {
            // Skips the update when cancelled or when the activity is finishing, so the views of a
            // closing screen are not touched.
            if (!cancelled && !activity.isFinishing()) {
                showImages(bitmap);
                // The loading layout is optional; when it is null only the image is shown.
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(android.view.View.GONE);
                }
            }
        }

        public void cancel() {
            cancelled = true;
        }
    }
}
