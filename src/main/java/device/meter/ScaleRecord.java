/*
 * Decodes a scale frame whose header (timestamp, counter, codes, device id and model) uses the
 * same layout and UTC-to-local shift as ReadingRecord. It then scans 84 bytes of text from offset
 * 60 as CRLF-separated lines. A line starting "ST," gives the weight and its unit, and a line
 * starting "FT," gives the body-fat percentage. Exceptions are swallowed, so any field not yet
 * parsed keeps its previous value.
 */
package device.meter;

import java.util.Calendar;
import java.util.TimeZone;

public class ScaleRecord {
	public String deviceId;
	public String deviceModel;
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int count;
	public int typeCode;
	public int status;
	public int flagA;
	public int flagB;
	public int flagC;
	public String rawData;
	public boolean isKilograms;
	public Float weight;
	public Float fatPercent;

	/**
	 * -1 means the frame had no such line; a line that is present but cannot be parsed sets 0
	 * instead.
	 */
	public ScaleRecord() {
		weight = -1f;
		fatPercent = -1f;
	}

	private short toUnsigned(byte value) {
		if (value < 0) {
			return (short) (256 + value);
		} else {
			return value;
		}
	}

	public void parse(byte[] frame) {
		try {
			year = toUnsigned(frame[10]) * 256 + toUnsigned(frame[9]);
			month = toUnsigned(frame[11]);
			day = toUnsigned(frame[12]);
			hour = toUnsigned(frame[13]);
			minute = toUnsigned(frame[14]);
			second = toUnsigned(frame[15]);
			// The frame carries UTC time; shift it by the local raw offset
			Calendar now = Calendar.getInstance();
			now.setTimeZone(TimeZone.getTimeZone("UTC"));
			now.set(year, month - 1, day, hour, minute, second);
			now.add(Calendar.MILLISECOND,
					TimeZone.getDefault().getRawOffset());
			year = now.get(Calendar.YEAR);
			month = now.get(Calendar.MONTH) + 1;
			day = now.get(Calendar.DAY_OF_MONTH);
			hour = now.get(Calendar.HOUR_OF_DAY);
			minute = now.get(Calendar.MINUTE);
			second = now.get(Calendar.SECOND);

			// Little-endian like the year, so bytes 16 = 0x05 and 17 = 0x01 give 1 * 256 + 5 =
			// 261.
			count = toUnsigned(frame[17]) * 256 + toUnsigned(frame[16]);
			typeCode = toUnsigned(frame[18]);
			status = toUnsigned(frame[19]);
			flagA = toUnsigned(frame[20]);
			flagB = toUnsigned(frame[21]);
			flagC = toUnsigned(frame[22]);
			byte[] bytes = new byte[16];
			System.arraycopy(frame, 29, bytes, 0, 6);
			System.arraycopy(frame, 47, bytes, 6, 10);
			String sn = new String(bytes);
			int n = sn.indexOf(0);
			if (n < 0) {
				n = sn.length();
			}
			deviceId = new String(bytes, 0, n);
			bytes = new byte[12];
			System.arraycopy(frame, 35, bytes, 0, 12);
			sn = new String(bytes);
			n = sn.indexOf(0);
			if (n < 0) {
				n = sn.length();
			}
			deviceModel = new String(bytes, 0, n);
			bytes = new byte[84];
			// Needs at least 144 bytes. A shorter frame throws here, so weight and fatPercent stay
			// at -1. The bytes are read with the platform default charset.
			System.arraycopy(frame, 60, bytes, 0, 84);
			rawData = new String(bytes);
			String[] slice = rawData.split("\r\n");
			for (int i = 0; i < slice.length; i++) {
				// Kilograms is assumed unless the line contains "lb". "ST,065.4kg" strips to
				// "065.4" and gives 65.4. A later matching line overwrites an earlier one.
				if (slice[i].startsWith("ST,")) {
					try {
						isKilograms = true;
						if (slice[i].indexOf("kg") > 0) {
							isKilograms = true;
						}
						if (slice[i].indexOf("lb") > 0) {
							isKilograms = false;
						}
						weight = Float.parseFloat(slice[i].replace("ST,", "")
								.replace("kg", "").replace("lb", ""));
					} catch (Exception ex) {
						weight = 0f;
					}
				}
				// "FT,22.5%" strips to "22.5" and gives 22.5.
				if (slice[i].startsWith("FT,")) {
					try {
						fatPercent = Float.parseFloat(slice[i]
								.replace("FT,", "").replace("%", ""));
					} catch (Exception ex) {
						fatPercent = 0f;
					}
				}
			}
		} catch (Exception ex) {
		}
	}
}
