package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;

public class DayValues extends BaseActivity implements GestureDetector.OnGestureListener {
    public final int heightMode;
    protected final int scrollStep;
    protected final int gridCount;

    protected List<BarRect> barRects;
    protected List<BitmapItem> bitmapItems;
    protected List<IconPlacement> iconPlacements;
    protected int dataCount;
    protected int graphWidth2;
    protected int graphLeftOffset;
    protected int graphBottomOffset;
    protected int dailyTotalMode;
    protected int noteMode;
    protected int bitmapMode;
    protected int secondaryMode;
    protected int defaultMode;
    protected int currentMode;
    protected boolean dirty;
    protected boolean isBusy;
    private boolean bitmapSelected;

    protected float touchStartX;
    protected float scaleFactor;
    protected float lastDistance;
    protected boolean horizontalScrollMode;

    protected boolean dragging;
    protected ArrayList<Integer> markerIndexes;
    protected ArrayList<Integer> frontOrder;
    protected ArrayList<Integer> activityIds;

    protected HorizontalScrollView scrollView;
    protected LinearLayout topLayout;
    protected LinearLayout bottomLayout;
    protected LinearLayout bottomLayout2;
    protected TextView titleView;
    protected Paint dotPaint2;
    protected Paint bandPaint;
    protected Button exportButton;
    protected int containerHeight;

