/*
 * Drives the settings screen with no Google account signed in. A click on the Google Fit row must
 * start the weight setting activity. That activity is then built from the very intent that was
 * started, so any extras reach it. It must show the not-signed-in label, keep its import toggle
 * disabled, and answer a sign-in tap with an alert dialog carrying the install message.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFitWeight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.SettingMain;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** The Google Fit weight row of the settings, signed out (sign-in and Fit are hosts the build has not). */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitWeightSettingTest {

    @Test
    public void signedOutTheImportStaysOffAndSignInAsksForGoogleFit() {
        Application app = RuntimeEnvironment.getApplication();
        // AppState is static and read by the activities, so its context and databases must be in
        // place before SettingMain is built; setup() runs the full create, start and resume cycle.
        AppState.appContext = app;
        AppState.openDatabases(app);
        SettingMain settings = Robolectric.buildActivity(SettingMain.class).setup().get();
        settings.findViewById(R.id.GoogleFitSyncLayout).performClick();
        // getNextStartedActivity pops the intent the row click started, or gives null if it
        // started none.
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(GoogleFitWeightSettingActivity.class.getName(), open.getComponent().getClassName());

        GoogleFitWeightSettingActivity screen = Robolectric.buildActivity(GoogleFitWeightSettingActivity.class, open).setup().get();
        assertEquals(app.getString(StringIds.google_account_not_signed_in),
                ((TextView) screen.findViewById(ViewIds.google_account_name)).getText().toString());
        // With no account the toggle is disabled, so the import cannot be switched on.
        assertFalse(screen.findViewById(ViewIds.google_fit_weight_toggle).isEnabled());

        ((ViewGroup) screen.findViewById(ViewIds.sign_in_button)).getChildAt(0).performClick(); // the button inside Google's sign-in view
        // The sign-in tap is checked through the most recent alert dialog shown, whose message
        // must equal the install prompt string.
        assertEquals(app.getString(StringIds.google_fit_install_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
