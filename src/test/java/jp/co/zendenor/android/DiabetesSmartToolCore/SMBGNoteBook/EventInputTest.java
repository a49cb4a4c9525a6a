/*
 * Robolectric tests for the event entry screen and its dialog form, checked through the rows that
 * land in T_EVENT_DT. openFromSelect reaches EventInput the way a user does, through the selection
 * screen with kind 2. events reads back every row, deleted ones included, so a test can see
 * DELETE_FLG change. Assertions read columns by their position in that SELECT.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class EventInputTest {

    @Before
    public void setUp() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        AppState.openDatabases(AppState.appContext);
    }

    private static EventInput openFromSelect() {
        EventInputSelect select = Robolectric.buildActivity(EventInputSelect.class).setup().get();
        select.findViewById(ViewIds.INPUT_ADD_KIND_2_LAYOUT).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        return Robolectric.buildActivity(EventInput.class, next).setup().get();
    }

    private static Cursor events() {
        // Column order is 0 ID, 1 EVENT_KBN, 2 MEMO, 3 DAILY_MEMO_FLG, 4 DELETE_FLG. There is no
        // WHERE clause, so soft-deleted rows are still returned.
        return AppState.mainDb.rawQuery(
                "SELECT ID, EVENT_KBN, MEMO, DAILY_MEMO_FLG, DELETE_FLG FROM T_EVENT_DT", null);
    }

    @Test
    public void eventChosenInTheSelectScreenIsSavedWithItsMemo() {
        EventInput screen = openFromSelect();

        ((EditText) screen.findViewById(ViewIds.memoInput)).setText("after walk");
        screen.findViewById(ViewIds.primaryButton).performClick();

        Cursor c = events();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(2, c.getInt(1));
        assertEquals("after walk", c.getString(2));
        assertEquals(1, c.getInt(3)); // daily memo is the default choice
        // DELETE_FLG 0 marks a live row.
        assertEquals(0, c.getInt(4));
        c.close();
    }

    @Test
    public void chosenExerciseIsAppendedWithoutItsNote() {
        EventInput screen = openFromSelect();
        EditText memo = (EditText) screen.findViewById(ViewIds.memoInput);
        memo.setText("stretch");

        // The exercise button handler is called directly. Picking item 1 in ExeciseSelect is
        // expected to append "Jogging" after a comma, keeping the typed text in front.
        screen.btnExecise_Click(null);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExeciseSelect.class.getName(), picker.getComponent().getClassName());
        ExeciseSelect select = Robolectric.buildActivity(ExeciseSelect.class, picker).setup().get();
        select.listView.performItemClick(null, 1, 1);
        // The result goes back with a null data intent, and the exercise name is still expected in
        // the memo.
        shadowOf(screen).receiveResult(picker, shadowOf(select).getResultCode(), null);

        assertEquals("stretch,Jogging", memo.getText().toString());
    }

    @Test
    public void savedEventCanBeEditedAndDeleted() {
        // Saves an event with default values only to get a row id to edit.
        openFromSelect().findViewById(ViewIds.primaryButton).performClick();
        Cursor c = events();
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();

        // The intent carries every field used for editing. Month 3 and day 4 are expected back in
        // the row after saving, which shows the date from the intent is kept.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EventInput.class)
                .putExtra("EVENT_KBN", 2).putExtra("EVENT_ID", id)
                .putExtra("MeasYear", 2026).putExtra("MeasMonth", 3).putExtra("MeasDay", 4)
                .putExtra("MeasHour", 9).putExtra("MeasMinute", 5).putExtra("Memo", "")
                .putExtra("DailyMemoFlg", 1);
        EventInput screen = Robolectric.buildActivity(EventInput.class, edit).setup().get();
        ((EditText) screen.findViewById(ViewIds.memoInput)).setText("edited");
        // Choosing the not-daily radio is expected to store DAILY_MEMO_FLG as 0.
        screen.findViewById(ViewIds.notDailyMemoRadio).performClick();
        screen.findViewById(ViewIds.primaryButton).performClick();

        c = AppState.mainDb.rawQuery("SELECT MEMO, DAILY_MEMO_FLG, MEAS_MONTH, MEAS_DAY FROM T_EVENT_DT WHERE ID = " + id, null);
        c.moveToFirst();
        assertEquals("edited", c.getString(0));
        assertEquals(0, c.getInt(1));
        assertEquals(3, c.getInt(2));
        assertEquals(4, c.getInt(3));
        c.close();

        // Deleting asks for confirmation; the positive button of the latest dialog confirms it.
        screen.findViewById(ViewIds.deleteButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the delete finishes before the table is read.
        shadowOf(Looper.getMainLooper()).idle();
        c = events();
        c.moveToFirst();
        // Delete sets DELETE_FLG to 1 but keeps the row, so events still returns it.
        assertEquals(1, c.getInt(4));
        c.close();
    }

    @Test
    public void dialogSkinSavesTheEventItWasOpenedFor() {
        // The dialog form gets only EVENT_KBN 7, and the saved row must keep that kind.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventInputDialog.class)
                .putExtra("EVENT_KBN", 7);
        EventInputDialog dialog = Robolectric.buildActivity(EventInputDialog.class, intent).setup().get();

        ((EditText) dialog.findViewById(ViewIds.memoInput)).setText("felt shaky");
        dialog.findViewById(ViewIds.primaryButton).performClick();

        Cursor c = events();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(7, c.getInt(1));
        assertEquals("felt shaky", c.getString(2));
        c.close();
    }
}
