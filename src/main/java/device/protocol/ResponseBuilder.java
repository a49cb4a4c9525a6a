/*
 * Turns incoming byte frames into text responses. Each build method fills a fresh CommandPacket
 * from chosen frame bytes and renders it with IntArrayText.toText. The builder is a lazily created
 * singleton behind a synchronized getInstance, and it keeps no state between calls, so the methods
 * can run in any order.
 */
package device.protocol;

import util.ByteCodec;
import util.IntArrayText;

public class ResponseBuilder {
    
    private static ResponseBuilder instance;
    
    public synchronized static ResponseBuilder getInstance() {
        if (instance == null) {
            instance = new ResponseBuilder();
        }
        return instance;
    }
    
    private ResponseBuilder() {}
    
    /**
     * Type is always -2 and length comes from byte 0. Status is 1 when byte 5 is zero and 0
     * otherwise; a frame of five bytes or fewer leaves status at 0. A null or empty frame throws
     * at frame[0].
     */
    public String buildStatusResponse(byte[] frame) {
        CommandPacket pkt = new CommandPacket();
        pkt.setType(-2);
        pkt.setLength(ByteCodec.byteToInt(frame[0]));
        if (frame.length > 5) {
            if (frame[5] == 0) {
                pkt.setStatus(1);
            } else {
                pkt.setStatus(0);
            }
        }
        return IntArrayText.toText(pkt);
    }
    
    /**
     * Byte 5 picks the type: zero gives -1, and any other value gives 0. A frame of five bytes or
     * fewer leaves the type at its default 0.
     */
    public String buildSwitchResponse(byte[] frame) {
        CommandPacket pkt = new CommandPacket();
        pkt.setLength(ByteCodec.byteToInt(frame[0]));
        if (frame.length > 5) {
            if (frame[5] == 0) {
                pkt.setType(-1);
            } else {
                pkt.setType(0);
            }
        }
        return IntArrayText.toText(pkt);
    }
    
    /**
     * A null frame, or one under five bytes, yields status 0. Otherwise byte 4 maps 0 to 1 and 5
     * to 0, and any other value passes through signed, so 0xFF gives -1.
     */
    public String buildDetectResponse(byte[] frame) {
        CommandPacket pkt = new CommandPacket();
        pkt.setStatus(0);
        if (frame != null && frame.length >= 5) {
            if (frame[4] == 0) {
                pkt.setStatus(1);
            } else if (frame[4] == 5) {
                pkt.setStatus(0);
            } else {
                pkt.setStatus(frame[4]);
            }
            return IntArrayText.toText(pkt);
        }
        return IntArrayText.toText(pkt);
    }
    
    /**
     * Type is byte 1 through byteToInt, status is fixed at 2, and flag takes byte 4 signed when
     * present. A frame under two bytes returns an empty string instead of packet text.
     */
    public String buildMessageResponse(byte[] frame) {
        CommandPacket pkt = new CommandPacket();
        if (frame != null && frame.length >= 2) {
            pkt.setType(ByteCodec.byteToInt(frame[1]));
            pkt.setStatus(2);
            if (frame.length > 4) pkt.setFlag(frame[4]);
            return IntArrayText.toText(pkt);
        }
        return "";
    }
}
