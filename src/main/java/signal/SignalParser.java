package signal;

import decode.DecodeBuffer;

/**
 * The band's signal record (command 0x88): fragments numbered as in decode.DecodeBuffer, read as
 * one day record once the last has come.
 */
public class SignalParser {

    private static SignalParser instance;
    private final DecodeBuffer buffer = new DecodeBuffer();

    public static synchronized SignalParser getInstance() {
        if (instance == null) instance = new SignalParser();
        return instance;
    }

    public void parse(byte[] fragment, byte fragmentNumber) {
        buffer.append(fragment);
    }

    public DecodeBuffer.DayValues getResult() {
        return buffer.getDayValues();
    }
}
