package jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.MenuListOther;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MenuTopTest {

    @Test
    public void peripheralCheckRowOfTheOtherTabOpensItsMenuWithTheTabBar() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        MenuListOther other = Robolectric.buildActivity(MenuListOther.class).setup().get();
        other.findViewById(ViewIds.pelriFen).performClick();
        Intent next = shadowOf(other).getNextStartedActivity();
        assertEquals(MenuTop.class.getName(), next.getComponent().getClassName());

        MenuTop menu = Robolectric.buildActivity(MenuTop.class, next).setup().get();

        assertFalse(menu.isFinishing());
        assertEquals(android.view.View.VISIBLE, menu.findViewById(ViewIds.layout_menu_sokuteistep).getVisibility());
    }
}
