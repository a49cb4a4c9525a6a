/*
 * Holds an Operation number (field 1) and an enabled flag (field 2). Parsing stores the raw enum
 * number, getMode converts it through Operation and falls back to ADD, and writeTo writes each
 * field only when it differs from 0 or false.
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

public final class ModeMessage extends BandMessage implements MessageOrBuilder {
    private ModeMessage() {
        memoizedIsInitialized = -1;
        mode_ = 0;
        enabled_ = false;
    }

    public static ModeMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    @Deprecated
    public static final Parser<ModeMessage> PARSER = new AbstractParser<ModeMessage>() {
        @Override
        public ModeMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ModeMessage(input, extensionRegistry);
        }
    };
    private static final ModeMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ModeMessage();
    }

    private byte memoizedIsInitialized;
    /**
     * Kept as the raw int so an unrecognised number survives a parse and write round trip even
     * though getMode cannot represent it.
     */
    private int mode_;
    /**
     * @return The mode, or ADD for an unknown value.
     */
    public Operation getMode() {
        Operation result = Operation.valueOf(mode_);
        // forNumber returns null above 2, so a received 5 reads as ADD, the same as a missing
        // field.
        return result == null ? Operation.ADD : result;
    }

    private boolean enabled_;
    public boolean isEnabled() {
        return enabled_;
    }

    private ModeMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: mode_ = in.readEnum(); return true;
                case 2: enabled_ = in.readBool(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (mode_ != 0) output.writeEnum(1, mode_);
        // Only true is ever written; false is the wire default and is omitted.
        if (enabled_) output.writeBool(2, true);
    }
}
