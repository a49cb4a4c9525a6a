/*
 * Animates the drawing of one straight line onto a caller-supplied Canvas, then optionally draws
 * markers at its ends. Callers set the canvas, paints, endpoints, speed and marker options, then
 * call start(), which runs a 0–100 ValueAnimator whose duration depends on line length and speed.
 * Each frame draws the line up to the point reached and reports progress. At the end the full line
 * and markers are drawn and completion is reported. pointX and pointY are only echoed to the
 * listener and never used for drawing.
 */
package app.graphics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ChartLine {

    //values passed to the listener, drawing settings
    private int pointX, pointY;
    /**
     * Canvas units drawn per second; start() sets the duration to line length × 1000 / speed
     * milliseconds.
     */
    private float speed;
    /**
     * Radius of each marker fill; an outline 1.25 times larger is drawn beneath it in linePaint.
     */
    private float markerRadius;
    private Canvas canvas;

    //line start and end
    private float startX, startY;
    private float endX, endY;

    //marker options
    private boolean showEnd, showStart;
    private boolean endSquare, startSquare;

    //paints for the line and the marker fills
    private Paint linePaint;
    /**
     * downPaint fills the start marker and upPaint fills the end marker.
     */
    private Paint upPaint, downPaint;

    //line animation
    private ChartCallback listener = null;
    /**
     * Null until start(); each start() replaces it, so cancel() reaches only the latest animation.
     */
    private ValueAnimator animator = null;

    public ChartLine(int pointY) {
        this(0, pointY);
    }

    /**
     * Both markers start hidden and round until the setters change them.
     */
    public ChartLine(int pointX, int pointY) {

        this.pointX = pointX;
        this.pointY = pointY;

        this.showEnd = false;
        this.showStart = false;

        this.endSquare = false;
        this.startSquare = false;

    }

    /**
     * Runs on every animator frame and draws from the start point to the point the animation has
     * reached, then reports progress.
     */
    private void drawProgress(ValueAnimator animator) {

        try {

            // The 0–100 value is the percentage of the way along the line: start (0,0), end
            // (200,100) and value 25 give (50,25).
            float animatedX = ((this.endX - this.startX) * (float) animator.getAnimatedValue() / 100) + this.startX;
            float animatedY = ((this.endY - this.startY) * (float) animator.getAnimatedValue() / 100) + this.startY;

            canvas.drawLine(this.startX, this.startY, animatedX, animatedY, linePaint);

            if (listener != null) listener.onProgress(this.pointX, this.pointY);

        } catch (Exception exception) {
        }
    }

    /**
     * Draws the complete line, then each enabled marker as a linePaint outline with a smaller fill
     * on top, so a ring in the line colour shows around the fill.
     */
    private void drawFinalFrame() {

        try {

            canvas.drawLine(this.startX, this.startY, this.endX, this.endY, linePaint);

            if (this.showStart) {
                if (this.startSquare) {
                    // With markerRadius 8 the outline spans ±10 and the fill ±8, which leaves a
                    // 2-unit border.
                    canvas.drawRect(this.startX - markerRadius * 1.25f, this.startY - markerRadius * 1.25f, this.startX + markerRadius * 1.25f, this.startY + markerRadius * 1.25f, linePaint);
                    canvas.drawRect(this.startX - markerRadius, this.startY - markerRadius, this.startX + markerRadius, this.startY + markerRadius, downPaint);
                } else {
                    canvas.drawCircle(this.startX, this.startY, markerRadius * 1.25f, linePaint);
                    canvas.drawCircle(this.startX, this.startY, markerRadius, downPaint);
                }
            }

            if (this.showEnd) {
                if (this.endSquare) {
                    canvas.drawRect(this.endX - markerRadius * 1.25f, this.endY - markerRadius * 1.25f, this.endX + markerRadius * 1.25f, this.endY + markerRadius * 1.25f, linePaint);
                    canvas.drawRect(this.endX - markerRadius, this.endY - markerRadius, this.endX + markerRadius, this.endY + markerRadius, upPaint);
                } else {
                    canvas.drawCircle(this.endX, this.endY, markerRadius * 1.25f, linePaint);
                    canvas.drawCircle(this.endX, this.endY, markerRadius, upPaint);
                }
            }

            if (listener != null) listener.onComplete(this.pointX, this.pointY);
        } catch (Exception exception) {
        }
    }

    public void cancel() {
        if (animator != null) animator.cancel();
    }

    /**
     * The canvas, endpoints, speed and paints must be set first; any exception raised while
     * building or starting the animator is swallowed.
     */
    public void start() {

        try {

            animator = ValueAnimator.ofFloat(0, 100);

            float lineLength = (float) Math.sqrt(Math.pow(this.endX - this.startX, 2) + Math.pow(this.endY - this.startY, 2));

            // Example: from (0,0) to (300,400) the length is 500, so at speed 250 the duration is
            // 2000 ms.
            animator.setDuration((int) (lineLength * 1000 / speed));

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    drawProgress(animator);
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // ValueAnimator also calls onAnimationEnd after cancel(), so a cancelled line
                    // still gets its full final frame and completion callback.
                    drawFinalFrame();
                }
            });

            animator.start();
        } catch (Exception ex) { }
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setMarkerRadius(float markerRadius) {
        this.markerRadius = markerRadius;
    }

    public void setShowEnd(boolean showEnd) {
        this.showEnd = showEnd;
    }

    public void setUpPaint(Paint upPaint) {
        this.upPaint = upPaint;
    }

    public void setDownPaint(Paint downPaint) {
        this.downPaint = downPaint;
    }

    public void setShowStart(boolean showStart) {
        this.showStart = showStart;
    }

    public void setEndX(float endX) { this.endX = endX; }

    public void setEndY(float endY) { this.endY = endY; }

    public void setListener(ChartCallback listener) {
        this.listener = listener;
    }

    public void setLinePaint(Paint linePaint) {
        this.linePaint = linePaint;
    }

    public void setSpeed(float speed) { this.speed = speed; }

    public void setEndSquare(boolean endSquare) { this.endSquare = endSquare; }

    public void setStartSquare(boolean startSquare) {
        this.startSquare = startSquare;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }
}
