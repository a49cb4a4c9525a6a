/*
 * Replaces UsbDeviceConnection under Robolectric so the app's USB HID transfers reach the
 * UsbHidMeter passed to plugIn. plugIn records that meter in the shared static field and registers
 * a matching UsbDevice with the shadow UsbManager. Each connection binds to the meter on its first
 * transfer; after that, writes go to the meter's receive and reads pull its next report.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1830;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

import usbmeter.UsbHidMeter;

import static org.robolectric.Shadows.shadowOf;

/** Robolectric glue: the USB connection's transfers go to the meter stand-in that is plugged in. */
@Implements(UsbDeviceConnection.class)
public class ShadowHidConnection {
    /**
     * Set by plugIn and shared by every shadow connection; a later plugIn affects only connections
     * that have not transferred yet.
     */
    static UsbHidMeter meter;
    private UsbHidMeter opened; // each connection stays with the meter plugged in when it was first used

    /**
     * Claiming always succeeds, so the app goes on to its transfers.
     */
    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected void close() {
    }

    /**
     * Writes hand the meter a copy of the first length bytes and report all of them as sent. Reads
     * wait for the meter's next report and return -1 when none comes.
     */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (opened == null) opened = meter;
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            opened.receive(Arrays.copyOf(buffer, length));
            return length;
        }
        // A timeout of 0 is replaced by 10 000 ms.
        byte[] report = opened.nextReport(timeout == 0 ? 10000 : timeout);
        if (report == null) return -1;
        // Zeroing first means a report shorter than the buffer leaves zeros after it; at most
        // length bytes are copied, and the report's full length is returned.
        Arrays.fill(buffer, (byte) 0);
        System.arraycopy(report, 0, buffer, 0, Math.min(length, report.length));
        return report.length;
    }

    /** Plugs the meter in as a USB device (one interface: IN endpoint 0, OUT endpoint 1, 64-byte reports). */
    static UsbDevice plugIn(UsbHidMeter usbMeter, int productId) {
        meter = usbMeter;
        // A single HID-class interface. The 0x80 bit in the first endpoint's address makes it the
        // IN endpoint, and bulkTransfer tells the two endpoints apart by this direction.
        UsbInterface intf = new UsbInterface(0, 0, "hid", UsbConstants.USB_CLASS_HID, 0, 0);
        intf.setEndpoints(new android.os.Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 0);
        config.setInterfaces(new android.os.Parcelable[]{intf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 8986, productId, 0, 0, 0, "maker", "meter", "1.0",
                new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.USB_SERVICE);
        // true grants permission for the device, so the app can open it without a permission
        // request.
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        return device;
    }
}
