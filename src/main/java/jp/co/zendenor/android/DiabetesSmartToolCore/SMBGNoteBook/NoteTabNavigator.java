/*
 * Turns on a notebook screen's glucose tab bar and wires its four buttons to start sibling screens
 * by explicit class name. setupTabButtons returns early when both feature switches are off or the
 * layout has no glu_tab. Otherwise, it hides the back header, disables the button for the current
 * destination so a screen cannot relaunch itself, and attaches click listeners. Some listeners
 * finish the current activity after starting the next one and some leave it on the back stack.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public final class NoteTabNavigator {

    private static final String logTag = NoteBookConfig2.logTag;

    /**
     * context is cast to Context when the separate-graph button is clicked, so the object passed
     * must also be a Context, for example the activity itself.
     */
    public static void setupTabButtons(final NoteBookConfig2 context, final Activity activity, NoteBookConfig2.NoteDestination destination) {
        // Either switch alone is enough to show the tab bar.
        if (!NoteBookConfig2.isTabFeatureOn && !NoteBookConfig2.isGraphFeatureOn) {
            return;
        }

        LinearLayout backHeader = (LinearLayout)activity.findViewById(R.id.back_header);
        if (null != backHeader) {
            backHeader.setVisibility(View.GONE);
        }

        LinearLayout tabLayout = (LinearLayout)activity.findViewById(R.id.glu_tab);
        if (tabLayout == null) {
            Log.e(logTag, "GluTab is no exist.");
            return;
        }

        tabLayout.setVisibility(View.VISIBLE);

        // These are used without null checks, so any layout that has glu_tab must contain all four
        // buttons.
        final Button jikGraphBtn = (Button)activity.findViewById(R.id.jik_graph_button);
        final Button hendouBtn = (Button)activity.findViewById(R.id.hendou_button);
        final Button sepaBtn = (Button)activity.findViewById(R.id.sepa_button);
        final Button logBtn = (Button)activity.findViewById(R.id.daily_log_button);

        // A destination outside these four leaves every button enabled.
        if (destination == NoteBookConfig2.NoteDestination.JIK_GRAPH_DISP_03) {
            jikGraphBtn.setEnabled(false);
        } else if (destination == NoteBookConfig2.NoteDestination.GRAPH_HENDOU_DISP_01) {
            hendouBtn.setEnabled(false);
        } else if (destination == NoteBookConfig2.NoteDestination.SEPA_GRAPH_DISP) {
            sepaBtn.setEnabled(false);
        } else if (destination == NoteBookConfig2.NoteDestination.VIEW_EDIT_BLOOD_GLUCOSE) {
            logBtn.setEnabled(false);
        }

        jikGraphBtn.setOnClickListener(click -> {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra("KIKAN_ID", 3);
            intent.setClassName(AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.JikGraphDisp03");
            activity.startActivity(intent);
            // The current screen is finished only when not in landscape; in landscape it stays
            // under the new one.
            Configuration config = activity.getResources().getConfiguration();
            if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                activity.finish();
            }
        });

        hendouBtn.setOnClickListener(click -> {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphHendouDisp01");
            // Does not finish, so the current screen remains on the back stack.
            activity.startActivity(intent);
        });

        // With PrefGluListFormat unset or false, this opens SepaGraphDisp in SMBG display mode.
        // With it true, it stores PrefNotebookRotVertical as true and opens DmNote.MainActivity.
        // Both intents carry format mode 0 and the same header text.
        sepaBtn.setOnClickListener(click -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((Context) context);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra("NOTEBOOK_FORMAT_MODE", 0);

            if (!prefs.getBoolean("PrefGluListFormat", false)) {
                intent.setClassName(AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.SepaGraphDisp");
                intent.putExtra("DISP_MODE", ImageSettings.MODE_SMBG);
                intent.putExtra("TXT_HEADER_STRING", activity.getResources().getString(StringIds.sepaHeader));
            } else {
                prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("PrefNotebookRotVertical", true);
                // apply writes asynchronously; the in-memory value is already visible to the
                // activity started next.
                edit.apply();

                intent.putExtra("TXT_HEADER_STRING", activity.getResources().getString(StringIds.sepaHeader));
                intent.setClassName(AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.MainActivity");
            }

            activity.startActivity(intent);
            activity.finish();
        });

        logBtn.setOnClickListener(click -> {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DailyLog2");
            activity.startActivity(intent);
            activity.finish();
        });
    }
}
