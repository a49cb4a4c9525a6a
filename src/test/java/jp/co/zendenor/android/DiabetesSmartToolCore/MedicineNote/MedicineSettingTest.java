/*
 * Builds the medicine settings screen over freshly opened databases and calls its preference
 * listeners directly. One test checks that the dose-time entry starts SetDoseTime. The other
 * checks that the alarm time defaults to 30 and that the change listener refuses 100, 0 and 1.5,
 * accepts 45 and rewrites the summary with a min suffix.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

@RunWith(RobolectricTestRunner.class)
public class MedicineSettingTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    @Test
    public void doseTimeEntryOpensTheDoseTimeScreen() {
        MedicineSetting screen = Robolectric.buildActivity(MedicineSetting.class).setup().get();

        Preference doseTimes = screen.findPreference("prefMedicineNoteDoseTime");
        // Calling the click listener directly skips the preference list's view handling and tests
        // only what the entry does.
        doseTimes.getOnPreferenceClickListener().onPreferenceClick(doseTimes);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetDoseTime.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void alarmTimeTakesOnlyWholeMinutesFromOneToNinetyNine() {
        MedicineSetting screen = Robolectric.buildActivity(MedicineSetting.class).setup().get();
        EditTextPreference alarm = (EditTextPreference) screen.findPreference("prefMedicineNoteAlartTime");
        Preference.OnPreferenceChangeListener check = alarm.getOnPreferenceChangeListener();

        // Read through the static getter while nothing is stored, so "30" is the default.
        assertEquals("30", MedicineSetting.getAlarmTime(screen));
        // 100 and 0 fall outside 1 to 99 and 1.5 is not a whole number, so each is refused with
        // false and leaves the summary untouched for the 45 check.
        assertFalse(check.onPreferenceChange(alarm, "100"));
        assertFalse(check.onPreferenceChange(alarm, "0"));
        assertFalse(check.onPreferenceChange(alarm, "1.5"));
        assertTrue(check.onPreferenceChange(alarm, "45"));
        assertEquals("45 min", alarm.getSummary().toString());
    }
}
