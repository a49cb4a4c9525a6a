/*
 * Robolectric tests for the visit reminder screens: the home tab MainSMBG, VisitListActivity and
 * VisitMedicineInput. Visits sit in fixed numbered records in the main database, and the list
 * shows seven rows. Records are read by id through load. Tests walk from a home slot to the list
 * and from the list to one visit's input. Each hop takes the started intent from the shadow and
 * builds the next activity from it, so the intents and extras the screens pass along are
 * exercised. The saved record is then read back to check what was stored or cleared.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.VisitReminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.VisitReminder;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import visitlist.VisitListItem;

@RunWith(RobolectricTestRunner.class)
public class VisitListActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /**
     * A record is found by id. Ids are 1-based while list positions are 0-based, so position 2
     * holds id 3 and position 4 holds id 5.
     */
    private static VisitReminder load(int id) {
        VisitReminder visit = new VisitReminder(AppState.appContext);
        visit.setRecordId(id);
        visit.reloadById();
        return visit;
    }

    /** Saves a visit into slot 3, ten days ahead at 10:30, shown on the home screen. */
    private static Calendar saveVisitInSlot3(String name) {
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, 10);
        VisitReminder visit = load(3);
        visit.setMedicalName(name);
        visit.setYear(when.get(Calendar.YEAR));
        // Calendar months are 0-based and the record stores them 1-based, hence the +1.
        visit.setMonth(when.get(Calendar.MONTH) + 1);
        visit.setDay(when.get(Calendar.DAY_OF_MONTH));
        visit.setMeasHour(10);
        visit.setMeasMinute(30);
        visit.setDisplayKbn(0);
        visit.update(AppState.mainDb);
        return when;
    }

    private VisitListActivity openListFromHome() {
        // the home tab fills its visit slots when its window gets the focus
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().windowFocusChanged(true).get();
        assertEquals(View.VISIBLE, home.findViewById(ViewIds.layout_visit_remindlist1).getVisibility());
        home.findViewById(ViewIds.visitListButton0).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(VisitListActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(VisitListActivity.class, opened).setup().get();
    }

    private static VisitMedicineInput openInput(VisitListActivity list) {
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(VisitMedicineInput.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(VisitMedicineInput.class, opened).setup().get();
    }

    @Test
    public void homeVisitOpensTheListOfSavedVisitsAndThatVisitsInput() {
        Calendar when = saveVisitInSlot3("Clinic A");

        VisitListActivity list = openListFromHome();

        ListView rows = list.findViewById(ViewIds.LB);
        // Seven rows, one per record, whether or not a record has been filled in.
        assertEquals(7, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(2, null, rows);
        assertEquals("Clinic A", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The date text must equal the record's own getDateTimeText, so its format is checked in
        // one place, plus a check that it contains 10:30.
        assertEquals(load(3).getDateTimeText(app), ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().contains("10:30"));
        // the home slot hands its visit's id on, so its input opens over the list
        VisitMedicineInput input = openInput(list);
        assertEquals("Clinic A", ((EditText) input.findViewById(ViewIds.TH)).getText().toString());
        assertEquals(when.get(Calendar.DAY_OF_MONTH) + "", ((TextView) input.findViewById(ViewIds.txtDay)).getText().toString());
    }

    @Test
    public void aListRowOpensItsInputWhichSavesTheVisit() {
        saveVisitInSlot3("Clinic A");
        VisitListActivity list = openListFromHome();
        // Takes the input the list opened by itself for slot 3, so that openInput below reads the
        // one started by the row click.
        shadowOf(list).getNextStartedActivity();
        ListView rows = list.findViewById(ViewIds.LB);
        VisitListItem fifth = (VisitListItem) rows.getItemAtPosition(4);
        // A null view is passed with position 4 and the item's own id, which lands on record 5.
        rows.performItemClick(null, 4, fifth.getId());
        VisitMedicineInput input = openInput(list);

        ((EditText) input.findViewById(ViewIds.TH)).setText("Eye Clinic");
        ((EditText) input.findViewById(ViewIds.UH)).setText("012-345");
        ((EditText) input.findViewById(ViewIds.VH)).setText("eye drops");
        input.findViewById(ViewIds.tD).performClick();
        input.findViewById(ViewIds.l1).performClick();

        // Record 5 comes back with the typed name, phone and memo, today's year and day, display
        // flag 1 and calendar flag 0.
        VisitReminder saved = load(5);
        Calendar now = Calendar.getInstance();
        assertEquals("Eye Clinic", saved.getMedicalName());
        assertEquals("012-345", saved.getMedicalTel());
        assertEquals("eye drops", saved.getMemo());
        assertEquals(1, saved.getDisplayKbn());
        assertEquals(now.get(Calendar.YEAR), saved.getYear());
        assertEquals(now.get(Calendar.DAY_OF_MONTH), saved.getDay());
        assertEquals(0, saved.getCalendarFlg());
        // the list shows it when opened again
        ListView again = Robolectric.buildActivity(VisitListActivity.class).setup().get().findViewById(ViewIds.LB);
        View row = again.getAdapter().getView(4, null, again);
        assertEquals("Eye Clinic", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void aVisitWithoutAHospitalNameIsNotSaved() {
        VisitListActivity list = Robolectric.buildActivity(VisitListActivity.class).setup().get();
        ListView rows = list.findViewById(ViewIds.LB);
        // Row 0 with id 1 on an empty database. Saving without a name keeps the name as "" and the
        // year negative, and leaves a dialog showing.
        rows.performItemClick(null, 0, 1);
        VisitMedicineInput input = openInput(list);

        input.findViewById(ViewIds.l1).performClick();

        assertEquals("", load(1).getMedicalName());
        assertTrue(load(1).getYear() < 0);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void turningTheListOpenedForAVisitDoesNotOpenItsInputAgain() {
        // The LIST_ID extra makes the list open visit 3's input when it starts. After recreate()
        // the restored list must not start that input a second time.
        Intent intent = new Intent(app, VisitListActivity.class).putExtra("LIST_ID", 3);
        ActivityController<VisitListActivity> list = Robolectric.buildActivity(VisitListActivity.class, intent).setup();
        openInput(list.get());

        list.recreate();

        assertEquals(null, shadowOf(list.get()).getNextStartedActivity());
    }

    @Test
    public void clearingTheDateKeepsTheHospitalButDropsTheSchedule() {
        saveVisitInSlot3("Clinic A");
        VisitListActivity list = openListFromHome();
        VisitMedicineInput input = openInput(list);
        assertEquals(View.VISIBLE, input.findViewById(ViewIds.z0).getVisibility());

        input.findViewById(ViewIds.z0).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted, so the looper is idled before the record is read.
        shadowOf(Looper.getMainLooper()).idle();

        VisitReminder saved = load(3);
        assertEquals("Clinic A", saved.getMedicalName());
        // The date and hour go negative and the calendar flag goes to 0, while the name survives.
        assertTrue(saved.getYear() < 0);
        assertTrue(saved.getMeasHour() < 0);
        assertEquals(0, saved.getCalendarFlg());
    }
}
