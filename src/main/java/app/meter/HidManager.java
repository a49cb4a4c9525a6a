/*
 * Talks to a USB device over the interrupt endpoints of its first interface, and builds the framed
 * packets that carry a custom 176x220 image to it. init must run after the static device is
 * assigned; it opens and claims the device and sizes the read and write buffers to the endpoints'
 * max packet sizes. sendCommand and sendBinary frame data into writeBuffer, with a checksum at [0]
 * and a length at [1], and readResponseFull unpacks one incoming packet. buildFileHeaderPacket,
 * buildEmptyPacket and getCustomImagePackets each make 1029-byte frames that share one wrapping
 * sequence counter. Failures are logged, recorded in lastError and returned as null, false or -1.
 */
package app.meter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class HidManager {
	private Context context;
	private UsbManager usbManager;
	/**
	 * Static and read by init, so it must be assigned before init is called.
	 */
	public static UsbDevice device;
	private UsbInterface usbInterface;
	private UsbDeviceConnection connection;
	private UsbEndpoint endpointIn;
	private UsbEndpoint endpointOut;

	private byte[] readBuffer;
	private byte[] writeBuffer;

	/**
	 * Passed to claimInterface so the claim goes ahead even if another driver holds the interface.
	 */
	private boolean forceClaim = true;
	/**
	 * Default timeout in milliseconds for every transfer that takes no explicit timeout.
	 */
	private int timeout = 3000;  // 3 seconds

	private String lastError;  // last error message
	/**
	 * Starts at -1 so the first frame built gets sequence 0.
	 */
	private int sequence=-1;

	private void clearBytes(byte[] dst){
		for(int i=0;i<dst.length;i++)
			dst[i]=0x00;
	}

	private void clearReadBuffer() {
		for (int i = 0; i < readBuffer.length; i++)
			readBuffer[i] = 0x00;
	}

	private void clearWriteBuffer() {
		for (int i = 0; i < writeBuffer.length; i++)
			writeBuffer[i] = 0x00;
	}

	/**
	 * Maps a file type to a command type for sendCommand: 1 gives 302, which sends the "R|"
	 * prefix, and 2 or 3 give 301, which sends "W|". Any other type gives 0, which setWriteBuffer
	 * rejects as an unknown command.
	 */
	public static int toPacketType(int fileType) {
		switch (fileType) {
			case 1:
				return 302;
			case 2: case 3:
				return 301;
			default:
				return 0;
		}
	}

	/**
	 * Builds the 1024-byte body of the header frame: the 12-byte name, a NUL, then the decimal
	 * size "77440" at offsets 13 to 17. After that come three 0x20/0x00 pairs at offsets 18 to 23
	 * and zeros to the end. 77440 is 176 x 220 pixels x 2 bytes, the exact output size of
	 * bitmapToBytes.
	 */
	private byte[] buildBinaryFileHeader()
	{
		byte[] view_bin=new byte[1024];
		try {
			for (int i = 0; i < 12; i++) {
				view_bin[i] = "customim.bin".getBytes("UTF-8")[i];
			}
			view_bin[12] = 0x00;
			String viewim_len = String.valueOf(77440);
			for (int i = 0; i < viewim_len.length(); i++) {
				view_bin[13 + i] = viewim_len.getBytes("UTF-8")[i];
			}
			view_bin[13 + viewim_len.length()] = 0x20;
			view_bin[13 + viewim_len.length() + 1] = 0x00;
			view_bin[13 + viewim_len.length() + 2] = 0x20;
			view_bin[13 + viewim_len.length() + 3] = 0x00;
			view_bin[13 + viewim_len.length() + 4] = 0x20;
			view_bin[13 + viewim_len.length() + 5] = 0x00;
			for (int i = (13 + viewim_len.length() + 6); i < 1024; i++) {
				view_bin[i] = 0x00;
			}
		} catch (Exception e) {
			MeterUtil.logDump("getBinaryData0_err:" + e.getMessage());
			return null;
		}
		return view_bin;
	}
	private byte[] bitmapToBytes(Bitmap mBitmap)
	{
		// Two bytes per pixel, rows of 176 pixels, so pixel (x, y) starts at offset 2 * (x + 176 *
		// y). A bitmap smaller than 176x220 makes getPixel throw, and the method then returns
		// null.
		byte[] data=new byte[77440];
		try {
			// RGB565: R(5) G(6) B(5)
			for (int y = 0; y < 220; y++) {
				for (int x = 0; x < 176; x++) {
					int pixel = mBitmap.getPixel(x, y);
					int r = Color.red(pixel);
					int g = Color.green(pixel);
					int b = Color.blue(pixel);
					// Example: white (255, 255, 255) gives (31 << 11) | (63 << 5) | 31 = 0xFFFF.
					int val = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
					byte[] val2 = MeterUtil.intToBytes(val);
					// Keeps only the bytes at indices 2 and 3 of intToBytes' result, since an
					// RGB565 value fits in 16 bits.
					data[x * 2 + y * 176 * 2] = val2[2];
					data[x * 2 + 1 + y * 176 * 2] = val2[3];
				}
			}
		}
		catch(Exception e)
		{
			MeterUtil.logDump("getCstmImgBytes_err:" + e.getMessage());
			return null;
		}
		return data;
	}

	private int nextSequence()
	{
		// Wraps after 0xFF, so the sequence runs 0, 1, ... 255, 0 and fits the single sequence
		// byte of each frame.
		if(sequence==0xFF)
			sequence=0x00;
		else
			sequence++;

		return sequence;
	}

	/**
	 * Lays out writeBuffer by type. Single-byte types put the type at [2] and the payload from
	 * [3], with [1] = length + 1. Prefix types put two ASCII characters at [2] and [3] and the
	 * payload from [4], with [1] = length + 2. Type 999 puts the payload from [2], with [1] =
	 * length. Example: type 301 with 5 payload bytes gives [1] = 7, "W|" at [2] and [3], and the
	 * payload at [4] to [8].
	 */
	private boolean setWriteBuffer(int type, byte[] payload) {
		try {
			int payload_len = 0;
			if (payload != null) payload_len = payload.length;

			int pos = 0;
			switch (type) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 10:
				case 13:
				case 21:
				case 22:
				case 23:
				case 24:
				case 145:
				case 146:
					// Types above 127, such as 145, wrap to negative values in the byte cast.
					writeBuffer[1] = (byte) (payload_len + 1);
					writeBuffer[2] = (byte)type;
					pos += 2;
					break;
				case 301:
				case 302:
				case 405:
				case 413:
				case 506:
				case 509:
				case 511:
				case 512:
				case 513:
				case 514:
				case 515:
					writeBuffer[1] = (byte) (payload_len + 2);
					String cmd_pre = "";
					switch (type) {
						case 301:
							cmd_pre = "W|";
							break;
						case 302:
							cmd_pre = "R|";
							break;
						case 405:
							cmd_pre = "e|";
							break;
						case 413:
							cmd_pre = "m|";
							break;
						case 506:
							cmd_pre = "F|";
							break;
						case 509:
							cmd_pre = "I|";
							break;
						case 511:
							cmd_pre = "K|";
							break;
						case 512:
							cmd_pre = "L|";
							break;
						case 513:
							cmd_pre = "M|";
							break;
						case 514:
							cmd_pre = "P|";
							break;
						case 515:
							cmd_pre = "S|";
							break;
						default:
							MeterUtil.logDump("wrong action cmd err. cmd=" + String.valueOf(type));
							lastError = "wrong action cmd err. cmd=" + String.valueOf(type);
							return false;
					}
					writeBuffer[2] = cmd_pre.getBytes("UTF-8")[0];
					writeBuffer[3] = cmd_pre.getBytes("UTF-8")[1];
					pos = 3;
					break;
				case 999:
					// raw binary chunk: [0] checksum, [1] length, payload from [2]
					pos = 1;
					writeBuffer[1] = (byte) payload_len;
					break;
				default:
					MeterUtil.logDump("wrong cmd err. cmd=" + String.valueOf(type));
					lastError = "wrong cmd err. cmd=" + String.valueOf(type);
					return false;
			}
			// A payload longer than the buffer allows throws an index exception, so the method
			// returns false.
			if (payload_len > 0) {
				for (int i = 0; i < payload_len; i++) {
					writeBuffer[pos + i + 1] = payload[i];
				}
			}
			// The checksum is taken over the whole buffer, including [0]; both callers clear the
			// buffer first, so [0] is zero when it is summed.
			writeBuffer[0] = (byte)MeterUtil.checksum(writeBuffer);  //checksum
		}
		catch(Exception ex)
		{
			MeterUtil.logDump("HIDManager:setWriteBuffer err=" + ex.getMessage());
			lastError = ex.getMessage();
			return false;
		}
		return true;
	}

	public void close()
	{
		try{
			// Exceptions are swallowed, including the NullPointerException when init never opened
			// a connection.
			connection.close();
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Frame layout shared by all three builders: [0] = 2, [1] = sequence, [2] = its bitwise
	 * complement, [3..1026] = 1024 data bytes, and the last two bytes = CRC bytes 2 and 3 of the
	 * data. This one carries an all-zero body and still uses up a sequence number.
	 */
	public byte[] buildEmptyPacket()
	{
		try {
			byte[] binaryPack = new byte[1029];
			final byte[] EMPTY = new byte[1024];
			binaryPack[0] = 2;
			binaryPack[1] = (byte) nextSequence();
			binaryPack[2] = (byte) ~binaryPack[1];
			for (int i = 0; i < 1024; i++) {
				EMPTY[i]=0x00;
				binaryPack[3 + i] = 0x00;
			}
			byte[] checksum = MeterUtil.crc16Bytes(EMPTY);
			binaryPack[binaryPack.length - 2] = checksum[2];
			binaryPack[binaryPack.length - 1] = checksum[3];
			return binaryPack;
		}
		catch(Exception e)
		{
			MeterUtil.logDump("getBinaryHeader_err:"+e.getMessage());
			return null;
		}
	}

	/**
	 * Wraps buildBinaryFileHeader's body in a frame; the CRC covers only the 1024-byte body, not
	 * the three leading bytes.
	 */
	public byte[] buildFileHeaderPacket()
	{
		try{
			byte[] binaryData = new byte[1029];

			binaryData[0]=2;
			binaryData[1]=(byte)nextSequence();
			binaryData[2]=(byte)~binaryData[1];

			byte[] view_bin=buildBinaryFileHeader();
			if(view_bin==null) {
				MeterUtil.logDump("getBinaryData0_err!");
				return null;
			}

			for(int i=0;i<view_bin.length;i++) {
				binaryData[3+i] = view_bin[i];
			}

			byte[] checksum = MeterUtil.crc16Bytes(view_bin);
			binaryData[binaryData.length-2]=checksum[2];
			binaryData[binaryData.length-1]=checksum[3];
			return binaryData;
		}
		catch(Exception e)
		{
			MeterUtil.logDump("getBinaryHeader_err:"+e.getMessage());
			return null;
		}
	}

	public byte[][] getCustomImagePackets(Bitmap mBitmap) {
		try {
			byte[] data=bitmapToBytes(mBitmap);

			if(data==null) {
				MeterUtil.logDump("getCstmImgBytes_err:");
				return null;
			}

			// For the 77440-byte image: 77440 / 1024 = 75, remainder 640, so 76 frames are built.
			// The last one holds 640 data bytes and 384 bytes of 0x1A padding.
			int TotalPacage = (data.length / 1024) + 1;
			if (data.length % 1024 == 0) {
				//Count data fit in PayloadSize space, size can be divided exactly
				TotalPacage -= 1;
			}
			byte[][] binaryPacks =new byte[TotalPacage][1029];
			int PackageSize = 0; //Each bulk size
			// Reused for each frame; every slot is overwritten by data or padding, so no bytes
			// carry over from the previous frame.
			byte[] crcdata = new byte[1024];

			//Calulate packet numbers, set command and checksum
			for (int i = 0; i < TotalPacage; i++) {
				if (i == (TotalPacage - 1)) {
					if (data.length % 1024 != 0) {
						PackageSize = data.length % 1024;
					} else {
						PackageSize = 1024;
					}
				} else {
					PackageSize = 1024;
				}
				binaryPacks[i][0]= 2;
				// Each frame takes the next sequence number, so the image frames continue the
				// numbering after any header frame built before them.
				binaryPacks[i][1] = (byte) nextSequence();
				binaryPacks[i][2] = (byte) ~binaryPacks[i][1];

				for (int j = 0; j < PackageSize; j++){
					//Binary start address is 0x03 in array
					binaryPacks[i][3 + j] = data[i * 1024 + j];
					crcdata[j] = data[i * 1024 + j];
				}
				if (PackageSize != 1024){
					for (int j = PackageSize; j < 1024; j++){
						binaryPacks[i][3 + j] = 0x1A;
						crcdata[j] = 0x1A;
					}
				}
				byte[] checksum = MeterUtil.crc16Bytes(crcdata);
				binaryPacks[i][binaryPacks[i].length - 2] = checksum[2];
				binaryPacks[i][binaryPacks[i].length - 1] = checksum[3];
			}
			return binaryPacks;
		}
		catch(Exception e)
		{
			MeterUtil.logDump("getBinaryImgData_err:"+e.getMessage());
			return null;
		}

	}

	public int getPacketSize()
	{
		// Valid only after a successful init; before that, endpointOut is null.
		return endpointOut.getMaxPacketSize();
	}

	public boolean init(Context context, UsbManager mUsbManager) {
		try {
			this.context = context;
			usbManager = mUsbManager;
			MeterUtil.logDump("HIDManager:Init mUsbManager=" + usbManager);
			MeterUtil.logDump("HIDManager:Init mDevice=" + device);
			usbInterface = device.getInterface(0);
			MeterUtil.log("mUsbInterface:" + usbInterface);
			// Only interrupt endpoints are considered; if several match in one direction, the last
			// one wins. If none is found in a direction, a later dereference throws and init
			// returns false.
			for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
				if (usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
					if (usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
						endpointIn = usbInterface.getEndpoint(i);
						MeterUtil.log("mEndpointIn:" + i);
					} else {
						endpointOut = usbInterface.getEndpoint(i);
						MeterUtil.log("mEndpointOut:" + i);
					}
				}
			}
			MeterUtil.log("HIDManager:Init mEndpointIn=" + endpointIn + ", mEndpointOut=" + endpointOut);
			MeterUtil.logDump("HIDManager:Init mEndpointIn=" + endpointIn + ", mEndpointOut=" + endpointOut);
			connection = usbManager.openDevice(device);
			if (!connection.claimInterface(usbInterface, forceClaim)) {
				MeterUtil.logDump("HIDManager:init claimInterface failed");
				lastError = "claimInterface failed";
				// Closes the opened connection when the claim fails, so a failed init leaves
				// nothing open.
				connection.close();
				return false;
			}
			MeterUtil.logDump("HIDManager:init Endpoint Create!! size=" + String.valueOf(endpointIn.getMaxPacketSize()) + "," + String.valueOf(endpointOut.getMaxPacketSize()));
			// Buffers match the endpoint packet sizes, so every read and write moves exactly one
			// full packet.
			readBuffer = new byte[endpointIn.getMaxPacketSize()];
			writeBuffer = new byte[endpointOut.getMaxPacketSize()];
			MeterUtil.logDump("HIDManager:init buffer Create!!");
			return true;
		} catch (Exception e) {
			MeterUtil.log("GT7510_HIDManager:init err=" + e.getMessage());
			MeterUtil.logDump("GT7510_HIDManager:init err=" + e.getMessage());
			lastError = e.getMessage();
			return false;
		}
	}

	public String readResponse(byte[] response, Integer[] responseLength) {
		return readResponseFull(response, responseLength, timeout, true);
	}

	/**
	 * The timeout parameter hides the field and applies to this call only.
	 */
	public String readResponseWithTimeout(byte[] response, Integer[] responseLength, int timeout)
	{
		return readResponseFull(response, responseLength, timeout, true);
	}

	public String readResponseFull(byte[] response, Integer[] responseLength, int timeout, boolean allowDisplay){
		clearBytes(response);
		clearReadBuffer();
		// The transfer's result is ignored; on failure or timeout the cleared buffer gives a
		// length of 0.
		connection.bulkTransfer(endpointIn, readBuffer, readBuffer.length, timeout);
		// byte [1] holds the payload length, payload starts at [2]
		int length = readBuffer[1]&0xff;
		// Keeps the copy inside both arrays. Example: with a 64-byte read buffer, a 32-byte
		// response and a reported length of 100, the length is cut to min(62, 32) = 32.
		int maxLength = Math.min(readBuffer.length - 2, response.length);
		if (length > maxLength) {
			length = Math.max(maxLength, 0);
		}
		responseLength[0] = length;
		for (int i = 0; i < responseLength[0]; i++) {
			response[i] = readBuffer[i + 2];
		}
		if(allowDisplay) {
			// Formats the whole response array, with bytes past the copied length left at zero by
			// the earlier clear.
			return MeterUtil.toDisplayString(response);
		} else {
			return "";
		}
	}
	public String readResponseWithFlag(byte[] response, Integer[] responseLength, boolean allowDisplay)
	{
		return readResponseFull(response, responseLength, timeout, allowDisplay);
	}

	public int sendCommand(int type, byte[] packetBody) {
		try {
			clearWriteBuffer();
			if (!setWriteBuffer(type, packetBody)) {
				return -1;
			}
			// Returns bulkTransfer's result as it stands, so the caller must check it for a
			// negative value.
			return connection.bulkTransfer(endpointOut, writeBuffer, writeBuffer.length, timeout);
		} catch (Exception e) {
			MeterUtil.log("HIDManager:send err=" + e.getMessage());
			MeterUtil.logDump("HIDManager:send err=" + e.getMessage());
			lastError = e.getMessage();
			return -1;
		}
	}

	/**
	 * Splits data into chunks of max packet size - 2, leaving room for the checksum and length
	 * bytes of type 999. Example: a 64-byte max packet gives 62-byte chunks, so 130 bytes go out
	 * as 62, 62 and 6. Empty data sends nothing and returns 0.
	 */
	public int sendBinary(byte[] data) {
		try {
			int packet_qty = 0;
			packet_qty = (data.length / (endpointOut.getMaxPacketSize() - 2)) + 1;
			if (data.length % (endpointOut.getMaxPacketSize() - 2) == 0)  packet_qty -= 1;

			for (int i = 0; i < packet_qty; i++) {
				int payload_len = endpointOut.getMaxPacketSize() - 2;
				if (i == packet_qty - 1 && (data.length % (endpointOut.getMaxPacketSize() - 2)) != 0) {
					payload_len = (data.length % (endpointOut.getMaxPacketSize() - 2));
				}

				byte[] tmp = new byte[payload_len];
				for (int j = 0; j < payload_len; j++) {
					tmp[j] = data[j + i * (endpointOut.getMaxPacketSize() - 2)];
				}
				clearWriteBuffer();
				if (!setWriteBuffer(999, tmp)) {
					return -1;
				}

				// Stops at the first failed transfer, so the chunks already sent stay sent.
				if (connection.bulkTransfer(endpointOut, writeBuffer, writeBuffer.length, timeout) < 0) {
					MeterUtil.logDump("HIDManager:sendBinary transfer failed");
					lastError = "sendBinary transfer failed";
					return -1;
				}
			}
			return 0;
		} catch (Exception e) {
			MeterUtil.log("HIDManager:sendBinary err=" + e.getMessage());
			MeterUtil.logDump("HIDManager:sendBinary err=" + e.getMessage());
			lastError = e.getMessage();
			return -1;
		}
	}
}
