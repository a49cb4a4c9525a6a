package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Three integer values that all default to 0. An unset field and an explicit 0 read the same.
 */
public final class Sample extends GeneratedMessageV3 implements
        MessageOrBuilder {
    private static final Sample defaultInstance;
    @Deprecated
    public static final Parser<Sample> PARSER = new AbstractParser<Sample>() {
    };

    static {
        defaultInstance = new Sample();
    }

    private byte memoizedIsInitialized = -1;
    private int first;
    private int second;
    private int third;

    private Sample() {
        first = 0;
        second = 0;
        third = 0;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }
}
