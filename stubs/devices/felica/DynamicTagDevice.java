// Stand-in base for the measuring devices behind a dynamic tag (hosts the app reads over NFC-F,
// system code 0xFEE1): the phone writes a command to service 0x0009 and reads the answer from
// service 0x000B.
package devices.felica;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The command's last byte of its last block is the byte sum of the command; the answer is its
 * length (2 bytes), the status (0 done, 1 refused), the device's 5-byte ID, its clock and what
 * the command asked for, as com.draratro.nfc.NfcDeviceTag reads it.
 */
public abstract class DynamicTagDevice extends FelicaCard {

    private static final int WRITE_SERVICE = 0x0009;
    private static final int READ_SERVICE = 0x000B;
    private static final int OP_INFO = 0x01;

    private final byte[] deviceId;
    /** The device's clock. */
    public Calendar clock;
    private byte[] answer = new byte[0];

    protected DynamicTagDevice(byte[] idm, byte[] deviceId, Calendar clock) {
        super(idm, 0xFEE1);
        this.deviceId = deviceId;
        this.clock = clock;
    }

    @Override
    protected void write(int service, int[] blocks, byte[] data) {
        byte sum = 0;
        for (int i = 0; i < data.length - 1; i++) sum += data[i];
        ByteBuffer out = ByteBuffer.allocate(4096);
        boolean done = service == WRITE_SERVICE && sum == data[data.length - 1];
        out.position(2 + 1 + 5 + 6);
        if (done && data[0] != OP_INFO) {
            done = answer(ByteBuffer.wrap(data), out);
        }
        int length = done ? out.position() : 14;
        out.putShort(0, (short) (length - 2)).put(2, (byte) (done ? 0 : 1));
        out.position(3);
        out.put(deviceId);
        putDate(out, clock);
        answer = Arrays.copyOf(out.array(), length);
    }

    @Override
    protected byte[] read(int service, int[] blocks) {
        byte[] data = new byte[16 * blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            int from = 16 * blocks[i];
            if (service == READ_SERVICE && from < answer.length) {
                System.arraycopy(answer, from, data, 16 * i, Math.min(16, answer.length - from));
            }
        }
        return data;
    }

    /**
     * Answers one command (its code first), writing what it asks for after the header.
     *
     * @return false when the device refuses the command
     */
    protected abstract boolean answer(ByteBuffer command, ByteBuffer out);

    protected static void putDate(ByteBuffer out, Calendar date) {
        out.put((byte) (date.get(Calendar.YEAR) - 2000)).put((byte) (date.get(Calendar.MONTH) + 1))
                .put((byte) date.get(Calendar.DAY_OF_MONTH)).put((byte) date.get(Calendar.HOUR_OF_DAY))
                .put((byte) date.get(Calendar.MINUTE)).put((byte) date.get(Calendar.SECOND));
    }

    protected static Calendar getDate(ByteBuffer in) {
        Calendar date = Calendar.getInstance();
        date.clear();
        int year = 2000 + in.get();
        int month = in.get() - 1;
        date.set(year, month, in.get(), in.get(), in.get(), in.get());
        return date;
    }

    /** An IDm whose bytes after the manufacturer's two match the model's pattern. */
    protected static byte[] idm(int model) {
        return new byte[] {0x01, 0x2E, 0x00, 0x31, 0x00, 0x02, 0x01, (byte) model};
    }
}
