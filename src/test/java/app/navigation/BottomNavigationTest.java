/*
 * Robolectric tests that drive the bottom navigation bar through the Google Fit activity-type
 * screen. They build the screen, click its tab buttons or call its leave-edit and exit handlers,
 * and read the intents the activity started from its shadow. Each test builds a fresh activity
 * with open(), so no queue of started intents carries over from another test. The dialog tests
 * click a dialog button and then idle the main looper, so any work the click handler posts to the
 * main thread has run before the started-intent queue is read.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSettingActivityTypeSelect;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class BottomNavigationTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and
     * navigation bar exist before a test looks them up.
     */
    private static GoogleFitSettingActivityTypeSelect open() {
        return Robolectric.buildActivity(GoogleFitSettingActivityTypeSelect.class).setup().get();
    }

    @Test
    public void settingsScreenHighlightsItsTabAndTabsOpenTheirScreens() {
        GoogleFitSettingActivityTypeSelect activity = open();

        // The Google Fit settings sit under the settings tab (code 15, position 4).
        assertFalse(activity.findViewById(ViewIds.navIcon5).isEnabled());
        // The current tab's icon is expected to be disabled and the glucose tab's icon enabled, so
        // only the other tabs can be tapped.
        assertTrue(activity.findViewById(ViewIds.navIcon1).isEnabled());

        activity.findViewById(ViewIds.navButton1).performClick();
        // getNextStartedActivity pops the oldest started intent, so each click is checked before
        // the next click queues another one.
        Intent glucose = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG",
                glucose.getComponent().getClassName());
        // Comparing the whole flags value checks that CLEAR_TOP is the only flag set, not merely
        // one of several.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, glucose.getFlags());

        activity.findViewById(ViewIds.navButton5).performClick();
        assertEquals("jp.co.zendenor.android.DiabetesSmartToolCore.SettingMain",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editingScreenAsksBeforeLeaving() {
        GoogleFitSettingActivityTypeSelect activity = open();
        View mealTab = activity.findViewById(ViewIds.navButton2);

        // The test expects the dialog to hold back navigation until one of its buttons is chosen.
        activity.CancelEditAlertDialog(activity, mealTab, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling must start nothing: a null next intent shows the tab click was dropped.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The dialog is raised again so the positive path starts from the same state as the
        // negative one.
        activity.CancelEditAlertDialog(activity, mealTab, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming follows the tab passed as the view argument, here the meal tab.
        assertEquals("jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainMeal",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitDialogReturnsToTheMainMenu() {
        GoogleFitSettingActivityTypeSelect activity = open();

        // The handler is called directly with a null view, so this test relies on it working
        // without its view argument.
        activity.BtnAppExit_Click(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG",
                intent.getComponent().getClassName());
        // getIntExtra returns 0 for a missing key, and neither expected value is 0, so these
        // checks also prove that both extras were put on the intent.
        assertEquals(21, intent.getIntExtra("DISP_MODE", 0));
        assertEquals(1, intent.getIntExtra("END_MODE", 0));
    }
}
