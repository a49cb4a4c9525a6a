/*
 * Drives the medicine note screens and checks each action by querying the main database directly.
 * setUp opens the shared app databases and computes today as one yyyymmdd integer, which seeded
 * doses and queries both use. Helpers seed a medicine with one dose, open the note by class name,
 * and follow a started intent into the next built activity. Other helpers answer or choose in the
 * latest dialog and read a single-value query. The tests cover ticking and retiming a dose,
 * registering and copying medicines, the QR button's camera request, the reset screen and the
 * alarm time setting.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.db.MedicineCheckDosing;
import app.db.MedicineRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DailyGraphAddMeasMenu;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MedicineNoteTest {
    private static final String PKG = "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.";
    private int today;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; month 3, day 14 adds 300 + 14 = 314 to year
        // times 10000.
        today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DATE);
    }

    /** A medicine with a dose check and one unticked 8:00 dose today, as MedicineInput stores it. */
    private void seedMedicine(String name) {
        MedicineRecord record = new MedicineRecord();
        // Defaults are filled in first, so columns the test does not set still hold values.
        record.initDefaults(RuntimeEnvironment.getApplication());
        record.setMedicineName(name);
        record.setCheckDosingFlg(1);
        record.setTaniId(1);
        // The medicine and its dose row get the same sync key, which ties the dose to this
        // medicine.
        record.setSyncKeyDatetime("20250101080000000");
        record.setSyncEntDatetime(AppState.currentTimestamp());
        record.insert(AppState.mainDb);
        MedicineCheckDosing dose = new MedicineCheckDosing();
        dose.setSyncKeyDatetime("20250101080000000");
        // Dated today so it appears in the note's list of today's doses, in time zone slot 1 at
        // hour 8.
        dose.setDosingDate(today);
        dose.setTimezoneId(1);
        dose.setCheckHour(8);
        dose.setDosage(1.0);
        dose.insertIntoDb(AppState.mainDb);
    }

    /** The note opens by class name from the home, the shortcut and the dose alarm. */
    private Main openNote() {
        // The intent carries only a package and a class name, with no extras.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(AppConstants.packageName, PKG + "Main");
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen, boolean forResult) {
        // With forResult the intent is taken from startActivityForResult calls, otherwise from
        // plain starts; its target class is asserted before the screen is built with it.
        Intent next = forResult ? shadowOf(from).getNextStartedActivityForResult().intent : shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Returns the int in the first column of the first row; an empty result makes getInt throw,
     * because moveToFirst leaves no valid row.
     */
    private static int count(String sql) {
        Cursor c = AppState.mainDb.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Types into the text field of the latest input dialog and presses OK. */
    private static void answerDialog(String text) {
        // Finds the first EditText in the dialog's view tree, sets the text, presses OK, then
        // idles the looper so posted handlers run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree holds none;
     * for a view that is not a group, the loop ends at once.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Picks a list item in the latest alert dialog, confirms with the positive button, then runs
     * any posted main looper work.
     */
    private static void choose(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void todaysDoseIsListedAndItsTickIsSaved() {
        seedMedicine("Metformin 250mg");
        Main note = openNote();

        LinearLayout row = (LinearLayout) ((LinearLayout) note.findViewById(ViewIds.layout_medicine_list)).getChildAt(0);
        // The row's second child holds the medicine; inside it, the first child wraps the check
        // box and the second wraps the name text.
        LinearLayout medicine = (LinearLayout) row.getChildAt(1);
        assertEquals("Metformin 250mg", ((TextView) ((LinearLayout) medicine.getChildAt(1)).getChildAt(0)).getText().toString());
        ((CheckBox) ((LinearLayout) medicine.getChildAt(0)).getChildAt(0)).performClick();

        // Reads CHECKED_FLG of today's only dose, which the tick must set to 1.
        assertEquals(1, count("SELECT CHECKED_FLG FROM T_MEDICINE_CHECK_DOSING WHERE DOSING_DATE = " + today));
    }

    @Test
    public void registeredMedicineIsSavedWithADoseRowPerDayAndDoseTime() {
        // clickThrough returns the screen it clicked, so follow can read the start that the click
        // caused.
        MedicineInput input = follow(clickThrough(openNote(), ViewIds.btn_input), MedicineInput.class, false);

        // the name comes back from the medicine search screen
        input.findViewById(ViewIds.row_medicine_name).performClick();
        Intent search = shadowOf(input).getNextStartedActivityForResult().intent;
        assertEquals(PKG + "MedicineSearchInput", search.getComponent().getClassName());
        // The search screen's result is fed back directly, with the name and codes that screen
        // returns.
        shadowOf(input).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("MED_SEARCH", "Metformin 250mg")
                .putExtra("MED_HOTCODE", "1234567").putExtra("MED_YJCODE", "3962002F1010").putExtra("MED_PMCODE", ""));
        input.findViewById(ViewIds.row_count).performClick();
        // A count of 3 with a daily interval is checked below as DOSING_PERIOD 3 and as three dose
        // rows.
        answerDialog("3");
        input.findViewById(ViewIds.row_interval).performClick();
        choose(0); // every day
        input.findViewById(ViewIds.row_timing).performClick();
        choose(1); // dose check on

        // dose times: the second slot (12:00) with 2 tablets
        input.findViewById(ViewIds.row_dose_list).performClick();
        Intent timesIntent = shadowOf(input).getNextStartedActivityForResult().intent;
        MedicineChkInput times = Robolectric.buildActivity(MedicineChkInput.class, timesIntent).setup().get();
        // Slot 2 is ticked and its panel opens the dosage dialog, which is answered with 2.
        times.findViewById(ViewIds.checkDose2).performClick();
        times.findViewById(ViewIds.panelDose2).performClick();
        answerDialog("2");
        // BtnBack_Click ends the times screen with its result; DOSE_LIST must start with slot 2,
        // hour 12, minute 0, dosage 2.0 and then 1, each followed by two commas.
        times.BtnBack_Click(null);
        Intent picked = shadowOf(times).getResultIntent();
        assertTrue(picked.getStringExtra("DOSE_LIST").startsWith("2,,12,,0,,2.0,,1,,"));
        shadowOf(input).receiveResult(timesIntent, Activity.RESULT_OK, picked);

        // first_button saves the medicine together with its dose rows.
        input.findViewById(ViewIds.first_button).performClick();

        Cursor c = AppState.mainDb.rawQuery("SELECT MEDICINE_NAME, MEDICINE_CODE, MEDICINE_KBN, YJ_CODE, DOSING_PERIOD, CHECK_DOSING_FLG FROM T_MEDICINE_DT", null);
        c.moveToFirst();
        // The row must hold the name and codes from the search result, a period of 3 and a dose
        // check flag of 1.
        assertEquals("Metformin 250mg|1234567|6|3962002F1010|3|1", c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2) + "|"
                + c.getString(3) + "|" + c.getInt(4) + "|" + c.getInt(5));
        c.close();
        // three days of the 12:00 dose
        assertEquals(3, count("SELECT COUNT(*) FROM T_MEDICINE_CHECK_DOSING WHERE TIMEZONE_ID = 2 AND DOSAGE = 2.0"));
    }

    @Test
    public void medicineAddedFromTheDailyGraphIsSaved() {
        Calendar now = Calendar.getInstance();
        // The daily graph menu is opened on today's date through its three date extras.
        Intent day = new Intent(RuntimeEnvironment.getApplication(), DailyGraphAddMeasMenu.class).putExtra("MeasYear", now.get(Calendar.YEAR))
                .putExtra("MeasMonth", now.get(Calendar.MONTH) + 1).putExtra("MeasDay", now.get(Calendar.DATE));
        DailyGraphAddMeasMenu menu = Robolectric.buildActivity(DailyGraphAddMeasMenu.class, day).setup().get();
        MedicineInput input = follow(clickThrough(menu, ViewIds.btnMedicineInput), MedicineInput.class, false);
        input.findViewById(ViewIds.row_medicine_name).performClick();
        Intent search = shadowOf(input).getNextStartedActivityForResult().intent;
        shadowOf(input).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("MED_SEARCH", "Metformin 250mg")
                .putExtra("MED_HOTCODE", "").putExtra("MED_YJCODE", "").putExtra("MED_PMCODE", ""));
        input.findViewById(ViewIds.row_count).performClick();
        answerDialog("3");
        // Only the name and count are given before saving, yet exactly one row must be stored.
        input.findViewById(ViewIds.first_button).performClick();

        assertEquals(1, count("SELECT COUNT(*) FROM T_MEDICINE_DT WHERE MEDICINE_NAME = 'Metformin 250mg'"));
    }

    @Test
    public void qrImportTappedBeforeTheCameraIsAllowedOnlyAsksForIt() {
        Main note = openNote();
        note.findViewById(ViewIds.btn_qr_input).performClick();

        // Tapping QR before the camera permission is granted must request that permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(note).getLastRequestedPermission().requestedPermissions[0]);
        int opened = 0;
        // Drains every queued start; the permission request counts as one, so any other start
        // pushes the count above 1.
        while (shadowOf(note).getNextStartedActivity() != null) {
            opened++;
        }
        assertEquals(1, opened); // the system's permission request alone
    }

    /**
     * Clicks a view and returns the same screen, so the call can be nested inside follow.
     */
    private static Activity clickThrough(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return screen;
    }

    @Test
    public void listShowsTheYearsMedicineAndCopyRegistersItAgain() {
        seedMedicine("Amlodipine 5mg");
        Main note = openNote();
        MedicineDisp list = follow(clickThrough(note, ViewIds.btn_disp), MedicineDisp.class, false);
        // The list must hold exactly the one seeded medicine.
        assertEquals(1, ((ListView) list.findViewById(ViewIds.medicineList)).getAdapter().getCount());

        MedicineDispCopy copyList = follow(clickThrough(note, ViewIds.btn_copy), MedicineDispCopy.class, false);
        ListView rows = copyList.findViewById(ViewIds.medicineList);
        // Tapping the first copy row opens the copy input, and saving it must add a second active
        // row with the same name.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        MedicineInputCopy copy = follow(copyList, MedicineInputCopy.class, false);
        copy.findViewById(ViewIds.first_button).performClick();

        assertEquals(2, count("SELECT COUNT(*) FROM T_MEDICINE_DT WHERE MEDICINE_NAME = 'Amlodipine 5mg' AND DELETE_FLG = 0"));
    }

    @Test
    public void resetEmptiesTheMedicineTables() {
        seedMedicine("Amlodipine 5mg");
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(AppConstants.packageName, PKG + "DataInit");
        DataInit reset = Robolectric.buildActivity(DataInit.class, intent).setup().get();
        // btnClick_Init asks for confirmation in an alert dialog, which is accepted before the
        // looper runs the reset.
        reset.btnClick_Init(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, count("SELECT COUNT(*) FROM T_MEDICINE_DT"));
        assertEquals(0, count("SELECT COUNT(*) FROM T_MEDICINE_CHECK_DOSING"));
        // After the reset both data tables are empty, while the time zone table keeps 12 rows.
        assertEquals(12, count("SELECT COUNT(*) FROM M_MEDICINE_TIMEZONE"));
    }

    @Test
    public void checkTimeChangedInThePickerIsSaved() {
        seedMedicine("Metformin 250mg");
        Main note = openNote();
        LinearLayout row = (LinearLayout) ((LinearLayout) note.findViewById(ViewIds.layout_medicine_list)).getChildAt(0);
        // Within a row: the medicine block, then its second child, then that child's second child,
        // which lists the dose times; its fourth child opens the time picker.
        LinearLayout times = (LinearLayout) ((LinearLayout) ((LinearLayout) row.getChildAt(1)).getChildAt(1)).getChildAt(1);
        times.getChildAt(3).performClick();

        TimePickerCheckDialog picker = (TimePickerCheckDialog) ShadowDialog.getLatestDialog();
        TimePicker clock = picker.findViewById(ViewIds.timePickerCheckDialogPicker);
        clock.setHour(9);
        clock.setMinute(15);
        // The picker is set to 9:15, so the saved CHECK_HOUR * 100 + CHECK_MIN must be 9 * 100 +
        // 15 = 915.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(915, count("SELECT CHECK_HOUR * 100 + CHECK_MIN FROM T_MEDICINE_CHECK_DOSING WHERE DOSING_DATE = " + today));
    }

    @Test
    public void alarmTimeSetOnTheRegisterTabsSettingsIsKept() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(AppConstants.packageName, PKG + "MedicineDispTabRegist");
        MedicineDispTabRegist tabs = Robolectric.buildActivity(MedicineDispTabRegist.class, intent).setup().get();
        tabs.findViewById(ViewIds.layout_setting).performClick();
        MedicineSettingSoh settings = follow(tabs, MedicineSettingSoh.class, false);
        // The settings tab opens MedicineSettingSoh, whose alarm button brings up a text dialog
        // that is answered with 15.
        settings.Button_Click_Alarm(null);
        answerDialog("15");

        // The value must be kept as the string "15" under prefMedicineNoteAlartTime and also shown
        // in the alarm time text.
        assertEquals("15", PreferenceManager.getDefaultSharedPreferences(settings).getString("prefMedicineNoteAlartTime", ""));
        assertEquals("15", ((TextView) settings.findViewById(ViewIds.alarm_time_text)).getText().toString());
    }
}
