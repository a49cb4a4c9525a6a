// Stand-in for the BLE pulse oximeter (a device) of the live SpO2 graph: it answers the frames the phone writes.
package oximeter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import protocol.CryptoUtils;

/**
 * Stand-in for the BLE pulse oximeter (a device) that the live SpO2 graph pairs with: its
 * advertised name carries its connection key, and it answers the frames the phone writes (see
 * protocol.ProtocolCommands) as the oximeter does. Once sampling is set it streams readings: each
 * 0x63 frame holds the pulse, the SpO2 and twelve plethysmogram samples.
 */
public class PulseOximeter {
	public final String key;
	public int pulse = 72;
	public int spo2 = 97;
	private boolean connected;
	private boolean sampling;
	private int wave;

	public PulseOximeter(String key) {
		this.key = key;
	}

	/** "OXIMETER(id)": the id is the key's ASCII bytes in hex. */
	public String advertisedName() {
		StringBuilder id = new StringBuilder();
		for (byte b : key.getBytes(StandardCharsets.US_ASCII)) {
			id.append(String.format("%02X", b));
		}
		return "OXIMETER(" + id + ")";
	}

	/** The manufacturer name the phone reads first, NUL-terminated. */
	public byte[] manufacturerName() {
		return "NISSEI\0".getBytes(StandardCharsets.US_ASCII);
	}

	public boolean isSampling() {
		return sampling;
	}

	/** The frames that answer one frame written by the phone; none for a frame it does not take. */
	public List<byte[]> onWrite(byte[] frame) {
		List<byte[]> answers = new ArrayList<>();
		if (frame.length < 3 || frame[0] != CryptoUtils.CipherHelper.HEADER
				|| frame[frame.length - 1] != CryptoUtils.CipherHelper.checkByte(frame, frame.length - 1)) {
			return answers;
		}
		switch (frame[1] & 0xFF) {
			case 0xFD: // connect: the key follows
				String sent = new String(frame, 2, frame.length - 3, StandardCharsets.US_ASCII);
				connected = sent.equals(key);
				answers.add(answer(0xFD, connected ? 0x00 : 0x01));
				break;
			case 0x00: // device information item: 0x03 is the pulse oximeter class
				if (connected) answers.add(answer(0x00, frame[2], 0x03));
				break;
			case 0x62: // sampling on
				if (connected) {
					sampling = true;
					answers.add(answer(0x62, 0x00));
				}
				break;
			case 0xFE: // close
				connected = false;
				sampling = false;
				answers.add(answer(0xFE, 0x00));
				break;
			default:
				break;
		}
		return answers;
	}

	/** One reading frame: header, 0x63, status, pulse, SpO2, two reserved bytes, twelve wave samples. */
	public byte[] reading() {
		int[] data = new int[18];
		data[0] = 0x63;
		data[2] = pulse;
		data[3] = spo2;
		for (int i = 0; i < 12; i++) {
			data[6 + i] = 128 + (int) (60 * Math.sin((wave++) * Math.PI / 6));
		}
		return answer(data);
	}

	private static byte[] answer(int... payload) {
		byte[] bytes = new byte[payload.length];
		for (int i = 0; i < payload.length; i++) {
			bytes[i] = (byte) payload[i];
		}
		return CryptoUtils.CipherHelper.buildFrame(bytes);
	}
}
