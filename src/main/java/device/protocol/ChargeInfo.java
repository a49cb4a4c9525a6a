/*
 * Reads a battery level from byte 5 of a frame, but only when the command id is 3; otherwise it
 * keeps the -1 default.
 */
package device.protocol;

import java.util.Arrays;

import util.ByteCodec;

public class ChargeInfo extends DeviceStatusParser
{
    
    private int batteryLevel = -1;
    
    public void parseBattery(int commandId, byte[] data) {
        if (commandId == 3) {
            this.batteryLevel = ByteCodec.bytesToInt(
                    Arrays.copyOfRange(data, 5, 6));
        }
    }
}
