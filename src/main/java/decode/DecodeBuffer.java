package decode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.ByteCodec;
import util.IntArrayText;

/**
 * Joins the fragments of one day record of the band (command 0x89 and its kin). A fragment is
 * the command, the kind, the fragment number (from 1; the high bit marks the last) and the
 * payload length, then the payload. The first payload starts with the day: year (two bytes),
 * month and day; every byte after it is one value of that day, in order.
 */
public class DecodeBuffer {

    private static DecodeBuffer instance;
    private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

    public static synchronized DecodeBuffer getInstance() {
        if (instance == null) instance = new DecodeBuffer();
        return instance;
    }

    /** A record of one day: its date and its values (0 to 255 each). */
    public static class DayValues {
        public int year;
        public int month;
        public int day;
        public List<Integer> values = new ArrayList<>();
    }

    /** True for the fragment that ends a record. */
    public boolean isComplete(byte fragmentNumber) {
        return (fragmentNumber & 0x80) != 0;
    }

    /** Keeps the fragment's payload; fragment 1 starts a new record. */
    public synchronized void append(byte[] fragment) {
        if ((fragment[2] & 0x7F) == 1) payload.reset();
        int length = Math.min(ByteCodec.byteToInt(fragment[3]), fragment.length - 4);
        payload.write(fragment, 4, length);
    }

    /** The record joined so far, decoded. */
    public synchronized DayValues getDayValues() {
        byte[] bytes = payload.toByteArray();
        DayValues record = new DayValues();
        if (bytes.length < 4) return record;
        record.year = ByteCodec.bytesToInt(Arrays.copyOfRange(bytes, 0, 2));
        record.month = ByteCodec.byteToInt(bytes[2]);
        record.day = ByteCodec.byteToInt(bytes[3]);
        for (int i = 4; i < bytes.length; i++) record.values.add(ByteCodec.byteToInt(bytes[i]));
        return record;
    }

    public String getResult() {
        return IntArrayText.toText(getDayValues());
    }
}
