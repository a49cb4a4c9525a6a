/*
 * Covers pairing of the glucose-profile meters that starts from PairStart. One test walks the
 * whole ble_g_plus path through PairStart, PairStart3, PairStart4, the scan list and Pairing, up
 * to a bond, the saved preferences and the started service. The other tests check which start
 * buttons an edition shows and how the pairing screens treat bond broadcasts. Each screen is built
 * from the intent the previous one started for a result, so the chain runs in one thread.
 * AppConstants.packageName is global state that the tests change and tearDown restores.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble_g_plus.BluetoothLeService;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble_g_plus.PairStart3;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble_g_plus.PairStart4;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble_g_plus.Pairing;

@RunWith(RobolectricTestRunner.class)
public class GlucoseProfilePairingTest {
    private static final String METER = "00:E0:5C:10:10:72"; // above the oldest address the list lets pair
    /**
     * Captured per test instance, before any test overwrites the global.
     */
    private final String edition = AppConstants.packageName;

    @After
    public void tearDown() {
        AppConstants.packageName = edition;
    }

    /**
     * Takes the intent the screen started for a result and removes it from the queue, so each call
     * returns the next one.
     */
    private static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    @Test
    public void gPlusMeterChosenInTheListBondsWithItsPinAndItsServiceStarts() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        // the edition whose list routes these meters to their own pairing screens
        AppConstants.packageName = "jp.co.zendenor.android.taratsek";
        // The adapter is on, and the device at METER reports the name "1072-0042".
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(METER);
        shadowOf(device).setName("1072-0042");

        PairStart start = Robolectric.buildActivity(PairStart.class).setup().get();
        ((ViewGroup) start.findViewById(ViewIds.btnPairStart).getParent()).findViewWithTag("ble_g_plus.PairStart3/16").performClick();
        // Each screen is built from the previous screen's intent so that its extras carry over.
        PairStart3 help = Robolectric.buildActivity(PairStart3.class, next(start)).setup().get();
        // The method is called directly instead of through a button.
        help.startPairStart4();
        PairStart4 steps = Robolectric.buildActivity(PairStart4.class, next(help)).setup().get();
        steps.btnPairStart_Click(null);
        PairList list = Robolectric.buildActivity(PairList.class, next(steps)).setup().get();
        // Reports the device to the first scan callback the list registered, with RSSI -50, no
        // scan record and timestamp 0. Idling then lets the list show it.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(1, new ScanResult(device, null, -50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = list.findViewById(ViewIds.deviceList);
        // Exactly one device is listed, the one just reported.
        assertEquals(1, devices.getAdapter().getCount());
        // Choosing row 0 starts the Pairing screen read by next.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);

        Pairing pairing = Robolectric.buildActivity(Pairing.class, next(list)).setup().get();
        pairing.btnBleDialogNext_Click(null);
        ((EditText) pairing.findViewById(ViewIds.pinInput)).setText("123456");
        // Sending the PIN sets it on the device, which the shadow keeps as bytes.
        pairing.btnPassSend_Click(null);
        assertEquals("123456", new String(shadowOf(device).getPin()));
        // the system reports the bond the PIN made
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        // Lets the pairing screen's receiver handle the bond, after which it shows a dialog that
        // is confirmed next.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // After the bond and confirmation, the address, meter name and paired type "GT-1072" are
        // stored.
        assertEquals(METER, prefs.getString("BleMacAddress", ""));
        assertEquals("1072-0042", prefs.getString("BleMeterName", ""));
        assertEquals("GT-1072", prefs.getString("BlePairingDevice", ""));
        // The pairing screen returns true in PAIRING_RET to its caller.
        assertTrue(shadowOf(pairing).getResultIntent().getBooleanExtra("PAIRING_RET", false));
        Intent service = shadowOf(app).getNextStartedService();
        // Other services may be recorded first, so the loop skips them. BluetoothLeService here is
        // the imported ble_g_plus class, not this package's class of the same name.
        while (service != null && !BluetoothLeService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertEquals(BluetoothLeService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void gPlusAndBtOptionAreOfferedOnlyInTheEditionsWhoseListRoutesThem() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        // The app's own package is not one of the editions that route these meters.
        AppConstants.packageName = app.getPackageName();
        PairStart start = Robolectric.buildActivity(PairStart.class).setup().get();
        View buttons = (View) start.findViewById(ViewIds.btnPairStart).getParent();
        // The button tagged /10 is shown while those tagged /16 and /18 are hidden.
        assertEquals(View.VISIBLE, buttons.findViewWithTag("ble_g_plus.PairStart3/10").getVisibility());
        assertEquals(View.GONE, buttons.findViewWithTag("ble_g_plus.PairStart3/16").getVisibility());
        assertEquals(View.GONE, buttons.findViewWithTag("ble_bt_option.PairStart3/18").getVisibility());
    }

    @Test
    public void aBondOfAnotherDeviceIsNotTakenAsTheBtOptionMetersPairing() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // A different device is bonded, while the screen is opened for METER.
        shadowOf(other).setBondState(BluetoothDevice.BOND_BONDED);
        // Opens the ble_bt_option pairing screen for METER with PAIRING_MODE 18.
        Intent open = new Intent(app, jp.co.zendenor.android.DiabetesSmartToolCore.ble_bt_option.Pairing.class)
                .putExtra("MeterName", "BTOPT-01").putExtra("MacAddress", METER).putExtra("PAIRING_MODE", 18);
        Robolectric.buildActivity(jp.co.zendenor.android.DiabetesSmartToolCore.ble_bt_option.Pairing.class, open).setup();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, other)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog appears, so the other device's bond was ignored.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aRefusedBondShowsTheMetersPairingFailure() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(METER);
        Intent open = new Intent(app, Pairing.class).putExtra("MeterName", "1072-0042").putExtra("MacAddress", METER);
        Robolectric.buildActivity(Pairing.class, open).setup();
        // BOND_NONE for the meter itself reports a refused bond.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message must be the failure string.
        assertEquals(app.getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.pairingFailedMessage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
