/*
 * Robolectric tests that follow the peripheral-check screens the way a user moves through them.
 * Each test points AppState at the test application and opens its databases. It then clicks a view
 * and builds the next activity from the intent the previous one recorded, so every screen runs
 * with the extras its caller put in. The save test goes from the menu to the step list, the
 * measurement step and the glucose keypad, hands the keypad's result back by hand, then checks the
 * stored record and the history row. The month test seeds the check table directly with SQL.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.db.CheckRecord;
import app.measure.MeasurementRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.MenuListOther;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * The Robolectric runner supplies an in-process Android framework, so activities, dialogs and the
 * main looper can be driven without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTopTest {

    @Test
    public void peripheralCheckRowOfTheOtherTabOpensItsMenuWithTheTabBar() {
        Application app = RuntimeEnvironment.getApplication();
        // AppState keeps the context in a static field, so each test sets it again before opening
        // the databases instead of relying on a value left by an earlier test.
        AppState.appContext = app;
        AppState.openDatabases(app);
        MenuListOther other = Robolectric.buildActivity(MenuListOther.class).setup().get();
        // The click only records the started intent on the shadow; no MenuTop exists until it is
        // built from that intent below.
        other.findViewById(ViewIds.pelriFen).performClick();
        Intent next = shadowOf(other).getNextStartedActivity();
        assertEquals(MenuTop.class.getName(), next.getComponent().getClassName());

        // The menu is built from the intent the other tab started, so it receives the same extras
        // it would get in the app.
        MenuTop menu = Robolectric.buildActivity(MenuTop.class, next).setup().get();

        assertFalse(menu.isFinishing());
        // A visible step row shows that the menu laid out its content rather than finishing at
        // once.
        assertEquals(android.view.View.VISIBLE, menu.findViewById(ViewIds.layout_menu_sokuteistep).getVisibility());
    }

    @Test
    public void measurementAfterAMealIsSavedAndListedInTheHistory() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // This menu instance stays alive for the whole test and is used again later to open the
        // history.
        MenuTop menu = Robolectric.buildActivity(MenuTop.class).setup().get();
        menu.findViewById(ViewIds.layout_menu_sokuteistep).performClick();
        Main main = Robolectric.buildActivity(Main.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The first child of the first row is the entry that leads to the measurement step screen.
        ViewGroup rows = main.findViewById(ViewIds.layout_main);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();

        // The controller is kept, not just the activity, so the test can also deliver window
        // focus, which setup() does not send.
        ActivityController<SokuteiStep> stepController = Robolectric.buildActivity(SokuteiStep.class, shadowOf(main).getNextStartedActivity()).setup();
        stepController.windowFocusChanged(true);
        SokuteiStep step = stepController.get();
        step.findViewById(ViewIds.btnMeas01).performClick();
        // The keypad is started for a result; the recorded intent is needed later to route that
        // result back.
        ShadowActivity.IntentForResult input = shadowOf(step).getNextStartedActivityForResult();
        GluInput glu = Robolectric.buildActivity(GluInput.class, input.intent).setup().get();
        // Keys 1, 2 and 8 followed by the input key enter a reading of 128.
        glu.findViewById(ViewIds.btn1).performClick();
        glu.findViewById(ViewIds.btn2).performClick();
        glu.findViewById(ViewIds.btn8).performClick();
        glu.findViewById(ViewIds.btnInput).performClick();
        // Separately built activities do not pass results to each other, so the keypad's result
        // code and intent are fed back by hand. Passing the request intent lets the shadow find
        // the request code it recorded for it.
        shadowOf(step).receiveResult(input.intent, shadowOf(glu).getResultCode(), shadowOf(glu).getResultIntent());
        step.findViewById(ViewIds.btnSave).performClick();
        // not every slot is filled: the user saves anyway
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending tasks lets any work posted by the dialog click finish
        // before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<MeasurementRecord> saved = new ArrayList<>();
        // loadAll fills the list and returns the number of records, and exactly one must have been
        // saved.
        assertEquals(1, new CheckRecord().loadAll(saved));

        menu.findViewById(ViewIds.layout_menu_sokuteistepview).performClick();
        ChallengeDisp history = Robolectric.buildActivity(ChallengeDisp.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(ViewIds.lst_meas_date);
        assertEquals(1, list.getAdapter().getCount());
        // The info text stays hidden while the list has rows; the month test below shows it
        // appearing for an empty month.
        assertEquals(View.GONE, history.findViewById(ViewIds.txt_info).getVisibility());
        // the row is headed by the day the check was saved on
        ArrayList<CheckRecord> stored = new ArrayList<>();
        // The range from year 0 to the end of year 9999 matches any date, so the check just saved
        // is found whatever the clock says.
        new CheckRecord().collectInRange(stored, 0, 0, 0, 9999, 12, 31);
        CheckRecord check = stored.get(0);
        View row = list.getAdapter().getView(0, null, list);
        // The expected label is built from the stored record's own date through the same
        // formatter, so the assertion does not depend on when the test runs.
        assertEquals(AppState.formatDate(check.getYear9(), check.getMonth9(), check.getDay()),
                ((TextView) row.findViewById(ViewIds.dateText)).getText().toString());
    }

    @Test
    public void historyListsTheMonthOnItsLabel() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        AppState.openDatabases(AppState.appContext);
        Calendar now = Calendar.getInstance();
        // The row is inserted straight into the table with today's date (month made 1-based) and
        // DELETE_FLG 0, bypassing the entry screens.
        AppState.mainDb.execSQL("INSERT INTO T_CHECK_RIREKI (MEAS_YEAR, MEAS_MONTH, MEAS_DAY, DELETE_FLG) VALUES (?, ?, ?, 0)",
                new Object[] {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)});

        // Built without an intent, the history opens on the current month and so lists the seeded
        // row.
        ChallengeDisp history = Robolectric.buildActivity(ChallengeDisp.class).setup().get();
        ListView list = history.findViewById(ViewIds.lst_meas_date);
        assertEquals(1, list.getAdapter().getCount());
        // Moving to the previous month leaves no rows, and the info text becomes visible.
        history.findViewById(ViewIds.btn_prev_month).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(ViewIds.txt_info).getVisibility());
        // Moving forward again returns to the current month and its single row.
        history.findViewById(ViewIds.btn_next_month).performClick();
        assertEquals(1, list.getAdapter().getCount());
    }
}
