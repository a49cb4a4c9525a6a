/*
 * Wraps one CapabilityFlags message under field 1. The static parseFrom decodes bytes through
 * PARSER into the private stream constructor. getConfig substitutes
 * CapabilityFlags.getDefaultInstance() when the field was absent, and writeTo writes field 1 only
 * when a message was parsed.
 */
package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class WrapperMessage extends BandMessage implements MessageOrBuilder {
    private WrapperMessage() {
        memoizedIsInitialized = -1;
    }

    /**
     * Throws InvalidProtocolBufferException if the bytes cannot be parsed.
     */
    public static WrapperMessage parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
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
        return config_ == null ? CapabilityFlags.getDefaultInstance() : config_;
    }

    private WrapperMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Runs the no-argument constructor first, so config_ starts null until field 1 is read.
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // Tag 10 = (1 << 3) | 2: a length prefix followed by the nested message's bytes,
                // which CapabilityFlags.PARSER decodes; a second field-1 entry replaces the first.
                case 1: config_ = in.readMessage(CapabilityFlags.PARSER, extensionRegistry); return true;
                // Other numbers return false without reading.
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (config_ != null) output.writeMessage(1, config_);
    }
}
