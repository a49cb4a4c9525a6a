/*
 * Robolectric tests of the notebook's daily graph, which draws five days side by side. The centre
 * slot (index 2) is today and index 1 is the day before. Each test seeds records straight into the
 * main or meta database, opens the graph through the home row and waits for its background loader.
 * It then inspects the per-day arrays (point lists, cell lists, bitmap items, bitmaps), or taps
 * the centre day's bitmap and checks the dialog or intent that follows. Native graphics mode gives
 * the bitmaps real pixels, so colours can be sampled.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowToast;

import app.db.BasalInfo;
import app.db.BasalRecord2;
import app.db.BasalTempRecord;
import app.db.BolusRecord;
import app.db.MedicineCheckDosing;
import app.db.MedicineRecord;
import app.db.MetaSetting;
import app.db.PompStopRecord;
import app.db.SmbgMemo;
import app.db.SmbgRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** The daily graph, opened from the notebook home's "Daily graph" row over readings saved for today. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyGraphTest {

    @Before
    public void setUp() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        // DbHelper keeps a shared instance; resetting it before opening keeps a helper from an
        // earlier test out of this one.
        app.sync.DbHelper.resetInstance();
        assertTrue(AppState.openDatabases(AppState.appContext));
        // Running AsyncTask work inline on the calling thread makes loaders finish within the
        // click or setup that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restores the default AsyncTask executor so the inline override does not carry into other
        // test classes.
        ShadowPausedAsyncTask.reset();
    }

    /** Opens the graph from the home's row and waits until its loader has drawn the five days. */
    static GraphDisp02_Land openGraph() throws InterruptedException {
        return openGraph(GraphDisp02_Land.class);
    }

    /**
     * Generic over the form so the pump variant can be opened and waited on the same way.
     */
    static <T extends DailyGraphActivity2> T openGraph(Class<T> form) throws InterruptedException {
        T graph = NotebookGraphsTest.openFromHome(ViewIds.graph_land_button, form);
        // The loader thread waits for the five days' drawings, then dismisses its progress dialog.
        for (int i = 0; i < 3000 && (graph.progressDialog == null || graph.progressDialog.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A short extra wait and one more idle pick up UI work posted just after the dialog was
        // dismissed.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return graph;
    }

    /** Touches the centre day's drawing at (x, y) of that day's bitmap. */
    static void tapCentreDay(DailyGraphActivity2 graph, float x, float y) {
        // The scroll view's content begins below the top layout and the first count row, so their
        // heights turn a bitmap y into a scroll-view y.
        int staticPos = graph.topLayout.getHeight() + graph.countViews[0].getHeight();
        long now = SystemClock.uptimeMillis();
        // The centre day is the third chart, two chart widths from the left, minus the current
        // horizontal scroll. With chartWidth 300 and scrollX 600, a bitmap x of 40 lands at 40 +
        // 600 - 600 = 40. Only a down event is sent.
        graph.scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                x + graph.chartWidth * 2 - graph.scrollView.getScrollX(), y + staticPos, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void todaysReadingIsDrawnAsAPointOnTheCentreDay() throws Exception {
        Calendar today = Calendar.getInstance();
        NotebookGraphsTest.saveReading(today, 8, 150);
        SmbgRecord day = new SmbgRecord();
        day.setYear(today.get(Calendar.YEAR));
        day.setMonth(today.get(Calendar.MONTH) + 1);
        day.setDay(today.get(Calendar.DAY_OF_MONTH));
        ArrayList<SmbgRecord> saved = new ArrayList<>();
        // The saved reading is loaded back so its record id is known.
        day.loadRecordsOfDay(saved);

        GraphDisp02_Land graph = openGraph();

        assertEquals(1, graph.pointLists[2].size());
        DailyGraphActivity2.ChartPoint point = graph.pointLists[2].get(0);
        // The point's color field carries the reading's record id, which links the drawn point to
        // its record.
        assertEquals(saved.get(0).getRecordId(), point.color);
        Bitmap drawn = graph.bitmaps[2];
        assertNotNull(drawn);
        // Samples the pixel at the centre of the point's rectangle.
        int pixel = drawn.getPixel((int) ((point.left + point.right) / 2), (int) ((point.top + point.bottom) / 2));
        int glucose = RuntimeEnvironment.getApplication().getResources().getColor(ColorIds.insulinLabel);
        // A tolerance of 12 per channel allows for anti-aliasing and blending at the sampled
        // pixel.
        assertTrue(Math.abs(Color.red(glucose) - Color.red(pixel)) < 12 && Math.abs(Color.green(glucose) - Color.green(pixel)) < 12
                && Math.abs(Color.blue(glucose) - Color.blue(pixel)) < 12);
        // Yesterday's slot must stay empty because the only reading is today's.
        assertTrue(graph.pointLists[1].isEmpty());
    }

    @Test
    public void tappingTheReadingOpensTheDayPopupWithTheDaysReadings() throws Exception {
        Calendar today = Calendar.getInstance();
        NotebookGraphsTest.saveReading(today, 8, 150);
        NotebookGraphsTest.saveReading(today, 13, 210);
        GraphDisp02_Land graph = openGraph();
        // The second point of the centre day is the one tapped.
        DailyGraphActivity2.ChartPoint point = graph.pointLists[2].get(1);

        tapCentreDay(graph, (point.left + point.right) / 2, (point.top + point.bottom) / 2);

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof DailyGraphDialog);
        assertTrue(popup.isShowing());
        ListView readings = popup.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.R.id.glucose_list);
        assertEquals(View.VISIBLE, popup.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.R.id.glucose_layout).getVisibility());
        // The popup lists both of the day's readings, not only the tapped one.
        assertEquals(2, readings.getAdapter().getCount());
    }

    @Test
    public void memoButtonOpensTheDaysMemo() throws Exception {
        Calendar today = Calendar.getInstance();
        SmbgMemo memo = new SmbgMemo();
        memo.setYear(today.get(Calendar.YEAR));
        memo.setMonth(today.get(Calendar.MONTH) + 1);
        memo.setDay(today.get(Calendar.DAY_OF_MONTH));
        memo.setMemo("walked after lunch");
        memo.setSelfAssess(3);
        // The memo is written straight into the main database for today.
        memo.insertRecord(AppState.mainDb);
        GraphDisp02_Land graph = openGraph();
        // A memo for today makes both the centre day's memo button and its badge visible.
        assertEquals(View.VISIBLE, graph.memoButtons[2].getVisibility());
        assertEquals(View.VISIBLE, graph.dayBadges[2].getVisibility());

        graph.memoButtons[2].performClick();
        // Idling lets the click's posted work show the memo dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MemoDialog);
        assertEquals("walked after lunch", ((TextView) dialog.findViewById(ViewIds.memoText)).getText().toString());
    }

    @Test
    public void tappingTheMedicineMarkListsTheDosesTakenThen() throws Exception {
        Calendar today = Calendar.getInstance();
        MedicineRecord medicine = new MedicineRecord();
        medicine.initDefaults(RuntimeEnvironment.getApplication());
        medicine.setMedicineName("Metformin");
        // The check-dosing flag is set so the medicine takes part in dose checks.
        medicine.setCheckDosingFlg(1);
        medicine.setSyncKeyDatetime("20250101080000000");
        medicine.insert(AppState.mainDb);
        MedicineCheckDosing dose = new MedicineCheckDosing();
        // The dose carries the same sync key string as the medicine it belongs to.
        dose.setSyncKeyDatetime("20250101080000000");
        // Packs the day as year*10000 + month*100 + day, an eight-digit yyyymmdd number with the
        // month made 1-based.
        dose.setDosingDate(today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DATE));
        dose.setTimezoneId(1);
        dose.setCheckHour(8);
        dose.setCheckedFlg(1);
        dose.insertIntoDb(AppState.mainDb);
        GraphDisp02_Land graph = openGraph();
        // The first cell of the centre day is the medicine mark tapped below.
        DailyGraphActivity2.GraphCell mark = graph.cellLists[2].get(0);

        tapCentreDay(graph, (mark.left + mark.right) / 2, (mark.top + mark.bottom) / 2);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MeasMenuDialog);
        String doses = ((TextView) dialog.findViewById(ViewIds.medicineText)).getText().toString();
        assertTrue(doses, doses.startsWith("Metformin"));
    }

    @Test
    public void dateButtonMovesTheGraphToThePickedDay() throws Exception {
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DATE, -20);
        GraphDisp02_Land graph = openGraph();

        // The handler is called directly with a null view, as it does not need the clicked view
        // here.
        graph.BtnCalendar_Click(null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes a 0-based month, while the expected label below uses the 1-based
        // month.
        picker.updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The centre day's label is set when the reloaded day is drawn.
        String picked = AppState.formatDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH) + 1, past.get(Calendar.DATE));
        // The reload runs on the loader, so the label is polled for at most 500 passes of 10 ms
        // until it shows the picked day.
        for (int i = 0; i < 500 && !picked.equals(graph.dateLabels[2].getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(picked, graph.dateLabels[2].getText().toString());
    }

    @Test
    public void addButtonOpensTheAddRecordMenuForItsDay() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        GraphDisp02_Land graph = openGraph();

        // Slot 1 is the day before the centre, so its add button opens the menu for yesterday.
        graph.addButtons[1].performClick();

        Intent menu = shadowOf(graph).getNextStartedActivity();
        assertEquals(DailyGraphAddMeasMenu.class.getName(), menu.getComponent().getClassName());
        // The menu receives the day as separate year, 1-based month and day extras.
        assertEquals(yesterday.get(Calendar.YEAR), menu.getIntExtra("MeasYear", 0));
        assertEquals(yesterday.get(Calendar.MONTH) + 1, menu.getIntExtra("MeasMonth", 0));
        assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), menu.getIntExtra("MeasDay", 0));
    }

    @Test
    public void tappingAMealOpensTheDaysMealPager() throws Exception {
        MealDisp3Test.saveMeal(Calendar.getInstance(), 12, 2, 70, 650);
        GraphDisp02_Land graph = openGraph();
        // The first bitmap item of the centre day is the saved meal's image.
        DailyGraphActivity2.BitmapItem meal = graph.bitmapItems[2].get(0);

        tapCentreDay(graph, (meal.left + meal.right) / 2, (meal.top + meal.bottom) / 2);

        Intent pager = shadowOf(graph).getNextStartedActivity();
        assertEquals(GraphDisp01_Land_ImgView.class.getName(), pager.getComponent().getClassName());
        GraphDisp01_Land_ImgView photos = Robolectric.buildActivity(GraphDisp01_Land_ImgView.class, pager).setup().get();
        ViewFlipper flipper = photos.findViewById(ViewIds.imageFlipper);
        // One saved meal gives the pager exactly one page.
        assertEquals(1, flipper.getChildCount());
        String nutrition = ((TextView) flipper.getChildAt(0).findViewById(ViewIds.mealNutrition)).getText().toString();
        // The page's nutrition text must include the 650 passed when the meal was saved.
        assertTrue(nutrition, nutrition.contains("650"));
    }

    /** The pump's one-day graph, started directly (nothing in the app opens it), over a reading and a bolus saved for today. */
    @Test
    public void pumpOneDayGraphDrawsTheBolusAsATouchMarkAndTheDaysTotal() {
        Calendar today = Calendar.getInstance();
        NotebookGraphsTest.saveReading(today, 8, 150);
        BolusRecord bolus = new BolusRecord();
        bolus.setYear(today.get(Calendar.YEAR));
        bolus.setMonth(today.get(Calendar.MONTH) + 1);
        bolus.setDay(today.get(Calendar.DAY_OF_MONTH));
        bolus.setMeasHour(12);
        bolus.setMeasMinute(0);
        bolus.setNormalValue(2.5);
        bolus.insert(AppState.mainDb);
        ArrayList<BolusRecord> saved = new ArrayList<>();
        // The bolus is loaded back so its record id can be matched against the drawn marks.
        bolus.loadDayRecords(saved);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraphDisp01_Land_CSII.class);
        intent.putExtra("YEAR", today.get(Calendar.YEAR));
        intent.putExtra("MONTH", today.get(Calendar.MONTH) + 1);
        intent.putExtra("DAY", today.get(Calendar.DAY_OF_MONTH));
        // Window focus is sent after setup, and the looper is idled so work posted on focus runs
        // before the checks.
        GraphDisp01_Land_CSII graph = Robolectric.buildActivity(GraphDisp01_Land_CSII.class, intent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();

        // the whole day was drawn: a failure part way shows an "Exception" toast
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, graph.barRects.size());
        DailyGraphActivity.BitmapItem mark = null;
        for (DailyGraphActivity.BitmapItem item : graph.bitmapItems) {
            // A bitmap item's thirdValueIndex holds the bolus record id, which identifies the mark
            // for this bolus.
            if (item.thirdValueIndex == saved.get(0).getRecordId()) mark = item;
        }
        assertNotNull(mark);
        // the mark is centred on 12:00, the middle of the day's axis
        assertTrue(mark.right > mark.left);
        // density2 is the axis's left offset, and 12:00 lies half the graph width from it; the
        // centre may differ by up to 1 pixel.
        assertEquals(graph.density2 + graph.graphWidth / 2, (mark.left + mark.right) / 2, 1f);
        // The title shows the day's total with three decimals, so 2.5 appears as 2.500 U.
        assertTrue(graph.titleView.getText().toString().contains("bolus 2.500 U"));
    }

    /** In pump mode the home opens the daily graph's pump form, whose day page draws the day's basal (with its temporary basal and stop) and bolus marks. */
    @Test
    public void pumpDailyGraphDrawsTheDaysBasalStopAndBolusMarks() throws Exception {
        MetaSetting meta = new MetaSetting();
        meta.loadFromDb();
        // A CSII display kind of 1 puts the home in pump mode, so it opens the pump form of the
        // graph.
        meta.setCsiiDispKbn(1);
        meta.update(AppState.metaDb);
        Calendar today = Calendar.getInstance();
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DAY_OF_MONTH);
        // basal program 1 (seeded: 1.0 from 0:00, 1.2 from 8:00, 1.1 from 20:00) from today, as BasalDtInput saves it
        BasalRecord2 basal = new BasalRecord2();
        basal.setYear(y); basal.setMonth(m); basal.setDay(d);
        basal.setBasalId(1);
        basal.setSyncKeyDatetime("20240305000000");
        basal.insertRecord(AppState.mainDb);
        // The basal row is loaded back to fill its record id, which the basal info rows below are
        // tied to.
        assertTrue(basal.loadActiveAtMeasTime());
        new BasalInfo().insertFromBasalTable(AppState.mainDb, basal.getRecordId(), 1, basal.getSyncKeyDatetime());
        BasalTempRecord temp = new BasalTempRecord();
        temp.setYear(y); temp.setMonth(m); temp.setDay(d);
        // The temporary basal runs from 14:00 for 60 minutes at 2.0 U/h, with an empty cancel
        // time.
        temp.setMeasHour(14); temp.setTimeLength(60); temp.setInsulinRate(2.0); temp.setCancelDatetime("");
        temp.insertRecord(AppState.mainDb);
        PompStopRecord stop = new PompStopRecord();
        stop.setMeasYearStart(y); stop.setMeasMonthStart(m); stop.setMeasDayStart(d);
        stop.setMeasHourStart(10); stop.setMeasMinuteStart(30);
        stop.setMeasYearEnd(y); stop.setMeasMonthEnd(m); stop.setMeasDayEnd(d);
        stop.setMeasHourEnd(11); stop.setMeasMinuteEnd(0);
        stop.insert(AppState.mainDb);
        for (int hour : new int[] {8, 12}) {
            BolusRecord bolus = new BolusRecord();
            bolus.setYear(y); bolus.setMonth(m); bolus.setDay(d);
            bolus.setMeasHour(hour);
            // hour / 4.0 gives boluses of 2.0 at 8:00 and 3.0 at 12:00.
            bolus.setNormalValue(hour / 4.0);
            bolus.insert(AppState.mainDb);
        }
        ArrayList<BolusRecord> boluses = new ArrayList<>();
        // An anonymous subclass's initializer sets the day fields before loading; y, m and d can
        // be used inside because they are never reassigned.
        new BolusRecord() {{ setYear(y); setMonth(m); setDay(d); }}.loadDayRecords(boluses);

        GraphDisp02_Land_CSII graph = openGraph(GraphDisp02_Land_CSII.class);

        // the basal line (scale 0-3 U/h for its 2.0 peak) runs at 1.2 before the stop, at 0 during it, at 2.0 in the temporary basal
        Bitmap page = graph.bitmaps[2];
        int line = RuntimeEnvironment.getApplication().getResources().getColor(ColorIds.primaryLine);
        // h is the height of the basal area. A rate v is drawn at bottomY2 - h*v/3 on the 0-3
        // scale, so 1.2 sits 40% and 2.0 about 67% up.
        float h = graph.bottomY2 - graph.bottomY;
        // 9:45 is before the 10:30-11:00 stop, so the line is at 1.2 there.
        assertTrue(drawsNear(page, graph.timeToX(9, 45), graph.bottomY2 - h * 1.2f / 3, line));
        // 10:45 falls inside the stop, so nothing is drawn at the 1.2 level.
        assertFalse(drawsNear(page, graph.timeToX(10, 45), graph.bottomY2 - h * 1.2f / 3, line));
        // 14:30 falls inside the temporary basal, so the line is at 2.0.
        assertTrue(drawsNear(page, graph.timeToX(14, 30), graph.bottomY2 - h * 2.0f / 3, line));
        // one bolus mark each, and a tap on the 12:00 mark opens that bolus in the day popup
        ArrayList<Integer> marked = new ArrayList<>();
        DailyGraphActivity2.GraphCell noon = null;
        for (DailyGraphActivity2.GraphCell cell : graph.cellLists[2]) {
            // Cells with a positive rowIndex are bolus marks carrying the bolus record id.
            if (cell.rowIndex > 0) marked.add(cell.rowIndex);
            if (cell.rowIndex == boluses.get(1).getRecordId()) noon = cell;
        }
        // Exactly one mark per bolus, in the order the boluses load.
        assertEquals(java.util.Arrays.asList(boluses.get(0).getRecordId(), boluses.get(1).getRecordId()), marked);
        tapCentreDay(graph, (noon.left + noon.right) / 2, (noon.top + noon.bottom) / 2);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof DailyGraphDialog);
        // The popup opened from a bolus mark shows its pump section.
        assertEquals(View.VISIBLE, popup.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.R.id.pump_layout).getVisibility());
    }

    /** Whether the bitmap holds the colour within two pixels above or below (x, y). */
    private static boolean drawsNear(Bitmap bitmap, float x, float y, int colour) {
        // Five rows, from y-2 to y+2, are checked, so a line a pixel or two off the computed
        // height still counts.
        for (int dy = -2; dy <= 2; dy++) {
            int p = bitmap.getPixel((int) x, (int) y + dy);
            // The same 12-per-channel colour tolerance as the point check is used.
            if (Math.abs(Color.red(p) - Color.red(colour)) < 12 && Math.abs(Color.green(p) - Color.green(colour)) < 12
                    && Math.abs(Color.blue(p) - Color.blue(colour)) < 12) {
                return true;
            }
        }
        return false;
    }
}
