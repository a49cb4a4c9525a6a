/*
 * Builds a 90-byte outgoing frame in the constructor, holding fixed flag bytes and the current UTC
 * date and time at offsets 63 to 69. The index constants name most of the written offsets, and
 * every byte not written stays 0.
 */
package device.meter;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeSyncFrame {
	public byte[] frame;
	public final int flagIndex = 19;
	public final int countIndex = 21;
	public final int idIndex = 32;
	public final int resetIndex = 59;
	public final int modeIndex = 62;
	public final int yearLowIndex = 63;
	public final int monthIndex = 65;
	public final int dayIndex = 66;
	public final int hourIndex = 67;
	public final int minuteIndex = 68;
	public final int secondIndex = 69;

	public TimeSyncFrame(Context context) {
		try {
			frame = new byte[90];
			frame[flagIndex] = 1;
			frame[20] = -56;
			frame[countIndex] = 0;
			frame[idIndex] = 0;
			frame[resetIndex] = 0;
			frame[modeIndex] = 1;
			Calendar now = Calendar.getInstance();
			now.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Year is stored little-endian; the high byte is corrected when the low byte went negative
			frame[yearLowIndex] = (byte) (now.get(Calendar.YEAR) % 256);
			// With a year value of 1000: 1000 % 256 = 232, stored as byte -24; (1000 + 24) / 256 =
			// 4, the correction makes it 3, and 3 * 256 + 232 = 1000.
			frame[yearLowIndex + 1] = (byte) ((now.get(Calendar.YEAR) - frame[yearLowIndex]) / 256);
			if (frame[yearLowIndex] < 0) {
				frame[yearLowIndex +1] -= 1;
			}
			// These fields are UTC, unlike the receiving records, which shift their time to local.
			frame[monthIndex] = (byte) (now.get(Calendar.MONTH) + 1);
			frame[dayIndex] = (byte) now.get(Calendar.DAY_OF_MONTH);
			frame[hourIndex] = (byte) now.get(Calendar.HOUR_OF_DAY);
			frame[minuteIndex] = (byte) now.get(Calendar.MINUTE);
			frame[secondIndex] = (byte) now.get(Calendar.SECOND);
		} catch (Exception ex) {
		}
	}
}
