/*
 * Lets navigation report each selected mode number and build an intent from MetaSetting.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;

import app.db.MetaSetting;

public interface NavigationCallback {
    void onModeSelected(Activity activity, int modeId);

    Intent createIntent(MetaSetting dbMeta);
}
