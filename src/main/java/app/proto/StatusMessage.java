/*
 * Holds an int32 status (field 1), an int32 count (field 2) and a nested ModeMessage (field 3).
 * The static parseFrom decodes bytes through PARSER into the private stream constructor. getConfig
 * replaces an absent ModeMessage with its shared default, and writeTo skips zero integers and a
 * null config.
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

public final class StatusMessage extends BandMessage implements MessageOrBuilder {
    @Deprecated
    public static final Parser<StatusMessage> PARSER = new AbstractParser<StatusMessage>() {
        @Override
        public StatusMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new StatusMessage(input, extensionRegistry);
        }
    };
    private static final StatusMessage DEFAULT_INSTANCE;
    private byte memoizedIsInitialized;

    static {
        DEFAULT_INSTANCE = new StatusMessage();
    }

    private StatusMessage() {
        memoizedIsInitialized = -1;
        status_ = 0;
        count_ = 0;
    }

    public static StatusMessage parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public ModeMessage getConfig() {
        return config_ == null ? ModeMessage.getDefaultInstance() : config_;
    }

    private int status_;

    /**
     * A plain int, not converted through any enum, so every number read is returned as is.
     */
    public int getStatus() {
        return status_;
    }

    public int getCount() {
        return count_;
    }

    /**
     * Declared after the getter that reads it; Java allows this because fields belong to the whole
     * class.
     */
    private ModeMessage config_;
    private int count_;

    private StatusMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: status_ = in.readInt32(); return true;
                case 2: count_ = in.readInt32(); return true;
                // The nested message is read from its length-delimited bytes by ModeMessage's own
                // parser; tag 26 = (3 << 3) | 2.
                case 3: config_ = in.readMessage(ModeMessage.PARSER, extensionRegistry); return true;
                // Other numbers return false without reading.
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (status_ != 0) output.writeInt32(1, status_);
        if (count_ != 0) output.writeInt32(2, count_);
        if (config_ != null) output.writeMessage(3, config_);
    }
}
