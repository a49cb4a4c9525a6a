/*
 * Stand-in for the classic Bluetooth blood pressure monitor (a device, model 851PBT): a reading is
 * a 70-byte frame whose values are ASCII hex at 62: pulse pressure, diastolic, pulse rate.
 */
package sppmeter;

import java.util.Calendar;

public class BloodPressureMonitor extends SppMeter {

    public BloodPressureMonitor() {
        super("BP-851PBT", "BP-851PBT");
    }

    public void addReading(int systolic, int diastolic, int pulse, Calendar measured) {
        byte[] frame = frame(70, measured);
        put(frame, 62, String.format("%02X%02X%02X", systolic - diastolic, diastolic, pulse), 6);
        readings.add(frame);
    }
}
