/*
 * Walks the calorie balance screens with Robolectric. It checks the intake shown on
 * CalorieInOutGraph, the basal metabolism worked out on CalorieInOutBasalMetabolism and stored in
 * shared preferences, and the weight-loss challenge figures. It also checks that cancelling the
 * number input leaves the weight as typed. Click handlers on the graph are called directly with a
 * throwaway View. Each screen they start is then built from the intent the shadow recorded. The
 * two text helpers read a TextView by id, one from an activity and one from a list row.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CalorieInOut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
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

import app.db.MealRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** Calorie balance: the basal metabolism and the weight-loss challenge set from the graph, and the month's list. */
@RunWith(RobolectricTestRunner.class)
public class CalorieBalanceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /**
     * Finds the view by id on the screen and returns its current text as a String. A same-named
     * overload below does this for a row view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the field's text directly, without opening the number-input screen the buttons start.
     */
    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void basalMetabolismIsCalculatedAndTodaysMealsAreListed() {
        Calendar now = Calendar.getInstance();
        // The meal is written straight into the table for today with DELETE_FLG 0. The graph is
        // expected to show its 650 as today's intake, and the list is expected to show it as a
        // row.
        ContentValues meal = new ContentValues();
        meal.put("MEAS_YEAR", now.get(Calendar.YEAR));
        meal.put("MEAS_MONTH", now.get(Calendar.MONTH) + 1);
        meal.put("MEAS_DAY", now.get(Calendar.DATE));
        meal.put("CALORIE", 650);
        meal.put("DELETE_FLG", 0);
        AppState.mainDb.insert(MealRecord.getTableName(), null, meal);

        CalorieInOutGraph graph = Robolectric.buildActivity(CalorieInOutGraph.class).setup().get();
        assertEquals("650", text(graph, ViewIds.intakeCalorieValue));
        // Btn_Click_basal starts the basal screen. Its intent is taken from the graph's shadow and
        // used to build the screen.
        graph.Btn_Click_basal(new View(graph));
        CalorieInOutBasalMetabolism basal = Robolectric.buildActivity(CalorieInOutBasalMetabolism.class,
                shadowOf(graph).getNextStartedActivity()).setup().get();
        basal.findViewById(ViewIds.Male).performClick();
        type(basal, ViewIds.Weight, "60");
        type(basal, ViewIds.Height, "170");
        type(basal, ViewIds.EditAge, "40");
        basal.Btn_Click_CalcMetabo(new View(basal));
        // Male, 60 kg, 170 cm and 40 years are expected to give 1481.
        assertEquals("1481", text(basal, ViewIds.EditBasalMetabolism));
        basal.BtnInput_Click(new View(basal));
        // BtnInput_Click stores the value under basalMetabolism in the BasalMetabolism
        // preferences. Mode 0 is the private mode.
        assertEquals("1481", app.getSharedPreferences("BasalMetabolism", 0).getString("basalMetabolism", ""));

        graph.Btn_Click_list(new View(graph));
        CalorieInOutList list = Robolectric.buildActivity(CalorieInOutList.class, shadowOf(graph).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(ViewIds.historyList);
        // Row 0 is built through the adapter and carries the 650 meal inserted above.
        assertEquals("650", text(rows.getAdapter().getView(0, null, rows), ViewIds.calorieText));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void weightLossChallengeIsShownFromItsFirstDay() {
        CalorieInOutGraph graph = Robolectric.buildActivity(CalorieInOutGraph.class).setup().get();
        graph.Btn_Click_Set(new View(graph));
        Intent set = shadowOf(graph).getNextStartedActivity();
        assertEquals(CalorieInOutWeightLoss.class.getName(), set.getComponent().getClassName());
        CalorieInOutWeightLoss loss = Robolectric.buildActivity(CalorieInOutWeightLoss.class, set).setup().get();
        loss.findViewById(ViewIds.challengeOnRadio).performClick();
        type(loss, ViewIds.lossKgEdit, "3");
        type(loss, ViewIds.lossMonthsEdit, "2");
        // Saved with a null view. The graph is then built anew so that it shows the challenge just
        // stored.
        loss.BtnSave_Click(null);

        graph = Robolectric.buildActivity(CalorieInOutGraph.class).setup().get();
        // For 3 kg over 2 months the expected figures agree with each other: 21,600 spread over a
        // 60-day period is 360 a day.
        assertEquals("21,600", text(graph, ViewIds.totalText));
        assertEquals("360", text(graph, ViewIds.targetText));
        assertEquals("60", text(graph, ViewIds.periodText));
        // The graph is opened the same day the challenge was saved, so it shows day 1.
        assertEquals("Day 1 of the challenge", text(graph, ViewIds.daysText));
    }

    @Test
    public void cancellingTheNumberInputKeepsTheEnteredWeight() {
        CalorieInOutBasalMetabolism basal = Robolectric.buildActivity(CalorieInOutBasalMetabolism.class).setup().get();
        type(basal, ViewIds.Weight, "60");
        // Opens the number-input screen for the weight. Its started intent is answered below with
        // a cancel.
        basal.BtnInputWeight_Click(new View(basal));
        // the input's cancel button finishes with no result intent
        shadowOf(basal).receiveResult(shadowOf(basal).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("60", text(basal, ViewIds.Weight));
    }
}
