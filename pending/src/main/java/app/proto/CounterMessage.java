package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Read-only message holding three int values, each starting at 0.
 */
public final class CounterMessage extends GeneratedMessageV3 implements MessageOrBuilder {
    private CounterMessage() {
        // -1 marks the initialization check as not yet worked out.
        memoizedIsInitialized = -1;
    }

    public static CounterMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    @Deprecated
    public static final Parser<CounterMessage> PARSER = new AbstractParser<CounterMessage>() {
        @Override
        public CounterMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // This is the partial parse: required-field checks are left to the parseFrom variants
            // of the parser.
            return new CounterMessage(input, extensionRegistry);
        }
    };
    private static final CounterMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new CounterMessage();
    }

    private byte memoizedIsInitialized;
    private int firstValue_;
    /**
     * There is no presence check, so a value of 0 cannot be told apart from one that was never
     * set.
     */
    public int getFirstValue() {
        return firstValue_;
    }

    private int secondValue_;
    public int getSecondValue() {
        return secondValue_;
    }

    private int thirdValue_;
    public int getThirdValue() {
        return thirdValue_;
    }
}
