// Stand-in for the blood glucose meter MS-FR201 (a device): hands all the readings a test or run
// gives it, newest first, with its model.
package devices.felica;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MsFr201GlucoseMeter extends DynamicTagDevice {

    public static final byte[] IDM = idm(0x50);
    private static final int OP_READ = 0x40;

    private final int model;
    private final List<Calendar> dates = new ArrayList<>();
    private final List<int[]> values = new ArrayList<>();

    /** @param model 0 for FIT, 1 for FIT-S */
    public MsFr201GlucoseMeter(byte[] deviceId, Calendar clock, int model) {
        super(IDM, deviceId, clock);
        this.model = model;
    }

    /** One reading, newest first: glucose in mg/dL, flags, sequence number. */
    public void addReading(Calendar date, int mgdl, int flags, int sequence) {
        dates.add(date);
        values.add(new int[] {mgdl, flags, sequence});
    }

    @Override
    protected boolean answer(ByteBuffer in, ByteBuffer out) {
        if (in.get() != OP_READ) {
            return false;
        }
        out.put((byte) model).putShort((short) dates.size());
        for (int i = 0; i < dates.size(); i++) {
            putDate(out, dates.get(i));
            out.putInt(values.get(i)[0] * 1000).put((byte) 0).putInt(values.get(i)[1]).putShort((short) values.get(i)[2]);
        }
        return true;
    }
}
