package protocol;

/**
 * Commands of the BLE pulse oximeter's link, as the live SpO2 screen (Spo2RealtimeGraph) sends them
 * through CryptoUtils.CipherHelper.buildFrame. The oximeter answers each with a frame of the same
 * command byte (device info with 0x00), and streams its readings as 0x63 frames once sampling is set.
 */
public final class ProtocolCommands {

	private ProtocolCommands() {
	}

	/** Opens the link; the oximeter's connection key follows in ASCII. */
	public static byte[] connectRequestCommand() {
		return new byte[] { (byte) 0xFD };
	}

	/** Asks for one item of the device information; the item number follows. */
	public static byte[] deviceInfoRequestCommand() {
		return new byte[] { (byte) 0x00 };
	}

	/** Starts continuous sampling of SpO2, pulse and plethysmogram. */
	public static byte[] spo2SettingCommand() {
		return new byte[] { (byte) 0x62, (byte) 0x01 };
	}

	/** Closes the link. */
	public static byte[] closeCommand() {
		return new byte[] { (byte) 0xFE, (byte) 0x00 };
	}

	/** Each live graph draws 12 / drawDivisor of the 12 points of a frame per timer tick. */
	public static int drawDivisor() {
		return 3;
	}

	/** Request code of the prompt that turns Bluetooth on. */
	public static int requestEnableBtCode() {
		return 1;
	}
}
