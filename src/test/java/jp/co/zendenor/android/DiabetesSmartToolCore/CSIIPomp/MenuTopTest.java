/*
 * One test builds MenuTop directly, checks that its bolus list row starts BolusDtList, and that
 * clicking the event graph-mode radio stores 1 as the daily graph setting.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.MetaSetting;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** CSIIPomp.MenuTop, the combined pump menu that nothing opens: a row opens its screen, the mode is saved. */
@RunWith(RobolectricTestRunner.class)
public class MenuTopTest {

    @Test
    public void rowOpensItsScreenAndGraphModeIsSaved() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        // There is no @Before here, so the context and databases are set inside the test.
        AppState.openDatabases(app);
        MenuTop menu = Robolectric.buildActivity(MenuTop.class).setup().get();

        menu.findViewById(ViewIds.bolusDtListButton).performClick();
        assertEquals(BolusDtList.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        ((RadioButton) menu.findViewById(ViewIds.dailyGraphModeEvent)).performClick();
        // A new MetaSetting loaded from the database shows what was stored, not what the menu
        // holds in memory.
        MetaSetting saved = new MetaSetting();
        saved.loadFromDb();
        assertEquals(1, saved.getCsiiDailygraphDispKbn());
    }
}
