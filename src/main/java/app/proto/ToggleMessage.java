/*
 * Holds an int32 count (field 1) and an enabled flag (field 2), nested in ConfigMessage as its
 * field 2. Parsing stores the last value seen for each field, and writeTo writes the count only
 * when non-zero and the flag only when true.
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

public final class ToggleMessage extends BandMessage implements MessageOrBuilder {
    private ToggleMessage() {
        memoizedIsInitialized = -1;
        count_ = 0;
        enabled_ = false;
    }

    /**
     * Returned by ConfigMessage.getToggle when no toggle was parsed, so callers see count 0 and
     * enabled false.
     */
    public static ToggleMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    @Deprecated
    public static final Parser<ToggleMessage> PARSER = new AbstractParser<ToggleMessage>() {
        @Override
        public ToggleMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ToggleMessage(input, extensionRegistry);
        }
    };
    private static final ToggleMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ToggleMessage();
    }

    private byte memoizedIsInitialized;
    private boolean enabled_;
    public boolean isEnabled() {
        return enabled_;
    }

    private int count_;

    public int getCount() {
        return count_;
    }

    private ToggleMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: count_ = in.readInt32(); return true;
                // readBool accepts any varint and treats a non-zero value as true.
                case 2: enabled_ = in.readBool(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (count_ != 0) output.writeInt32(1, count_);
        // The value is known to be true here, so the literal is written; a false flag is left out
        // as the wire default.
        if (enabled_) output.writeBool(2, true);
    }
}
