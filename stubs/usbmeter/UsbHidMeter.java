/*
 * Stand-in for a USB HID glucose meter (a device): the phone writes one output report at a time and
 * reads the meter's input reports, which wait here in order. A subclass answers each report.
 */
package usbmeter;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class UsbHidMeter {
    private final LinkedBlockingQueue<byte[]> reports = new LinkedBlockingQueue<>();

    /** One output report the phone wrote. */
    public abstract void receive(byte[] report);

    /** The next input report, or null when the meter has sent none within the wait. */
    public byte[] nextReport(long waitMillis) {
        try {
            return reports.poll(waitMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    protected void send(byte[] report) {
        reports.add(report);
    }

    protected static byte[] ascii(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    protected static byte[] slice(byte[] data, int from, int length) {
        return Arrays.copyOfRange(data, from, Math.min(data.length, from + length));
    }
}
