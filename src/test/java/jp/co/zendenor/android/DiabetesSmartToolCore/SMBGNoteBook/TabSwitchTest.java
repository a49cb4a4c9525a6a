/*
 * Robolectric tests for moving between screens through the bottom bar and the pump menu. Each step
 * clicks a view, takes the intent the click started from the activity's shadow, checks the target
 * class name, and then builds the next activity from that same intent, so its extras carry over.
 * setUp hands AppState the per-test application and opens the databases before any screen is
 * built.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.MenuDisp;
import jp.co.zendenor.android.DiabetesSmartToolCore.MenuListOther;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class TabSwitchTest {
    /**
     * Prefix that is joined to class names to compare against `getComponent().getClassName()`.
     */
    private static final String CORE = "jp.co.zendenor.android.DiabetesSmartToolCore.";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is a static shared by all screens, so it is set again for each test's new
        // application before the databases are opened.
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /**
     * Clicks the view and returns the intent that the click started. Robolectric returns null if
     * nothing was started, and the caller's `getComponent()` would then throw.
     */
    private static Intent tab(Activity from, int navButton) {
        from.findViewById(navButton).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void bottomBarSwitchesBetweenTheTabs() {
        // opened on its menu page, as the start screen and the widget open it
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(app, CORE + "SMBGNoteBook.MainMeal").putExtra("DISP_MODE", 21);
        // `setup()` drives the activity through create, start and resume, so the bar is laid out
        // and clickable.
        MainMeal meal = Robolectric.buildActivity(MainMeal.class, start).setup().get();

        Intent vital = tab(meal, ViewIds.navButton3);
        assertEquals(CORE + "SMBGNoteBook.MainVital", vital.getComponent().getClassName());
        MainVital vitals = Robolectric.buildActivity(MainVital.class, vital).setup().get();

        Intent other = tab(vitals, ViewIds.navButton4);
        assertEquals(CORE + "MenuListOther", other.getComponent().getClassName());
        MenuListOther others = Robolectric.buildActivity(MenuListOther.class, other).setup().get();

        Intent back = tab(others, ViewIds.navButton2);
        assertEquals(CORE + "SMBGNoteBook.MainMeal", back.getComponent().getClassName());
    }

    @Test
    public void pumpRecordsMenusGraphButtonOpensTheNotebooksGraphPage() {
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        // On this screen the view with id bottom_layout is what leads to the pump's MenuDisp.
        Intent pump = tab(home, ViewIds.bottom_layout);
        assertEquals(CORE + "CSIIPomp.MenuDisp", pump.getComponent().getClassName());
        MenuDisp menu = Robolectric.buildActivity(MenuDisp.class, pump).setup().get();

        Intent graph = tab(menu, ViewIds.thirdModeButton);
        assertEquals(CORE + "SMBGNoteBook.MainSMBG", graph.getComponent().getClassName());
        // The default of 0 makes the test fail if DISP_MODE is missing. 23 differs from the 21
        // that MainMeal was opened with.
        assertEquals(23, graph.getIntExtra("DISP_MODE", 0));
    }
}
