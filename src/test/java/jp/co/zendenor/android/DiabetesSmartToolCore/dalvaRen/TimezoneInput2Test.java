/*
 * Tests the time-zone slot screen: start times for slots 1, 3, 5, 7 and 8 are picked in spinners,
 * each slot's end is expected to show the next picked start, and the input button writes eight
 * rows to the TimeZoneRecord table. Helpers select spinner items by their text and read the whole
 * table back through loadAll. One test checks the stored rows, including "99:00" for the even
 * slots, and the "PrefDouki" flag. The other expects a choice with two zones past midnight to show
 * an error dialog and leave the table unchanged.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.TimeZoneRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class TimezoneInput2Test {

    private TimezoneInput2 screen;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        // The screen's save goes through AppState's databases, so they are opened before the
        // screen is built.
        AppState.openDatabases(app);
        // opened by class name, as the cloud settings screen does
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app,
                "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.TimezoneInput2");
        // Rebuilt before each test, so every test starts from a freshly created screen.
        screen = Robolectric.buildActivity(TimezoneInput2.class, intent).setup().get();
    }

    private void pickStarts(String s1, String s3, String s5, String s7, String s8) {
        pick(ViewIds.slot1StartSpinner, s1);
        pick(ViewIds.slot3StartSpinner, s3);
        pick(ViewIds.slot5StartSpinner, s5);
        pick(ViewIds.slot7StartSpinner, s7);
        pick(ViewIds.slot8StartSpinner, s8);
    }

    /**
     * Selects the item whose text equals time; if none matches, the spinner keeps its current
     * selection.
     */
    private void pick(int spinnerId, String time) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (time.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Runs the posted selection callbacks, so the end labels are updated before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<TimeZoneRecord> storedZones() {
        ArrayList<TimeZoneRecord> zones = new ArrayList<>();
        // The rows come back in load order, which the tests expect to be record ids 1 to 8.
        new TimeZoneRecord().loadAll(zones);
        return zones;
    }

    @Test
    public void savedSlotsReplaceTheTimeZoneTable() {
        pickStarts("06:00", "11:00", "17:00", "21:00", "23:00");
        // each end follows the next zone's start; zone 8 runs past midnight into zone 1
        assertEquals("11:00", ((TextView) screen.findViewById(ViewIds.slot1EndText)).getText().toString());
        // Slot 8 wraps past midnight, so its end is slot 1's start, 06:00.
        assertEquals("06:00", ((TextView) screen.findViewById(ViewIds.slot8EndText)).getText().toString());

        // The view argument is not used by this path, so null is passed.
        screen.BtnInput_Click(null);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<TimeZoneRecord> zones = storedZones();
        assertEquals(8, zones.size());
        // Row i holds record id i + 1; the even slots have no spinner here and are stored as
        // "99:00" at both ends.
        String[][] expected = {{"06:00", "11:00"}, {"99:00", "99:00"}, {"11:00", "17:00"}, {"99:00", "99:00"},
                {"17:00", "21:00"}, {"99:00", "99:00"}, {"21:00", "23:00"}, {"23:00", "06:00"}};
        for (int i = 0; i < 8; i++) {
            assertEquals(i + 1, zones.get(i).getRecordId());
            assertEquals(expected[i][0], zones.get(i).getStartTime());
            assertEquals(expected[i][1], zones.get(i).getEndTime());
        }
        // the sync alarm is told that the zones are set
        assertTrue(PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getBoolean("PrefDouki", false));
    }

    @Test
    public void twoZonesPastMidnightAreRefusedAndNothingIsWritten() {
        // Snapshot of the table before the refused save, compared by size and start times.
        ArrayList<TimeZoneRecord> before = storedZones();

        // zone 1 (06:00-05:00) and zone 8 (23:00-06:00) would both run past midnight
        pickStarts("06:00", "05:00", "17:00", "21:00", "23:00");
        screen.BtnInput_Click(null);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.timezoneErrorTitle),
                shadowOf(error).getTitle().toString());
        ArrayList<TimeZoneRecord> after = storedZones();
        assertEquals(before.size(), after.size());
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i).getStartTime(), after.get(i).getStartTime());
        }
    }
}
