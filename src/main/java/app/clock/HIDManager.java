/*
 * Drives a USB HID device through a claimed interface, sending command frames and raw data and
 * reading length-prefixed replies. open must run first, after the static device is set, because it
 * creates the connection and sizes the read and write buffers that every transfer reuses. Outgoing
 * frames are built in the shared write buffer by setWriteBuffer, which adds a length byte and a
 * command prefix and then writes a checksum into byte 0. A separate set of 1029-byte packets, for
 * a header, an empty block and a bitmap in RGB565 form, share one running sequence counter so
 * their numbers continue across calls.
 */
package app.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class HIDManager {

    private Context context;

    private UsbManager usbManager;

    private UsbDeviceConnection connection;

    private UsbInterface usbInterface;

    private UsbEndpoint inEndpoint;

    private UsbEndpoint outEndpoint;

    private byte[] readBuffer;

    private byte[] writeBuffer;

    public static boolean connected;

    private boolean forceClaim = true;

    private int timeoutMs = 3000;

    public static UsbDevice device;

    private String lastError;

    /**
     * Starts at -1 so the first packet built gets sequence 0.
     */
    private int sequence = -1;

    private void zeroBytes(byte[] cmd) {
        for (int i = 0; i < cmd.length; i++) {
            cmd[i] = 0;
        }
    }

    private void clearReadBuffer() {
        for (int i = 0; i < readBuffer.length; i++) {
            readBuffer[i] = 0;
        }
    }

    private void clearWriteBuffer() {
        for (int i = 0; i < writeBuffer.length; i++) {
            writeBuffer[i] = 0;
        }
    }

    /**
     * Maps 1 to code 302 (the "R|" prefix) and 2 or 3 to 301 ("W|"). Any other input yields 0,
     * which setWriteBuffer rejects as a wrong command.
     */
    public static int commandToCode(int cmd) {
        int code = 0;
        switch (cmd) {
            case 1:
                code = 302;
                break;
            case 2:
            case 3:
                code = 301;
                break;
        }
        return code;
    }

    /**
     * Layout: bytes 0-11 hold "customim.bin", byte 12 is 0, and bytes 13-17 hold "69696", which
     * equals 198*176*2, the size of the RGB565 image buffer. Bytes 18-23 alternate space and 0,
     * and the rest of the 1024 bytes stay 0.
     */
    private byte[] buildFileHeader() {
        try {
            byte[] header = new byte[1024];
            for (int i = 0; i < 12; i++) {
                header[i] = "customim.bin".getBytes("UTF-8")[i];
            }
            header[12] = 0;
            String length = String.valueOf(69696);
            for (int i = 0; i < length.length(); i++) {
                header[13 + i] = length.getBytes("UTF-8")[i];
            }
            header[13 + length.length()] = 32; // space
            header[13 + length.length() + 1] = 0;
            header[13 + length.length() + 2] = 32; // space
            header[13 + length.length() + 3] = 0;
            header[13 + length.length() + 4] = 32; // space
            header[13 + length.length() + 5] = 0;
            for (int i = 13 + length.length() + 6; i < 1024; i++) {
                header[i] = 0;
            }
            return header;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads 198 rows of 176 pixels, so a bitmap smaller than 176x198 makes getPixel throw and the
     * method returns null.
     */
    private byte[] bitmapToRgb565(Bitmap bitmap) {
        try {
            int size = 198 * 176 * 2;
            byte[] buffer = new byte[size];
            for (int h = 0; h < 198; h++) {
                for (int w = 0; w < 176; w++) {
                    int pix = bitmap.getPixel(w, h);
                    int r = Color.red(pix);
                    int g = Color.green(pix);
                    int b = Color.blue(pix);
                    // Keeps the top 5, 6 and 5 bits of red, green and blue. For example r=255,
                    // g=128, b=0 gives 31<<11 | 32<<5 | 0 = 0xFC00.
                    int rgb565 = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
                    byte[] rgbBytes = SerialUtil.intToBytes(rgb565);
                    // Row-major with two bytes per pixel, so each row is 352 bytes wide.
                    int loc = h * (176 * 2) + w * 2;
                    buffer[loc] = rgbBytes[2];
                    buffer[loc + 1] = rgbBytes[3];
                }
            }
            return buffer;
        } catch (Exception e) {
            return null;

        }
    }

    /**
     * Wraps from 255 back to 0. The byte casts at the call sites turn 255 into -1, which is the
     * same bit pattern.
     */
    private int nextSequence() {
        if (this.sequence == 255) {
            this.sequence = 0;
        } else {
            this.sequence++;
        }
        return this.sequence;
    }

    /**
     * Callers clear writeBuffer first, so bytes left over from a longer earlier frame are not sent
     * again. Byte 1 holds the length of the command bytes plus the payload: paramLen+1 for
     * one-byte codes, paramLen+2 for two-character prefixes, and just paramLen for code 999.
     */
    private boolean setWriteBuffer(int code, byte[] param) {
        try {
            int paramLen = 0;
            int lastCmdIndex = 0;

            if (param != null)
                paramLen = param.length;

            // This branch and the next one produce the same frame, a single command byte that
            // equals the code.
            if (code == 10 || code == 13) {
                writeBuffer[1] = (byte) (paramLen + 1);
                writeBuffer[2] = (byte) code;
                lastCmdIndex = 2;
            } else if (code == 145 || code == 146 || (code >= 1 && code <= 6) || (code >= 21 && code <= 24)) {
                writeBuffer[1] = (byte) (paramLen + 1);
                writeBuffer[2] = (byte) code;
                lastCmdIndex = 2;
            } else if (code == 301 || code == 302 || code == 405 || code == 413 || code == 506 || code == 509) {
                writeBuffer[1] = (byte) (paramLen + 2);
                String cmdStr = "";
                if (code == 301) {
                    cmdStr = "W|";
                } else if (code == 302) {
                    cmdStr = "R|";
                } else if (code == 405) {
                    cmdStr = "e|";
                } else if (code == 413) {
                    cmdStr = "m|";
                } else if (code == 506) {
                    cmdStr = "F|";
                } else if (code == 509) {
                    cmdStr = "I|";
                }
                writeBuffer[2] = cmdStr.getBytes("UTF-8")[0];
                writeBuffer[2 + 1] = cmdStr.getBytes("UTF-8")[1];
                lastCmdIndex = 3;
            } else if (code == 511 || code == 512 || code == 513 || code == 514 || code == 515) {
                if (code == 511) {
                    writeBuffer[1] = (byte) (paramLen + 2);
                    writeBuffer[2] = "K".getBytes("UTF-8")[0];
                    writeBuffer[2 + 1] = "|".getBytes("UTF-8")[0];
                } else if (code == 512) {
                    writeBuffer[1] = (byte) (paramLen + 2);
                    writeBuffer[2] = "L".getBytes("UTF-8")[0];
                    writeBuffer[2 + 1] = "|".getBytes("UTF-8")[0];
                } else if (code == 513) {
                    writeBuffer[1] = (byte) (paramLen + 2);
                    writeBuffer[2] = "M".getBytes("UTF-8")[0];
                    writeBuffer[2 + 1] = "|".getBytes("UTF-8")[0];
                } else if (code == 514) {
                    writeBuffer[1] = (byte) (paramLen + 2);
                    writeBuffer[2] = "P".getBytes("UTF-8")[0];
                    writeBuffer[2 + 1] = "|".getBytes("UTF-8")[0];
                } else if (code == 515) {
                    writeBuffer[1] = (byte) (paramLen + 2);
                    writeBuffer[2] = "S".getBytes("UTF-8")[0];
                    writeBuffer[2 + 1] = "|".getBytes("UTF-8")[0];
                }
                lastCmdIndex = 3;
            } else {
                if (code == 999) {
                    // raw binary data: length byte followed directly by the payload
                    writeBuffer[1] = (byte) (paramLen);
                    lastCmdIndex = 1;
                } else {
                    SerialUtil.logMessage("wrong cmd err. cmd=" + String.valueOf(code));
                    lastError = "wrong cmd err. cmd=" + String.valueOf(code);
                    return false;
                }
            }

            if (paramLen > 0) {
                for (int i = 0; i < paramLen; i++) {
                    // lastCmdIndex is the index of the last command byte, so the payload starts right
                    // after it. That is index 2 for code 999, 3 for one-byte codes and 4 for
                    // two-byte codes. A payload longer than the buffer throws and the method
                    // returns false.
                    writeBuffer[i + lastCmdIndex + 1] = param[i];
                }
            }
            // Computed last, after the length, the command and the payload are in place, so the
            // checksum covers the whole frame. Byte 0 is still zero from the earlier clear when
            // the checksum is computed.
            writeBuffer[0] = (byte) SerialUtil.lrcChecksum(writeBuffer);

            return true;
        } catch (Exception e) {
            SerialUtil.logMessage("HIDManager:setWriteBuffer err=" + e.getMessage());
            lastError = e.getMessage();
            return false;
        }
    }

    /**
     * Ignores every exception, including a null connection when open never succeeded.
     */
    public void close() {
        try {
            this.connection.close();
        } catch (Exception e) {
        }
    }

    /**
     * Sequence byte at 1 and its bitwise complement at 2 (0 gives 0xFF), 1024 zero data bytes, and
     * the CRC16 of those zeros in the last two bytes.
     */
    public byte[] buildEmptyPacket() {
        try {
            byte[] packet = new byte[1029];
            byte[] data = new byte[1024];
            packet[0] = 2;
            packet[1] = (byte) nextSequence();
            packet[2] = (byte) ~packet[1];

            for (int i = 0; i < 1024; i++) {
                data[i] = 0;
                packet[3 + i] = 0;
            }
            byte[] crc16 = SerialUtil.crc16Bytes(data);
            packet[1027] = crc16[2];
            packet[1028] = crc16[3];
            return packet;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Advances the shared sequence even when the header build fails and null is returned.
     */
    public byte[] buildFileHeaderPacket() {
        try {
            byte[] packet = new byte[1029];
            packet[0] = 2;
            packet[1] = (byte) nextSequence();
            packet[2] = (byte) ~packet[1];
            byte[] header = buildFileHeader();
            if (header != null) {
                for (int i = 0; i < header.length; i++) {
                    packet[3 + i] = header[i];
                }
                byte[] crc16 = SerialUtil.crc16Bytes(header);
                packet[1027] = crc16[2];
                packet[1028] = crc16[3];
                return packet;
            } else
                return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The 69696-byte image gives 69696/1024 = 68 remainder 64, so 69 packets. The last one carries
     * 64 image bytes and 960 bytes of 0x1A.
     */
    public byte[][] splitBitmapPackets(Bitmap bitmap) {
        try {
            byte[] packet, rgbBuffer;
            byte[][] packetsBuffer;
            rgbBuffer = bitmapToRgb565(bitmap);
            if (rgbBuffer == null)
                return null;

            int times = (rgbBuffer.length / 1024) + 1;
            if ((rgbBuffer.length % 1024) == 0)
                times--;
            // Reused across packets, which is fine because each pass rewrites all 1024 bytes with
            // data or padding before the CRC is computed.
            packet = new byte[1024];
            packetsBuffer = new byte[times][1029];

            // Sequence numbers continue from any header packet built earlier on this instance, so
            // build order decides the numbering.
            for (int i = 0; i < times; i++) {
                packetsBuffer[i][0] = 2;
                packetsBuffer[i][1] = (byte) nextSequence();
                packetsBuffer[i][2] = (byte) ~packetsBuffer[i][1];
                int length = 1024;
                if ((i == times - 1) && (rgbBuffer.length % 1024 != 0))
                    length = rgbBuffer.length % 1024;
                for (int j = 0; j < length; j++) {
                    packetsBuffer[i][j + 3] = rgbBuffer[i * 1024 + j];
                    packet[j] = rgbBuffer[i * 1024 + j];
                }
                if (length != 1024) {
                    for (int k = length; k < 1024; k++) {
                        packetsBuffer[i][k + 3] = (byte) 0x1A;
                        packet[k] = (byte) 0x1A;
                    }
                }
                // The CRC covers only the 1024 data bytes, not the start byte or the sequence
                // bytes.
                byte[] crc16 = SerialUtil.crc16Bytes(packet);
                packetsBuffer[i][1027] = crc16[2];
                packetsBuffer[i][1028] = crc16[3];
            }
            return packetsBuffer;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Needs the static device to be set before the call; a null device throws and the method
     * returns false.
     */
    public boolean open(Context c, UsbManager usbM) {
        try {
            this.context = c;
            this.usbManager = usbM;

            // Assumes endpoint 0 is the IN endpoint and endpoint 1 is the OUT endpoint of the
            // first interface.
            this.usbInterface = device.getInterface(0);
            this.inEndpoint = this.usbInterface.getEndpoint(0);
            this.outEndpoint = this.usbInterface.getEndpoint(1);

            this.connection = this.usbManager.openDevice(device);
            // With forceClaim true, Android disconnects a kernel driver bound to the interface if
            // it needs to.
            if (!this.connection.claimInterface(this.usbInterface, this.forceClaim)) {
                lastError = "claimInterface failed";
                return false;
            }

            // Each transfer always moves one full buffer, sized to the endpoint's max packet size.
            this.readBuffer = new byte[this.inEndpoint.getMaxPacketSize()];
            this.writeBuffer = new byte[this.outEndpoint.getMaxPacketSize()];

            return true;
        } catch (Exception e) {
            SerialUtil.logMessage("1830_HIDManager:init err=" + e.getMessage());
            lastError = e.getMessage();
            return false;
        }
    }

    public String read(byte[] data, Integer[] outLen) {
        return readResponse(data, outLen, this.timeoutMs, true);
    }

    public String readWithTimeout(byte[] data, Integer[] outLen, int timeout) {
        return readResponse(data, outLen, timeout, true);
    }

    /**
     * Replies put the payload length in byte 1 and the payload from byte 2. data must hold at
     * least that many bytes (up to 255), or the copy throws. When isAccumulate is false the bytes
     * are still copied into data but an empty string is returned.
     */
    public String readResponse(byte[] data, Integer[] outLen, int timeout, boolean isAccumulate) {
        String response = "";

        zeroBytes(data);
        clearReadBuffer();
        this.connection.bulkTransfer(this.inEndpoint, this.readBuffer, this.readBuffer.length, timeout);
        // Masks the byte so lengths from 128 to 255 are not read as negative.
        outLen[0] = 0x000000FF & ((int) this.readBuffer[1]);
        for (int i = 0; i < outLen[0]; i++) {
            data[i] = this.readBuffer[i + 2];
        }
        if (isAccumulate) {
            response = SerialUtil.decodeAscii(data);
        }

        return response;
    }

    public String readResponseDefault(byte[] data, Integer[] outLen, boolean isAccumulate) {
        return readResponse(data, outLen, this.timeoutMs, isAccumulate);
    }

    /**
     * Returns the bulkTransfer result, which is the number of bytes sent or negative on failure,
     * or -1 if the frame could not be built.
     */
    public int sendCommand(int cmd, byte[] param) {
        try {
            clearWriteBuffer();
            if (!setWriteBuffer(cmd, param))
                return -1;
            return this.connection.bulkTransfer(this.outEndpoint, this.writeBuffer, this.writeBuffer.length, this.timeoutMs);
        } catch (Exception e) {
            SerialUtil.logMessage("HIDManager:send err=" + e.getMessage());
            lastError = e.getMessage();
            return -1;
        }
    }

    /**
     * Each chunk goes out as a code-999 frame: checksum, length, then up to max packet size minus
     * 2 payload bytes, which fills the buffer exactly. With 64-byte packets, 130 bytes go out in
     * chunks of 62, 62 and 6. Empty data sends nothing and returns 0. A failed chunk stops the
     * loop, and chunks already sent are not undone.
     */
    public int sendBinary(byte[] data) {
        try {
            byte[] binaryData;
            // each packet carries at most (max packet size - 2) payload bytes
            int times = (data.length / (this.outEndpoint.getMaxPacketSize() - 2)) + 1;

            if ((data.length % (this.outEndpoint.getMaxPacketSize() - 2)) == 0)
                times--;

            for (int i = 0; i < times; i++) {
                int length = this.outEndpoint.getMaxPacketSize() - 2;

                if (i == times - 1 && (data.length % (this.outEndpoint.getMaxPacketSize() - 2) != 0))
                    length = data.length % (this.outEndpoint.getMaxPacketSize() - 2);

                binaryData = new byte[length];
                for (int j = 0; j < length; j++) {
                    binaryData[j] = data[i * (this.outEndpoint.getMaxPacketSize() - 2) + j];
                }

                clearWriteBuffer();
                if (!setWriteBuffer(999, binaryData))
                    return -1;

                if (this.connection.bulkTransfer(this.outEndpoint, this.writeBuffer, this.writeBuffer.length, this.timeoutMs) < 0) {
                    lastError = "sendBinary transfer failed";
                    return -1;
                }
            }

            return 0;
        } catch (Exception e) {
            SerialUtil.logMessage("HIDManager:sendBinary err=" + e.getMessage());
            lastError = e.getMessage();
            return -1;
        }
    }

    public int getWritePacketSize() {
        return this.outEndpoint.getMaxPacketSize();
    }

}
