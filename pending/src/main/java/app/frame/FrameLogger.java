/*
 * Reassembles fragmented incoming frames and logs each frame, or each outgoing packet, as a
 * serialized record. Incoming data (direction 1) passes through appendFragment, whose partial
 * frame lives in static fields shared by every call, so fragments must arrive in order, head
 * first. For both directions bytes 6–7 give the message type and bytes from offset 8 on give the
 * body, carried in a NameInfo to Logger.
 */
package app.frame;

import device.protocol.NameInfo;
import logging.Logger;
import util.Checksum;
import util.IntArrayText;

import java.util.Arrays;

public class FrameLogger {

    private static byte[] buffer = new byte[0];
    private static int expectedLength;
    private static boolean complete;

    // 分割データ連結処理
    private static byte[] appendFragment(byte[] fragment)
    {
        if (fragment[0] == 'D' && fragment[1] == 'T') {    // 分割データ先頭
            // Body length is little-endian in bytes 2–3, e.g. 0x10 and 0x01 give 272; the 8 header
            // bytes are not counted, hence the length - 8 checks.
            expectedLength = (fragment[3] & 0xFF) * 256 + (fragment[2] & 0xFF);
            buffer = fragment;
            if (buffer.length - 8 >= expectedLength) {
                complete = true;
                return buffer = Arrays.copyOfRange(buffer, 0, buffer.length);
            } else {
                complete = false;
                buffer = Arrays.copyOfRange(buffer, 0, buffer.length);
            }
        } else {    // 分割データ継承
            if (!complete) {
                byte[] tmp = Checksum.concat(buffer, fragment);
                buffer = tmp;
                int tmp_length = buffer.length - 8;
                // A total at least as long as the declared length completes the frame, as
                // with a head fragment.
                if (tmp_length >= expectedLength) {
                    complete = true;
                    return buffer;
                }
            } else {
                // A continuation that arrives after the frame completed is not joined; the buffer
                // is cleared and the fragment dropped.
                buffer = new byte[0];
                return new byte[0];
            }
        }
        return new byte[0];
    }

    public static void logPacket(byte[] data, int direction) {
        NameInfo nameInfo = new NameInfo();

        String packet;
        if (direction == 1) // fragments are joined into a whole frame before logging
        {
            byte[] frame_combined = appendFragment(data);
            // An empty array means the frame is still incomplete, so nothing is logged yet.
            if (frame_combined != null && frame_combined.length > 0) {
                int messageType = Checksum.toInt(Arrays.copyOfRange(frame_combined, 6, 8));
                byte[] body = Arrays.copyOfRange(frame_combined, 8, frame_combined.length);
                nameInfo.setLastName("" + messageType);
                nameInfo.setFirstName("down");
                packet = Checksum.toText(body, false);
            } else {
                return;
            }
        }
        else
        {
            int messageType = Checksum.toInt(Arrays.copyOfRange(data, 6, 8));
            byte[] body = Arrays.copyOfRange(data, 8, data.length);

            nameInfo.setLastName("" + messageType);
            nameInfo.setFirstName("up");
            packet = Checksum.toText(body, false);
        }
        nameInfo.setNickname(packet);
        String log = IntArrayText.serialize(nameInfo);
        Logger.print("ProtoBufLog", log);
        Logger.write(log);
    }
}
