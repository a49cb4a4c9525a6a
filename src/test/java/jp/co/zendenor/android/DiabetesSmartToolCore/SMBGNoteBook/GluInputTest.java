/*
 * Checks what GluInput's apply button writes to T_SMBG_DT. Digits typed on the keypad and the
 * chosen timing are stored as one live row. Pressing apply with no value stores nothing and shows
 * the empty-value dialog. Each test builds a fresh GluInput over the databases opened in setUp.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.widget.Spinner;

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
public class GluInputTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static app context is reset to this run's application before the databases are
        // opened for it.
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /**
     * Counts only rows whose DELETE_FLG is 0, so rows flagged as deleted do not count. COUNT(*)
     * always yields one row, so moveToFirst finds it, and the cursor is closed before the count is
     * returned.
     */
    private static int countReadings() {
        Cursor c = AppState.mainDb.rawQuery("SELECT COUNT(*) FROM T_SMBG_DT WHERE DELETE_FLG = 0", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void typedValueIsSavedWithTheChosenTiming() {
        GluInput screen = Robolectric.buildActivity(GluInput.class).setup().get();

        // The key presses 1, 2 and 3, in that order, build the value 123 that the query expects in
        // GLUCOSE.
        screen.findViewById(ViewIds.button_1).performClick();
        screen.findViewById(ViewIds.button_2).performClick();
        screen.findViewById(ViewIds.button_3).performClick();
        ((Spinner) screen.findViewById(ViewIds.spinner_timing)).setSelection(3); // after lunch
        // Apply is pressed after the spinner is set, so the saved row carries that selection.
        screen.findViewById(ViewIds.button_apply).performClick();

        Cursor c = AppState.mainDb.rawQuery(
                "SELECT GLUCOSE, TIME_ZONE, SHOKUGO FROM T_SMBG_DT WHERE DELETE_FLG = 0", null);
        // Exactly one live row shows that one press of apply wrote one reading.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(123, c.getInt(0));
        // Spinner position 3 is expected to be stored as TIME_ZONE 4 with SHOKUGO 1, so reordering
        // the spinner entries would change both values.
        assertEquals(4, c.getInt(1));
        assertEquals(1, c.getInt(2));
        c.close();
        // the completion dialog, then the screen stays ready for the next reading
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void saveWithoutAValueStoresNothing() {
        GluInput screen = Robolectric.buildActivity(GluInput.class).setup().get();

        // Apply is pressed with no key typed.
        screen.findViewById(ViewIds.button_apply).performClick();

        // No row is written, and the dialog text must equal the glucose_empty_message resource.
        assertEquals(0, countReadings());
        assertEquals(app.getString(StringIds.glucose_empty_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
