// Stand-in for the activity meter MT-KT02 (a device): answers the settings-and-steps command
// from the days and hours a test or run gives it, and takes the settings (and clock) it is sent.
package devices.felica;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MtKt02Pedometer extends DynamicTagDevice {

    public static final byte[] IDM = idm(0x30);
    private static final int OP_STEP_DATA = 0x10;

    /** Weight, height, age, sex, target steps, target ModInt/Min, ModInt METs. */
    public int[] settings = {600, 1700, 40, 0, 8000, 20, 3};
    private final List<int[]> days = new ArrayList<>();
    private final List<int[]> hours = new ArrayList<>();
    private final List<Calendar> dayDates = new ArrayList<>();
    private final List<Calendar> hourDates = new ArrayList<>();

    public MtKt02Pedometer(byte[] deviceId, Calendar clock) {
        super(IDM, deviceId, clock);
    }

    /** One day's totals, newest first: steps, burning, ModInt/Min, total calorie, distance. */
    public void addDay(Calendar date, int... values) {
        dayDates.add(date);
        days.add(values);
    }

    /** One hour's data, newest first, as {@link #addDay}. */
    public void addHour(Calendar date, int... values) {
        hourDates.add(date);
        hours.add(values);
    }

    @Override
    protected boolean answer(ByteBuffer in, ByteBuffer out) {
        if (in.get() != OP_STEP_DATA) {
            return false;
        }
        int wanted = in.get();
        boolean hourly = in.get() != 0;
        boolean readData = in.get() != 0;
        if (in.get() != 0) {
            clock = getDate(in);
            for (int i = 0; i < settings.length; i++) settings[i] = in.getInt();
        }
        for (int s : settings) out.putInt(s);
        out.put((byte) days.size());
        int count = (!readData) ? 0 : (wanted == 0 ? days.size() : Math.min(wanted, days.size()));
        putRecords(out, dayDates, days, count);
        int hourCount = 0;
        if (readData && hourly && count > 0) {
            Calendar oldest = (Calendar) dayDates.get(count - 1).clone();
            while (hourCount < hours.size() && !hourDates.get(hourCount).before(oldest)) hourCount++;
        }
        putRecords(out, hourDates, hours, hourCount);
        return true;
    }

    private static void putRecords(ByteBuffer out, List<Calendar> dates, List<int[]> values, int count) {
        out.putShort((short) count);
        for (int i = 0; i < count; i++) {
            putDate(out, dates.get(i));
            for (int v : values.get(i)) out.putInt(v);
        }
    }
}
