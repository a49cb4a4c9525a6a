/*
 * End-to-end Robolectric test of pairing the wrist band from the settings screen and then
 * receiving its steps. Control passes from SettingMain through a confirm dialog to PairStart3,
 * then to PairList, where simulated advertisements fill the device list. Each activity's result is
 * handed back by hand to the activity that started it. The band service is built from the start
 * intents SettingMain queues, and BandLink stands in for the radio side by advertising and
 * connecting a WristBand. Static state such as AppState.appContext and AppConstants.packageName is
 * set up before each test, and the package name is restored afterwards.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Collections;

import app.sync.DbHelper;
import band.WristBand;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SettingMain;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkDisp;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private Application app;
    /**
     * Holds AppConstants.packageName from before the test, because setUp overwrites that static
     * field and tearDown must put it back.
     */
    private String edition;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static application context is set before the databases are opened and before any
        // screen is built.
        AppState.appContext = app;
        AppState.openDatabases(app);
        // Done after openDatabases, so the walk data written later goes to a file opened fresh for
        // this test.
        DbHelper.closeAll(); // the walk database helper is a static singleton; each test opens its own file
        // The scan and storage permissions are granted up front so the screens do not stop to ask
        // for them.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the band is paired in the edition that offers it (PairList asks ConnectivityChecker)
        edition = AppConstants.packageName;
        AppConstants.packageName = "jp.co.zendenor.android.wecheck";
    }

    @After
    public void tearDown() {
        // Restoring the static package name keeps the edition chosen here from leaking into later
        // tests in the same process.
        AppConstants.packageName = edition;
    }

    private static void idle() {
        // A single idle runs only what is queued at that moment; repeating it lets callbacks that
        // post further work finish too, up to 20 passes.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theBandFoundInTheListIsPairedTurnedOnInTheSettingsAndItsStepsListed() {
        SettingMain settings = Robolectric.buildActivity(SettingMain.class).setup().get();
        settings.findViewById(ViewIds.I6hrcSettingLayout).performClick();
        // The settings click shows a confirmation dialog, and pairing only starts once it is
        // accepted.
        confirm();
        Intent toPairStart = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(PairStart3.class.getName(), toPairStart.getComponent().getClassName());

        // the band service SettingMain started scans for the list
        BandLink.offerSdkService(app);
        org.robolectric.android.controller.ServiceController<BluetoothLeService> service =
                Robolectric.buildService(BluetoothLeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
        // and is listed as running, as a phone lists the app's own services
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // The service is registered as running with the ActivityManager, so code that checks for
        // running services finds it.
        running.service = new ComponentName(app, BluetoothLeService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        PairStart3 start = Robolectric.buildActivity(PairStart3.class, toPairStart).setup().get();
        start.findViewById(ViewIds.btnPairStart).performClick();
        Intent toList = shadowOf(start).getNextStartedActivityForResult().intent;
        PairList list = Robolectric.buildActivity(PairList.class, toList).setup().resume().get();
        idle();
        // Two devices advertise, but only the first, "Band-01", is expected to appear in the list;
        // the second must not.
        BandLink.advertise("Band-01", BandLink.ADDRESS, -48);
        BandLink.advertise("Scale", "C0:11:22:33:44:66", -40);
        idle();

        ListView devices = list.findViewById(ViewIds.deviceList);
        assertEquals(1, devices.getAdapter().getCount());
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("Band-01", ((TextView) row.findViewById(ViewIds.nameText)).getText().toString());
        // Picking the row brings up a confirmation dialog, which confirm() then accepts.
        devices.performItemClick(row, 0, 0);
        idle();
        confirm();

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Results are relayed by hand, from PairList to PairStart3 and then to SettingMain,
        // because separately built activities do not deliver results to each other.
        shadowOf(start).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // Earlier start intents are cleared here, so the service start checked after the final
        // relay can only come from the pairing's return.
        shadowOf(app).clearStartedServices();
        shadowOf(settings).receiveResult(toPairStart, Activity.RESULT_OK, shadowOf(start).getResultIntent());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The paired band's address and name are saved, its display flag is set to 1, and its
        // layout on the settings screen becomes visible.
        assertEquals(BandLink.ADDRESS, prefs.getString("WalkMeterMacAddress", ""));
        assertEquals("Band-01", prefs.getString("WalkMeterName", ""));
        assertEquals(1, prefs.getInt("PrefActivityWalkmeterI6HRCDisp", 0));
        assertEquals(View.VISIBLE, settings.findViewById(ViewIds.I6hrcLayout).getVisibility());

        // the pairing's return starts the service again, and it connects to the paired band
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        service.startCommand(0, 2);
        idle();
        WristBand band = new WristBand(0x0A0B0C);
        // One entry per minute of the day (1440). Seven minutes of 100 steps give the 700 that
        // WalkDisp is expected to show for today.
        int[] steps = new int[1440];
        for (int minute = 0; minute < 7; minute++) steps[minute] = 100; // just after midnight, so whenever the test runs
        band.setSteps(BluetoothLeServiceTest.day(Calendar.getInstance()), steps);
        BandLink.connect(band, BandLink.link());
        idle();
        WalkDisp walks = Robolectric.buildActivity(WalkDisp.class).setup().get();
        assertEquals("700", BluetoothLeServiceTest.shownSteps(walks, Calendar.getInstance()));
        // Destroying the service ends its lifecycle before the next test starts.
        service.destroy();
    }
}
