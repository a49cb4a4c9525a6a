package jp.co.zendenor.android.DiabetesSmartToolCore.blcon;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.os.Looper;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import sppmeter.SppMeter;

/**
 * Robolectric glue: the phone's listening RFCOMM socket, which an SPP meter stand-in
 * (stubs/sppmeter) connects to over the socket's two streams.
 */
@Implements(BluetoothServerSocket.class)
public class SppLink extends ShadowBluetoothServerSocket {
    private static volatile SppLink listening;

    public SppLink() {
        listening = this;
    }

    /** The meter comes into range, connects to the socket the phone listens on and talks until it hangs up. */
    public static void connect(BluetoothDevice device, SppMeter meter) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (listening == null && System.currentTimeMillis() < end) Thread.sleep(5);
        ShadowBluetoothSocket socket = shadowOf(listening.deviceConnected(device));
        listening = null;
        Thread link = meter.connect(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        while (link.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (meter.error != null) throw meter.error;
    }
}
