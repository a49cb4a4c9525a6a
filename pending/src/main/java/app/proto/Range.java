package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Pair of integer bounds, both 0 by default. Nothing here checks that low does not exceed high.
 */
public final class Range extends GeneratedMessageV3 implements
        MessageOrBuilder {
    private static final Range defaultInstance;
    @Deprecated
    public static final Parser<Range> PARSER = new AbstractParser<Range>() {
    };

    static {
        defaultInstance = new Range();
    }

    private byte memoizedIsInitialized = -1;
    private int low;
    private int high;

    private Range() {
        low = 0;
        high = 0;
    }

    public static Range getDefaultInstance() {
        return defaultInstance;
    }

    public int getLow() {
        return low;
    }

    public int getHigh() {
        return high;
    }
}
