/*
 * Decodes one fixed-layout reading frame into public fields: a little-endian timestamp converted
 * from UTC to local standard time, a counter, five single-byte codes, device id and model strings,
 * and three values sent as two-character hex text. Any exception during parsing is swallowed, so a
 * short or malformed frame leaves the later fields at their previous values.
 */
package device.meter;

import java.util.Calendar;
import java.util.TimeZone;

public class ReadingRecord {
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
	public String deviceId;
	public String deviceModel;
	public int totalValue;
	public int baseValue;
	public int lastValue;

	/**
	 * Maps a signed byte to 0..255, so -56 becomes 256 - 56 = 200 and multi-byte fields combine
	 * correctly.
	 */
	private short toUnsigned(byte value) {
		if (value < 0) {
			return (short) (256 + value);
		} else {
			return value;
		}
	}

	public void parse(byte[] frame) {
		try {
			@SuppressWarnings("unused")
			String end = new String(new byte[] { frame[60], frame[61] });
			// The low byte is at 9 and the high byte at 10, so 0x01 and 0x02 give 2 * 256 + 1 =
			// 513.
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
			// getRawOffset leaves out daylight saving. Calendar rolls the fields over, so with a
			// +9 h offset 20:00 UTC becomes 05:00 of the next day.
			now.add(Calendar.MILLISECOND,
					TimeZone.getDefault().getRawOffset());
			year = now.get(Calendar.YEAR);
			month = now.get(Calendar.MONTH) + 1;
			day = now.get(Calendar.DAY_OF_MONTH);
			hour = now.get(Calendar.HOUR_OF_DAY);
			minute = now.get(Calendar.MINUTE);
			second = now.get(Calendar.SECOND);

			count = toUnsigned(frame[17]) * 256 + toUnsigned(frame[16]);
			typeCode = toUnsigned(frame[18]);
			status = toUnsigned(frame[19]);
			flagA = toUnsigned(frame[20]);
			flagB = toUnsigned(frame[21]);
			flagC = toUnsigned(frame[22]);
			byte[] bytes = new byte[16];
			// The id is split across two areas, 6 bytes at 29..34 and 10 bytes at 47..56. They are
			// joined, then cut at the first NUL.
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
			// Each value is two ASCII hex digits, so "1A" decodes to 26; totalValue is the digits
			// at 62..63 plus baseValue.
			baseValue = Integer.decode("0x"
					+ new String(new byte[] { frame[64], frame[65] }));
			totalValue = Integer.decode("0x"
					+ new String(new byte[] { frame[62], frame[63] }))
					+ baseValue;
			lastValue = Integer.decode("0x"
					+ new String(new byte[] { frame[66], frame[67] }));
		} catch (Exception ex) {
		}
	}
}
