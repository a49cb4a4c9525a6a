/*
 * Carries three int32 values as fields 1, 2 and 3, exposed as first, second and third value.
 * Parsing keeps the last occurrence of each field. writeTo writes each only when non-zero, in
 * ascending field order, so a message whose values are all 0 encodes to zero bytes.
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

public final class StatsMessage extends BandMessage implements MessageOrBuilder {
    private StatsMessage() {
        memoizedIsInitialized = -1;
    }

    public static StatsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    @Deprecated
    public static final Parser<StatsMessage> PARSER = new AbstractParser<StatsMessage>() {
        @Override
        public StatsMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new StatsMessage(input, extensionRegistry);
        }
    };
    private static final StatsMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new StatsMessage();
    }

    private byte memoizedIsInitialized;
    private int firstValue_;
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

    private StatsMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // Varint tags: field 1 is tag 8, field 2 tag 16, field 3 tag 24; each shifts right
                // by 3 to its field number.
                case 1: firstValue_ = in.readInt32(); return true;
                case 2: secondValue_ = in.readInt32(); return true;
                case 3: thirdValue_ = in.readInt32(); return true;
                // Any other field number returns false without reading from the stream.
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // A value of 0 is dropped here and is read back as 0 from the field's Java default, so the
        // round trip still holds.
        if (firstValue_ != 0) output.writeInt32(1, firstValue_);
        if (secondValue_ != 0) output.writeInt32(2, secondValue_);
        if (thirdValue_ != 0) output.writeInt32(3, thirdValue_);
    }
}
