// Stand-in for the i6HRC wrist band (a device): it answers the command frames the app writes to
// it with the frames the band notifies back, from the walk data it is given (steps of each minute
// of a day). A frame is the command, its kind, the fragment number (from 1; the high bit marks
// the last fragment), the payload length and the payload.
package band;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WristBand {
    private final Map<String, int[]> minuteSteps = new HashMap<>();
    private final int serial;
    private int weight = 60;
    private int walkStride = 70;
    private int runStride = 90;
    private int stepGoal = 8000;

    public WristBand(int serial) {
        this.serial = serial;
    }

    /** The steps the band counted in each minute of day (yyyyMMdd), from 00:00 on. */
    public void setSteps(String day, int[] steps) {
        minuteSteps.put(day, steps.clone());
    }

    public void setBody(int weight, int walkStride, int runStride, int stepGoal) {
        this.weight = weight;
        this.walkStride = walkStride;
        this.runStride = runStride;
        this.stepGoal = stepGoal;
    }

    /** The frames the band sends in reply to one command frame; none for a frame it does not know. */
    public List<byte[]> answer(byte[] command) {
        List<byte[]> frames = new ArrayList<>();
        if (command.length < 4) return frames;
        int code = command[0] & 0xFF;
        int kind = command[1] & 0xFF;
        if (code == 0x01) {            // version request: accepted, the phone goes on with its status query
            frames.add(frame(0x01, 0x00, 0x81, new byte[]{0}));
        } else if (code == 0x81) {     // status query: the band runs with an Android phone
            frames.add(frame(0x81, 0x00, 0x81, new byte[]{0, 3}));
        } else if (code == 0x85) {     // settings request: three packets of the band's settings
            frames.add(frame(0x85, 0x00, 1, settings1()));
            frames.add(frame(0x85, 0x00, 2, new byte[16]));
            frames.add(frame(0x85, 0x00, 0x83, new byte[]{6, 21, 0, 80}));
        } else if (code == 0x89 && (kind & 0x0F) == 1) {   // detail walk of day (kind >> 4) days ago
            frames.addAll(detailWalk(kind));
        } else if (code == 0x89 && (kind & 0x0F) == 0) {   // total of that day
            frames.add(frame(0x89, kind, 0x81, total(kind >> 4)));
        }
        return frames;
    }

    private byte[] settings1() {
        return new byte[]{0, (byte) weight, (byte) walkStride, (byte) runStride, (byte) (stepGoal >> 8), (byte) stepGoal,
                0, 0, 0, 0, 0, 0, 1, 8, 21, 0};
    }

    private List<byte[]> detailWalk(int kind) {
        Calendar day = day(kind >> 4);
        int[] steps = stepsOf(day);
        List<byte[]> frames = new ArrayList<>();
        frames.add(frame(0x89, kind, 1, date(day)));
        int count = steps.length / 16;
        for (int i = 0; i < count; i++) {
            byte[] payload = new byte[16];
            for (int m = 0; m < 16; m++) payload[m] = (byte) Math.min(255, steps[i * 16 + m]);
            int number = i + 2;
            frames.add(frame(0x89, kind, i == count - 1 ? 0x80 | number : number, payload));
        }
        return frames;
    }

    private byte[] total(int daysAgo) {
        Calendar day = day(daysAgo);
        int sum = 0;
        for (int step : stepsOf(day)) sum += step;
        sum = Math.min(sum, 0xFFFF);
        byte[] date = date(day);
        return new byte[]{date[0], date[1], date[2], date[3], (byte) (serial >> 16), (byte) (serial >> 8),
                (byte) (sum >> 8), (byte) sum, 0, 0, 0, 0, 0, 0, (byte) serial, 0};
    }

    private int[] stepsOf(Calendar day) {
        int[] steps = minuteSteps.get(String.format("%04d%02d%02d", day.get(Calendar.YEAR),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)));
        return steps != null ? steps : new int[1440];
    }

    private static Calendar day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return day;
    }

    private static byte[] date(Calendar day) {
        int year = day.get(Calendar.YEAR);
        return new byte[]{(byte) (year >> 8), (byte) year, (byte) (day.get(Calendar.MONTH) + 1), (byte) day.get(Calendar.DAY_OF_MONTH)};
    }

    private static byte[] frame(int code, int kind, int number, byte[] payload) {
        byte[] frame = new byte[4 + payload.length];
        frame[0] = (byte) code;
        frame[1] = (byte) kind;
        frame[2] = (byte) number;
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        return frame;
    }
}
