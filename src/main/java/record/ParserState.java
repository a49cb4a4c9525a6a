package record;

import decode.DecodeBuffer;

/**
 * The band's day record of command 0x89, kind 3: fragments are joined as in decode.DecodeBuffer
 * and read once the last has come.
 */
public class ParserState {

    private static ParserState instance;
    private final DecodeBuffer buffer = new DecodeBuffer();

    public static synchronized ParserState getInstance() {
        if (instance == null) instance = new ParserState();
        return instance;
    }

    public void append(byte[] fragment) {
        buffer.append(fragment);
    }

    public String getStatus() {
        return buffer.getResult();
    }
}
