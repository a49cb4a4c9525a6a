package header;

import decode.DecodeBuffer;

/**
 * The band's one-fragment day record (command 0x89, kind 2), decoded as in decode.DecodeBuffer.
 */
public class HeaderParser {

    public static String parse(byte[] frame) {
        DecodeBuffer buffer = new DecodeBuffer();
        buffer.append(frame);
        return buffer.getResult();
    }
}
