/*
 * Builds command byte sequences for a device through a lazily created singleton. buildFrame, also
 * callable statically, prefixes a payload with a four-byte header (h, i, l, payload length);
 * buildSingleFrame adapts one array to its list parameter. Only the reset builder frames its
 * payload, while the others return bare arrays.
 */
package app.base;

import device.protocol.DayOffset;

import java.util.ArrayList;

import util.Checksum;
import util.ByteCodec;

public class DeviceCommands extends Base {

    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static DeviceCommands instance = null;

    private DeviceCommands() {
    }

    public static DeviceCommands getInstance() {
        if (instance == null) instance = new DeviceCommands();
        return instance;
    }

    private byte[] buildSingleFrame(int h, int i, int l, byte[] data) {
        ArrayList<byte[]> commands = new ArrayList<>();
        commands.add(data);
        return buildFrame(h, i, l, commands);
    }

    /**
     * Only the first list element becomes the payload and later elements are ignored; an empty
     * list throws IndexOutOfBoundsException at get(0). The length is cast to a single byte, so a
     * 3-byte payload gives h, i, l, 3 followed by those 3 bytes.
     */
    public static byte[] buildFrame(int h, int i, int l, ArrayList<byte[]> commands) {
        byte[] result = new byte[4];
        byte[] data; //data command

        result[0] = (byte) h;
        result[1] = (byte) i;
        result[2] = (byte) l;

        if (commands == null) {
            result[3] = 0; // Anzahl an bytes, kommando ist leer
            return result;
        } else {
            result[3] = (byte) commands.get(0).length; //length of byte array
            data = new byte[commands.get(0).length];
            for (int j = 0; j < commands.get(0).length; j++) data[j] = commands.get(0)[j];
        }
        // header followed by the payload
        return Checksum.concat(result, data);
    }

    /**
     * Unframed five-byte payload in which only byte 1 varies: the first byte ByteCodec returns for
     * the decimal index with "1" appended, so index 3 passes the string "31".
     */
    public byte[] buildIndexCommand(int Index) {
        byte[] data = new byte[5];
        data[0] = (byte) 0x89;
        data[1] = ByteCodec.toBytes(String.valueOf(Index) + "1")[0];
        data[2] = (byte) 0x81;
        data[3] = (byte) 0x01;
        data[4] = (byte) 0x00;
        return data;
    }

    /**
     * Produces 0x85, 0x00, 0x81, 0x01, 0x00: the header with length 1, then the single zero byte.
     */
    public byte[] buildResetCommand() {
        return buildSingleFrame(0x85, 0x00, 0x81, new byte[]{(byte) 0x00});
    }

    /**
     * Unframed five-byte payload whose cases differ only in byte 1: 0x00 for Today and n times
     * 0x10 for T_n, so T_3 gives 0x30. An offset matching no case leaves all five bytes zero, and
     * a null offset throws NullPointerException at the switch.
     */
    public byte[] buildPeriodCommand(DayOffset offset) {
        byte[] data = new byte[5];
        switch (offset) {
            case Today:
                data[0] = (byte) 0x89;
                data[1] = (byte) 0x00;
                data[2] = (byte) 0x81;
                data[3] = (byte) 0x01;
                data[4] = (byte) 0x00;
                break;
            case T_1:
                data[0] = (byte) 0x89;
                data[1] = (byte) 0x10;
                data[2] = (byte) 0x81;
                data[3] = (byte) 0x01;
                data[4] = (byte) 0x00;
                break;
            case T_2:
                data[0] = (byte) 0x89;
                data[1] = (byte) 0x20;
                data[2] = (byte) 0x81;
                data[3] = (byte) 0x01;
                data[4] = (byte) 0x00;
                break;
            case T_3:
                data[0] = (byte) 0x89;
                data[1] = (byte) 0x30;
                data[2] = (byte) 0x81;
                data[3] = (byte) 0x01;
                data[4] = (byte) 0x00;
                break;
            case T_4:
                data[0] = (byte) 0x89;
                data[1] = (byte) 0x40;
                data[2] = (byte) 0x81;
                data[3] = (byte) 0x01;
                data[4] = (byte) 0x00;
                break;
            case T_5:
                data[0] = (byte) 0x89;
                data[1] = (byte) 0x50;
                data[2] = (byte) 0x81;
                data[3] = (byte) 0x01;
                data[4] = (byte) 0x00;
                break;
            case T_6:
                data[0] = (byte) 0x89;
                data[1] = (byte) 0x60;
                data[2] = (byte) 0x81;
                data[3] = (byte) 0x01;
                data[4] = (byte) 0x00;
                break;
            case T_7:
                data[0] = (byte) 0x89;
                data[1] = (byte) 0x70;
                data[2] = (byte) 0x81;
                data[3] = (byte) 0x01;
                data[4] = (byte) 0x00;
                break;
        }
        return data;
    }

    /**
     * Same as the Today period payload except for byte 0, which is 0x81 instead of 0x89.
     */
    public byte[] buildStatusQuery() {
        byte[] data = new byte[5];
        data[0] = (byte) 0x81;
        data[1] = (byte) 0x00;
        data[2] = (byte) 0x81;
        data[3] = (byte) 0x01;
        data[4] = (byte) 0x00;
        return data;
    }

    /**
     * Fixed twelve-byte array, returned without a buildFrame header.
     */
    public byte[] buildVersionCommand() {
        return new byte[]{0x01, 0x5A, (byte) 0x81, 0x08, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};
    }
}
