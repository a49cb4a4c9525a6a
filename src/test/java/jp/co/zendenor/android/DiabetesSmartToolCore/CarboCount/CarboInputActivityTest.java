/*
 * Tests the bolus calculators CarboInputActivity2 and CarboInputActivity with the same typed
 * inputs. The first test opens CarboInputActivity2 from the MainMeal tab, checks the dose shown
 * and the row written to T_LOG_CARBO_COUNT. The second switches the carbohydrate type preference
 * to unit and checks the dose on CarboResultActivity. Both wait for the food database load that
 * the calculator starts before typing.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.meal.CarboCountDbHelper;
import app.meal.MenuDatabase;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainMeal;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class CarboInputActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        // The databases are opened and the carbo count helper reset before any calculator is
        // built.
        AppState.openDatabases(app);
        CarboCountDbHelper.resetInstance();
    }

    /** Types the ratio, insulin effect, current and target glucose (mg/dL) and carbohydrate. */
    private static void type(android.app.Activity screen, String ratio) {
        ((EditText) screen.findViewById(ViewIds.carboTypeEdit)).setText(ratio);
        ((EditText) screen.findViewById(ViewIds.fatEdit)).setText("50");
        ((EditText) screen.findViewById(ViewIds.carbEdit)).setText("200");
        ((EditText) screen.findViewById(ViewIds.fiberEdit)).setText("100");
        ((EditText) screen.findViewById(ViewIds.saltEdit)).setText("60");
    }

    /** Waits for the first-run load of the food DB that the calculator starts. */
    private static void waitForFoodDb(Application app) throws InterruptedException {
        // Counts menus every 50 ms until there are at least 9, for at most 100 tries, about 5 s.
        // It then sleeps 100 ms more and idles the main looper so that anything posted by the load
        // runs.
        for (int i = 0; i < 100 && new MenuDatabase(app).countMenus(0, 0, "") < 9; i++) Thread.sleep(50);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void totalDoseFromTheMealTabIsShownAndLogged() throws Exception {
        // MainMeal is started by explicit class name with DISP_MODE 21. Its CarboInput button must
        // open CarboInputActivity2.
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(app, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainMeal").putExtra("DISP_MODE", 21);
        MainMeal mealTab = Robolectric.buildActivity(MainMeal.class, start).setup().get();
        mealTab.findViewById(ViewIds.CarboInput_Button).performClick();
        Intent opened = shadowOf(mealTab).getNextStartedActivity();
        assertEquals(CarboInputActivity2.class.getName(), opened.getComponent().getClassName());
        CarboInputActivity2 calc = Robolectric.buildActivity(CarboInputActivity2.class, opened).setup().get();
        waitForFoodDb(app);

        // 60 g at 10 g per unit, and (200 - 100) / 50 for the glucose: 6 + 2 units
        type(calc, "10");
        calc.findViewById(ViewIds.calcTotalButton).performClick();
        assertEquals("8", ((TextView) calc.findViewById(ViewIds.giValueView)).getText().toString());
        // The log row shows where the typed values went: NOW_GLUCOSE is the 200 from carbEdit,
        // AIM_GLUCOSE the 100 from fiberEdit and CARBO_VALUE the 60 from saltEdit.
        Cursor log = AppState.mainDb.rawQuery("SELECT CAL_MODE, NOW_GLUCOSE, AIM_GLUCOSE, CARBO_VALUE, RESULT_VALUE FROM T_LOG_CARBO_COUNT", null);
        // One calculation writes exactly one log row.
        assertEquals(1, log.getCount());
        log.moveToFirst();
        assertEquals(1, log.getInt(0));
        assertEquals(200, log.getInt(1));
        assertEquals(100, log.getInt(2));
        assertEquals(60.0, log.getDouble(3), 0.001);
        assertEquals(8.0, log.getDouble(4), 0.001);
        // The cursor is closed once read.
        log.close();
    }

    @Test
    public void unitsPerCarbohydrateUnitFromTheSettingsGiveTheResultScreensDose() throws Exception {
        PrefActivity prefs = Robolectric.buildActivity(PrefActivity.class).setup().get();
        ((ListPreference) prefs.findPreference("carbocount_pref1_lst_carbo_type")).setValue("unit");
        CarboInputActivity calc = Robolectric.buildActivity(CarboInputActivity.class).setup().get();
        waitForFoodDb(app);

        // 60 g in units of 10 g at 1.5 insulin units each, and (200 - 100) / 50: 9 + 2 units
        type(calc, "1.5");
        // Here saving opens a separate result screen instead of showing the dose on the
        // calculator.
        calc.findViewById(ViewIds.saveButton).performClick();
        Intent result = shadowOf(calc).getNextStartedActivity();
        assertEquals(CarboResultActivity.class.getName(), result.getComponent().getClassName());
        CarboResultActivity screen = Robolectric.buildActivity(CarboResultActivity.class, result).setup().get();
        // The result screen shows one decimal and the word units, where the first test's
        // giValueView shows plain 8.
        assertEquals("11.0 units", ((TextView) screen.findViewById(ViewIds.totalDoseText)).getText().toString());
    }
}
