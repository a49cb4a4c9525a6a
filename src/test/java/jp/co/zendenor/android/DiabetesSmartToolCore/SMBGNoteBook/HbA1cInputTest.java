/*
 * Exercises the HbA1c entry screen and list as the notebook home opens them, checking what lands
 * in T_HBA1C_DT. Each screen is reached by clicking its home button and replaying the started
 * intent. Values are typed on the screen's keypad. The input button either writes a row for today
 * or refuses the value with a dialog. When the screen is opened for a row from the list, it asks
 * for confirmation and finishes after the update. liveRows sees only rows with DELETE_FLG 0, so an
 * edit or a same-day replacement must leave exactly one live row.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class HbA1cInputTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static app context is reset to this run's application before the databases are
        // opened.
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /** Opens a screen the way the home screen does: a click on its button there. */
    private static Intent clickOnHome(int buttonId) {
        // A new home screen is built for each call. The started intent is only recorded, so it is
        // returned for the caller to build the target screen from.
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        home.findViewById(buttonId).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static HbA1cInput openInput() {
        Intent intent = clickOnHome(ViewIds.hba1c_input_button);
        // The check confirms that the home button really targets HbA1cInput before the screen is
        // built from the intent.
        assertEquals(HbA1cInput.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HbA1cInput.class, intent).setup().get();
    }

    /**
     * Each id is clicked in the order given, so the order of the arguments is the order of the
     * typed characters.
     */
    private static void type(HbA1cInput screen, int... keys) {
        for (int key : keys) {
            screen.findViewById(key).performClick();
        }
    }

    /**
     * The caller must close the returned cursor.
     */
    private static Cursor liveRows() {
        return AppState.mainDb.rawQuery(
                "SELECT YEAR, MONTH, DAY, HBA1C FROM T_HBA1C_DT WHERE DELETE_FLG = 0", null);
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void typedValueIsSavedForToday() {
        HbA1cInput screen = openInput();

        // The presses 6, dot and 8 type "6.8", which is stored as the text "6.8".
        type(screen, ViewIds.btn_num6, ViewIds.btn_dot, ViewIds.btn_num8);
        screen.findViewById(ViewIds.btn_input).performClick();

        Calendar today = Calendar.getInstance();
        Cursor c = liveRows();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // The row is dated today, with MONTH stored 1-based, hence the + 1.
        assertEquals(today.get(Calendar.YEAR), c.getInt(0));
        assertEquals(today.get(Calendar.MONTH) + 1, c.getInt(1));
        assertEquals(today.get(Calendar.DAY_OF_MONTH), c.getInt(2));
        assertEquals("6.8", c.getString(3));
        c.close();
        // The saved-value dialog carries the hba1c_added_message text.
        assertEquals(app.getString(StringIds.hba1c_added_message), latestMessage());
    }

    @Test
    public void listShowsSavedValuesAndEditsOneThroughTheInputScreen() {
        HbA1cInput input = openInput();
        // A bare 7 is saved, and the list later shows it as "7.0", with one decimal place.
        type(input, ViewIds.btn_num7);
        input.findViewById(ViewIds.btn_input).performClick();

        Intent listIntent = clickOnHome(ViewIds.hba1c_disp_button);
        HbA1cDisp list = Robolectric.buildActivity(HbA1cDisp.class, listIntent).setup().get();
        ListView listView = list.findViewById(ViewIds.hba1c_list);
        // The list opened from home shows the single saved row, with the value followed by a space
        // and the unit string.
        assertEquals(1, listView.getAdapter().getCount());
        android.view.View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("7.0 " + app.getString(StringIds.hba1c_unit),
                ((TextView) row.findViewById(ViewIds.hba1cValueText)).getText().toString());

        // Clicking the row starts HbA1cInput for that row, and the value field comes prefilled
        // with "7.0".
        listView.performItemClick(row, 0, 0);
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        HbA1cInput edit = Robolectric.buildActivity(HbA1cInput.class, editIntent).setup().get();
        assertEquals("7.0", ((TextView) edit.findViewById(ViewIds.hba1c_value_text)).getText().toString());
        // Clear empties the prefilled value before 8.1 is typed. Without it, the new keys would be
        // appended to "7.0".
        edit.findViewById(ViewIds.btn_clear).performClick();
        type(edit, ViewIds.btn_num8, ViewIds.btn_dot, ViewIds.btn_num1);
        edit.findViewById(ViewIds.btn_input).performClick();
        // Saving an edit shows a dialog whose positive button must be pressed. Idling the looper
        // then runs what that press posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The edit screen finishes, and there is still one live row, now 8.1, so the edit updated
        // the row instead of adding one.
        assertTrue(edit.isFinishing());
        Cursor c = liveRows();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("8.1", c.getString(3));
        c.close();
    }

    @Test
    public void valuesWithoutADigitOrOutsideThreeToTwentyAreRefused() {
        HbA1cInput screen = openInput();

        // Pressing input with nothing typed gives the input error, not the range error.
        screen.findViewById(ViewIds.btn_input).performClick();
        assertEquals(app.getString(StringIds.hba1c_input_error_message), latestMessage());

        // 2.9 is below 3, so it is refused with the range message.
        type(screen, ViewIds.btn_num2, ViewIds.btn_dot, ViewIds.btn_num9);
        screen.findViewById(ViewIds.btn_input).performClick();
        assertEquals(app.getString(StringIds.hba1c_range_error_message), latestMessage());

        // After clear, 21 is typed; without the clear, the keys would extend "2.9". The value 21
        // is above 20 and gets the same range message.
        screen.findViewById(ViewIds.btn_clear).performClick();
        type(screen, ViewIds.btn_num2, ViewIds.btn_num1);
        screen.findViewById(ViewIds.btn_input).performClick();
        assertEquals(app.getString(StringIds.hba1c_range_error_message), latestMessage());

        // None of the three refusals wrote a row.
        Cursor c = liveRows();
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void aSecondValueOnTheSameDayReplacesTheFirst() {
        HbA1cInput screen = openInput();
        type(screen, ViewIds.btn_num6);
        screen.findViewById(ViewIds.btn_input).performClick();
        // The confirmation for a new entry is dismissed with its positive button, and the looper
        // is drained so the screen can reset.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // after a new entry the screen stays open for the next value
        assertEquals("---", ((TextView) screen.findViewById(ViewIds.hba1c_value_text)).getText().toString());

        // A second value typed on the same day must replace the first rather than add a second
        // live row.
        type(screen, ViewIds.btn_num9);
        screen.findViewById(ViewIds.btn_input).performClick();

        Cursor c = liveRows();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("9.0", c.getString(3));
        c.close();
    }
}
