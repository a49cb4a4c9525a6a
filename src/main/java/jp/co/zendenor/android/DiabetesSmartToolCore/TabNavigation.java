/*
 * Turns an activity's graph/list tab bar on when FeatureFlags.isEnabled or
 * AppVariantChecker.isOfficialBuild returns true; with both false nothing changes. setupTabSwitch
 * hides the hidden-tab layout and shows the tab layout. It disables the button for the current
 * tab. The other button gets a listener that starts the activity named by packageName and
 * className and finishes the caller.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import device.FeatureFlags;
import app.modes.AppVariantChecker;

public final class TabNavigation {
    static {
        // Reading TAG initialises TabConstants when this class loads, since TAG comes from a
        // method call rather than a constant.
        String tag = TabConstants.TAG;
    }

    public static void setupTabSwitch(TabConstants tabConstants, final Activity activity, TabConstants.TabType tabType, final String packageName, final String className) {
        boolean featureEnabled = FeatureFlags.isEnabled();
        boolean officialBuild = AppVariantChecker.isOfficialBuild();
        if (featureEnabled || officialBuild) {
            LinearLayout hiddenTabLayout = (LinearLayout) activity.findViewById(ViewIds.hiddenTabLayout);
            if (hiddenTabLayout != null) {
                hiddenTabLayout.setVisibility(View.GONE);
            }
            LinearLayout graphListTabLayout = (LinearLayout) activity.findViewById(ViewIds.graphListTabLayout);
            // Without the tab layout it logs and returns before any button is touched; the hidden
            // layout has already been set GONE.
            if (graphListTabLayout == null) {
                Log.e(TabConstants.TAG, "graph/list tab  is no exist.");
                return;
            }
            graphListTabLayout.setVisibility(View.VISIBLE);
            // Switches to the other tab's activity and closes this one
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_MAIN with an explicit class opens the target activity directly;
                    // finish then removes this one, so Back does not return to it.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(packageName, className);
                    activity.startActivity(intent);
                    activity.finish();
                }
            };
            // The buttons are used without null checks, so any layout holding graphListTabLayout
            // must also hold both buttons.
            Button graphTabButton = (Button) activity.findViewById(ViewIds.graphTabButton);
            Button listTabButton = (Button) activity.findViewById(ViewIds.listTabButton);
            // A tabType matching neither branch, such as null, leaves both buttons enabled with no
            // listener.
            if (tabType == TabConstants.TabType.TAB_GRAPH) {
                graphTabButton.setEnabled(false);
                listTabButton.setOnClickListener(listener);
            } else if (tabType == TabConstants.TabType.TAB_LIST) {
                listTabButton.setEnabled(false);
                graphTabButton.setOnClickListener(listener);
            }
        }
    }
}
