package reply;

import device.protocol.CommandPacket;
import util.ByteCodec;
import util.IntArrayText;
import value.ValueParser;

/**
 * The band's reply to a command: the command (byte 2) and status 1 when the payload's first byte
 * is 0 (done), else 0.
 */
public class ReplyParser {

    public static String parseReply(byte[] frame) {
        CommandPacket packet = new CommandPacket();
        packet.setType(ByteCodec.byteToInt(frame[2]));
        packet.setLength(ByteCodec.byteToInt(frame[3]));
        byte[] payload = ValueParser.payload(frame);
        packet.setStatus(payload.length > 0 && payload[0] == 0 ? 1 : 0);
        return IntArrayText.toText(packet);
    }
}
