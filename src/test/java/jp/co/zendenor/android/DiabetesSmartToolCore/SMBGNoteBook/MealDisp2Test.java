/*
 * A Robolectric test for the day meal list MealDisp2. It stores meals on two consecutive days
 * through MealDisp3Test.saveMeal and opens the list for the first day with date extras. It then
 * moves to the next day and opens one meal for editing. It checks the row counts and the values
 * handed to MealInput.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MealDisp2Test {
    private static final String PKG = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    @Test
    public void dayListShowsThatDaysMealsMovesByDayAndOpensOneForEditing() {
        // The first day, five days ago, holds one breakfast. The next day holds a 12:00 meal of
        // type 2 with 650 kcal and a 19:00 meal of type 3 with 800 kcal.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -5);
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DATE, 1);
        MealDisp3Test.saveMeal(day, 8, 1, 45, 400);
        MealDisp3Test.saveMeal(next, 12, 2, 70, 650);
        MealDisp3Test.saveMeal(next, 19, 3, 90, 800);
        // opened for a day, as the log's meal chart opens it
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(app, PKG + "MealDisp2")
                .putExtra("MeasYear", day.get(Calendar.YEAR))
                .putExtra("MeasMonth", day.get(Calendar.MONTH) + 1)
                .putExtra("MeasDay", day.get(Calendar.DAY_OF_MONTH));
        // The date extras choose which day is listed first; month is again Calendar.MONTH + 1.
        MealDisp2 meals = Robolectric.buildActivity(MealDisp2.class, start).setup().get();

        ListView list = meals.findViewById(ViewIds.listMeal);
        // Only the first day's single meal is listed.
        assertEquals(1, list.getAdapter().getCount());

        // The next-day button refills the same ListView, which now shows the two meals of the
        // following day.
        meals.findViewById(ViewIds.btnNextDay).performClick();
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 yields the 19:00 meal (type 3, 800 kcal), so the day's meals are listed in
        // time order.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);

        Intent edit = shadowOf(meals).getNextStartedActivity();
        assertEquals(PKG + "MealInput", edit.getComponent().getClassName());
        assertEquals(800, edit.getIntExtra("CalorieDT", 0));
        assertEquals(3, edit.getIntExtra("MealType", 0));
        // saveMeal attaches no picture, and the edit intent marks this with "no".
        assertEquals("no", edit.getStringExtra("PicMealFlg"));
    }
}
