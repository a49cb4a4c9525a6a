package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.confirm;
import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.fromVitalTab;
import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.latestMessage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.db.ActivityExtDayRecord;
import app.sync.DbHelper;
import app.sync.WalkDbManager;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkDisp;
import jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkInput;

@RunWith(RobolectricTestRunner.class)
public class WalkStepsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        DbHelper.closeAll(); // the walk database helper is a static singleton; each test opens its own file
    }

    /**
     * Clicks each view id in the order given, as a user pressing keypad keys one after another.
     */
    private static void press(Activity screen, int... keys) {
        for (int key : keys) screen.findViewById(key).performClick();
    }

    private static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1; March gives "03", so the result is
        // yyyyMMdd.
        return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }

    private static String shownValue(Activity screen) {
        return ((TextView) screen.findViewById(ViewIds.walkValueText)).getText().toString();
    }

    private int todaysSteps() {
        // getDayTotal writes the total into the array's first slot; -1 stays if it writes nothing.
        int[] total = {-1};
        new WalkDbManager(app).getDayTotal(today(), total);
        return total[0];
    }

    @Test
    public void stepsAreTypedOnTheKeypadWithAtMostFiveDigits() {
        WalkInput screen = Robolectric.buildActivity(WalkInput.class, fromVitalTab(ViewIds.walkInputPanel)).setup().get();

        // Pressing the action key with nothing typed shows the invalid value message.
        screen.findViewById(ViewIds.actionButton).performClick();
        assertEquals(app.getString(StringIds.invalidValueMessage), latestMessage());

        // Seven keys are pressed: the leading 0 does not show and the seventh key, 6, is ignored,
        // leaving "12345".
        press(screen, ViewIds.digit0Button, ViewIds.digit1Button, ViewIds.digit2Button, ViewIds.digit3Button,
                ViewIds.digit4Button, ViewIds.digit5Button, ViewIds.digit6Button);
        assertEquals("12345", shownValue(screen));
        screen.findViewById(ViewIds.actionButton).performClick();

        assertEquals(12345, todaysSteps());
    }

    @Test
    public void aDayOfTheListIsOverwrittenAfterConfirming() {
        WalkInput input = Robolectric.buildActivity(WalkInput.class).setup().get();
        press(input, ViewIds.digit8Button, ViewIds.digit0Button, ViewIds.digit0Button, ViewIds.digit0Button);
        input.findViewById(ViewIds.actionButton).performClick();

        WalkDisp list = Robolectric.buildActivity(WalkDisp.class, fromVitalTab(ViewIds.walkDispPanel)).setup().get();
        VitalListTest.tapRow(list, ViewIds.walkListView, 0);
        WalkInput edit = Robolectric.buildActivity(WalkInput.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("8000", shownValue(edit));

        press(edit, ViewIds.clearButton, ViewIds.digit9Button, ViewIds.digit5Button, ViewIds.digit0Button, ViewIds.digit0Button);
        edit.findViewById(ViewIds.actionButton).performClick();
        // Before confirming, only the message appears and the stored 8000 is unchanged.
        assertEquals(app.getString(StringIds.overwriteStoredMessage), latestMessage());
        assertEquals(8000, todaysSteps());
        confirm();

        // After confirming, the day holds the newly typed 9500.
        assertEquals(9500, todaysSteps());
    }

    @Test
    public void withImportedStepsTheDayShowsTheImportedCountOrNothing() {
        // Value 1 switches the screen to imported steps; with no imported row for today it shows
        // "-----".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefActivityDisp", 1).commit();
        assertEquals("-----", shownValue(Robolectric.buildActivity(WalkInput.class).setup().get()));

        ActivityExtDayRecord imported = new ActivityExtDayRecord();
        imported.setDate(today());
        imported.setStep(4321);
        // The imported row goes into AppState.mainDb, and a newly built screen shows its step
        // count.
        imported.insertRecord(AppState.mainDb);
        assertEquals("4321", shownValue(Robolectric.buildActivity(WalkInput.class).setup().get()));
    }
}
