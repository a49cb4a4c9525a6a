/*
 * Tests for editing basal-rate pattern 2, reached through home, MenuDisp and MenuBasalInputTop,
 * then adding or deleting rows and saving through btnInput_Click. Results are read from
 * M_BASAL_INFO for BASAL_ID 2 in INDEX_NO order. Every test expects the pattern to start with
 * three rates, 00:00=1.0, 08:00=1.5 and 20:00=1.2, as the database holds them once opened. Each
 * rate is typed on the ComNumInputDialog the screen starts; the test builds that pad from its
 * intent and passes the pad's result code and intent back to the screen with receiveResult.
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
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ComNumInputDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class BasalInputTest {
    private Application app;

    /**
     * Sets the static AppState context and opens the databases before each test; savedPattern2
     * reads AppState.mainDb.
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

    /** Home, pump records menu, basal patterns, pattern 2; the pattern loads once the window has focus. */
    private static BasalInput pattern2FromHome() {
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        MenuDisp menu = open(home, ViewIds.bottom_layout, MenuDisp.class);
        MenuBasalInputTop patterns = open(menu, ViewIds.basalInputButton, MenuBasalInputTop.class);
        BasalInput screen = open(patterns, ViewIds.basalLayout2, BasalInput.class);
        // Called by hand because no real window focus arrives in the test; the rows() check right
        // after relies on the pattern being loaded.
        screen.onWindowFocusChanged(true);
        return screen;
    }

    /** Picks the time, types the rate on the number pad the rate field opens, and adds the row. */
    private static void addRate(BasalInput screen, int timePosition, int key) {
        ((Spinner) screen.findViewById(ViewIds.basalTimeSpinner)).setSelection(timePosition);
        // Clicking the rate field starts the number pad, whose intent is taken from the screen's
        // shadow.
        screen.findViewById(ViewIds.basalAmountInput).performClick();
        Intent padIntent = shadowOf(screen).getNextStartedActivity();
        ComNumInputDialog pad = Robolectric.buildActivity(ComNumInputDialog.class, padIntent).setup().get();
        // Only one key is pressed, so the rate is a single digit: btnNum2 is saved as 2.0.
        pad.findViewById(key).performClick();
        pad.findViewById(ViewIds.btnInput).performClick();
        // The result must reach the screen before basalAddButton is clicked, so the rate field
        // holds the typed value when the row is added.
        shadowOf(screen).receiveResult(padIntent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        screen.findViewById(ViewIds.basalAddButton).performClick();
    }

    private static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One child view per listed rate.
     */
    private static int rows(BasalInput screen) {
        return ((LinearLayout) screen.findViewById(ViewIds.basalListLayout)).getChildCount();
    }

    /**
     * Formats the stored rows as START_TIME=RATE in INDEX_NO order, e.g. "0000=1.0 0800=1.5
     * 2000=1.2".
     */
    private static String savedPattern2() {
        Cursor c = AppState.mainDb.rawQuery(
                "SELECT START_TIME, INSULIN_RATE FROM M_BASAL_INFO WHERE BASAL_ID = 2 ORDER BY INDEX_NO", null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append('=').append(c.getDouble(1)).append(' ');
        }
        c.close();
        return sb.toString().trim();
    }

    @Test
    public void aRateAddedToAPatternIsSavedInTimeOrder() {
        BasalInput screen = pattern2FromHome();
        assertEquals(3, rows(screen));

        // Spinner positions step by half an hour: position 2 is 01:00 and position 16 is 08:00.
        addRate(screen, 2, ViewIds.btnNum2); // 01:00
        // Calls the save handler directly with no view.
        screen.btnInput_Click(null);
        answerYes();

        // The new 0100 row is stored between 0000 and 0800, so rows are saved in time order, not
        // in the order they were added.
        assertEquals("0000=1.0 0100=2.0 0800=1.5 2000=1.2", savedPattern2());
        // After confirming, the latest dialog is the saved message.
        assertEquals(app.getString(StringIds.basalSavedMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aRateAtATimeAlreadyListedReplacesIt() {
        BasalInput screen = pattern2FromHome();

        // Two rates at the same time, 3 then 4.
        addRate(screen, 16, ViewIds.btnNum3); // 08:00
        addRate(screen, 16, ViewIds.btnNum4);

        // Still three rows, and 08:00 is saved as 4.0, so the second rate replaced the first.
        assertEquals(3, rows(screen));
        screen.btnInput_Click(null);
        answerYes();
        assertEquals("0000=1.0 0800=4.0 2000=1.2", savedPattern2());
    }

    @Test
    public void aPatternWithEveryRateDeletedIsNotSaved() {
        BasalInput screen = pattern2FromHome();
        LinearLayout list = (LinearLayout) screen.findViewById(ViewIds.basalListLayout);
        // Always deletes the first child, since each delete removes a row and the rest shift up;
        // the loop ends only once the list is empty.
        while (list.getChildCount() > 0) {
            list.getChildAt(0).findViewById(ViewIds.basalRowDeleteButton).performClick();
        }

        // Saving a pattern with no rows.
        screen.btnInput_Click(null);

        // The empty-pattern message is shown without a confirmation step, and the stored rows
        // remain as before.
        assertEquals(app.getString(StringIds.basalEmptyMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0000=1.0 0800=1.5 2000=1.2", savedPattern2());
    }
}
