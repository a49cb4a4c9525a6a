/*
 * Robolectric tests for the DM notebook month grid. setUp opens the grid from the home screen and
 * steps back one month; each test then works on the row for day 15, using tap to lift a finger on
 * one of its cells and build the screen the grid starts. Dialogs are filled by clicking their
 * views. Results are checked two ways: onThatDay reads the rows for last month's 15th straight
 * from AppState.mainDb, and pausing then resuming gridController makes the grid show the saved
 * values in its cells. dose hands the keypad screen's result back to the five-insulin dialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ComNumInputDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG;

/** The DM notebook month grid, opened from the home screen's DM-notebook row, and the dialog skins it opens. */
@RunWith(RobolectricTestRunner.class)
public class DmNoteTest {
    private Application app;
    private ActivityController<MainActivity> gridController;
    private MainActivity grid;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // AppState is static and outlives each test, so the stored picture is cleared first.
        AppState.pictureData = null;
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        home.findViewById(ViewIds.optional_menu_button).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The home screen's optional-menu button is what starts the grid.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        gridController = Robolectric.buildActivity(MainActivity.class, opened).setup();
        grid = gridController.get();
        // the 15th of last month: a past day, away from today's time zone rules
        grid.findViewById(ViewIds.prevMonthButton).performClick();
    }

    /**
     * Looks the id up inside the day-15 row only, so the same id in other day rows is never
     * picked.
     */
    private View cell(int id) {
        return grid.findViewById(ViewIds.dayRow15).findViewById(id);
    }

    /** Taps a grid cell (the grid acts on the finger lifting) and opens the screen it starts. */
    private <T extends Activity> T tap(int id, Class<T> screen) {
        // Only ACTION_UP is sent, at time 0 and point (1,1), because the grid acts when the finger
        // lifts.
        cell(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        return open(grid, screen);
    }

    /**
     * Checks that the started intent names the expected class before building it, so a wrong
     * screen fails here and not at a later cast.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Clicks in the order given, which matters for keypads: button_1, button_2, button_0 enters
     * 120.
     */
    private static void press(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    /**
     * Setting the day before stepping back a month always lands on the 15th. In January, add rolls
     * the year back as well and gives December 15th.
     */
    private static Calendar lastMonth15() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.add(Calendar.MONTH, -1);
        return c;
    }

    /**
     * Joins each non-deleted row for that date, ordered by ID, with commas between columns and a
     * semicolon after each row. For example, rows (8,1) and (4,1) give "8,1;4,1;", and no rows
     * give "". The table and column text go into the SQL as written, while the date is bound as
     * parameters with a one-based month.
     */
    private static String onThatDay(String table, String columns) {
        Calendar d = lastMonth15();
        Cursor c = AppState.mainDb.rawQuery("SELECT " + columns + " FROM " + table
                + " WHERE DELETE_FLG = 0 AND MEAS_YEAR = ? AND MEAS_MONTH = ? AND MEAS_DAY = ? ORDER BY ID",
                new String[] {"" + d.get(Calendar.YEAR), "" + (d.get(Calendar.MONTH) + 1), "15"});
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Expression columns read as text too, so PIC_DATA IS NOT NULL comes back as "1"
                // or "0".
                rows.append(i == 0 ? "" : ",").append(c.getString(i));
            }
            rows.append(";");
        }
        c.close();
        return rows.toString();
    }

    /** Row `row` of the five-insulin dialog, filled through the keypad screen it opens. */
    private static void dose(InsulinInputmultiDialog multi, int row, int... keys) {
        // Clicking the row starts ComNumInputDialog. Its result code and intent are passed to the
        // multi dialog through receiveResult, because activities built one by one with
        // buildActivity do not get results from each other.
        multi.findViewById(row).performClick();
        Intent keypadIntent = shadowOf(multi).getNextStartedActivity();
        ComNumInputDialog keypad = Robolectric.buildActivity(ComNumInputDialog.class, keypadIntent).setup().get();
        press(keypad, keys);
        keypad.findViewById(ViewIds.btnInput).performClick();
        shadowOf(multi).receiveResult(keypadIntent, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
    }

    @Test
    public void theDayDialogsSaveGlucoseInsulinsAndAMemoThatTheGridShows() {
        GluInputDialog glu = tap(ViewIds.glucoseZone1, GluInputDialog.class);

        // one insulin, then several, from the glucose dialog's insulin button
        glu.findViewById(ViewIds.button_insulin_input).performClick();
        InsulinInputDialog one = open(glu, InsulinInputDialog.class);
        press(one, ViewIds.numKey8);
        // BtnInput_Click is called directly with a null view instead of through a click.
        one.BtnInput_Click(null);
        // With the insulin input mode preference set to 1, the same button is expected to open the
        // five-insulin dialog instead of the single one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefInsulinInputMode", 1).commit();
        glu.findViewById(ViewIds.button_insulin_input).performClick();
        InsulinInputmultiDialog multi = open(glu, InsulinInputmultiDialog.class);
        dose(multi, ViewIds.doseInput1, ViewIds.btnNum4);
        dose(multi, ViewIds.doseInput2, ViewIds.btnNum1, ViewIds.btnNum2);
        multi.findViewById(ViewIds.okButton).performClick();

        // Keys 1, 2, 0 enter 120, then apply saves the reading and is expected to finish the
        // dialog.
        press(glu, ViewIds.button_1, ViewIds.button_2, ViewIds.button_0, ViewIds.button_apply);
        assertEquals(true, glu.isFinishing());

        MemoInputDialog memo = tap(ViewIds.memoText, MemoInputDialog.class);
        ((EditText) memo.findViewById(R.id.inpMemo)).setText("swam 30 minutes");
        memo.findViewById(R.id.btnMemoInputOK).performClick();
        assertEquals(true, memo.isFinishing());

        // Expected rows: glucose 120 in time zone 1 from glucoseZone1; insulin 8 under id 1 from
        // the single dialog, then 4 and 12 under ids 1 and 2 from the first two rows of the multi
        // dialog.
        assertEquals("120,1;", onThatDay("T_SMBG_DT", "GLUCOSE, TIME_ZONE"));
        assertEquals("8,1;4,1;12,2;", onThatDay("T_INSULIN_DT", "INSULIN, INSULIN_ID"));
        assertEquals("swam 30 minutes;", onThatDay("T_SMBGMEMO_DT", "MEMO"));

        // After the grid reloads, zone 2 stays empty and the picture icon stays hidden, since no
        // photo was picked.
        gridController.pause().resume();
        assertEquals("120", ((TextView) cell(ViewIds.glucoseZone1)).getText().toString());
        assertEquals("", ((TextView) cell(ViewIds.glucoseZone2)).getText().toString());
        assertEquals("swam 30 minutes", ((TextView) cell(ViewIds.memoText)).getText().toString());
        assertEquals(View.GONE, cell(ViewIds.memoPictureIcon).getVisibility());
    }

    @Test
    public void aPhotoPickedInTheMemoDialogIsSavedAndMarkedOnTheGrid() throws Exception {
        // The gallery read permission is granted first. The picked photo is a real 40x30 PNG
        // written to the cache folder, so it can be read as an image.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File photo = new File(app.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);

        MemoInputDialog memo = tap(ViewIds.memoText, MemoInputDialog.class);
        memo.BtnGetGallery_Click(null);
        ShadowActivity.IntentForResult picker = shadowOf(memo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The gallery's reply is delivered by hand as RESULT_OK with a file Uri pointing at the
        // PNG.
        shadowOf(memo).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) memo.findViewById(R.id.inpMemo)).setText("lunch out");
        memo.findViewById(R.id.btnMemoInputOK).performClick();

        // The second column is 1 only when PIC_DATA holds data, so this checks the memo text and
        // the stored picture together.
        assertEquals("lunch out,1;", onThatDay("T_SMBGMEMO_DT", "MEMO, PIC_DATA IS NOT NULL"));
        gridController.pause().resume();
        assertEquals(View.VISIBLE, cell(ViewIds.memoPictureIcon).getVisibility());
    }

    @Test
    public void aDayStillToComeIsRefused() {
        // Two steps forward from last month reach next month, whose 15th is still ahead of today.
        // A tap there must start nothing and show the future-date alert.
        grid.findViewById(ViewIds.nextMonthButton).performClick();
        grid.findViewById(ViewIds.nextMonthButton).performClick();

        cell(ViewIds.glucoseZone3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        assertNull(shadowOf(grid).getNextStartedActivity());
        assertEquals(app.getString(StringIds.futureDateMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
