/*
 * Robolectric tests that reach the menu top screen from the meal tab and follow its buttons into
 * the category browser and the keyword search, checking the rows each list shows. setUp points
 * AppState at the test application, opens its databases and resets the CarboCountDbHelper instance
 * before any screen is built. openFromMealTab clicks the meal tab's menu button and builds the
 * activity that click started. It then waits until the menu database holds nine foods and idles
 * the main looper, so every test begins with a filled food table. Each child screen is built from
 * the next started intent read off the parent's shadow.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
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
public class MenuTopActivityTest {
    private static final String PKG = "jp.co.zendenor.android.DiabetesSmartToolCore.";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        AppState.appStarted = true; // set by the start screen
        // Reset before any screen is built, so the screens in each test get their helper only
        // after this point.
        CarboCountDbHelper.resetInstance();
    }

    /** Opens the menu top from the meal tab and waits for the first-run load of the food DB. */
    private MenuTopActivity openFromMealTab() throws Exception {
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(app, PKG + "SMBGNoteBook.MainMeal").putExtra("DISP_MODE", 21);
        MainMeal meal = Robolectric.buildActivity(MainMeal.class, start).setup().get();
        meal.findViewById(ViewIds.Menu_Button).performClick();
        Intent opened = shadowOf(meal).getNextStartedActivity();
        // The click must start the menu top; the intent's target is checked before use, so a wrong
        // target fails here rather than later.
        assertEquals(PKG + "CarboCount.MenuTopActivity", opened.getComponent().getClassName());
        MenuTopActivity top = Robolectric.buildActivity(MenuTopActivity.class, opened).setup().get();
        MenuDatabase menus = new MenuDatabase(app);
        // Polls at most 100 times with 50 ms sleeps, about 5 s, until countMenus reports nine
        // foods; on timeout the loop just ends and a slow load shows up as a failed assertion
        // later.
        for (int i = 0; i < 100 && menus.countMenus(0, 0, "") < 9; i++) Thread.sleep(50);
        // The extra sleep and the looper idle let UI work posted after the load run before the
        // caller touches the screen.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    private static String row(ListView list, int i) {
        // The item's toString is what the tests compare: a food name, a newline, then its
        // carbohydrate and energy line.
        return list.getAdapter().getItem(i).toString();
    }

    @Test
    public void categoryBrowseListsTheFoodsOfTheTappedCategoryWithCarbohydrateAndEnergy() throws Exception {
        MenuTopActivity top = openFromMealTab();
        top.findViewById(ViewIds.btnListCategory).performClick();
        Intent opened = shadowOf(top).getNextStartedActivity();
        MenuListCtgActivity ctg = Robolectric.buildActivity(MenuListCtgActivity.class, opened).setup().get();

        ListView list = ctg.findViewById(ViewIds.ctgList);
        // Four categories at the top level; position 2 is the one tapped next.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("果実類", row(list, 2));
        // Tapping a category refills the same adapter with its foods, so the list reference stays
        // valid while the count falls from 4 to 2.
        list.performItemClick(null, 2, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("バナナ\nCarbohydrate 22.5 g / 86 kcal", row(list, 0));
        assertEquals("りんご\nCarbohydrate 14.6 g / 54 kcal", row(list, 1));

        // Back returns the list to the category level instead of finishing the screen, as the
        // count of 4 shows.
        ctg.BtnBack_Click(null);
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void keywordSearchFindsFoodsByNameOrKeyword() throws Exception {
        MenuTopActivity top = openFromMealTab();
        top.findViewById(ViewIds.btnKeyInput).performClick();
        Intent opened = shadowOf(top).getNextStartedActivity();
        MenuKeyInputActivity key = Robolectric.buildActivity(MenuKeyInputActivity.class, opened).setup().get();

        ((EditText) key.findViewById(ViewIds.keywordEdit)).setText("potato");
        // The English term matches two foods whose names are written in Japanese, so the search
        // looks at more than the name.
        key.findViewById(ViewIds.btnSearch).performClick();
        ListView list = key.findViewById(ViewIds.foodList);
        assertEquals("2 foods found", ((TextView) key.findViewById(ViewIds.searchCountText)).getText().toString());
        assertEquals("じゃがいも\nCarbohydrate 17.6 g / 76 kcal", row(list, 0));
        assertEquals("さつまいも\nCarbohydrate 31.5 g / 132 kcal", row(list, 1));
    }

    @Test
    public void foodDbIsLoadedOnceAndAChildsResultClosesTheMenuTop() throws Exception {
        MenuTopActivity top = openFromMealTab();
        // a second opening finds the categories and loads nothing again
        Robolectric.buildActivity(MenuTopActivity.class, new Intent(app, MenuTopActivity.class)).setup();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Still nine after the second opening and its wait, so the foods were not added twice.
        assertEquals(9, new MenuDatabase(app).countMenus(0, 0, ""));

        // result codes 1 to 3 from a child are handed up and close this screen; others keep it open
        top.findViewById(ViewIds.btnKeyInput).performClick();
        Intent child = shadowOf(top).getNextStartedActivity();
        // A cancelled child is not handed up, and the menu top stays open.
        shadowOf(top).receiveResult(child, Activity.RESULT_CANCELED, null);
        assertTrue(!top.isFinishing());
        top.findViewById(ViewIds.btnKeyInput).performClick();
        child = shadowOf(top).getNextStartedActivity();
        // Code 2 becomes this screen's own result code and finishes it.
        shadowOf(top).receiveResult(child, 2, null);
        assertTrue(top.isFinishing());
        assertEquals(2, shadowOf(top).getResultCode());
    }
}
