/*
 * Stand-in for a classic Bluetooth (SPP) health meter (a device) that connects to the phone's
 * listening RFCOMM socket: it asks for the phone's settings (PWRQCF, answered by a 90-byte frame
 * with the clock), sends each stored reading as one frame, waits for the phone's 4-byte answer
 * (PWA2/PWA4), then says goodbye (PWC0) and drops the link. A subclass builds the reading frames.
 */
package sppmeter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public abstract class SppMeter {
    public final String name;
    public final String model;
    public String serial = "5140300123";
    /** Reading frames not yet sent, oldest first; a reading leaves once the phone answered it. */
    protected final List<byte[]> readings = new ArrayList<>();
    /** The phone's answers to the readings, in order. */
    public final List<String> answers = new ArrayList<>();
    /** The phone's settings frame of the last link (its UTC clock from byte 63). */
    public byte[] settings;
    public IOException error;

    protected SppMeter(String name, String model) {
        this.name = name;
        this.model = model;
    }

    /** The meter's side of one link, on its own thread, over the socket's two streams. */
    public Thread connect(final InputStream fromPhone, final OutputStream toPhone) {
        settings = null;
        Thread link = new Thread(() -> {
            try {
                // the request goes again while the phone, just connected, has not answered it
                for (int tries = 0; settings == null; tries++) {
                    if (tries == 5) throw new IOException("no settings from the phone");
                    send(toPhone, ascii("PWRQCF"));
                    settings = read(fromPhone, 90);
                }
                while (!readings.isEmpty()) {
                    fromPhone.skip(fromPhone.available());
                    send(toPhone, readings.get(0));
                    byte[] answer = read(fromPhone, 4);
                    if (answer == null) throw new IOException("no answer from the phone");
                    answers.add(new String(answer, StandardCharsets.US_ASCII));
                    readings.remove(0);
                }
                send(toPhone, ascii("PWC0"));
            } catch (IOException e) {
                error = e;
            }
        }, name);
        link.start();
        return link;
    }

    /**
     * The frame header: time of measurement in UTC (year little-endian at 9), the record count at
     * 16, the serial number split over 29 (6 bytes) and 47, the model name at 35.
     */
    protected byte[] frame(int length, Calendar measured) {
        byte[] frame = new byte[length];
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(measured.getTimeInMillis());
        int year = utc.get(Calendar.YEAR);
        frame[9] = (byte) year;
        frame[10] = (byte) (year >> 8);
        frame[11] = (byte) (utc.get(Calendar.MONTH) + 1);
        frame[12] = (byte) utc.get(Calendar.DAY_OF_MONTH);
        frame[13] = (byte) utc.get(Calendar.HOUR_OF_DAY);
        frame[14] = (byte) utc.get(Calendar.MINUTE);
        frame[15] = (byte) utc.get(Calendar.SECOND);
        int count = readings.size() + 1;
        frame[16] = (byte) count;
        frame[17] = (byte) (count >> 8);
        put(frame, 29, serial.substring(0, 6), 6);
        put(frame, 35, model, 12);
        put(frame, 47, serial.substring(6), 10);
        return frame;
    }

    protected static void put(byte[] frame, int at, String text, int max) {
        byte[] bytes = ascii(text);
        System.arraycopy(bytes, 0, frame, at, Math.min(bytes.length, max));
    }

    protected static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static void send(OutputStream out, byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    /** The phone's answer of n bytes, or null when it gave none within two seconds. */
    private static byte[] read(InputStream in, int n) throws IOException {
        long end = System.currentTimeMillis() + 2000;
        while (in.available() < n) {
            if (System.currentTimeMillis() > end) return null;
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        byte[] bytes = new byte[n];
        int got = 0;
        while (got < n) got += in.read(bytes, got, n - got);
        return bytes;
    }
}
