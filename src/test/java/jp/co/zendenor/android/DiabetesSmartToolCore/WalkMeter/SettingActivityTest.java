/*
 * Tests the walk meter setting screen, which holds the daily step goal. The goal comes from a seek
 * bar and the screen also has a text input. Saving asks for confirmation, and save() answers it
 * and returns whatever dialog follows. The stored goal is read back with WalkDbManager.getSetting,
 * which fills a BloodSugarRecord and returns how many settings it found, 0 or 1. A second screen
 * built afterwards shows the stored goal, 8000 being shown while none is stored.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.sync.BloodSugarRecord;
import app.sync.WalkDbManager;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        // The walk database helper is a static singleton; closing it lets this test open its own
        // file, and openDatabases must report success.
        app.sync.DbHelper.closeAll();
        assertTrue(AppState.openDatabases(context));
    }

    /** Taps Save and answers Yes in the confirmation; returns the dialog that follows. */
    private static AlertDialog save(SettingActivity activity) {
        // Tapping Save opens the confirmation, whose positive button is then clicked.
        activity.findViewById(ViewIds.walkSaveButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the Yes answer posted, so any follow-up dialog
        // exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void savesStepGoalAndRefusesInvalidInput() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SeekBar bar = activity.findViewById(ViewIds.goalSeekBar);
        EditText input = activity.findViewById(ViewIds.goalInputEdit);
        assertEquals("8000", ((TextView) activity.findViewById(ViewIds.goalStepText)).getText().toString());

        bar.setProgress(12000);
        input.setText("abc");
        AlertDialog error = save(activity);
        assertEquals(activity.getString(StringIds.inputInvalidError), shadowOf(error).getMessage().toString());
        // Invalid text stops the save, so no setting row exists yet.
        assertEquals(0, new WalkDbManager(context).getSetting(new BloodSugarRecord()));

        input.setText(" 007 ");
        save(activity);
        // " 007 " is trimmed and its leading zeros dropped, leaving "7".
        assertEquals("7", input.getText().toString());
        BloodSugarRecord stored = new BloodSugarRecord();
        assertEquals(1, new WalkDbManager(context).getSetting(stored));
        // The stored goal is the seek bar's 12000, not the typed 7.
        assertEquals(12000, stored.getGoalSteps());

        // A second visit shows the stored goal.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("12000", ((TextView) again.findViewById(ViewIds.goalStepText)).getText().toString());
    }
}
