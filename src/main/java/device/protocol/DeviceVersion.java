/*
 * Decodes a version frame into hardware fields, a serial string and a version name, but only when
 * the command id is 3; any other id changes nothing. Bytes 4-5 give the version code, bytes 6 to
 * 13 give one field each, and bytes 15 to 19 feed ByteCodec.formatSerial, while byte 14 is not
 * read. The version name is derived last, from the stored code.
 */
package device.protocol;

import java.util.Arrays;

import util.ByteCodec;

public class DeviceVersion extends DeviceStatusParser
{
    
    private int vendor;
    private int model;
    private int batteryType;
    private int bleVersion;
    private int sensorType;
    private int screenSize;
    private int flashSize;
    private int ramSize;
    private int flags = 0;
    private int versionCode;
    private String versionName;
    private String serialNumber = "";
    
    /**
     * Splits the low 16 bits into a high and a low byte: 0x0203 (515) gives "2.3". Bits above 16
     * are dropped by the masks.
     */
    private String formatVersion(int version) {
        int major = (version & 0xFF00) >> 8;
        int minor = version & 0xFF;
        return major + "." + minor;
    }
    
    public void parseVersion(int commandId, byte[] data) {
        int verCode;
        if (commandId == 3) {
            verCode = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 6));
            this.versionCode = verCode;
            this.vendor = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7));
            this.model = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8));
            this.batteryType = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8, 9));
            this.bleVersion = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 9, 10));
            this.sensorType = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 11));
            this.screenSize = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 11, 12));
            this.flashSize = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12, 13));
            this.ramSize = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 13, 14));
            String serial = ByteCodec.formatSerial(
                    ByteCodec.bytesToInt(Arrays.copyOfRange(data, 15, 16)),
                    ByteCodec.bytesToInt(Arrays.copyOfRange(data, 16, 17)),
                    ByteCodec.bytesToInt(Arrays.copyOfRange(data, 17, 18)),
                    ByteCodec.bytesToInt(Arrays.copyOfRange(data, 18, 19)),
                    ByteCodec.bytesToInt(Arrays.copyOfRange(data, 19, 20))                
            );
            this.serialNumber = serial;
            
            this.versionName = "1.0." + formatVersion(this.versionCode);
        }
    }
}
