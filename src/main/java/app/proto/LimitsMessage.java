/*
 * Carries three int32 values under fields 1, 2 and 3, read by getMaxValue, getMinValue and
 * getDefaultValue. Parsing fills whichever appear; writeTo emits each only when non-zero, so zero
 * and absent cannot be told apart once encoded.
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

public final class LimitsMessage extends BandMessage implements MessageOrBuilder {
    private LimitsMessage() {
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

    public int getDefaultValue() {
        return defaultValue_;
    }

    private LimitsMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // Field 1 feeds maxValue_ and field 2 minValue_; values are stored exactly as
                // read, with no ordering between min, max and default enforced here.
                case 1: maxValue_ = in.readInt32(); return true;
                case 2: minValue_ = in.readInt32(); return true;
                case 3: defaultValue_ = in.readInt32(); return true;
                // Other field numbers return false without reading from the stream.
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Example: max 100, min 0, default 50 writes only fields 1 and 3; reading that back still
        // gives min 0.
        if (maxValue_ != 0) output.writeInt32(1, maxValue_);
        if (minValue_ != 0) output.writeInt32(2, minValue_);
        if (defaultValue_ != 0) output.writeInt32(3, defaultValue_);
    }
}
