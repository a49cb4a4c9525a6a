/*
 * Hooks the hosting screen supplies: refresh the bar, and start a menu's activity.
 */
package app.navigation;

import android.app.Activity;
import android.view.View;

public interface NavCallback {
    void BottomNavBarUpdate(Activity activity);

    void Menu_StartActivity(Activity activity, View view);
}
