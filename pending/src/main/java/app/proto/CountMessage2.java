package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Wraps a single count, 0 when unset. An unset count and an explicit 0 cannot be told apart.
 */
public final class CountMessage2 extends GeneratedMessageV3 implements
        MessageOrBuilder {
    private static final CountMessage2 defaultInstance;
    @Deprecated
    public static final Parser<CountMessage2> PARSER = new AbstractParser<CountMessage2>() {
    };

    static {
        defaultInstance = new CountMessage2();
    }

    private byte memoizedIsInitialized = -1;
    private int count;

    private CountMessage2() {
        count = 0;
    }

    public static CountMessage2 getDefaultInstance() {
        return defaultInstance;
    }

    public int getCount() {
        return count;
    }
}
