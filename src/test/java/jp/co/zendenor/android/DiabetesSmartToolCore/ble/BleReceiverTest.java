/*
 * Checks how broadcasts reach the Bluetooth meter services. One kind is an adapter state change
 * sent as a system broadcast; the other is a restart request under a custom action. Each case
 * sends a broadcast, idles the main looper so that registered receivers run, and then reads the
 * service stops and starts that Robolectric recorded. The queues are read in order, so each
 * assertion also checks sequence.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BluetoothSPP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BleReceiverTest {

    /**
     * Sends the state change and runs the receivers on the main looper before returning.
     */
    private static void adapter(Application app, int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adapterOffHandsTheWaitToThePendingServiceAndOnStartsTheMeterServiceAgain() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);

        // When the adapter goes off, both meter services are recorded as stopped before the
        // pending service is recorded as started.
        adapter(app, BluetoothAdapter.STATE_OFF);
        assertEquals(BluetoothLeService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        // and blcon.BlconReceiver stops the classic Bluetooth meters' service
        assertEquals(BluetoothSPP.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertEquals(BluetoothPendingService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        // When the adapter comes on, the order reverses: the pending service is stopped and the
        // BLE meter service is started again.
        adapter(app, BluetoothAdapter.STATE_ON);
        assertEquals(BluetoothPendingService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertEquals(BluetoothLeService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aRestartRequestReturnsAtOnceAndRestartsTheMeterServiceAfterItsWait() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);

        // Right after the broadcast nothing has started yet, which shows the receiver returns
        // without waiting.
        app.sendBroadcast(new Intent("jp.co.zendenor.android.SmarteSMBGCore.BleSvcRestart"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.peekNextStartedService());
        // Polls up to 300 times at 50 ms intervals, about 15 seconds, for the delayed restart to
        // record a start.
        for (int i = 0; i < 300 && shadow.peekNextStartedService() == null; i++) {
            Thread.sleep(50);
        }
        // The restart is a stop followed by a start of the same service.
        assertEquals(BluetoothLeService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertEquals(BluetoothLeService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
    }
}
