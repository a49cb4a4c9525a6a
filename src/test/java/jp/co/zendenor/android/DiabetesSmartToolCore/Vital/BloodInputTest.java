/*
 * Robolectric tests for BloodInput. They key digits on its keypad, move to the low value by
 * tapping it, and save with the input button. T_VITAL_BLOOD_DT is read back through
 * VitalInputTest's query helper, whose output here joins columns with commas and ends each row
 * with a semicolon, e.g. "135,82;". A further test checks the date row's text, and another picks a
 * past day through a DatePickerDialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.query;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** The older blood pressure entry: high and low keyed in turn on its keypad, saved as today's or a picked past day's reading. */
@RunWith(RobolectricTestRunner.class)
public class BloodInputTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        // Saves and the query helper both use the main database opened here.
        AppState.openDatabases(app);
    }

    @Test
    public void highAndLowAreKeyedInTurnAndSaved() {
        BloodInput input = Robolectric.buildActivity(BloodInput.class).setup().get();
        // Keys 1, 3, 5 and 7 are pressed. The 7 is refused, so the high value is 135.
        for (int key : new int[] {ViewIds.num1Button, ViewIds.num3Button, ViewIds.num5Button, ViewIds.num7Button}) {
            input.findViewById(key).performClick(); // the fourth digit is refused
        }
        input.findViewById(ViewIds.bloodLowText).performClick();
        input.findViewById(ViewIds.num8Button).performClick();
        input.findViewById(ViewIds.num2Button).performClick();
        input.findViewById(ViewIds.inputButton).performClick();
        // Only rows with DELETE_FLG 0 count, so rows deleted by the app would not show.
        assertEquals("135,82;", query("SELECT BLOOD_H, BLOOD_L FROM T_VITAL_BLOOD_DT WHERE DELETE_FLG = 0"));
    }

    @Test
    public void dateRowShowsTodaysMonthAndDay() {
        BloodInput input = Robolectric.buildActivity(BloodInput.class).setup().get();
        Calendar now = Calendar.getInstance();
        // The label array is indexed by the 1-based month, hence the +1.
        assertEquals(AppConstants.monthLabelsEn[now.get(Calendar.MONTH) + 1], ((TextView) input.findViewById(R.id.tvMonth)).getText().toString());
        assertEquals(String.valueOf(now.get(Calendar.DATE)), ((TextView) input.findViewById(ViewIds.dayText)).getText().toString());
        ViewGroup row = input.findViewById(ViewIds.dateRow);
        StringBuilder shown = new StringBuilder();
        // Collects only the shown children, each followed by a space, so hidden children are
        // skipped and the expected text ends with a space.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).isShown()) shown.append(((TextView) row.getChildAt(i)).getText()).append(' ');
        }
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DATE);
        assertEquals(year + " " + AppConstants.monthLabelsEn[month] + " " + day + " " + AppState.getWeekdayName(year, month, day) + " ", shown.toString());
    }

    @Test
    public void tapOnDateRowPicksPastDayShowingItsReadingAndSavesThere() {
        // A past reading whose MONTH column is stored 1-based as 3.
        AppState.mainDb.execSQL("INSERT INTO T_VITAL_BLOOD_DT (YEAR, MONTH, DAY, BLOOD_H, BLOOD_L, DELETE_FLG) VALUES (2020, 3, 15, 120, 80, 0)");
        BloodInput input = Robolectric.buildActivity(BloodInput.class).setup().get();
        input.findViewById(ViewIds.dateRow).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month, so 2 picks the same month that is stored as 3 above.
        picker.updateDate(2020, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a day that has a reading loads its day, high and low into the fields.
        assertEquals("15 120 80", ((TextView) input.findViewById(ViewIds.dayText)).getText() + " "
                + ((TextView) input.findViewById(ViewIds.bloodHighText)).getText() + " " + ((TextView) input.findViewById(ViewIds.bloodLowText)).getText());
        // Clear, then 130 keyed; the low value keeps 80, which gives 130,80.
        input.findViewById(ViewIds.clearButton).performClick();
        input.findViewById(ViewIds.num1Button).performClick();
        input.findViewById(ViewIds.num3Button).performClick();
        input.findViewById(ViewIds.num0Button).performClick();
        input.findViewById(ViewIds.inputButton).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the day already has a reading
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed save adds a second row rather than overwriting the first. Ordered by ID,
        // the old 120,80 comes first.
        assertEquals("120,80;130,80;", query("SELECT BLOOD_H, BLOOD_L FROM T_VITAL_BLOOD_DT WHERE YEAR = 2020 AND MONTH = 3 AND DAY = 15 AND DELETE_FLG = 0 ORDER BY ID"));
    }
}
