package header;

import device.protocol.CommandPacket;
import util.ByteCodec;
import util.IntArrayText;
import value.ValueParser;

/**
 * The header of the band's command replies (command at byte 2, payload length at byte 3) with the
 * payload's first byte: as the status (formatWithStatus) or as a flag (formatWithFlag).
 */
public class HeaderFormatter {

    public static String formatWithStatus(byte[] frame) {
        CommandPacket packet = header(frame);
        byte[] payload = ValueParser.payload(frame);
        if (payload.length > 0) packet.setStatus(ByteCodec.byteToInt(payload[0]));
        return IntArrayText.toText(packet);
    }

    public static String formatWithFlag(byte[] frame) {
        CommandPacket packet = header(frame);
        byte[] payload = ValueParser.payload(frame);
        if (payload.length > 0) packet.setFlag(ByteCodec.byteToInt(payload[0]));
        return IntArrayText.toText(packet);
    }

    static CommandPacket header(byte[] frame) {
        CommandPacket packet = new CommandPacket();
        packet.setType(ByteCodec.byteToInt(frame[2]));
        packet.setLength(ByteCodec.byteToInt(frame[3]));
        return packet;
    }
}
