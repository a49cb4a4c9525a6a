/*
 * Shows the tab bar that moves between the walk and activity graph and list screens, and disables
 * the button for the screen on display. Each button starts its screen by explicit class name and
 * then finishes the current activity, so switching tabs replaces the screen rather than stacking
 * it.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public final class NoteTabController {
    private static final String TAG = NoteBookConfig.TAG;

    public static void showTab(NoteBookConfig noteBookConf, Activity activity, NoteBookConfig.NoteScreen currentScreen) {
        // With both switches off, the tab rows are left exactly as the layout defines them.
        if (!NoteBookConfig.walkEnabled && !NoteBookConfig.activityEnabled) {
            return;
        }
        // The other tab row is hidden whenever this one is shown, and a layout without that row is
        // accepted.
        LinearLayout hiddenTab2 = (LinearLayout) activity.findViewById(ViewIds.hiddenTabLayout);
        if (hiddenTab2 != null) {
            hiddenTab2.setVisibility(View.GONE);
        }
        LinearLayout gluTab = (LinearLayout) activity.findViewById(ViewIds.gluTabLayout);
        // The four buttons below are used without null checks, so any layout that contains
        // gluTabLayout has to contain all four.
        if (gluTab == null) {
            Log.e(TAG, "GluTab is no exist.");
            return;
        }
        gluTab.setVisibility(View.VISIBLE);
        Button walkGraphButton2 = (Button) activity.findViewById(ViewIds.walkGraphButton);
        Button walkListButton2 = (Button) activity.findViewById(ViewIds.walkListButton);
        Button activityGraphButton2 = (Button) activity.findViewById(ViewIds.activityGraphButton);
        Button activityListButton2 = (Button) activity.findViewById(ViewIds.activityListButton);
        // The button for the screen currently shown is disabled
        if (currentScreen == NoteBookConfig.NoteScreen.WALK_GRAPH) {
            walkGraphButton2.setEnabled(false);
        } else if (currentScreen == NoteBookConfig.NoteScreen.WALK_LIST) {
            walkListButton2.setEnabled(false);
        } else if (currentScreen == NoteBookConfig.NoteScreen.ACTIVITY_GRAPH) {
            activityGraphButton2.setEnabled(false);
        } else if (currentScreen == NoteBookConfig.NoteScreen.ACTIVITY_LIST) {
            activityListButton2.setEnabled(false);
        }
        // Listeners go on all four buttons, including the disabled one, which receives no clicks
        // while disabled.
        walkGraphButton2.setOnClickListener(v -> {
            Intent it = new Intent(Intent.ACTION_MAIN);
            // Only the walk graph screen gets an extra: KIKAN_ID, set to 3.
            it.putExtra("KIKAN_ID", 3);
            it.setClassName(AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.GraphJikeiActivity3");
            activity.startActivity(it);
            // Finishing right after startActivity removes this screen from the back stack, so Back
            // from the new screen does not return here.
            activity.finish();
        });
        walkListButton2.setOnClickListener(v -> {
            Intent it = new Intent(Intent.ACTION_MAIN);
            it.setClassName(AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkDisp2");
            activity.startActivity(it);
            activity.finish();
        });
        activityGraphButton2.setOnClickListener(v -> {
            Intent it = new Intent(Intent.ACTION_MAIN);
            it.setClassName(AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.ActivityExtGraph3");
            activity.startActivity(it);
            activity.finish();
        });
        activityListButton2.setOnClickListener(v -> {
            Intent it = new Intent(Intent.ACTION_MAIN);
            it.setClassName(AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.ActivityExtDisp2");
            activity.startActivity(it);
            activity.finish();
        });
    }
}
