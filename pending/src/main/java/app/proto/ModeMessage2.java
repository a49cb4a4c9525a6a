package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Message pairing an Operation2 mode, stored as its raw number, with an active flag.
 */
public final class ModeMessage2 extends GeneratedMessageV3 implements
        MessageOrBuilder {
    private static final ModeMessage2 defaultInstance;
    @Deprecated
    public static final Parser<ModeMessage2> PARSER = new AbstractParser<ModeMessage2>() {
    };

    static {
        defaultInstance = new ModeMessage2();
    }

    private byte memoizedIsInitialized = -1;
    private int modeValue;
    private boolean active;

    private ModeMessage2() {
        modeValue = 0;
        active = false;
    }

    public static ModeMessage2 getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Numbers with no Operation2 constant map to ADD, so an unknown mode reads the same as mode 0.
     * For example, modeValue 7 returns ADD.
     */
    public Operation2 getMode() {
        Operation2 result = Operation2.fromNumberLegacy(modeValue);
        return result == null ? Operation2.ADD : result;
    }

    public boolean isActive() {
        return active;
    }
}
