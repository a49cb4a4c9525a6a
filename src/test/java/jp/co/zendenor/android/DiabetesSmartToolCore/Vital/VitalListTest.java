/*
 * Runs Robolectric tests that save a blood pressure, weight or temperature record through its
 * entry screen, open the matching list screen as the vital tab would, and tap the first row. Each
 * test then checks the row's text and the entry screen started by the tap, and deletes or updates
 * the record there. It reads the table back through the shared query helper. setUp points the
 * static AppState at each test's fresh application and opens the databases before any screen is
 * built. tapRow is static so other test classes can reuse it on their own lists.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.confirm;
import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.fromVitalTab;
import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.query;
import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class VitalListTest {
    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a new application, so the static context and databases are
        // pointed at it again every time.
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /** Taps a row of a list screen, as the user does to open that record. */
    static View tapRow(Activity screen, int listId, int position) {
        // Asks the adapter for the row view with a null convertView, so the row is built fresh
        // from the adapter rather than taken from a laid-out list.
        ListView list = screen.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        // Position doubles as the row id; the row is returned so callers can read the texts it
        // shows.
        list.performItemClick(row, position, position);
        return row;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void bloodPressureListShowsTheMonthAndOpensARowForDeleting() {
        BloodInput3 input = Robolectric.buildActivity(BloodInput3.class).setup().get();
        type(input, ViewIds.edtSysA, "128");
        type(input, ViewIds.edtDiaA, "84");
        input.findViewById(ViewIds.btnInput).performClick();

        // fromVitalTab gives the intent the vital tab sends for that panel, so the list opens as
        // it does from the tab.
        BloodDisp list = Robolectric.buildActivity(BloodDisp.class, fromVitalTab(ViewIds.bloodDispPanel)).setup().get();
        assertEquals(1, ((ListView) list.findViewById(ViewIds.listData)).getCount());
        View row = tapRow(list, ViewIds.listData, 0);
        assertEquals("128", text(row, ViewIds.textLevel));
        assertEquals("84", text(row, ViewIds.textScore));

        // The tap's started intent is the one that opens the record for editing;
        // getNextStartedActivity consumes it.
        Intent open = shadowOf(list).getNextStartedActivity();
        BloodInput3 edit = Robolectric.buildActivity(BloodInput3.class, open).setup().get();
        assertEquals("128", ((EditText) edit.findViewById(ViewIds.edtSysA)).getText().toString());
        edit.findViewById(ViewIds.btnDelete).performClick();
        // Deleting waits for a confirmation dialog; confirm answers it.
        confirm();

        // One row with DELETE_FLG 1 remains, so deleting flags the record rather than removing it.
        assertEquals("1;", query("SELECT DELETE_FLG FROM T_VITAL_BLOOD_DT"));
    }

    @Test
    public void weightListShowsTheBmiAndOpensARowForUpdating() {
        // Kept so the finally block can restore the default locale for later tests.
        Locale shown = Locale.getDefault();
        // the entry screen reads the height's date back through the locale's date format
        Locale.setDefault(Locale.JAPAN);
        try {
            HeightInput height = Robolectric.buildActivity(HeightInput.class).setup().get();
            type(height, ViewIds.heightEdit, "170");
            height.findViewById(ViewIds.btnInput).performClick();
            WeightInput2 input = Robolectric.buildActivity(WeightInput2.class).setup().get();
            type(input, ViewIds.weightEdit, "70");
            input.findViewById(ViewIds.inputButton).performClick();

            WeightDisp list = Robolectric.buildActivity(WeightDisp.class, fromVitalTab(ViewIds.weightDispPanel)).setup().get();
            View row = tapRow(list, ViewIds.list_weight, 0);
            // BMI is 70 / 1.70² = 70 / 2.89 ≈ 24.22, shown to one decimal as "24.2".
            assertEquals("24.2", text(row, ViewIds.textBmi));

            WeightInput2 edit = Robolectric.buildActivity(WeightInput2.class, shadowOf(list).getNextStartedActivity()).setup().get();
            assertEquals("24.2", text(edit, ViewIds.bmiValue));
            type(edit, ViewIds.weightEdit, "71");
            edit.findViewById(ViewIds.inputButton).performClick();
            confirm();

            // Only one undeleted row remains, and it holds the new weight 71.0.
            assertEquals("71.0;", query("SELECT WEIGHT FROM T_VITAL_WEIGHT_DT WHERE DELETE_FLG = 0"));
        } finally {
            Locale.setDefault(shown);
        }
    }

    @Test
    public void temperatureListShowsTheMonthAndOpensARowForUpdating() {
        TempInput input = Robolectric.buildActivity(TempInput.class).setup().get();
        // Keypad digits 3 then 6 form 36, which the list shows as "36.00".
        input.findViewById(ViewIds.btn_num3).performClick();
        input.findViewById(ViewIds.btn_num6).performClick();
        input.findViewById(ViewIds.btn_input).performClick();

        TempDisp list = Robolectric.buildActivity(TempDisp.class, fromVitalTab(ViewIds.tempDispPanel)).setup().get();
        View row = tapRow(list, ViewIds.listView, 0);
        assertEquals("36.00", text(row, ViewIds.entry_text));
        assertEquals(app.getString(StringIds.tempUnitCelsius), text(row, ViewIds.placeholder_text));

        TempInput edit = Robolectric.buildActivity(TempInput.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("36.00", text(edit, ViewIds.txt_temp_value));
        // Clearing removes the loaded 36.00 before 3 and 7 are keyed in as 37.
        edit.findViewById(ViewIds.btn_clear).performClick();
        edit.findViewById(ViewIds.btn_num3).performClick();
        edit.findViewById(ViewIds.btn_num7).performClick();
        edit.findViewById(ViewIds.btn_input).performClick();

        assertEquals("37.00;", query("SELECT TEMP FROM T_VITAL_TEMP_DT WHERE DELETE_FLG = 0"));
    }
}
