/*
 * Robolectric tests for the monthly meal list MealDisp3, opened from the meal tab of MainMeal or
 * directly. setUp makes AsyncTasks run at once on the calling thread, and each test idles the main
 * looper after a load so that results are delivered before the adapter is read. saveMeal is
 * package-visible and is also used by MealDisp2Test. The second test checks that sorting reverses
 * the day order and that only the first meal of each day carries that day's totals.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.db.MealRecord;
import app.glucose2.Measurement;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MealDisp3Test {
    private static final String PKG = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // the month's meals load in an AsyncTask: run it in place, then deliver its result
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Resetting the shadow returns AsyncTask to its default executor, so the in-place runner
        // does not reach other test classes.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Stores one meal at hour:00 with an empty comment and recipe id and with sync timestamps of
     * now. Month is Calendar.MONTH + 1.
     */
    static void saveMeal(Calendar day, int hour, int type, double carbo, int calorie) {
        MealRecord meal = new MealRecord();
        meal.setYear(day.get(Calendar.YEAR));
        meal.setMonth(day.get(Calendar.MONTH) + 1);
        meal.setDay(day.get(Calendar.DAY_OF_MONTH));
        meal.setMeasHour(hour);
        meal.setMeasMinute(0);
        meal.setMealType(type);
        meal.setCarbo(carbo);
        meal.setCalorie(calorie);
        meal.setComment("");
        meal.setRecipeId("");
        meal.setSyncEntDatetime(AppState.currentTimestamp());
        meal.setSyncKeyDatetime(AppState.currentTimestamp());
        meal.insertRecord(AppState.mainDb);
    }

    @Test
    public void mealTabOpensTheMonthsMealsMovesByMonthAndOpensAMealForEditing() {
        Calendar thisMonth = Calendar.getInstance();
        // Day 1 is used so that moving back one month keeps the same day number in both months.
        thisMonth.set(Calendar.DAY_OF_MONTH, 1);
        Calendar lastMonth = (Calendar) thisMonth.clone();
        lastMonth.add(Calendar.MONTH, -1);
        // This month has two meals, of types 1 and 2; last month has one meal, of type 3.
        saveMeal(thisMonth, 8, 1, 60.5, 500);
        saveMeal(thisMonth, 12, 2, 70, 650);
        saveMeal(lastMonth, 19, 3, 80, 720);
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(app, PKG + "MainMeal").putExtra("DISP_MODE", 21);
        MainMeal meal = Robolectric.buildActivity(MainMeal.class, start).setup().get();

        meal.findViewById(ViewIds.MealDisp_Button).performClick();
        Intent opened = shadowOf(meal).getNextStartedActivity();
        assertEquals(PKG + "MealDisp3", opened.getComponent().getClassName());
        MealDisp3 meals = Robolectric.buildActivity(MealDisp3.class, opened).setup().get();
        // The load runs in place, but its result still has to be delivered on the main looper
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = meals.findViewById(ViewIds.mealList);
        // Two meals this month: the type 1 counter reads 1 and the type 3 counter reads 0.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1", ((TextView) meals.findViewById(ViewIds.mealTypeCount1)).getText().toString());
        assertEquals("0", ((TextView) meals.findViewById(ViewIds.mealTypeCount3)).getText().toString());

        // After moving to the previous month, the list and counters describe only last month's
        // type 3 meal.
        meals.findViewById(ViewIds.prevMonthButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", ((TextView) meals.findViewById(ViewIds.mealTypeCount3)).getText().toString());
        assertEquals("0", ((TextView) meals.findViewById(ViewIds.mealTypeCount1)).getText().toString());

        // The only row left is last month's meal, so its edit intent carries 80 g, 720 kcal and
        // last month's number.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent edit = shadowOf(meals).getNextStartedActivity();
        assertEquals(PKG + "MealInput", edit.getComponent().getClassName());
        assertEquals(80.0, edit.getDoubleExtra("CarboDT", 0), 0.001);
        assertEquals(720, edit.getIntExtra("CalorieDT", 0));
        assertEquals(lastMonth.get(Calendar.MONTH) + 1, edit.getIntExtra("MeasMonth", 0));
    }

    @Test
    public void sortFlipsTheDaysAndOnlyEachDaysFirstMealCarriesTheDayTotals() {
        // Day 1 holds one meal (10 g, 100 kcal). Day 2 holds an 8:00 meal (20 g, 200 kcal) and a
        // 12:00 meal (30.5 g, 300 kcal).
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar second = (Calendar) first.clone();
        second.set(Calendar.DAY_OF_MONTH, 2);
        saveMeal(first, 8, 1, 10, 100);
        saveMeal(second, 8, 1, 20, 200);
        saveMeal(second, 12, 2, 30.5, 300);
        MealDisp3 meals = Robolectric.buildActivity(MealDisp3.class,
                new Intent(Intent.ACTION_MAIN).setClassName(app, PKG + "MealDisp3")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = meals.findViewById(ViewIds.mealList);
        // In the default order the first item belongs to day 1.
        assertEquals(1, ((Measurement) list.getAdapter().getItem(0)).getDay());

        // The sort handler is called directly; the looper is idled so the reordered list is
        // delivered.
        meals.BtnSort_Click(null);
        shadowOf(Looper.getMainLooper()).idle();
        // After sorting, day 2 comes first, and its 8:00 meal leads that day.
        Measurement top = (Measurement) list.getAdapter().getItem(0);
        Measurement sameDay = (Measurement) list.getAdapter().getItem(1);
        assertEquals(2, top.getDay());
        assertEquals(8, top.getHour());
        assertEquals(true, top.isValid());
        // The first meal of day 2 carries the day's totals: 200 + 300 = 500 kcal as its note and
        // 20 + 30.5 = 50.5 g as its label.
        assertEquals("500", top.getNote());
        assertEquals("50.5", top.getLabel());
        // The second meal of the same day is not valid, while day 1's only meal at position 2 is
        // valid again.
        assertEquals(false, sameDay.isValid());
        assertEquals(true, ((Measurement) list.getAdapter().getItem(2)).isValid());
    }
}
