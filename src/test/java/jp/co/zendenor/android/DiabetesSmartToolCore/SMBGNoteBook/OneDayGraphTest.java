/*
 * Drives GraphDisp01_Land, a landscape graph of a single day, opened with YEAR, MONTH and DAY
 * extras for three days ago. The drawing is checked by reading its rendered bitmap at coordinates
 * worked out from the layout fields and paints the activity exposes. The tests cover reading
 * markers on their hour lines, the values switch in the settings dialog, swiping to the next day,
 * the long-press three-day image, opening the meal pager from a meal icon, opening the day detail
 * from a marker, and the memo dialog. Data comes from NotebookGraphsTest.saveReading,
 * MealDisp3Test.saveMeal and an SmbgMemo row. setUp and tearDown prepare the databases and
 * AsyncTasks as NotebookGraphsTest does.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.db.SmbgMemo;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** The one-day landscape graph, started with the date extras over readings and meals saved for that day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneDayGraphTest {

    /**
     * A new Calendar per test instance. setUp moves it three days back, so that this day and the
     * next both lie before today.
     */
    private final Calendar day = Calendar.getInstance();

    @Before
    public void setUp() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        app.sync.DbHelper.resetInstance();
        assertTrue(AppState.openDatabases(AppState.appContext));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        day.add(Calendar.DATE, -3);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    private GraphDisp01_Land open() {
        // MONTH is passed 1-based, matching how the readings are stored.
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), GraphDisp01_Land.class.getName())
                .putExtra("YEAR", day.get(Calendar.YEAR)).putExtra("MONTH", day.get(Calendar.MONTH) + 1)
                .putExtra("DAY", day.get(Calendar.DAY_OF_MONTH));
        // As in openFromHome, focus is delivered and the looper idled so the day's image is drawn
        // before the checks.
        GraphDisp01_Land graph = Robolectric.buildActivity(GraphDisp01_Land.class, start).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        return graph;
    }

    private static Bitmap drawn(GraphDisp01_Land graph) {
        // Expects the day image to hold a BitmapDrawable.
        return ((BitmapDrawable) graph.dayImageView.getDrawable()).getBitmap();
    }

    /** Whether a reading's marker is drawn at the given hour's grid line and glucose value, on the graph's own axes. */
    private static boolean markerAt(GraphDisp01_Land graph, int hour, int glucose) {
        // x starts at density2 and moves one 24th of graphWidth per hour. y rises from topPadding
        // toward graphTop in proportion to glucose over graphMax. For example, with graphMax 300,
        // a value of 150 sits halfway between them. Either marker paint counts as a hit.
        float x = graph.density2 + graph.graphWidth / 24 * hour;
        float y = graph.topPadding - (graph.topPadding - graph.graphTop) * glucose / graph.graphMax;
        int pixel = drawn(graph).getPixel((int) x, (int) y);
        return near(pixel, graph.accentPaint.getColor()) || near(pixel, graph.circlePaint.getColor());
    }

    private static boolean near(int pixel, int color) {
        return Math.abs(Color.red(color) - Color.red(pixel)) < 12 && Math.abs(Color.green(color) - Color.green(pixel)) < 12
                && Math.abs(Color.blue(color) - Color.blue(pixel)) < 12;
    }

    private static void touch(GraphDisp01_Land graph, int action, float x, float y, long downTime, long time) {
        // Metastate 0. The event goes through the activity's dispatchTouchEvent, so its own touch
        // handling sees it.
        graph.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    @Test
    public void theDaysReadingsAreDrawnOnTheirHourLines() {
        NotebookGraphsTest.saveReading(day, 8, 150);
        NotebookGraphsTest.saveReading(day, 14, 240);
        GraphDisp01_Land graph = open();

        assertEquals(AppState.formatDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)),
                graph.dateText.getText().toString());
        // Two readings give two bar rectangles, and a highest reading of 240 gives a graphMax of
        // 300.
        assertEquals(2, graph.barRects.size());
        assertEquals(300, graph.graphMax);
        assertTrue(markerAt(graph, 8, 150));
        assertTrue(markerAt(graph, 14, 240));
    }

    @Test
    public void theValuesSwitchOfTheSettingsDialogDrawsEachReadingsValue() {
        NotebookGraphsTest.saveReading(day, 8, 150);
        GraphDisp01_Land graph = open();
        // A third of graphWidth is the 8:00 line (8/24), and 6 dp to its right is where the value
        // text is expected. Half the height between topPadding and graphTop is 150 of 300.
        float x = graph.density2 + graph.graphWidth / 3 + 6 * graph.getDensity();
        float y = graph.topPadding - (graph.topPadding - graph.graphTop) / 2;
        // No text is drawn there by default, so the count before the switch must be 0.
        int before = darkPixels(graph, x, y);

        // The Settings button is found by its label among the children of layoutTop's second
        // child, and every match is clicked.
        ViewGroup top = (ViewGroup) ((ViewGroup) graph.findViewById(ViewIds.layoutTop)).getChildAt(1);
        for (int i = 0; i < top.getChildCount(); i++) {
            if (top.getChildAt(i) instanceof Button && "Settings".contentEquals(((Button) top.getChildAt(i)).getText())) {
                top.getChildAt(i).performClick();
            }
        }
        DailyGluSettingsDialog settings = (DailyGluSettingsDialog) ShadowDialog.getLatestDialog();
        settings.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.R.id.value_toggle).performClick();
        // Dismissing the dialog and idling the looper lets the graph redraw with values shown.
        settings.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, before);
        assertTrue(darkPixels(graph, x, y) > 10);
    }

    /** Dark pixels in the box where "150" is written right of a marker at (x - 6dp, y). */
    private static int darkPixels(GraphDisp01_Land graph, float x, float y) {
        int count = 0;
        float size = graph.fillTextPaint.getTextSize();
        // The box spans the measured width of "150" to the right of x. Vertically it runs from two
        // thirds of the text size above y to one third below it. A pixel counts as dark when its
        // luminance is under 0.2.
        for (int px = (int) x; px < x + graph.fillTextPaint.measureText("150"); px++) {
            for (int py = (int) (y - size * 2 / 3); py < y + size / 3; py++) {
                count += Color.luminance(drawn(graph).getPixel(px, py)) < 0.2f ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void swipingLeftShowsTheNextDaysReadings() {
        NotebookGraphsTest.saveReading(day, 8, 150);
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DATE, 1);
        NotebookGraphsTest.saveReading(next, 20, 90);
        NotebookGraphsTest.saveReading(next, 21, 120);
        GraphDisp01_Land graph = open();
        // Before the swipe only the first day's single reading is drawn.
        assertEquals(1, graph.barRects.size());

        float y = graph.dayImageView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The finger moves from 80% to 20% of the image width within 40 ms, right to left. Idling
        // two seconds lets any posted change of day finish.
        touch(graph, MotionEvent.ACTION_DOWN, graph.dayImageView.getWidth() * 0.8f, y, now, now);
        touch(graph, MotionEvent.ACTION_MOVE, graph.dayImageView.getWidth() * 0.5f, y, now, now + 20);
        touch(graph, MotionEvent.ACTION_UP, graph.dayImageView.getWidth() * 0.2f, y, now, now + 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The graph now shows the next day: both of that day's readings, with a marker for 90 at
        // 20:00.
        assertEquals(next.get(Calendar.DAY_OF_MONTH), graph.day);
        assertEquals(2, graph.barRects.size());
        assertTrue(markerAt(graph, 20, 90));
    }

    @Test
    public void aLongPressShowsTheThreeDaysImageWithTheDaysReading() {
        NotebookGraphsTest.saveReading(day, 8, 150);
        GraphDisp01_Land graph = open();
        Bitmap middle = ((BitmapDrawable) graph.dayImageMiddle.getDrawable()).getBitmap();

        long now = SystemClock.uptimeMillis();
        // Only a down event is sent. Idling a second with no up or move turns it into a long
        // press, which switches to horizontal scroll mode.
        touch(graph, MotionEvent.ACTION_DOWN, graph.dayImageView.getWidth() * 0.9f, graph.dayImageView.getHeight() / 2f, now, now);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(graph.horizontalScrollMode);
        // The three-day strip is as wide as the middle and right bitmaps together.
        assertEquals(graph.contentWidth, middle.getWidth() + ((BitmapDrawable) graph.dayImageRight.getDrawable()).getBitmap().getWidth());
        // The middle day's 8:00 column, in the left half of the three days, holds the reading's marker.
        float dayWidth = (graph.contentWidth - graph.leftAxisWidth - graph.rightAxisWidth) / 3;
        int x = (int) (graph.leftAxisWidth + dayWidth * (1 + 8 / 24f));
        boolean marker = false;
        for (int y = 0; y < middle.getHeight(); y++) {
            // The whole column at x is scanned, so the reading's height does not need to be known.
            marker |= near(middle.getPixel(x, y), graph.circlePaint.getColor());
        }
        assertTrue(marker);
    }

    @Test
    public void tappingAMealPictureOpensTheDaysMealPager() {
        MealDisp3Test.saveMeal(day, 12, 2, 70, 650);
        GraphDisp01_Land graph = open();
        // One saved meal gives exactly one icon placement.
        assertEquals(1, graph.iconPlacements.size());
        DailyGraphActivity.IconPlacement meal = graph.iconPlacements.get(0);
        int[] image = new int[2];
        // Placements are compared in window coordinates: the image's y offset in the window is
        // added, and x is used unchanged.
        graph.dayImageView.getLocationInWindow(image);

        long now = SystemClock.uptimeMillis();
        float x = (meal.left + meal.right) / 2;
        float y = image[1] + (meal.top + meal.bottom) / 2;
        touch(graph, MotionEvent.ACTION_DOWN, x, y, now, now);
        // A down and an up 20 ms apart make a tap, which must start the photo pager with the shown
        // day in its DAY extra.
        touch(graph, MotionEvent.ACTION_UP, x, y, now, now + 20);

        Intent pager = shadowOf(graph).getNextStartedActivity();
        assertEquals(GraphDisp01_Land_ImgView.class.getName(), pager.getComponent().getClassName());
        assertEquals(day.get(Calendar.DAY_OF_MONTH), pager.getIntExtra("DAY", 0));
        GraphDisp01_Land_ImgView photos = Robolectric.buildActivity(GraphDisp01_Land_ImgView.class, pager).setup().get();
        ViewFlipper flipper = photos.findViewById(ViewIds.imageFlipper);
        // The first flipper page shows the meal's nutrition text, which must contain the saved
        // 650.
        String nutrition = ((TextView) flipper.getChildAt(0).findViewById(ViewIds.mealNutrition)).getText().toString();
        assertTrue(nutrition, nutrition.contains("650"));
    }

    @Test
    public void tappingAReadingsMarkerOpensTheDayDetailWithTheReading() {
        NotebookGraphsTest.saveReading(day, 8, 150);
        GraphDisp01_Land graph = open();
        DailyGraphActivity.BarRect marker = graph.barRects.get(0);
        int[] image = new int[2];
        graph.dayImageView.getLocationInWindow(image);

        long now = SystemClock.uptimeMillis();
        // A down event alone on the marker's centre is enough to open the detail dialog with its
        // glucose part visible.
        touch(graph, MotionEvent.ACTION_DOWN, (marker.left + marker.right) / 2, image[1] + (marker.top + marker.bottom) / 2, now, now);

        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof DailyGraphDialog);
        assertEquals(View.VISIBLE, detail.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.R.id.glucose_layout).getVisibility());
    }

    @Test
    public void theMemoButtonOpensTheDaysMemo() {
        SmbgMemo memo = new SmbgMemo();
        memo.setYear(day.get(Calendar.YEAR));
        memo.setMonth(day.get(Calendar.MONTH) + 1);
        memo.setDay(day.get(Calendar.DAY_OF_MONTH));
        memo.setMemo("walked after lunch");
        memo.setSelfAssess(3);
        // The memo is stored for the shown day before the graph opens, so the memo button can find
        // it.
        memo.insertRecord(AppState.mainDb);
        GraphDisp01_Land graph = open();

        graph.findViewById(ViewIds.memoButtonId).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MemoDialog);
        assertEquals("walked after lunch", ((TextView) dialog.findViewById(ViewIds.memoText)).getText().toString());
    }
}
