/*
 * Stand-in for the classic Bluetooth body composition scale (a device, model 411PBT): a reading is
 * a 144-byte frame whose last 84 bytes are CRLF-separated text lines, ST,<weight>kg and FT,<fat>%.
 */
package sppmeter;

import java.util.Calendar;
import java.util.Locale;

public class CompositionScale extends SppMeter {

    public CompositionScale() {
        super("BC-411PBT", "BC-411PBT");
    }

    public void addReading(float weightKg, float fatPercent, Calendar measured) {
        byte[] frame = frame(144, measured);
        put(frame, 60, String.format(Locale.US, "ST,%.1fkg\r\nFT,%.1f%%\r\n", weightKg, fatPercent), 84);
        readings.add(frame);
    }
}
