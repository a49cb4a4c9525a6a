/*
 * Wraps a single CountMessage under field 1. The stream constructor stores the parsed message;
 * getConfig substitutes CountMessage.getDefaultInstance() when none was read, and writeTo writes
 * field 1 only when a message was parsed, so a wrapper built from empty input encodes to zero
 * bytes.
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

public final class ConfigWrapper extends BandMessage implements MessageOrBuilder {
    private ConfigWrapper() {
        memoizedIsInitialized = -1;
    }

    public static ConfigWrapper getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    @Deprecated
    public static final Parser<ConfigWrapper> PARSER = new AbstractParser<ConfigWrapper>() {
        @Override
        public ConfigWrapper parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ConfigWrapper(input, extensionRegistry);
        }
    };
    private static final ConfigWrapper DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ConfigWrapper();
    }

    private int bitField0_;
    private byte memoizedIsInitialized;
    private CountMessage config;

    public CountMessage getConfig() {
        return config == null ? CountMessage.getDefaultInstance() : config;
    }

    private ConfigWrapper(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // If field 1 occurs more than once, each occurrence replaces the previous message
                // rather than merging with it.
                case 1: config = in.readMessage(CountMessage.PARSER, extensionRegistry); return true;
                // Other field numbers return false without reading anything from the stream.
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (config != null) output.writeMessage(1, config);
    }
}
