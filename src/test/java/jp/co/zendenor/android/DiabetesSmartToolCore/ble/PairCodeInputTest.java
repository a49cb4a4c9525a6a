/*
 * Drives the pair-code screen against a simulated glucose meter. The screen is opened for one
 * meter address in mode 10, and the GATT link it opened to that address is attached to a
 * GlucoseBleMeter in pairing mode. The test then presses the first button, types the code, presses
 * the second button and accepts the final dialog. It checks that default preferences hold the
 * meter address, the master address the meter reports and the model name, and that the screen
 * returns RESULT_OK with PAIRING_RET true.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import blemeter.GlucoseBleMeter;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PairCodeInputTest {
    /**
     * Address given to the simulated meter as its master; the test expects it under
     * "BleMasterMacAddress", kept apart from the meter's own address.
     */
    private static final String MASTER = "AA:BB:CC:DD:EE:FF";
    private static final String METER = "00:11:22:33:44:5A";

    @Test
    public void pairCodeExchangeStoresTheMeterAndItsMasterAddress() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PairCodeInput.class)
                .putExtra("MeterName", "GT-1830").putExtra("MacAddress", METER).putExtra("PAIRING_MODE", 10);
        PairCodeInput screen = Robolectric.buildActivity(PairCodeInput.class, intent).setup().get();

        // The newest GATT opened to the meter address is the one the screen created during setup,
        // so that is the link handed to the simulated meter.
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(METER)).getBluetoothGatts();
        GlucoseBleMeter meter = new GlucoseBleMeter(MASTER, METER);
        meter.pairing = true;
        GattLink.connect(gatts.get(gatts.size() - 1), meter);
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(ViewIds.pairPrimaryButton).performClick();
        ((EditText) screen.findViewById(ViewIds.pairCodeInput)).setText("1234");
        screen.findViewById(ViewIds.pairSecondaryButton).performClick();
        // Ten idle rounds give the code exchange room to finish its steps on the main looper
        // before the result dialog is read.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        assertEquals(METER, prefs.getString("BleMacAddress", ""));
        assertEquals(MASTER, prefs.getString("BleMasterMacAddress", ""));
        assertEquals("GT-1830", prefs.getString("BlePairingDevice", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("PAIRING_RET", false));
    }
}
