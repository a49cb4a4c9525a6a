/*
 * Robolectric tests that drive the temporary-basal screens the way a user reaches them from the
 * home screen, then read T_BASAL_TEMP directly to check what was stored. Each test clicks through
 * the launcher views, builds each next activity from the intent the click started, presses keypad
 * views, confirms the alert dialog and compares a compact string of the active rows. setUp fills
 * the static AppState context and databases that activeTemps queries, so it has to run before any
 * helper touches the database.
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
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class BasalDtTempInputTest {
    private Application app;

    /**
     * Runs before each test: points the static AppState at the Robolectric application and opens
     * its databases, which AppState.mainDb queries below depend on.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /**
     * Clicks the view, takes the intent that click recorded on the shadow, asserts it targets the
     * expected class, then builds that activity through setup() so its views exist. If the click
     * started nothing, getNextStartedActivity returns null and the next line throws instead of
     * failing the assertion.
     */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Home, then the pump entry menu via csii_pump_button, then the temporary-basal input screen.
     */
    private static BasalDtTempInput tempInputFromHome() {
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        MenuEntry menu = open(home, ViewIds.csii_pump_button, MenuEntry.class);
        return open(menu, ViewIds.basalDtTempInputButton, BasalDtTempInput.class);
    }

    /**
     * Clicks each id in argument order, so the order given is the key order typed; no ids means no
     * clicks.
     */
    private static void press(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    /**
     * A dialog must already be showing, or getLatestAlertDialog yields null; idling the main
     * looper runs work the positive button posted before the test reads the database.
     */
    private static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins each active row as rate/percent/length with spaces and trims the end; one row of 1.5,
     * -1 and 30 gives "1.5/-1/30", no rows gives an empty string. The rate is read with getDouble,
     * so a rate of 2 prints as "2.0".
     */
    private static String activeTemps() {
        Cursor c = AppState.mainDb.rawQuery(
                "SELECT INSULIN_RATE, INSULIN_PERCENT, TIME_LENGTH FROM T_BASAL_TEMP WHERE DELETE_FLG = 0", null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getDouble(0)).append('/').append(c.getInt(1)).append('/').append(c.getInt(2)).append(' ');
        }
        c.close();
        return sb.toString().trim();
    }

    @Test
    public void tempBasalTypedOnThePadIsSavedListedAndEdited() {
        BasalDtTempInput input = tempInputFromHome();
        // The assertion below expects these three keys to make 1.5.
        press(input, ViewIds.btnNum1, ViewIds.btnTen, ViewIds.btnNum5);
        input.findViewById(ViewIds.btnInput).performClick();
        answerYes();
        // Rate 1.5 with -1 in the percent column and a length of 30, though no length was typed.
        assertEquals("1.5/-1/30", activeTemps());

        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        // The list is reached through a different menu, MenuDisp via bottom_layout, not the entry
        // menu.
        MenuDisp menu = open(home, ViewIds.bottom_layout, MenuDisp.class);
        BasalDtTempList list = open(menu, ViewIds.basalTempButton, BasalDtTempList.class);
        ListView rows = (ListView) list.findViewById(ViewIds.listBasalDtTemp);
        assertEquals(1, rows.getAdapter().getCount());
        // Clicking row 0 must start the edit screen for that record.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(BasalDtTempEdit.class.getName(), editIntent.getComponent().getClassName());

        BasalDtTempEdit edit = Robolectric.buildActivity(BasalDtTempEdit.class, editIntent).setup().get();
        // The edit screen shows the stored rate with three decimals.
        assertEquals("1.500", ((TextView) edit.findViewById(ViewIds.txtValue)).getText().toString());
        // Clear then 2 replaces the value; the single active row then reads 2.0, so the edit
        // updates in place rather than adding a row.
        press(edit, ViewIds.btnClear, ViewIds.btnNum2);
        edit.findViewById(ViewIds.btn_edit).performClick();
        answerYes();
        assertEquals("2.0/-1/30", activeTemps());
    }

    @Test
    public void saveWithoutAValueStoresNothing() {
        BasalDtTempInput input = tempInputFromHome();

        // Save is clicked with nothing typed.
        input.findViewById(ViewIds.btnInput).performClick();

        // The input error dialog appears and no active row exists afterwards.
        assertEquals(app.getString(StringIds.inputErrorMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", activeTemps());
    }

    @Test
    public void percentModeKeepsThreeDigitsAndSavesThePercent() {
        BasalDtTempInput input = tempInputFromHome();
        input.findViewById(ViewIds.rdoPtnPercent).performClick();
        press(input, ViewIds.btnNum1, ViewIds.btnNum2, ViewIds.btnNum0, ViewIds.btnNum5);
        // Four keys are pressed but only "120" is kept, so the field holds at most three digits
        // and the 5 is dropped.
        assertEquals("120", ((TextView) input.findViewById(ViewIds.txtValue)).getText().toString());

        input.findViewById(ViewIds.btnInput).performClick();
        answerYes();
        // In percent mode the rate column gets -1.0 and the percent column gets 120.
        assertEquals("-1.0/120/30", activeTemps());
    }
}
