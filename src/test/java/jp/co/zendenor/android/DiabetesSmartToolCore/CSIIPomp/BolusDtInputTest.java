/*
 * Tests for recording a bolus: entering one from the pump menu, listing and editing an existing
 * one, refusing one while a pump stop covers the current day, and refusing a cancel time that is
 * not after the bolus. Setup rows are written directly with BolusRecord and PompStopRecord
 * inserts, and results are read from T_BOLUS through AppState.mainDb. Amounts go through the
 * ComNumInputDialog the screen starts, with its result handed back by the test. All dates come
 * from Calendar.getInstance() at run time, so the expected values follow the current day and
 * month.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ComNumInputDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class BolusDtInputTest {
    private Application app;

    /**
     * Sets the static AppState context and opens the databases before each test; every query
     * helper below reads AppState.mainDb.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /** Clicks a view and returns the screen that the click starts, as the app starts it. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Home, then the pump entry menu, then the bolus input screen.
     */
    private static BolusDtInput bolusInputFromHome() {
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        MenuEntry menu = open(home, ViewIds.csii_pump_button, MenuEntry.class);
        return open(menu, ViewIds.bolusDtInputButton, BolusDtInput.class);
    }

    /** Types keys on the number pad that the amount field opens and hands the result back. */
    private static void enterAmount(BolusDtInput screen, int... keys) {
        // Keys are pressed in order; the result must be handed back before registerButton is
        // clicked so the amount field holds the typed value.
        screen.findViewById(ViewIds.firstAmountEdit).performClick();
        Intent padIntent = shadowOf(screen).getNextStartedActivity();
        ComNumInputDialog pad = Robolectric.buildActivity(ComNumInputDialog.class, padIntent).setup().get();
        for (int key : keys) {
            pad.findViewById(key).performClick();
        }
        pad.findViewById(ViewIds.btnInput).performClick();
        shadowOf(screen).receiveResult(padIntent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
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
    private static int countBoluses() {
        Cursor c = AppState.mainDb.rawQuery("SELECT COUNT(*) FROM T_BOLUS WHERE DELETE_FLG = 0", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Inserts a bolus at the calendar's date and hour:minute with the given normal value and a
     * length of 30, and returns MAX(ID) of T_BOLUS as its id. Calendar.MONTH counts from 0, so 1
     * is added to store months 1 to 12.
     */
    private static int saveBolus(Calendar at, double normal) {
        BolusRecord rec = new BolusRecord();
        rec.setYear(at.get(Calendar.YEAR));
        rec.setMonth(at.get(Calendar.MONTH) + 1);
        rec.setDay(at.get(Calendar.DAY_OF_MONTH));
        rec.setMeasHour(at.get(Calendar.HOUR_OF_DAY));
        rec.setMeasMinute(at.get(Calendar.MINUTE));
        rec.setNormalValue(normal);
        rec.setTimeLength(30);
        rec.insert(AppState.mainDb);
        Cursor c = AppState.mainDb.rawQuery("SELECT MAX(ID) FROM T_BOLUS", null);
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        return id;
    }

    @Test
    public void bolusEnteredFromThePumpMenuIsSavedWithItsTime() {
        BolusDtInput screen = bolusInputFromHome();
        // Taken before saving so the stored date can be compared with today.
        Calendar now = Calendar.getInstance();

        // One key 2 gives an amount of 2.0.
        enterAmount(screen, ViewIds.btnNum2);
        screen.findViewById(ViewIds.registerButton).performClick();
        answerYes();

        Cursor c = AppState.mainDb.rawQuery(
                "SELECT MEAS_YEAR, MEAS_MONTH, MEAS_DAY, NORMAL_VALUE, TIME_LENGTH FROM T_BOLUS WHERE DELETE_FLG = 0", null);
        // Exactly one active row with today's year, month and day, normal value 2.0 and a length
        // of 30.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(now.get(Calendar.YEAR), c.getInt(0));
        assertEquals(now.get(Calendar.MONTH) + 1, c.getInt(1));
        assertEquals(now.get(Calendar.DAY_OF_MONTH), c.getInt(2));
        assertEquals(2.0, c.getDouble(3), 0.001);
        assertEquals(30, c.getInt(4));
        c.close();
        // the screen stays open for the next entry, with the amount cleared
        assertEquals("", ((EditText) screen.findViewById(ViewIds.firstAmountEdit)).getText().toString());
    }

    @Test
    public void listShowsTheMonthsBolusesAndARowOpensItsEdit() {
        // One bolus of 1.5 at the current time, so it falls in the month the list shows.
        int id = saveBolus(Calendar.getInstance(), 1.5);
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        MenuDisp menu = open(home, ViewIds.bottom_layout, MenuDisp.class);
        BolusDtList list = open(menu, ViewIds.bolusButton, BolusDtList.class);

        ListView rows = (ListView) list.findViewById(ViewIds.bolusListView);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(BolusDtInput.class.getName(), edit.getComponent().getClassName());
        // The list passes the record id as the "ID" extra; -1 is only the default when the extra
        // is absent.
        assertEquals(id, edit.getIntExtra("ID", -1));

        // Opening the input screen with that intent loads the record, showing 1.5 with three
        // decimals.
        BolusDtInput screen = Robolectric.buildActivity(BolusDtInput.class, edit).setup().get();
        assertEquals("1.500", ((EditText) screen.findViewById(ViewIds.firstAmountEdit)).getText().toString());
        // Typing 3 and registering updates that same row to 3.0; the count stays 1, so editing
        // adds no row.
        enterAmount(screen, ViewIds.btnNum3);
        screen.findViewById(ViewIds.registerButton).performClick();
        answerYes();

        Cursor c = AppState.mainDb.rawQuery("SELECT NORMAL_VALUE FROM T_BOLUS WHERE ID = " + id, null);
        c.moveToFirst();
        assertEquals(3.0, c.getDouble(0), 0.001);
        c.close();
        assertEquals(1, countBoluses());
    }

    @Test
    public void aBolusWhileThePumpIsStoppedIsRefused() {
        // A stop from yesterday to tomorrow, set by date only, so the current day lies inside it.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -1);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DATE, 1);
        PompStopRecord stop = new PompStopRecord();
        stop.setMeasYearStart(from.get(Calendar.YEAR));
        stop.setMeasMonthStart(from.get(Calendar.MONTH) + 1);
        stop.setMeasDayStart(from.get(Calendar.DAY_OF_MONTH));
        stop.setMeasYearEnd(to.get(Calendar.YEAR));
        stop.setMeasMonthEnd(to.get(Calendar.MONTH) + 1);
        stop.setMeasDayEnd(to.get(Calendar.DAY_OF_MONTH));
        stop.insert(AppState.mainDb);

        BolusDtInput screen = bolusInputFromHome();
        // The warning text is shown as soon as the screen opens during a stop.
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.warningText).getVisibility());
        enterAmount(screen, ViewIds.btnNum2);
        screen.findViewById(ViewIds.registerButton).performClick();

        // Registering shows the pump-stopped message at once, with no confirmation, and no bolus
        // is stored.
        assertEquals(app.getString(StringIds.pumpStoppedMessage), latestMessage());
        assertEquals(0, countBoluses());
    }

    @Test
    public void aCancelTimeNotAfterTheBolusIsRefused() {
        // A bolus one day ahead at the same time of day.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        int id = saveBolus(tomorrow, 1.0);
        // The edit intent is built by hand with the same "ID" extra the list passes.
        Intent edit = new Intent(app, BolusDtInput.class).putExtra("ID", id);
        BolusDtInput screen = Robolectric.buildActivity(BolusDtInput.class, edit).setup().get();

        // "cancelled at" starts from the current time, which is before tomorrow's bolus
        screen.findViewById(ViewIds.patternRadio).performClick();
        screen.findViewById(ViewIds.registerButton).performClick();

        // The cancel-time error is shown and no cancel time is written to the row.
        assertEquals(app.getString(StringIds.cancelTimeErrorMessage), latestMessage());
        Cursor c = AppState.mainDb.rawQuery("SELECT CANCEL_DATETIME FROM T_BOLUS WHERE ID = " + id, null);
        c.moveToFirst();
        assertEquals("", c.getString(0));
        c.close();
    }
}
