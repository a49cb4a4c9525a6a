/*
 * Drives the sign-up, reminder, time-zone and partner-link screens, with the network cases running
 * against a LocalCloud that is created before and closed after each test. Sign-up is followed from
 * the terms screen to the end screen, and the saved login is checked against the account the local
 * cloud holds. Refused and failed requests are checked through the message of the dialog that
 * replaces the progress dialog. The time-zone case sets five spinners and reads the saved zones
 * back from the database, and the partner case checks the URL the link opens.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.db.TimeZoneRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.UrlConfig;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import localserver.CloudService;

/** The sign-up and account pages against the local replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    /**
     * A fresh local cloud per test; tearDown closes it so no server is left running into the next
     * test.
     */
    private LocalCloud local;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        local = new LocalCloud();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        local.close();
    }

    @Test
    public void termsLeadToSignUpWhichSavesTheNewLogin() throws Exception {
        Kiyaku terms = Robolectric.buildActivity(Kiyaku.class).setup().get();
        terms.findViewById(ViewIds.newEntryButton).performClick();
        Intent next = shadowOf(terms).getNextStartedActivity();
        assertEquals(NewEntry.class.getName(), next.getComponent().getClassName());

        NewEntry entry = Robolectric.buildActivity(NewEntry.class, next).setup().get();
        ((EditText) entry.findViewById(ViewIds.new_entry_mail)).setText("hana@mail.example");
        ((EditText) entry.findViewById(ViewIds.new_entry_mail_confirm)).setText("hana@mail.example");
        entry.findViewById(ViewIds.entry_button).performClick();
        // Sign-up ends when the entry screen starts its next activity, so the wait polls for that
        // intent rather than waiting a fixed time.
        LocalCloud.waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);

        assertEquals(NewEntryEnd.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        // The login ID the app saved is the key of the account the local cloud created, and the
        // saved password must equal the one the cloud issued.
        CloudService.Account account = local.cloud.account(prefs.getString("prefeSMBGLoginID", ""));
        assertEquals("hana@mail.example", account.mail);
        assertEquals(account.password, prefs.getString("prefeSMBGLoginPassword", ""));
    }

    @Test
    public void aRefusedSignUpShowsTheCloudsReason() throws Exception {
        // Uses an address built from LocalCloud.ID, which the local cloud refuses with reason code
        // 30.
        NewEntry entry = Robolectric.buildActivity(NewEntry.class).setup().get();
        ((EditText) entry.findViewById(ViewIds.new_entry_mail)).setText(LocalCloud.ID + "@mail.example");
        ((EditText) entry.findViewById(ViewIds.new_entry_mail_confirm)).setText(LocalCloud.ID + "@mail.example");
        entry.findViewById(ViewIds.entry_button).performClick();
        // The answer dialog replaces the progress dialog, so the wait ends once the latest dialog
        // is some other kind.
        LocalCloud.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        assertEquals("This e-mail address cannot be used (30)",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void aSignUpTheServerFailsShowsThatItDidNotAnswer() throws Exception {
        // Stores a server URL with its "/smart/" part swapped for "/gone/", so the request reaches
        // the local server on a path it does not answer, and the generic response_failed message
        // is expected.
        prefs.edit().putString(UrlConfig.DEMO_URL_PREF_KEY, local.server.base().replace("/smart/", "/gone/")).commit();
        NewEntry entry = Robolectric.buildActivity(NewEntry.class).setup().get();
        ((EditText) entry.findViewById(ViewIds.new_entry_mail)).setText("hana@mail.example");
        ((EditText) entry.findViewById(ViewIds.new_entry_mail_confirm)).setText("hana@mail.example");
        entry.findViewById(ViewIds.entry_button).performClick();
        LocalCloud.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        assertEquals(entry.getString(StringIds.response_failed),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void aReminderForAnUnknownAddressShowsTheCloudsReason() throws Exception {
        IDEntry login = Robolectric.buildActivity(IDEntry.class).setup().get();
        login.findViewById(ViewIds.reminderButton).performClick();
        // The reminder screen is built from the intent the login screen started.
        Reminder reminder = Robolectric.buildActivity(Reminder.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) reminder.findViewById(ViewIds.reminder_mail)).setText("nobody@mail.example");
        reminder.findViewById(ViewIds.reminder_send_button).performClick();
        LocalCloud.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        assertEquals("No account has this e-mail address (31)",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void timeZonesAreSavedAsTheirStartAndEnd() {
        TimezoneInput zones = Robolectric.buildActivity(TimezoneInput.class).setup().get();
        // the zones end at 09:00, 12:00, 18:00, 22:00 and 06:00 (options of ten minutes); each end
        // is the next zone's start
        int[] ends = {54, 72, 108, 132, 36};
        int[] spinners = {ViewIds.timeSpinner1, ViewIds.timeSpinner2, ViewIds.timeSpinner3, ViewIds.timeSpinner4, ViewIds.timeSpinner5};
        // Each index counts ten-minute steps from midnight: 54 × 10 = 540 minutes, which is 09:00,
        // and 36 × 10 = 360 minutes, which is 06:00. Idling after each selection lets any
        // selection callback posted to the main looper run before the next spinner is set.
        for (int i = 0; i < 5; i++) {
            ((Spinner) zones.findViewById(spinners[i])).setSelection(ends[i]);
            ShadowLooper.idleMainLooper();
        }
        zones.BtnInput_Click(null);

        ArrayList<TimeZoneRecord> saved = new ArrayList<>();
        new TimeZoneRecord().loadAll(saved);
        assertEquals("09:00", saved.get(0).getEndTime());
        assertEquals("09:00", saved.get(1).getStartTime());
        // The first zone starts at 06:00, the fifth zone's end, so the zones wrap around the day.
        assertEquals("06:00", saved.get(0).getStartTime());
    }

    @Test
    public void partnerLinkOpensThePartnerPageWithTheSealedLogin() {
        jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen_Collabo.Main collabo =
                Robolectric.buildActivity(jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen_Collabo.Main.class).setup().get();
        collabo.ButtonFNo_Click(null);

        Intent page = shadowOf(collabo).getNextStartedActivity();
        assertTrue(page.getDataString().startsWith(AppConstants.fnoCollaboUrl + "?ucd="));
        // After the ucd= prefix, the URL must carry more than 16 characters of the sealed login.
        assertTrue(page.getDataString().length() > (AppConstants.fnoCollaboUrl + "?ucd=").length() + 16);
    }
}
