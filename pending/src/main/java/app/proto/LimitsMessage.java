package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Read-only message with maximum, minimum and default int values, each starting at 0.
 */
public final class LimitsMessage extends GeneratedMessageV3 implements MessageOrBuilder {
    private LimitsMessage() {
        // -1 marks the initialization check as not yet worked out.
        memoizedIsInitialized = -1;
    }

    public static LimitsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    @Deprecated
    public static final Parser<LimitsMessage> PARSER = new AbstractParser<LimitsMessage>() {
        @Override
        public LimitsMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // This is the partial parse: required-field checks are left to the parseFrom variants
            // of the parser.
            return new LimitsMessage(input, extensionRegistry);
        }
    };
    private static final LimitsMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new LimitsMessage();
    }

    private byte memoizedIsInitialized;
    private int maxValue_;

    public int getMaxValue() {
        return maxValue_;
    }

    private int minValue_;

    public int getMinValue() {
        return minValue_;
    }

    private int defaultValue_;

    /**
     * Values are returned as stored. Nothing here checks that min is at most default, or that
     * default is at most max.
     */
    public int getDefaultValue() {
        return defaultValue_;
    }
}
