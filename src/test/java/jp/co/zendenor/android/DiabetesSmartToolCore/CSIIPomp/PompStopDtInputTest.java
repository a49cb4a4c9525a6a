/*
 * Tests for recording pump stops: an entry from the pump menu stores now as the start and the
 * chosen end, a listed stop can have its end hour edited, an end not after the start is refused,
 * and a stop covering an existing bolus is refused. The end is set by writing the screen's fields
 * and calling updateDisplay instead of using the pickers. Results are read from T_POMP_STOP
 * through AppState.mainDb, and all dates follow the current day.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.BolusRecord;
import app.db.PompStopRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PompStopDtInputTest {
    private Application app;

    /**
     * Sets the static AppState context and opens the databases before each test; countStops and
     * the record inserts use AppState.mainDb.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /**
     * Clicks the view, asserts the started intent targets the expected class, and builds that
     * activity through setup().
     */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Home, then the pump entry menu, then the pump stop input screen.
     */
    private static PompStopDtInput stopInputFromHome() {
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        MenuEntry menu = open(home, ViewIds.csii_pump_button, MenuEntry.class);
        return open(menu, ViewIds.pompStopInputButton, PompStopDtInput.class);
    }

    /** Sets the end as the end picker's callback does. */
    private static void endAt(PompStopDtInput screen, Calendar end) {
        // Calendar.MONTH counts from 0, so 1 is added; hour and minute are fixed at 0, so the end
        // is midnight at the start of the given day, and updateDisplay must follow for the screen
        // to show it.
        screen.endYear = end.get(Calendar.YEAR);
        screen.endMonth = end.get(Calendar.MONTH) + 1;
        screen.endDay = end.get(Calendar.DAY_OF_MONTH);
        screen.endHour = 0;
        screen.endMinute = 0;
        screen.updateDisplay();
    }

    /**
     * The same time of day, one day ahead.
     */
    private static Calendar tomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        return c;
    }

    /**
     * Needs a dialog on screen; idling the main looper lets work posted by the positive button
     * finish before the database is read.
     */
    private static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Message of the most recently shown dialog; throws if no dialog has been shown.
     */
    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Counts only rows with DELETE_FLG 0.
     */
    private static int countStops() {
        Cursor c = AppState.mainDb.rawQuery("SELECT COUNT(*) FROM T_POMP_STOP WHERE DELETE_FLG = 0", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void stopEnteredFromThePumpMenuIsSavedWithStartAndEnd() {
        PompStopDtInput screen = stopInputFromHome();
        // Taken so the stored start date can be compared with today.
        Calendar now = Calendar.getInstance();
        Calendar end = tomorrow();
        // Midnight at the start of tomorrow, which is after any start time today.
        endAt(screen, end);

        screen.findViewById(ViewIds.registerButton).performClick();
        answerYes();

        Cursor c = AppState.mainDb.rawQuery("SELECT MEAS_YEAR_STR, MEAS_MONTH_STR, MEAS_DAY_STR, "
                + "MEAS_YEAR_END, MEAS_MONTH_END, MEAS_DAY_END, MEAS_HOUR_END FROM T_POMP_STOP WHERE DELETE_FLG = 0", null);
        // One active row: start date today, end date tomorrow, end hour 0.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(now.get(Calendar.YEAR), c.getInt(0));
        assertEquals(now.get(Calendar.MONTH) + 1, c.getInt(1));
        assertEquals(now.get(Calendar.DAY_OF_MONTH), c.getInt(2));
        assertEquals(end.get(Calendar.YEAR), c.getInt(3));
        assertEquals(end.get(Calendar.MONTH) + 1, c.getInt(4));
        assertEquals(end.get(Calendar.DAY_OF_MONTH), c.getInt(5));
        assertEquals(0, c.getInt(6));
        c.close();
    }

    @Test
    public void listShowsTheMonthsStopsAndARowOpensItsEdit() {
        // A stop starting and ending today with end hour 1, inserted directly so the list has one
        // row this month.
        Calendar now = Calendar.getInstance();
        PompStopRecord stop = new PompStopRecord();
        stop.setMeasYearStart(now.get(Calendar.YEAR));
        stop.setMeasMonthStart(now.get(Calendar.MONTH) + 1);
        stop.setMeasDayStart(now.get(Calendar.DAY_OF_MONTH));
        stop.setMeasYearEnd(now.get(Calendar.YEAR));
        stop.setMeasMonthEnd(now.get(Calendar.MONTH) + 1);
        stop.setMeasDayEnd(now.get(Calendar.DAY_OF_MONTH));
        stop.setMeasHourEnd(1);
        stop.insert(AppState.mainDb);

        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        MenuDisp menu = open(home, ViewIds.bottom_layout, MenuDisp.class);
        PompStopDtList list = open(menu, ViewIds.pompStopButton, PompStopDtList.class);
        ListView rows = (ListView) list.findViewById(ViewIds.listView);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(PompStopDtEdit.class.getName(), editIntent.getComponent().getClassName());

        PompStopDtEdit edit = Robolectric.buildActivity(PompStopDtEdit.class, editIntent).setup().get();
        // The edit screen loads the end hour 1 from the record.
        assertEquals(1, edit.endHour);
        // The field is changed directly and refreshDisplay shows it before the save button is
        // clicked.
        edit.endHour = 2;
        edit.refreshDisplay();
        edit.findViewById(ViewIds.actionButton).performClick();
        answerYes();

        Cursor c = AppState.mainDb.rawQuery("SELECT MEAS_HOUR_END FROM T_POMP_STOP WHERE DELETE_FLG = 0", null);
        // Still one active row, now with end hour 2, so the edit updates in place.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        c.close();
    }

    @Test
    public void anEndNotAfterTheStartIsRefused() {
        PompStopDtInput screen = stopInputFromHome();

        // the end starts at the same minute as the start
        screen.findViewById(ViewIds.registerButton).performClick();

        // The time-order message is shown and no stop is stored.
        assertEquals(app.getString(StringIds.timeOrderErrorMessage), latestMessage());
        assertEquals(0, countStops());
    }

    @Test
    public void aStopOverABolusIsRefused() {
        // A bolus at midnight at the start of tomorrow.
        Calendar end = tomorrow();
        BolusRecord bolus = new BolusRecord();
        bolus.setYear(end.get(Calendar.YEAR));
        bolus.setMonth(end.get(Calendar.MONTH) + 1);
        bolus.setDay(end.get(Calendar.DAY_OF_MONTH));
        bolus.setMeasHour(0);
        bolus.setMeasMinute(0);
        bolus.insert(AppState.mainDb);
        PompStopDtInput screen = stopInputFromHome();
        // The end moves to midnight two days ahead; with a start at, say, 10:30 today the stop
        // runs to the day after tomorrow at 00:00 and contains the bolus at tomorrow 00:00.
        end.add(Calendar.DATE, 1);
        endAt(screen, end);

        screen.findViewById(ViewIds.registerButton).performClick();

        // The overlap message is shown and no stop is stored.
        assertEquals(app.getString(StringIds.overlapErrorMessage), latestMessage());
        assertEquals(0, countStops());
    }
}
