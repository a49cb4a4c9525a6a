/*
 * Shows a settings dialog with three toggles, each stored as a 0/1 int in the default
 * SharedPreferences and written back whenever any toggle changes. onCreate sets the content view
 * and then calls initViews, which sizes the window from the width and height given to the setters,
 * finds the views, loads the stored values into the toggles and only then attaches the change
 * listener, so restoring the saved state does not trigger a save. It then picks the title, and
 * whether the toggles are shown, from an external check, the build type and a stored flag. Every
 * step swallows its exceptions.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import esmbp.ActivityChecker;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class DailyGluSettingsDialog extends Dialog {
    private Context context;
    private int width;
    private int height;

    /**
     * Stored modes: 1 means the matching toggle is checked, 0 means unchecked.
     */
    private int scheduleMode;
    private int valueMode;
    private int dailyTotalMode;

    private ToggleButton scheduleToggle;
    private ToggleButton valueToggle;
    private ToggleButton totalToggle;

    /**
     * Static, so it is shared by every instance; loadPreferences assigns it before initViews reads
     * it in the restricted-build branch.
     */
    protected static SharedPreferences prefs;
    protected LinearLayout toggleContainer;
    protected TextView titleView;

    /**
     * Ignores which button changed and rewrites all three values, so one listener serves every
     * toggle.
     */
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            savePreferences();
        }
    };

    public DailyGluSettingsDialog(Context ctx) {
        super(ctx, R.style.settings_dialog);
        this.context = ctx;
    }

    private void restoreToggles() {
        try {
            // Only the stored value 1 checks the toggle; 0 and any other value leave it unchecked.
            if (scheduleMode != 0 && scheduleMode == 1) {
                scheduleToggle.setChecked(true);
            } else {
                scheduleToggle.setChecked(false);
            }

            if (valueMode != 0 && valueMode == 1) {
                valueToggle.setChecked(true);
            } else {
                valueToggle.setChecked(false);
            }

            if (dailyTotalMode != 0 && dailyTotalMode == 1) {
                totalToggle.setChecked(true);
            } else {
                totalToggle.setChecked(false);
            }
        } catch (Exception e) { /* ignore */ }
    }

    private void initViews() {
        try {
            // width and height stay 0 unless setWidth and setHeight were called before the dialog
            // is first shown, since onCreate reads them.
            getWindow().setLayout(width, height);
            scheduleToggle = findViewById(R.id.schedule_toggle);
            valueToggle = findViewById(R.id.value_toggle);
            totalToggle = findViewById(R.id.total_toggle);
            toggleContainer = findViewById(R.id.toggle_container);
            titleView = findViewById(R.id.title_text);

            // Must run before the listeners are attached; otherwise restoring each toggle would
            // call savePreferences while later toggles still show their layout state.
            loadPreferences();
            scheduleToggle.setOnCheckedChangeListener(checkListener);
            valueToggle.setOnCheckedChangeListener(checkListener);
            totalToggle.setOnCheckedChangeListener(checkListener);

            // With the external check on, the toggles are hidden. A restricted build without
            // PrefControlModeGlu gets the basic title and leaves the container at its layout
            // visibility. Otherwise, the toggles are shown with the full title.
            if (ActivityChecker.isEnabled()) {
                toggleContainer.setVisibility(View.GONE);
                titleView.setText(context.getText(StringIds.settingsTitleBasic));
            } else if (AppState.isRestrictedBuild() && !prefs.getBoolean("PrefControlModeGlu", false)) {
                titleView.setText(context.getText(StringIds.settingsTitleBasic));
            } else {
                toggleContainer.setVisibility(View.VISIBLE);
                titleView.setText(context.getText(StringIds.settingsTitleFull));
            }
        } catch (Exception e) { /* ignore */ }
    }

    private void loadPreferences() {
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            scheduleMode = prefs.getInt("PrefDailyGluScheduleMode", 0);
            valueMode = prefs.getInt("PrefDailyGluValMode", 0);
            // Defaults to 1, unlike the other two, so the total toggle starts checked when nothing
            // is stored.
            dailyTotalMode = prefs.getInt("PrefDailyDailyTotalMode", 1);
            restoreToggles();
        } catch (Exception e) { /* ignore */ }
    }

    private void savePreferences() {
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();

            if (scheduleToggle.isChecked()) {
                editor.putInt("PrefDailyGluScheduleMode", 1);
            } else {
                editor.putInt("PrefDailyGluScheduleMode", 0);
            }

            if (valueToggle.isChecked()) {
                editor.putInt("PrefDailyGluValMode", 1);
            } else {
                editor.putInt("PrefDailyGluValMode", 0);
            }

            if (totalToggle.isChecked()) {
                editor.putInt("PrefDailyDailyTotalMode", 1);
            } else {
                editor.putInt("PrefDailyDailyTotalMode", 0);
            }

            // commit writes synchronously, so the values are on disk before the listener returns.
            editor.commit();
        } catch (Exception e) { /* ignore */ }
    }

    public void setHeight(int h) {
        this.height = h;
    }

    public void setWidth(int w) {
        this.width = w;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.daily_glu_settings_dialog);
        initViews();
    }
}
