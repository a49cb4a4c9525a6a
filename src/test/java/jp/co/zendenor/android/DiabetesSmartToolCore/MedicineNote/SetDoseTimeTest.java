/*
 * Checks the dose-time screen: tapping a slot opens a time picker, and confirming a time writes it
 * to that slot's DoseTimeRecord and its label. The stored value is read back through a separate
 * record loaded by id, so the assertion sees the database and not the screen's own state.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.DoseTimeRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SetDoseTimeTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    @Test
    public void pickedTimeIsStoredForTheTappedSlotAndShown() {
        SetDoseTime screen = Robolectric.buildActivity(SetDoseTime.class).setup().get();
        // the slots show the stored times, 8:00 for the first one on a new install
        assertEquals("8:00", ((TextView) screen.findViewById(ViewIds.doseTimeText1)).getText().toString());

        // Row 2 is tapped, so the record with id 2 and the second label are the ones expected to
        // change.
        screen.findViewById(ViewIds.doseTimeRow2).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker as a user would, and the positive button then hands 13:15 to
        // the screen's listener.
        picker.updateTime(13, 15);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the confirmation posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        DoseTimeRecord stored = new DoseTimeRecord();
        stored.setRecordId(2);
        stored.loadById();
        assertEquals(13, stored.getHour());
        assertEquals(15, stored.getMinute());
        // The label shows minutes with two digits and the hour without padding, as in 13:15 here
        // and 8:00 above.
        assertEquals("13:15", ((TextView) screen.findViewById(ViewIds.doseTimeText2)).getText().toString());
    }
}
