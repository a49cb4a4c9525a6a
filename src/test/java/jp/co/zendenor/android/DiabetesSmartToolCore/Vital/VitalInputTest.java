/*
 * Robolectric tests for the vital input screens (blood pressure, weight, temperature, height and
 * SpO2) and for one vital-tab panel's visibility. Saved data is checked by raw SQL through query,
 * and refusals by the message of the latest alert dialog. fromVitalTab builds MainVital, taps a
 * panel and returns the intent it starts; the other vital test classes use it too. type, confirm
 * and pickDate drive the screens, and setUp opens the databases before each test.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainVital;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class VitalInputTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /** Taps a panel of the vital tab and returns the intent it starts. */
    public static Intent fromVitalTab(int panel) {
        // A new MainVital is built on each call, so preferences set just before the call take
        // effect.
        MainVital vital = Robolectric.buildActivity(MainVital.class).setup().get();
        vital.findViewById(panel).performClick();
        // Robolectric returns null here if the tap started no activity.
        return shadowOf(vital).getNextStartedActivity();
    }

    /**
     * The cast assumes the id belongs to an EditText.
     */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static String latestMessage() {
        // Reads whichever alert dialog was shown last, so a refusal check must come right after
        // the tap that raises it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void confirm() {
        // Taps OK, then idles the main looper so work posted by the button's handler runs before
        // the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String query(String sql) {
        // Columns are joined by commas and each row ends with ';'. Rows (128,84) and (122,80) give
        // "128,84;122,80;", and no rows give "".
        Cursor c = AppState.mainDb.rawQuery(sql, null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) rows.append(i == 0 ? "" : ",").append(c.getString(i));
            rows.append(";");
        }
        c.close();
        return rows.toString();
    }

    @Test
    public void bloodPressureSavesReadingsAAndBAsTwoRecords() {
        Intent open = fromVitalTab(ViewIds.bloodInputPanel);
        BloodInput3 screen = Robolectric.buildActivity(BloodInput3.class, open).setup().get();

        screen.findViewById(ViewIds.rdoOther).performClick();
        screen.findViewById(ViewIds.rdoMedicineYes).performClick();
        type(screen, ViewIds.edtSysA, "128");
        type(screen, ViewIds.edtDiaA, "84");
        type(screen, ViewIds.edtPulseA, "70");
        type(screen, ViewIds.edtSysB, "122");
        type(screen, ViewIds.edtDiaB, "80");
        type(screen, ViewIds.edtMemo, "after walk");
        screen.findViewById(ViewIds.btnInput).performClick();

        // Two records are expected. Reading B has pulse -1 because no pulse B was typed. ENTRY_KBN
        // 3 and MEDICE_FLG 1 come from the two radio taps, and the memo is stored on both.
        assertEquals("128,84,70,3,1,after walk;122,80,-1,3,1,after walk;", query(
                "SELECT BLOOD_H, BLOOD_L, PULSE, ENTRY_KBN, MEDICE_FLG, MEMO FROM T_VITAL_BLOOD_DT WHERE DELETE_FLG = 0 ORDER BY ID"));
        assertEquals(app.getString(StringIds.registerDoneMessage), latestMessage());
    }

    @Test
    public void editingABloodPressureAndFillingReadingBKeepsAAndAddsB() {
        // The seed row is inserted directly, so no screen is involved in creating it.
        AppState.mainDb.execSQL("INSERT INTO T_VITAL_BLOOD_DT (YEAR, MONTH, DAY, HOUR, MINUTE, BLOOD_H, BLOOD_L, PULSE, ENTRY_KBN, MEDICE_FLG, MEMO, DELETE_FLG)"
                + " VALUES (2024, 5, 1, 8, 0, 128, 84, 70, 1, 0, '', 0)");
        // Stripping the ';' yields the ID only while the table holds exactly this one row.
        Intent open = new Intent(app, BloodInput3.class).putExtra("ID", Integer.parseInt(query("SELECT ID FROM T_VITAL_BLOOD_DT").replace(";", "")));
        BloodInput3 edit = Robolectric.buildActivity(BloodInput3.class, open).setup().get();
        type(edit, ViewIds.edtSysB, "122");
        type(edit, ViewIds.edtDiaB, "80");
        edit.findViewById(ViewIds.btnInput).performClick();

        // Reading A is kept as stored and B is added as a second record.
        assertEquals("128,84;122,80;", query("SELECT BLOOD_H, BLOOD_L FROM T_VITAL_BLOOD_DT WHERE DELETE_FLG = 0 ORDER BY ID"));
    }

    @Test
    public void bloodPressureRefusesAnIncompleteOrTooHighReading() {
        // Built without an intent, so the screen starts as a new entry.
        BloodInput3 screen = Robolectric.buildActivity(BloodInput3.class).setup().get();

        type(screen, ViewIds.edtSysA, "128");
        screen.findViewById(ViewIds.btnInput).performClick();
        assertEquals(app.getString(StringIds.errorDiastolicRequired), latestMessage());

        // Typed fields persist between taps, so each step clears what the previous step typed.
        type(screen, ViewIds.edtSysA, "");
        type(screen, ViewIds.edtDiaB, "80");
        screen.findViewById(ViewIds.btnInput).performClick();
        assertEquals(app.getString(StringIds.errorSystolicRequired), latestMessage());

        // 300 is refused as too high, and dia B is cleared so that no B-side error comes first.
        type(screen, ViewIds.edtSysA, "120");
        type(screen, ViewIds.edtDiaA, "300");
        type(screen, ViewIds.edtDiaB, "");
        screen.findViewById(ViewIds.btnInput).performClick();
        assertEquals(app.getString(StringIds.errorDiastolicOverLimit), latestMessage());

        // No refused tap wrote a row.
        assertEquals("", query("SELECT ID FROM T_VITAL_BLOOD_DT"));
    }

    @Test
    public void weightSavesWeightAndBodyFat() {
        Intent open = fromVitalTab(ViewIds.weightInputPanel);
        WeightInput2 screen = Robolectric.buildActivity(WeightInput2.class, open).setup().get();

        type(screen, ViewIds.weightEdit, "65.5");
        type(screen, ViewIds.bodyFatEdit, "20.5");
        screen.findViewById(ViewIds.inputButton).performClick();

        // Weight and body fat are stored as typed.
        assertEquals("65.5,20.5;", query("SELECT WEIGHT, BODY_FAT FROM T_VITAL_WEIGHT_DT WHERE DELETE_FLG = 0"));
    }

    @Test
    public void weightInPoundsIsCappedAt661AndStoredInKilograms() {
        // Unit 1 is pounds here; the screen is built after the preference is written, so it reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefWeightTaniKbn", 1).commit();
        WeightInput2 screen = Robolectric.buildActivity(WeightInput2.class).setup().get();

        // 662 lies just over the 661 lb cap and is refused without a row.
        type(screen, ViewIds.weightEdit, "662");
        screen.findViewById(ViewIds.inputButton).performClick();
        assertEquals(app.getString(StringIds.weightLimitMessageLb), latestMessage());
        assertEquals("", query("SELECT ID FROM T_VITAL_WEIGHT_DT"));

        type(screen, ViewIds.weightEdit, "150");
        screen.findViewById(ViewIds.inputButton).performClick();
        // 150 lb × 0.45359237 = 68.0389 kg, stored rounded to 68.04.
        assertEquals("68.04;", query("SELECT WEIGHT FROM T_VITAL_WEIGHT_DT"));
    }

    @Test
    public void temperatureIsTypedOnTheKeypadAndSavedInCelsius() {
        Intent open = fromVitalTab(ViewIds.tempInputPanel);
        TempInput screen = Robolectric.buildActivity(TempInput.class, open).setup().get();

        // Keys 3, 6, 7, '.', 5: the 7 is dropped, leaving 36.5, which is stored as "36.50".
        for (int key : new int[] {ViewIds.btn_num3, ViewIds.btn_num6, ViewIds.btn_num7, ViewIds.btn_dot, ViewIds.btn_num5}) {
            screen.findViewById(key).performClick();
        }
        screen.findViewById(ViewIds.btn_input).performClick();

        // a third integer digit is ignored in °C
        assertEquals("36.50;", query("SELECT TEMP FROM T_VITAL_TEMP_DT WHERE DELETE_FLG = 0"));
    }

    @Test
    public void temperatureOutsideTheUnitsRangeIsRefusedAndFahrenheitIsConverted() {
        TempInput celsius = Robolectric.buildActivity(TempInput.class).setup().get();
        // "19" in Celsius is refused with the Celsius range message.
        celsius.findViewById(ViewIds.btn_num1).performClick();
        celsius.findViewById(ViewIds.btn_num9).performClick();
        celsius.findViewById(ViewIds.btn_input).performClick();
        assertEquals(app.getString(StringIds.temp_range_celsius), latestMessage());

        // Unit 1 is Fahrenheit; a new screen is built so it reads the preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefTempTaniKbn", 1).commit();
        TempInput fahrenheit = Robolectric.buildActivity(TempInput.class).setup().get();
        // 98.6 °F converts as (98.6 − 32) × 5 / 9 = 37.0 °C, stored as "37.000". The refused 19
        // left no row, so only this one is found.
        for (int key : new int[] {ViewIds.btn_num9, ViewIds.btn_num8, ViewIds.btn_dot, ViewIds.btn_num6}) {
            fahrenheit.findViewById(key).performClick();
        }
        fahrenheit.findViewById(ViewIds.btn_input).performClick();

        assertEquals("37.000;", query("SELECT TEMP FROM T_VITAL_TEMP_DT"));
    }

    /** Taps the screen's date row and picks the given day in its dialog. */
    static void pickDate(Activity screen, Calendar day) {
        // The day's month index from Calendar is zero-based, as DatePicker.updateDate expects, and
        // confirm taps OK to apply it.
        screen.findViewById(ViewIds.layout_date).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        confirm();
    }

    @Test
    public void temperatureDateRowTakesTomorrowAndRefusesYesterday() {
        TempInput screen = Robolectric.buildActivity(TempInput.class, fromVitalTab(ViewIds.tempInputPanel)).setup().get();
        Calendar day = Calendar.getInstance();
        // Tomorrow is accepted and shown as its day of month.
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(screen, day);
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)),
                ((TextView) screen.findViewById(ViewIds.txtDay)).getText().toString());

        // Going back two days from tomorrow gives yesterday, which is refused with the
        // minimum-date message.
        day.add(Calendar.DAY_OF_MONTH, -2);
        pickDate(screen, day);
        assertEquals(app.getString(StringIds.minDateErrorMessage), latestMessage());
    }

    @Test
    public void heightIsSavedThenEditedFromItsList() {
        Intent open = fromVitalTab(ViewIds.heightInputPanel);
        HeightInput input = Robolectric.buildActivity(HeightInput.class, open).setup().get();
        type(input, ViewIds.heightEdit, "170");
        input.findViewById(ViewIds.btnInput).performClick();
        assertEquals("170;", query("SELECT HEIGHT FROM T_VITAL_HEIGHT_DT WHERE DELETE_FLG = 0"));

        HeightDisp list = Robolectric.buildActivity(HeightDisp.class, fromVitalTab(ViewIds.heightDispPanel)).setup().get();
        // Taps the first row of the height list, which is expected to start HeightInput for that
        // record.
        VitalListTest.tapRow(list, ViewIds.heightList, 0);
        HeightInput edit = Robolectric.buildActivity(HeightInput.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("170", ((EditText) edit.findViewById(ViewIds.heightEdit)).getText().toString());
        type(edit, ViewIds.heightEdit, "171.5");
        edit.findViewById(ViewIds.btnInput).performClick();
        // Saving an edit raises a dialog that must be confirmed before the change is written.
        confirm();

        // Still one live row, now holding the new value, and the editor closes after saving.
        assertEquals("171.5;", query("SELECT HEIGHT FROM T_VITAL_HEIGHT_DT WHERE DELETE_FLG = 0"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void spo2BelowFiftyIsRefusedAndAValidReadingIsSavedWithItsPulse() {
        Intent open = fromVitalTab(ViewIds.spo2InputPanel);
        Spo2Input screen = Robolectric.buildActivity(Spo2Input.class, open).setup().get();

        // 49 lies just under fifty and is refused without a row.
        type(screen, ViewIds.spo2Edit, "49");
        screen.findViewById(ViewIds.inputButton).performClick();
        assertEquals(app.getString(StringIds.spo2OutOfRangeMessage), latestMessage());
        assertEquals("", query("SELECT ID FROM T_VITAL_SPO2_DT"));

        type(screen, ViewIds.spo2Edit, "97");
        type(screen, ViewIds.pulseEdit, "64");
        screen.findViewById(ViewIds.inputButton).performClick();
        assertEquals("97,64;", query("SELECT SPO2, PULSE FROM T_VITAL_SPO2_DT WHERE DELETE_FLG = 0"));
    }

    @Test
    public void theActivityListRowFollowsTheActivitySettingAndOpensTheActivityList() {
        // With PrefActivityDisp 0 the activity panel is hidden; setting it to 1 before
        // fromVitalTab builds a new MainVital shows it, and a tap opens ActivityExtDisp.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefActivityDisp", 0).commit();
        MainVital vital = Robolectric.buildActivity(MainVital.class).setup().get();
        assertEquals(View.GONE, vital.findViewById(ViewIds.activityExtDispPanel).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefActivityDisp", 1).commit();
        Intent opened = fromVitalTab(ViewIds.activityExtDispPanel);
        assertEquals(ActivityExtDisp.class.getName(), opened.getComponent().getClassName());
    }
}
