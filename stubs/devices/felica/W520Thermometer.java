// Stand-in for the thermometer ET-W520 (a device): hands all the temperatures a test or run
// gives it and sets its clock when told.
package devices.felica;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class W520Thermometer extends DynamicTagDevice {

    public static final byte[] IDM = idm(0x40);
    private static final int OP_READ = 0x20;
    private static final int OP_SET_CLOCK = 0x21;

    private final List<Calendar> dates = new ArrayList<>();
    private final List<int[]> values = new ArrayList<>();

    public W520Thermometer(byte[] deviceId, Calendar clock) {
        super(IDM, deviceId, clock);
    }

    /** One measurement, newest first: temperature in thousandths of a degree, unit (0 Celsius), flags. */
    public void addTemperature(Calendar date, int temperature, int unit, int flags) {
        dates.add(date);
        values.add(new int[] {temperature, unit, flags});
    }

    @Override
    protected boolean answer(ByteBuffer in, ByteBuffer out) {
        int op = in.get();
        if (op == OP_SET_CLOCK) {
            clock = getDate(in);
            return true;
        }
        if (op != OP_READ) {
            return false;
        }
        out.putShort((short) dates.size());
        for (int i = 0; i < dates.size(); i++) {
            putDate(out, dates.get(i));
            out.putInt(values.get(i)[0]).put((byte) values.get(i)[1]).put((byte) 0).putInt(values.get(i)[2]);
        }
        return true;
    }
}
