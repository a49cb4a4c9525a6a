// Stand-in for the thermometer ET-C215S (a device): keeps the temperatures a test or run gives it
// and answers with those after the measurement the phone names, in the thermometer's raw form.
package devices.felica;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EtC215SThermometer extends DynamicTagDevice {

    public static final byte[] IDM = idm(0x41);
    private static final int OP_READ = 0x30;
    private static final int SET_CLOCK = 0x01;

    /** Raw 10-byte measurements, oldest first. */
    private final List<byte[]> readings = new ArrayList<>();

    public EtC215SThermometer(byte[] deviceId, Calendar clock) {
        super(IDM, deviceId, clock);
    }

    /** One measurement, oldest first: sequence number, temperature in hundredths of a degree, date. */
    public void addTemperature(int sequence, int hundredths, Calendar date) {
        int packed = ((date.get(Calendar.YEAR) - 2000) << 26) | ((date.get(Calendar.MONTH) + 1) << 22)
                | (date.get(Calendar.DAY_OF_MONTH) << 17) | (date.get(Calendar.HOUR_OF_DAY) << 12)
                | (date.get(Calendar.MINUTE) << 6) | date.get(Calendar.SECOND);
        readings.add(ByteBuffer.allocate(10).putShort((short) sequence).putShort((short) hundredths)
                .putInt(packed).putShort((short) 0).array());
    }

    @Override
    protected boolean answer(ByteBuffer in, ByteBuffer out) {
        if (in.get() != OP_READ) {
            return false;
        }
        int flags = in.get();
        byte[] last = new byte[10];
        in.get(last);
        if ((flags & SET_CLOCK) != 0) {
            clock = getDate(in);
        }
        int from = 0;
        if (last[6] == (byte) 0xFF && last[7] == (byte) 0xFF) {
            from = Math.max(0, readings.size() - 1); // the newest only
        } else if (last[7] != (byte) 0xFE) {
            for (int i = 0; i < readings.size(); i++) {
                if (ByteBuffer.wrap(readings.get(i), 0, 8).equals(ByteBuffer.wrap(last, 0, 8))) {
                    from = i + 1;
                }
            }
        }
        out.putShort((short) (readings.size() - from));
        for (int i = from; i < readings.size(); i++) out.put(readings.get(i));
        return true;
    }
}
