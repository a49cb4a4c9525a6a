/*
 * Covers insulin dose entry reached from GluInput's insulin button. InsulinInput is the single
 * keypad screen. When the PrefInsulinInputMode preference is 1, the button opens InsulinInputMulti
 * instead, whose rows are filled through the ComNumInputDialog keypad activity and whose saved
 * sets come back through InsulinDoInput. Activities built separately do not deliver results to
 * each other here, so each result is handed back with receiveResult. The checks look at
 * T_INSULIN_DT and the default SharedPreferences.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class InsulinInputTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /** Opens the insulin screen the way GluInput's insulin button does. */
    private Intent insulinIntentFromGluInput() {
        GluInput glu = Robolectric.buildActivity(GluInput.class).setup().get();
        glu.findViewById(ViewIds.button_insulin_input).performClick();
        return shadowOf(glu).getNextStartedActivity();
    }

    /**
     * Counts only doses with DELETE_FLG 0. COUNT(*) always yields one row, and the cursor is
     * closed before the count is returned.
     */
    private static int countDoses() {
        Cursor c = AppState.mainDb.rawQuery("SELECT COUNT(*) FROM T_INSULIN_DT WHERE DELETE_FLG = 0", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Clicks each id in the order given on the activity passed in, which can be either keypad
     * screen.
     */
    private static void press(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    @Test
    public void doseTypedOnTheKeypadIsSavedForTheChosenInsulin() {
        Intent next = insulinIntentFromGluInput();
        // With no mode preference set, the button opens the single-dose screen.
        assertEquals(InsulinInput.class.getName(), next.getComponent().getClassName());
        InsulinInput screen = Robolectric.buildActivity(InsulinInput.class, next).setup().get();

        // The presses 1, 2, dot and 5 build 12.5. The input handler is then called directly with a
        // null view.
        press(screen, ViewIds.numKey1, ViewIds.numKey2, ViewIds.numKeyDot, ViewIds.numKey5);
        screen.BtnInput_Click(null);

        Cursor c = AppState.mainDb.rawQuery("SELECT INSULIN, INSULIN_ID, INSULIN_NAME FROM T_INSULIN_DT", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The row holds 12.5 for INSULIN_ID 1, with a non-empty insulin name.
        assertEquals(12.5, c.getDouble(0), 0.001);
        assertEquals(1, c.getInt(1));
        assertEquals(false, c.getString(2).isEmpty());
        c.close();
    }

    @Test
    public void keypadRefusesAFourthDigitAndASecondDecimal() {
        InsulinInput screen = Robolectric.buildActivity(InsulinInput.class, insulinIntentFromGluInput()).setup().get();
        TextView value = (TextView) screen.findViewById(ViewIds.textInsulinValue);

        // The fourth 9 is ignored, leaving "999".
        press(screen, ViewIds.numKey9, ViewIds.numKey9, ViewIds.numKey9, ViewIds.numKey9);
        assertEquals("999", value.getText().toString());
        // After the dot, only the first 5 is kept, so one decimal digit is allowed and the result
        // is "999.5".
        press(screen, ViewIds.numKeyDot, ViewIds.numKey5, ViewIds.numKey5);
        assertEquals("999.5", value.getText().toString());
    }

    @Test
    public void saveWithoutADoseStoresNothing() {
        InsulinInput screen = Robolectric.buildActivity(InsulinInput.class, insulinIntentFromGluInput()).setup().get();

        // Saving with no digits writes no row and shows the insulinValueError text.
        screen.BtnInput_Click(null);

        assertEquals(0, countDoses());
        assertEquals(app.getString(StringIds.insulinValueError),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Fills row 1 of the multi screen through the keypad screen it opens, as the app does. */
    private static void enterDoseInRow1(InsulinInputMulti multi, int... keys) {
        // Clicking the row 1 dose field starts the keypad. Its intent is captured so the keypad
        // can be built from it.
        multi.findViewById(ViewIds.doseInput1).performClick();
        Intent keypadIntent = shadowOf(multi).getNextStartedActivity();
        ComNumInputDialog keypad = Robolectric.buildActivity(ComNumInputDialog.class, keypadIntent).setup().get();
        press(keypad, keys);
        // The keypad's input button sets its result. receiveResult passes that result code and
        // intent back to the multi screen as the answer to the captured request.
        keypad.findViewById(ViewIds.btnInput).performClick();
        shadowOf(multi).receiveResult(keypadIntent, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
    }

    @Test
    public void multiScreenSavesEachRowAndOffersTheSetAsAPreset() {
        // commit() writes the preference at once, before GluInput reads it on the button click.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefInsulinInputMode", 1).commit();
        Intent next = insulinIntentFromGluInput();
        // Mode 1 sends the button to InsulinInputMulti.
        assertEquals(InsulinInputMulti.class.getName(), next.getComponent().getClassName());
        InsulinInputMulti multi = Robolectric.buildActivity(InsulinInputMulti.class, next).setup().get();

        // Row 1 gets 25 through the keypad, and OK saves the rows.
        enterDoseInRow1(multi, ViewIds.btnNum2, ViewIds.btnNum5);
        multi.findViewById(ViewIds.okButton).performClick();

        Cursor c = AppState.mainDb.rawQuery("SELECT INSULIN, INSULIN_ID FROM T_INSULIN_DT", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The saved dose is 25.0 for INSULIN_ID 1.
        assertEquals(25.0, c.getDouble(0), 0.001);
        assertEquals(1, c.getInt(1));
        c.close();
        // The set is stored in PrefInsuDo01 as "1:25.0", pairing INSULIN_ID 1 with the dose of row
        // 1.
        assertEquals("1:25.0", PreferenceManager.getDefaultSharedPreferences(app).getString("PrefInsuDo01", ""));

        // the saved set comes back through the preset list
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the offer dialog's positive button is pressed, BtnDo_Click opens the preset list,
        // whose intent is captured.
        multi.BtnDo_Click(null);
        Intent presets = shadowOf(multi).getNextStartedActivity();
        InsulinDoInput list = Robolectric.buildActivity(InsulinDoInput.class, presets).setup().get();
        // Picking item 0 is handed back with a null data intent, and row 1 still ends up showing
        // "25.0".
        list.listView.performItemClick(null, 0, 0);
        shadowOf(multi).receiveResult(presets, shadowOf(list).getResultCode(), null);
        assertEquals("25.0", ((EditText) multi.findViewById(ViewIds.doseInput1)).getText().toString());
    }

    @Test
    public void multiScreenWithNoDoseStoresNothing() {
        // Mode 1 again, but OK is pressed with no row filled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefInsulinInputMode", 1).commit();
        InsulinInputMulti multi = Robolectric.buildActivity(InsulinInputMulti.class, insulinIntentFromGluInput()).setup().get();

        multi.findViewById(ViewIds.okButton).performClick();

        // No dose is written, and the dialog shows the inputErrorMessage text.
        assertEquals(0, countDoses());
        assertEquals(app.getString(StringIds.inputErrorMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void keypadRefusesAValueEndingInAPoint() {
        // The keypad is built straight from an intent carrying the Mode and InputMode extras, with
        // no calling screen.
        Intent i = new Intent(app, ComNumInputDialog.class).putExtra("Mode", 1).putExtra("InputMode", 4);
        ComNumInputDialog keypad = Robolectric.buildActivity(ComNumInputDialog.class, i).setup().get();

        // The test expects this sequence to leave a value ending in a point when input is pressed.
        press(keypad, ViewIds.btnNum3, ViewIds.btnTen, ViewIds.btnInput);

        // The keypad stays open instead of finishing, and the dialog shows the errorEndsWithPoint
        // text.
        assertEquals(false, keypad.isFinishing());
        assertEquals(app.getString(StringIds.errorEndsWithPoint),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
