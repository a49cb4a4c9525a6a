package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Read-only wrapper around a single CapabilityFlags message.
 */
public final class WrapperMessage extends GeneratedMessageV3 implements MessageOrBuilder {
    private WrapperMessage() {
        // -1 marks the initialization check as not yet worked out.
        memoizedIsInitialized = -1;
    }

    public static WrapperMessage parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        // Throws InvalidProtocolBufferException if the bytes are malformed or truncated.
        return PARSER.parseFrom(data);
    }

    @Deprecated
    public static final Parser<WrapperMessage> PARSER = new AbstractParser<WrapperMessage>() {
        @Override
        public WrapperMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new WrapperMessage(input, extensionRegistry);
        }
    };
    private static final WrapperMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new WrapperMessage();
    }

    private byte memoizedIsInitialized;
    private CapabilityFlags config_;
    public CapabilityFlags getConfig() {
        // A null field reads as the shared empty CapabilityFlags, never null.
        return config_ == null ? CapabilityFlags.getDefaultInstance() : config_;
    }
}
