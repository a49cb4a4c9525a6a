/*
 * Robolectric tests that reach the basal switch screens as a user would, from the home screen
 * through the menu buttons, and check what lands in the T_BASAL table. open() clicks a view,
 * asserts which activity was started and builds that activity from the started intent, so a wrong
 * hop fails at once. switchTo() picks a radio option, presses input and confirms the dialog.
 * activeSwitches() lists the BASAL_ID of each row with DELETE_FLG = 0. The tests cover saving,
 * listing and editing one switch, and replacing a switch entered at the same minute after an
 * overwrite prompt.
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
import android.widget.RadioButton;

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
public class BasalDtInputTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        // The databases are opened for each test so AppState.mainDb is ready for the direct
        // queries below.
        AppState.openDatabases(app);
    }

    private static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the started intent passes on any extras the previous screen put on it.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static BasalDtInput switchInputFromHome() {
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        MenuEntry menu = open(home, ViewIds.csii_pump_button, MenuEntry.class);
        return open(menu, ViewIds.basalDtInputButton, BasalDtInput.class);
    }

    private static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the dialog's click posted to the main looper before the table is
        // queried.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void switchTo(BasalDtInput screen, int radioId) {
        screen.findViewById(radioId).performClick();
        screen.findViewById(ViewIds.btnInput).performClick();
        answerYes();
    }

    private static String activeSwitches() {
        // Only rows with DELETE_FLG = 0 count. Their ids are joined by spaces in query order, so a
        // single active row gives "2".
        Cursor c = AppState.mainDb.rawQuery("SELECT BASAL_ID FROM T_BASAL WHERE DELETE_FLG = 0", null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getInt(0)).append(' ');
        }
        c.close();
        // trim drops the trailing space, and an empty table gives an empty string.
        return sb.toString().trim();
    }

    @Test
    public void switchChosenFromThePumpMenuIsSavedListedAndEdited() {
        switchTo(switchInputFromHome(), ViewIds.radioBasal2);
        assertEquals("2", activeSwitches());

        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        // The list is reached through bottom_layout and MenuDisp, not through the pump button used
        // for input.
        MenuDisp menu = open(home, ViewIds.bottom_layout, MenuDisp.class);
        BasalDtList list = open(menu, ViewIds.basalDtButton, BasalDtList.class);
        ListView rows = (ListView) list.findViewById(ViewIds.listBasal);
        assertEquals(1, rows.getAdapter().getCount());
        // A row view is made from the adapter to pass to performItemClick for position 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(BasalDtEdit.class.getName(), edit.getComponent().getClassName());

        BasalDtEdit screen = Robolectric.buildActivity(BasalDtEdit.class, edit).setup().get();
        // Focus is reported by hand before the radio state is read.
        screen.onWindowFocusChanged(true);
        assertEquals(true, ((RadioButton) screen.findViewById(ViewIds.radioBasal2)).isChecked());
        screen.findViewById(ViewIds.radioBasal3).performClick();
        screen.findViewById(ViewIds.actionButton).performClick();
        answerYes();

        // With switch 3 active and one row in the table overall, deleted rows included, the edit
        // must have changed the row in place rather than adding one.
        assertEquals("3", activeSwitches());
        Cursor c = AppState.mainDb.rawQuery("SELECT COUNT(*) FROM T_BASAL", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void aSecondSwitchAtTheSameMinuteAsksAndReplacesTheFirst() {
        BasalDtInput screen = switchInputFromHome();
        // Option 1 is saved first, and the second entry is then made on the same screen within the
        // same minute.
        switchTo(screen, ViewIds.radioBasal1);

        screen.findViewById(ViewIds.radioBasal3).performClick();
        screen.findViewById(ViewIds.btnInput).performClick();
        // This first yes confirms the input. The test then expects a second dialog with the
        // overwrite message, because both entries fall in the same minute.
        answerYes();

        assertEquals(app.getString(StringIds.overwriteMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Accepting the overwrite leaves only switch 3 active.
        answerYes();
        assertEquals("3", activeSwitches());
    }
}
