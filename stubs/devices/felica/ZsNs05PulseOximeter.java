// Stand-in for the pulse oximeter ZS-NS05 (a device): hands all the measurements a test or run
// gives it, newest first.
package devices.felica;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ZsNs05PulseOximeter extends DynamicTagDevice {

    public static final byte[] IDM = idm(0x60);
    private static final int OP_READ = 0x60;

    private final List<Calendar> dates = new ArrayList<>();
    private final List<int[]> values = new ArrayList<>();

    public ZsNs05PulseOximeter(byte[] deviceId, Calendar clock) {
        super(IDM, deviceId, clock);
    }

    /** One measurement, newest first: SpO2 in tenths of a percent, pulse rate, sequence number. */
    public void addMeasurement(Calendar date, int spO2, int pulseRate, int sequence) {
        dates.add(date);
        values.add(new int[] {spO2, pulseRate, sequence});
    }

    @Override
    protected boolean answer(ByteBuffer in, ByteBuffer out) {
        if (in.get() != OP_READ) {
            return false;
        }
        out.putShort((short) dates.size());
        for (int i = 0; i < dates.size(); i++) {
            putDate(out, dates.get(i));
            out.putShort((short) values.get(i)[0]).putShort((short) values.get(i)[1])
                    .putShort((short) values.get(i)[2]).putShort((short) 0).put((byte) 0);
        }
        return true;
    }
}
