/*
 * Decodes a device identity message for versions 1 and 2 into a hex address, product id, firmware
 * string, timestamp and serial string, stored through setters. Other versions leave every field at
 * its initial value.
 */
package device.protocol;

import java.util.Arrays;
import util.ByteCodec;
import util.Checksum;

public class DeviceInfo3 {

    private int productId;
    private String firmwareVersion;
    private long timestamp;
    private String serialNumber;
    private String macAddress = "";

    public void setMacAddress(String addrHex) {
        this.macAddress = addrHex;
    }

    private String[] digitChars = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};

    /**
     * Values 10 to 35 map to letters a to z, so 11 becomes "b"; any other value prints as its
     * decimal number.
     */
    private String toDigit(int value) {
        return value >= 10 && value <= 35 ? digitChars[value - 10] : (value + "");
    }

    public void parse(int deviceVersion, byte[] cmdBytes) {
        if (deviceVersion == 1 || deviceVersion == 2) {
            setMacAddress(ByteCodec.toHex(Arrays.copyOfRange(cmdBytes, 6, 10)));
            // The two bytes are combined high byte first, so 0x01 and 0x02 give 258.
            setProductId(cmdBytes[10] * 0x100 + cmdBytes[11]);
            // Bytes 12 to 15 are joined with dots, the second going through toDigit, so 1, 11, 0
            // and 3 give "1.b.0.3". setTimestamp then decodes these same four bytes as a long.
            setFirmwareVersion("" + ((int) cmdBytes[12] + "." + toDigit(cmdBytes[13]) + "." + (int) cmdBytes[14] + "." + (int) cmdBytes[15]));
            setTimestamp(ByteCodec.bytesToLong(Arrays.copyOfRange(cmdBytes, 12, 16)));
            setSerialNumber(ByteCodec.bytesToString(Arrays.copyOfRange(cmdBytes, 16, 22)));
        }
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
