/*
 * Tests SettingMain reached as a user reaches it, through MainSMBG's settings tab in openFromHome.
 * Tests click rows and answer AlertDialogs through their shadows: pick an item, press the positive
 * button, then idle the main looper so posted work runs. They then check preferences, AppState,
 * visibility or the next started intent. The hidden-panel tests must call unlockHidden first. Some
 * tests carry on into other screens to check that a stored value is read there.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.db.MetaSetting;
import jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.Main;
import jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.MenuTop;
import jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.SokuteiStep;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG;

@RunWith(RobolectricTestRunner.class)
public class SettingMainTest {
    private static final String CORE = "jp.co.zendenor.android.DiabetesSmartToolCore.";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /** Opens the settings screen the way the user does: the home screen's settings tab. */
    private static SettingMain openFromHome() {
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        home.findViewById(ViewIds.navButton5).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CORE + "SettingMain", next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingMain.class, next).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsTabOpensTheSettingsScreenWithItsRows() {
        SettingMain settings = openFromHome();

        assertFalse(settings.isFinishing());
        // the CSII row shows the stored display state, off on a new install
        assertEquals(settings.getString(StringIds.Es), text(settings, ViewIds.sP));
        assertEquals(View.VISIBLE, settings.findViewById(ViewIds.GluTaniLayout).getVisibility());
    }

    @Test
    public void glucoseUnitChoiceIsStoredWhereTheAppReadsIt() {
        SettingMain settings = openFromHome();
        // The unit label starts as Dr. Picking item 1 sets unit 1 in AppState and changes the
        // label to Er.
        assertEquals(settings.getString(StringIds.Dr), text(settings, ViewIds.cP));

        settings.findViewById(ViewIds.GluTaniLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, AppState.getGlucoseUnitKbn());
        assertEquals(settings.getString(StringIds.Er), text(settings, ViewIds.cP));
    }

    @Test
    public void glucoseLimitsRowSaysWhatItOpensAndOpensItsScreen() {
        SettingMain settings = openFromHome();
        ViewGroup row = settings.findViewById(ViewIds.LibreRootLayout);
        // The row's first child is its label.
        assertEquals(settings.getString(StringIds.row_glu_limits), ((TextView) row.getChildAt(0)).getText().toString());

        row.performClick();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CORE + "SettingGluLowerUpperSelect", next.getComponent().getClassName());
    }

    /** Five taps on the header and the code, as a developer opens the hidden panel. */
    private static void unlockHidden(SettingMain settings) {
        for (int i = 0; i < 5; i++) {
            settings.findViewById(ViewIds.HeaderText).performClick();
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText("1829");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fiveTapsOnTheHeaderAndTheCodeShowTheHiddenPanelWithTheDemoDataRow() {
        SettingMain settings = openFromHome();
        assertEquals(View.GONE, settings.findViewById(ViewIds.HiddenLayout).getVisibility());

        unlockHidden(settings);

        assertEquals(View.VISIBLE, settings.findViewById(ViewIds.HiddenLayout).getVisibility());
        settings.findViewById(ViewIds.DemoDataLayout).performClick();
        assertEquals(CORE + "DemoDataInputActvity", shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningTheDemoServerSwitchOnShowsTheRowThatOpensTheServerScreen() {
        SettingMain settings = openFromHome();
        unlockHidden(settings);

        // Picking item 1 on this row turns the switch on, after which OneHealthLayout becomes
        // visible and opens SettingDemoServerSelect.
        settings.findViewById(ViewIds.BloodGraphLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, settings.findViewById(ViewIds.OneHealthLayout).getVisibility());
        settings.findViewById(ViewIds.OneHealthLayout).performClick();
        assertEquals(CORE + "SettingDemoServerSelect", shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void demoServerAndReviewRowsShowOnlyOnceTheHiddenPanelIsUnlocked() {
        SettingMain settings = openFromHome();
        // `isShown` is false if the view or any of its ancestors is not visible, so these checks
        // hold however the rows are hidden.
        assertFalse(settings.findViewById(ViewIds.BloodGraphLayout).isShown());
        assertFalse(settings.findViewById(ViewIds.ReviewShowLayout).isShown());

        unlockHidden(settings);

        assertTrue(settings.findViewById(ViewIds.BloodGraphLayout).isShown());
        assertTrue(settings.findViewById(ViewIds.ReviewShowLayout).isShown());
    }

    @Test
    public void helpIconShowsAPictureAndOpensTheHelpDialog() {
        SettingMain settings = openFromHome();
        ImageView icon = settings.findViewById(ViewIds.helpIconPage1);
        assertNotNull(icon.getDrawable());

        icon.performClick();

        assertTrue(ShadowDialog.getLatestDialog() instanceof StatusDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void measurementTimeRowStoresThePickThatTheCustomCheckShows() {
        SettingMain settings = openFromHome();
        settings.findViewById(ViewIds.Dialog11Layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(StringIds.measTime02Title), shadowOf(dialog).getTitle().toString());
        // Item 1 is "15 min after the meal" and is stored as "15".
        assertEquals("15 min after the meal", shadowOf(dialog).getItems()[1].toString());
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("15", PreferenceManager.getDefaultSharedPreferences(settings).getString("PrefMeasTime02", ""));
        // Other -> Peripheral check -> measure -> the custom check, the list's last row
        MenuTop menu = Robolectric.buildActivity(MenuTop.class).setup().get();
        menu.findViewById(ViewIds.layout_menu_sokuteistep).performClick();
        Main main = Robolectric.buildActivity(Main.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ViewGroup rows = main.findViewById(ViewIds.layout_main);
        ((ViewGroup) rows.getChildAt(rows.getChildCount() - 3)).getChildAt(0).performClick();
        ActivityController<SokuteiStep> step = Robolectric.buildActivity(SokuteiStep.class, shadowOf(main).getNextStartedActivity()).setup();
        // The label is checked only after window focus has been delivered to the step screen.
        step.windowFocusChanged(true);
        assertTrue(text(step.get(), ViewIds.txtMenuMeas02).startsWith("After 15 min"));
    }

    @Test
    public void settingEveryMeasurementTimeToNoneIsRefused() {
        SettingMain settings = openFromHome();
        // slot 06 is None on a new install; slots 02 to 04 go to None, then 05 would leave none set
        int[] rows = {ViewIds.Dialog11Layout, ViewIds.Dialog12Layout, ViewIds.Dialog13Layout, ViewIds.Dialog14Layout};
        // Item 0 is None. The first three rows accept it, and the fourth would leave every slot at
        // None, so it is refused with the error message.
        for (int row : rows) {
            settings.findViewById(row).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(0);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(settings.getString(StringIds.measTimeErrorMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal writes nothing, so PrefMeasTime05 is still absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).contains("PrefMeasTime05"));
    }

    @Test
    public void upgradeRowOpensOnlyTheUpdateScreen() {
        SettingMain settings = openFromHome();
        settings.findViewById(ViewIds.UpgradeLayout).performClick();
        assertEquals(CORE + "MainActivity", shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // A second read returning null shows that the click started exactly one activity.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void bluetoothSettingsShowTheCloudRowOnceLoggedIn() {
        SettingMain settings = openFromHome();
        settings.findViewById(ViewIds.UnitPanel).performClick();
        ActivityController<jp.co.zendenor.android.DiabetesSmartToolCore.ble.MainActivity> ble = Robolectric.buildActivity(
                jp.co.zendenor.android.DiabetesSmartToolCore.ble.MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        assertEquals(View.GONE, ble.get().findViewById(ViewIds.layout_ble_dalvaren).getVisibility());

        // the user logs in to the cloud elsewhere, then comes back to this screen
        PreferenceManager.getDefaultSharedPreferences(settings).edit()
                .putString("prefeSMBGLoginID", "user1").putString("prefeSMBGLoginPassword", "pw1").commit();
        // A full leave-and-return cycle, so that the screen's restart and resume run again with
        // the new login.
        ble.pause().stop().restart().start().resume();

        assertEquals(View.VISIBLE, ble.get().findViewById(ViewIds.layout_ble_dalvaren).getVisibility());
    }

    @Test
    public void aResetThatCannotReopenTheDataSaysSo() throws Exception {
        SettingMain settings = openFromHome();
        // the data is kept on the SD card, whose folder is gone
        MetaSetting meta = new MetaSetting();
        meta.loadFromDb();
        // Storage type 2 is written to metaDb before the reset, so the reset has to reopen data
        // from that storage.
        meta.setDataSaveKbn(2);
        meta.update(AppState.metaDb);

        settings.findViewById(ViewIds.ResetLayout).performClick();
        // Confirms the reset. The test waits for the progress dialog to close, and the next alert
        // must carry the failure message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.LocalCloud.waitFor(() -> !progress.isShowing());
        assertFalse(progress.isShowing());

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        assertTrue(shadowOf(shown).getMessage().toString().startsWith("Failed to delete all database"));
    }
}
