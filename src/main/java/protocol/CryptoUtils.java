package protocol;

import android.util.Log;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Framing of the BLE pulse oximeter's link. The oximeter advertises its connection key in its name
 * as "name(id)", the id being the key's ASCII bytes in hex; every frame is 0xE7, the command and its
 * data, then a check byte, the low byte of the sum of the bytes before it.
 */
public final class CryptoUtils {

	private CryptoUtils() {
	}

	public static final class CipherHelper {
		public static final byte HEADER = (byte) 0xE7;

		private CipherHelper() {
		}

		/** The connection key carried in an advertised name's brackets, or "" when it is no hex. */
		public static String decodeDeviceId(String id) {
			if (id == null || id.length() % 2 != 0) {
				return "";
			}
			StringBuilder key = new StringBuilder();
			for (int i = 0; i < id.length(); i += 2) {
				int value = Character.digit(id.charAt(i), 16) * 16 + Character.digit(id.charAt(i + 1), 16);
				if (value < 0) {
					return "";
				}
				key.append((char) value);
			}
			return key.toString();
		}

		public static byte[] buildFrame(byte[] payload) {
			byte[] frame = new byte[payload.length + 2];
			frame[0] = HEADER;
			System.arraycopy(payload, 0, frame, 1, payload.length);
			frame[frame.length - 1] = checkByte(frame, frame.length - 1);
			return frame;
		}

		public static byte checkByte(byte[] frame, int length) {
			int sum = 0;
			for (int i = 0; i < length; i++) {
				sum += frame[i] & 0xFF;
			}
			return (byte) sum;
		}

		public static void dumpFrame(byte[] frame) {
			StringBuilder hex = new StringBuilder();
			for (byte b : frame) {
				hex.append(String.format("%02X ", b & 0xFF));
			}
			Log.d("CipherHelper", hex.toString().trim());
		}

		public static void logErrorCode(byte code) {
			AppState.logError(String.format("oximeter error code %02X", code & 0xFF));
		}
	}
}
