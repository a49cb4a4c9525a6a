/*
 * Fills nine status fields from a frame when the command id is 3. For any other id, every field
 * keeps its -1 default, so an unparsed field is told apart from a decoded zero. The fields are
 * package-private and can be read directly within the package.
 */
package device.protocol;

import java.util.Arrays;

import util.ByteCodec;

public class ExtendedInfo extends DeviceStatusParser
{
    
    int protocolVersion = -1;
    int majorVersion = -1;
    int minorVersion = -1;
    int sportMode = -1;
    int batteryLevel = -1;
    int heartRate = -1;
    int steps = -1;
    int calories = -1;
    int distance = -1;
    
    public void parseStatus(int commandId, byte[] data) {
        if (commandId == 3) {
            // Only this first field spans two bytes (4 and 5); every later field comes from one
            // byte, in order from 6 to 13.
            this.protocolVersion = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 6));
            this.majorVersion = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7));
            this.minorVersion = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8));
            this.sportMode = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8, 9));
            this.batteryLevel = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 9, 10));
            this.heartRate = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 11));
            this.steps = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 11, 12));
            this.calories = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12, 13));
            this.distance = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 13, 14));
        }
    }
    
}