    protected GestureDetector gestureDetector;
    protected Bounds gestureHandler;
    protected int defaultSelection;
    protected int colorBar;
    protected Paint barPaint;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) return true;
        if (horizontalScrollMode) {
            // Masking with 0xFF keeps only the action code and drops the pointer-index bits, so
            // multi-touch events still match ACTION_DOWN, ACTION_MOVE and ACTION_UP.
            final int MotionEventAction = event.getAction() & 0xFF;
            if (MotionEventAction == MotionEvent.ACTION_DOWN) {
                touchStartX = event.getX();
            } else if (MotionEventAction == MotionEvent.ACTION_MOVE) {
                // A start of 0 means no start was recorded, because ACTION_UP and ACTION_CANCEL
                // reset it to 0; a real touch at x = 0 looks the same.
                if (touchStartX == 0) {
                    touchStartX = event.getX();
                }
                lastDistance = event.getX();
                if (touchStartX != lastDistance) {
                    // Scrolls against the finger: start 200 and now 150 scrolls right by 50.
                    scrollView.scrollTo((int)(scrollView.getScrollX() + (touchStartX - lastDistance)), scrollView.getScrollY());
                }
                // Each ACTION_MOVE then scrolls only by the distance moved since the previous
                // event, not since ACTION_DOWN.
                touchStartX = lastDistance;
            } else if ((MotionEventAction == MotionEvent.ACTION_UP)||(MotionEventAction == MotionEvent.ACTION_CANCEL)) {
                touchStartX = 0;
                lastDistance = 0;

                if(!isScrolledToEdge()) {
                    restoreViewsAfterScroll();
                }
            }
        } else {
            final int MotionEventAction = event.getAction() & 0xFF;
            if (MotionEventAction == MotionEvent.ACTION_DOWN) {
                int h = 0;
                // In daily total mode 1, the title height is counted as part of the offset.
                if (dailyTotalMode == 1) {
                    h = topLayout.getHeight() + titleView.getHeight();
                } else {
                    h = topLayout.getHeight();
                }
                // vertical offset between the touch coordinates and the drawn graph items
                int layoutOffset = containerHeight - topLayout.getHeight() - bottomLayout.getHeight() + h;
                // Hit tests compare a and c with touch X and b and d with Y after the offset.
                // Edges are inclusive. Example: containerHeight 1000, top 100, bottom 200 and h
                // 100 give an offset of 800, so a touch at y 850 is tested as 50.
                if (gestureHandler != null) {
                    if (event.getX() >= gestureHandler.a && event.getX() <= gestureHandler.c &&
                            event.getY() - layoutOffset >= gestureHandler.b && event.getY() - layoutOffset <= gestureHandler.d) {
                        BtnMemo_Click(exportButton);
                        return true;
                    }
                }
                // Lists are scanned from the last entry down, so where rectangles overlap the
                // entry latest in the list wins. Markers are tested before icons, and icons before
                // bitmap items.
                for (int m = markerIndexes.size() - 1; m >= 0; m--) {
                    if (event.getX() >= barRects.get(markerIndexes.get(m)).a && event.getX() <= barRects.get(markerIndexes.get(m)).c &&
                            event.getY() - layoutOffset >= barRects.get(markerIndexes.get(m)).b && event.getY() - layoutOffset <= barRects.get(markerIndexes.get(m)).d) {
                        // With no bitmap items, a marker tap always opens that bar's day detail.
                        if (activityIds.size() == 0) {
                            int dataIndex = markerIndexes.get(m);
                            // isBusy makes the next ACTION_UP redraw everything once.
                            isBusy = true;
                            showDayDetailDialog(defaultSelection, barRects.get(dataIndex).e);
                            return true;
                        }
                        // A bitmap item lying inside the tapped marker takes the tap, but only
                        // when currentMode equals defaultSelection. Otherwise the marker's day
                        // detail opens. If no item is hit, the code falls through to the marker
                        // below.
                        for (int i = activityIds.size() - 1; i >= 0; i--) {
                            if (event.getX() >= bitmapItems.get(activityIds.get(i)).a && event.getX() <= bitmapItems.get(activityIds.get(i)).c &&
                                    event.getY() - layoutOffset >= bitmapItems.get(activityIds.get(i)).b && event.getY() - layoutOffset <= bitmapItems.get(activityIds.get(i)).d) {
                                if (currentMode == defaultSelection) {
                                    int itemIndex = activityIds.get(i);
                                    isBusy = true;
                                    bitmapSelected = true;
                                    // Type 2 opens the date picker. Otherwise the first of i, j, k
                                    // that applies is used; i and j count only when above 0, since
                                    // they default to -1.
                                    if (bitmapItems.get(itemIndex).h == 2) {
                                        moveToFront(noteMode, itemIndex);
                                        showDatePicker(bitmapItems.get(itemIndex).l, bitmapItems.get(itemIndex).m, bitmapItems.get(itemIndex).n);
                                    } else {
                                        if (bitmapItems.get(itemIndex).i > 0) {
                                            moveToFront(noteMode, itemIndex);
                                            showDayDetailDialog(bitmapMode, bitmapItems.get(itemIndex).i);
                                        } else if (bitmapItems.get(itemIndex).j > 0) {
                                            showDayDetailDialog(secondaryMode, bitmapItems.get(itemIndex).j);
                                        } else {
                                            moveToFront(noteMode, itemIndex);
                                            showDayDetailDialog(graphWidth2, bitmapItems.get(itemIndex).k);
                                        }
                                    }
                                    return true;
                                } else {
                                    int dataIndex = markerIndexes.get(m);
                                    isBusy = true;
                                    showDayDetailDialog(defaultSelection, barRects.get(dataIndex).e);
                                    return true;
                                }
                            }
                        }
                        int dataIndex = markerIndexes.get(m);
                        isBusy = true;
                        showDayDetailDialog(defaultSelection, barRects.get(dataIndex).e);
                        return true;
                    }
                }
                for (int m = frontOrder.size() - 1; m >= 0; m--) {
                    if (event.getX() >= iconPlacements.get(frontOrder.get(m)).a && event.getX() <= iconPlacements.get(frontOrder.get(m)).c &&
                            event.getY() - layoutOffset >= iconPlacements.get(frontOrder.get(m)).b && event.getY() - layoutOffset <= iconPlacements.get(frontOrder.get(m)).d) {
                        isBusy = true;
                        int itemIndex = frontOrder.get(m);
                        moveToFront(colorBar, itemIndex);
                        launchImageView(itemIndex);
                        return true;
                    }
                }
                for (int i = activityIds.size() - 1; i >= 0; i--) {
                    if (event.getX() >= bitmapItems.get(activityIds.get(i)).a && event.getX() <= bitmapItems.get(activityIds.get(i)).c &&
                            event.getY() - layoutOffset >= bitmapItems.get(activityIds.get(i)).b && event.getY() - layoutOffset <= bitmapItems.get(activityIds.get(i)).d) {
                        isBusy = true;
                        int itemIndex = activityIds.get(i);
                        bitmapSelected = true;
                        if (bitmapItems.get(itemIndex).h == 2) {
                            moveToFront(noteMode, itemIndex);
                            showDatePicker(bitmapItems.get(itemIndex).l, bitmapItems.get(itemIndex).m, bitmapItems.get(itemIndex).n);

                        } else {
                            if (bitmapItems.get(itemIndex).i > 0) {
                                moveToFront(noteMode, itemIndex);
                                showDayDetailDialog(bitmapMode, bitmapItems.get(itemIndex).i);
                            } else if (bitmapItems.get(itemIndex).j > 0) {
                                showDayDetailDialog(secondaryMode, bitmapItems.get(itemIndex).j);
                            } else {
                                moveToFront(noteMode, itemIndex);
                                showDayDetailDialog(graphWidth2, bitmapItems.get(itemIndex).k);
                            }

                        }
                        return true;
                    }
                }
            } else if ((MotionEventAction == MotionEvent.ACTION_UP)) {
                // Redraws only after a tap that was handled; other ACTION_UP events do not redraw.
                if (isBusy) {
                    isBusy = false;
                    redrawAll();
                }
            }
        }
        // Events not handled above are passed to the activity's default handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This reset runs whether focus is gained or lost. If dirty is also set and focus is
        // gained, records are loaded a second time.
        if (dragging) {
            currentMode = defaultMode;
            // The index lists point into barRects and bitmapItems, so they are emptied before
            // reloading and no old index is used against new data.
            markerIndexes.clear();
            frontOrder.clear();
            activityIds.clear();
            loadRecords();
            dragging = false;
            refreshHitTargets();
            redrawLayout();
        }
        // Only markerIndexes is emptied here; frontOrder and activityIds are kept.
        if (dirty && hasFocus) {
            markerIndexes.clear();
            loadRecords();
            dirty = false;
            refreshHitTargets();
            redrawLayout();
        }
    }

    /**
     * a and c are compared with touch X, and b and d with Y. e is what a tap passes to
     * showDayDetailDialog.
     */
    protected class BarRect {
        public float a;
        public float b;
        public float c;
        public float d;
        public int e;
    }

    protected class IconPlacement {
        public float a;
        public float b;
        public float c;
        public float d;
        public Bitmap e;
        public Matrix f;

        public IconPlacement() {}
    }

    protected class BitmapItem {
        public float a;
        public float b;
        public float c;
        public float d;
        /**
         * h = 2 selects the date picker path on tap. i, j, k, l and m start at -1.
         */
        public int h = 1;
        public int i = -1;
        public int j = -1;
        public int k = -1;
        public int l = -1;
        public int m = -1;
        public int n;
        public Bitmap e;
        public Bitmap f;
        public Matrix g;

        public BitmapItem() {}
    }

    protected class Bounds {
        public float a;
        public float b;
        public float c;
        public float d;
    }

    protected class DailySummary {
        public int count = 0;
        public int calorieNotInput = 0;
        public Double activityValue;
        public int carboNotInput;
        public int errorCount;
        public Double averageValue;

        public DailySummary() {
            activityValue = 0.0d;
            carboNotInput = 0;
            errorCount = 0;
            // Both fields share one boxed 0.0, which is harmless because Double is immutable.
            averageValue = activityValue;
        }

        public String formatAverage() {
            // Building from the decimal string rounds the printed value: 0.15 gives 0.2. Building
            // from the double itself would give 0.1. A null value throws NumberFormatException.
            BigDecimal bd = new BigDecimal(String.valueOf(averageValue));
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            // String.format uses the default locale, so the decimal separator may be a comma.
            return String.format("%.01f", bd.doubleValue());
        }

        public String formatActivityValue() {
            BigDecimal bd = new BigDecimal(String.valueOf(activityValue));
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            return String.format("%.01f", bd.doubleValue());
        }
    }

    protected class BitmapLoadTask extends AsyncTask<Integer, Void, Bitmap> {
        private Context context ;
        private Paint labelPaint;
        private Paint barPaint;
        private Paint axisPaint;

        private int prevYear;
        private int month1;
        private int day3Unused ;
        private int columnCount;

        protected int maxGlucose  = 3000;
        protected int minGlucose  = 0;
        protected int glucoseStep = 500;
        /**
         * Computed from the fields above in declaration order: (3000 - 0) / 500 = 6. Moving
         * glucoseStep below this line would divide by zero.
         */
        protected int glucoseSteps = (maxGlucose - minGlucose)/glucoseStep;
        protected int insulinMax = 150;
        protected int insulinMin = 0;
        protected int insulinStepMax = 25;
        /**
         * Fixed at 6, matching 150 / 25. It is not derived, so changing insulinMax or
         * insulinStepMax does not update it.
         */
        protected int insulinSteps = 6;
        float headerHeight = 48.0f;
        float bandHeight = 35.0f;
        private float hourUnit;
        private float graphRight;
        private float iconTop;
        private float bottomY;
        private float graphWidth;
        private float graphLeft;
        private float iconBottom;
        private float labelWidth;
        private float insulinStep;
        private float graphWidth2;
        private float graphHeight2;
        private float graphHeight;
        private float bottomMargin;
        protected DailySummary[] dailySummaries;
        private int dataCount;
        private boolean cancelled;
        private int lastIndex;
        private int day;
        private int month;
        private int nextYear;

        public BitmapLoadTask(Context context) {
            this.context = context;
            this.cancelled = false;
        }
    }

    /**
     * The unchecked cast lets any Throwable, including a checked exception, be thrown without a
     * throws clause. The RuntimeException return type lets callers write "throw rethrow$(t)", but
     * nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T { throw (T)t; }

}
