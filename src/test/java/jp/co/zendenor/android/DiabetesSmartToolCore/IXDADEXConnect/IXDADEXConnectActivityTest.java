/*
 * Exercises the partner blood pressure link with Robolectric, using the static WrapperApi device
 * and reading lists as the partner app's data. Each test starts from the shared app databases and
 * a fake installed partner package. tearDown empties those static lists so entries do not carry
 * into the next test. One test switches on a listed monitor and waits for the blood pressure list
 * to import its reading. Another follows the link settings screen as the partner's device list
 * changes, and a third checks that the partner's return URLs resolve to the link screen in
 * single-task mode.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.IXDADEXConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.db.IxdadexTable;
import app.ixdadex.DeviceConstants;
import app.ixdadex.IxdadexSync;
import jp.co.ixdadex.healthcare.omoron_connect.wrapper.EquipmentInfo;
import jp.co.ixdadex.healthcare.omoron_connect.wrapper.VitalData;
import jp.co.ixdadex.healthcare.omoron_connect.wrapper.WrapperApi;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SettingMain;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodDisp;

@RunWith(RobolectricTestRunner.class)
public class IXDADEXConnectActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // the partner app is installed and the launcher finds it
        installApp(app, "jp.co.ixdadex.healthcare.ixdadex_connect", "3.2.0");
    }

    /**
     * Registers a package with the given version name in the shadow package manager, plus a
     * launcher activity named as the package name followed by ".Main".
     */
    public static void installApp(Application app, String packageName, String version) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.versionName = version;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        // The resolve info is registered for this exact query, a MAIN plus LAUNCHER intent
        // narrowed to the package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    @After
    public void tearDown() {
        // Both lists are static, so without clearing them a monitor added by one test would still
        // be listed in the next.
        WrapperApi.devices.clear();
        WrapperApi.readings.clear();
    }

    /**
     * Counts blood pressure rows whose DELETE_FLG is 0 and closes the cursor before returning.
     */
    private static int bloodPressureRows() {
        Cursor c = AppState.mainDb.rawQuery("SELECT ID FROM T_VITAL_BLOOD_DT WHERE DELETE_FLG = 0", null);
        int rows = c.getCount();
        c.close();
        return rows;
    }

    @Test
    public void thePartnersMonitorIsListedSwitchedOnAndItsReadingShownInTheBloodPressureList() throws Exception {
        WrapperApi.devices.add(new EquipmentInfo("HEM-7600T", "SN1", 3, 1));
        // Two minutes ago, floored to a whole minute: integer division by 60000 drops seconds and
        // milliseconds, so 1000000123456 becomes 1000000080000.
        long at = (System.currentTimeMillis() - 120000) / 60000 * 60000;
        int[] values = {128, 82, 70}; // index ids 1, 2, 3: systolic, diastolic, pulse
        for (int i = 0; i < 3; i++) {
            // All three readings share the same timestamps and serial, and the list later must
            // show them as a single entry.
            WrapperApi.readings.add(new VitalData("HEM-7600T", i + 1, "SN1", 3, at, at, at, at, values[i], 0, 0, "+09:00", null));
        }

        SettingMain settings = Robolectric.buildActivity(SettingMain.class).setup().get();
        settings.findViewById(ViewIds.VitalBpIxdadexLayout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        IXDADEXConnectActivity screen = Robolectric.buildActivity(IXDADEXConnectActivity.class, next).setup().get();

        ListView devices = screen.findViewById(ViewIds.listView_Device);
        assertEquals(2, devices.getAdapter().getCount()); // the monitor, then "add a device"
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("HEM-7600T", ((TextView) row.findViewById(ViewIds.txt_ixdadex_item_title1)).getText().toString());
        ToggleButton sync = row.findViewById(ViewIds.switch_ixdadex_item);
        // The listed monitor starts unchecked; clicking it must store a link for category 0 and
        // set the blood pressure display preference to 1.
        assertEquals(false, sync.isChecked());
        sync.performClick();
        assertTrue(IxdadexTable.loadCollaboByCategory(0) != null);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("PrefVitalBloodPressureIXDADEXConnectDisp", 0));

        // the blood pressure list syncs the switched-on monitor in the background
        Robolectric.buildActivity(BloodDisp.class).setup();
        // Polls at most 100 times at 50 ms, about five seconds in all, and stops as soon as the
        // background import has written a row.
        for (int wait = 0; wait < 100 && bloodPressureRows() == 0; wait++) Thread.sleep(50);
        // Runs the tasks posted to the main looper before a fresh list screen is built to read the
        // stored rows.
        shadowOf(Looper.getMainLooper()).idle();
        BloodDisp list = Robolectric.buildActivity(BloodDisp.class).setup().get();
        ListView rows = list.findViewById(ViewIds.listData);
        // One row holds the merged measurement, with the systolic value in the level field and the
        // diastolic value in the score field.
        assertEquals(1, rows.getCount());
        View reading = rows.getAdapter().getView(0, null, rows);
        assertEquals("128", ((TextView) reading.findViewById(ViewIds.textLevel)).getText().toString());
        assertEquals("82", ((TextView) reading.findViewById(ViewIds.textScore)).getText().toString());
    }

    @Test
    public void theSettingsButtonOpensTheLinkSettingsWhichFollowWhatThePartnerAppChanged() {
        WrapperApi.devices.add(new EquipmentInfo("HEM-7600T", "SN1", 3, 1));
        // The device is synced into the local table and its link flag is set directly, so the link
        // screen opens with the monitor already linked and the toggle is never used.
        IxdadexSync.syncDeviceList(app);
        IxdadexTable.updateCollaboFlag(AppState.mainDb, "SN1", "HEM-7600T", 3, 1);

        IXDADEXConnectActivity connect = Robolectric.buildActivity(IXDADEXConnectActivity.class).setup().get();
        connect.findViewById(ViewIds.btnSetting).performClick();
        // The controller is kept so that a new intent can later be delivered to this same settings
        // screen.
        ActivityController<IXDADEXConnectSettingActivity> controller =
                Robolectric.buildActivity(IXDADEXConnectSettingActivity.class, shadowOf(connect).getNextStartedActivity()).setup();
        IXDADEXConnectSettingActivity settings = controller.get();
        TextView links = settings.findViewById(ViewIds.txt_ixdadex_links);
        // The links text must begin with the category 0 label followed by the monitor's model
        // name.
        assertTrue(links.getText().toString().startsWith(IxdadexSync.typeLabel(app, 0) + ": HEM-7600T"));

        settings.findViewById(ViewIds.btnDeviceSetting).performClick();
        // The device setting button must start an activity whose data is the partner's device
        // setting URL.
        assertEquals(IxdadexSync.buildIxdadexUrl(DeviceConstants.SetupStep.Devicesetting),
                shadowOf(settings).getNextStartedActivity().getDataString());
        // the monitor is removed in the partner app, which comes back with its settings return URL
        WrapperApi.devices.clear();
        // Once the settings return URL arrives through newIntent, the same TextView must show
        // category 0 as not linked, because the wrapper now reports no device.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(IxdadexSync.settingUrlScheme() + "?result=0")));
        assertTrue(links.getText().toString().startsWith(IxdadexSync.typeLabel(app, 0) + ": " + app.getString(StringIds.ixdadex_not_linked)));
    }

    @Test
    public void thePartnerAppsReturnUrlsComeBackToTheLinkScreen() {
        // Both schemes, each with a result query, must resolve as browsable VIEW intents to the
        // link activity.
        for (String url : new String[] {IxdadexSync.returnUrlScheme(), IxdadexSync.ixdadexUrlScheme()}) {
            Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "?result=0")).addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo screen = app.getPackageManager().resolveActivity(back, 0);
            assertEquals(IXDADEXConnectActivity.class.getName(), screen.activityInfo.name);
            // Single-task launch mode makes the return reuse the existing link screen instead of
            // stacking a second one.
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, screen.activityInfo.launchMode);
        }
    }
}
