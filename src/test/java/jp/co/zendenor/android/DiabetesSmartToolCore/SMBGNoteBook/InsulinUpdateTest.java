/*
 * Robolectric tests for the insulin dose edit screen, which is opened from the day's dose list.
 * openSavedDose stores a dose of 6 dated today in T_INSULIN_DT, builds InsulinDisp, clicks its
 * single row and builds InsulinUpdate from the intent that click started. The tests then click
 * views and read the dose and the delete flag back through saved(). The last test stores a dose
 * without a name and checks how the list screen reacts.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import app.db.InsulinRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class InsulinUpdateTest {

    @Before
    public void setUp() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        AppState.openDatabases(AppState.appContext);
    }

    /** A dose saved today, opened from the day list as the app does. */
    private InsulinUpdate openSavedDose() {
        // The dose is dated today because the list is built without any date extras and must show
        // exactly this one row.
        Calendar now = Calendar.getInstance();
        InsulinRecord rec = new InsulinRecord();
        rec.setYear(now.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added to store the month as 1 to 12.
        rec.setMonth(now.get(Calendar.MONTH) + 1);
        rec.setDay(now.get(Calendar.DAY_OF_MONTH));
        rec.setMeasHour(8);
        rec.setMeasMinute(0);
        rec.setInsulinId(1);
        rec.setInsulinName("Rapid");
        rec.setInsulinFromString("6");
        rec.setSyncEntDatetime(AppState.currentTimestamp());
        rec.setSyncKeyDatetime(AppState.currentTimestamp());
        // The record carries name, insulin id, time and sync timestamps, so the list shows it as a
        // normal row.
        rec.insertRecord(AppState.mainDb);

        InsulinDisp list = Robolectric.buildActivity(InsulinDisp.class).setup().get();
        ListView doses = (ListView) list.findViewById(ViewIds.insulinList);
        assertEquals(1, doses.getAdapter().getCount());
        // The item view is null; the list only needs position 0 to open the edit screen.
        doses.performItemClick(null, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(InsulinUpdate.class, next).setup().get();
    }

    /**
     * No WHERE clause is used, so the row count also shows whether an edit inserted a new row
     * instead of updating the old one.
     */
    private static Cursor saved() {
        return AppState.mainDb.rawQuery("SELECT INSULIN, DELETE_FLG FROM T_INSULIN_DT", null);
    }

    @Test
    public void changedDoseIsWrittenToTheSameRow() {
        InsulinUpdate screen = openSavedDose();

        // These five view clicks, ending with the l1 click that also ends the third test, take the
        // stored dose from 6 to 6.5.
        screen.findViewById(ViewIds.C0).performClick();
        screen.findViewById(ViewIds.h0).performClick();
        screen.findViewById(ViewIds.R2).performClick();
        screen.findViewById(ViewIds.g0).performClick();
        screen.findViewById(ViewIds.l1).performClick();

        Cursor c = saved();
        // A single row that holds 6.5 means the edit was written in place and no second row was
        // added.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(6.5, c.getDouble(0), 0.001);
        c.close();
    }

    @Test
    public void deleteMarksTheRowDeleted() {
        InsulinUpdate screen = openSavedDose();

        // The M0 click raises a confirmation dialog. Its positive button is pressed and the looper
        // idled so the deletion completes before the query.
        screen.findViewById(ViewIds.M0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor c = saved();
        c.moveToFirst();
        // The row still exists and only its DELETE_FLG becomes 1.
        assertEquals(1, c.getInt(1));
        c.close();
    }

    @Test
    public void clearedDoseIsNotSaved() {
        InsulinUpdate screen = openSavedDose();

        // Only the first and last clicks of the first test are made here, without the three clicks
        // in between.
        screen.findViewById(ViewIds.C0).performClick();
        screen.findViewById(ViewIds.l1).performClick();

        Cursor c = saved();
        c.moveToFirst();
        // The stored value stays 6.0, so this sequence writes nothing.
        assertEquals(6.0, c.getDouble(0), 0.001);
        c.close();
    }

    @Test
    public void aDoseWithoutANameShowsTheErrorAndTheListClosesOnOk() {
        Calendar now = Calendar.getInstance();
        InsulinRecord rec = new InsulinRecord();
        rec.setYear(now.get(Calendar.YEAR));
        rec.setMonth(now.get(Calendar.MONTH) + 1);
        rec.setDay(now.get(Calendar.DAY_OF_MONTH));
        // Only the date and the dose are set; the name, time and sync fields are left unset.
        rec.setInsulinFromString("6");
        rec.insertRecord(AppState.mainDb);

        // Building the list screen with this row already shows the error dialog, with no click
        // needed.
        InsulinDisp list = Robolectric.buildActivity(InsulinDisp.class).setup().get();

        // The list stays open until the dialog is answered; after OK and an idle it is finishing.
        assertEquals(false, list.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, list.isFinishing());
    }
}
