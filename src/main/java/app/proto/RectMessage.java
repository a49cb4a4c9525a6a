/*
 * Holds four float coordinates, left, top, right and bottom, as fields 1 to 4. Parsing reads each
 * as a 32-bit little-endian float. writeTo skips any coordinate equal to 0F, which reads back as 0
 * anyway, so only non-zero edges cost bytes.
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

public final class RectMessage extends BandMessage implements MessageOrBuilder {
    private RectMessage() {
        memoizedIsInitialized = -1;
        left_ = 0F;
        top_ = 0F;
        right_ = 0F;
        bottom_ = 0F;
    }

    @Deprecated
    public static final Parser<RectMessage> PARSER = new AbstractParser<RectMessage>() {
        @Override
        public RectMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new RectMessage(input, extensionRegistry);
        }
    };
    private static final RectMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new RectMessage();
    }

    private float left_;
    private float top_;
    private float right_;
    private float bottom_;
    private byte memoizedIsInitialized;
    public float getLeft() {
        return left_;
    }

    public float getTop() {
        return top_;
    }

    public float getRight() {
        return right_;
    }

    public float getBottom() {
        return bottom_;
    }

    private RectMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // Values are stored as read; nothing here requires left <= right or top <= bottom.
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // Fixed32 encoding: tag 13 = (1 << 3) | 5 is followed by exactly four bytes.
                case 1: left_ = in.readFloat(); return true;
                case 2: top_ = in.readFloat(); return true;
                case 3: right_ = in.readFloat(); return true;
                case 4: bottom_ = in.readFloat(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // -0F compares equal to 0F, so a negative zero is not written and comes back as positive
        // zero; NaN is not equal to 0F, so it is written.
        if (left_ != 0F) output.writeFloat(1, left_);
        if (top_ != 0F) output.writeFloat(2, top_);
        if (right_ != 0F) output.writeFloat(3, right_);
        if (bottom_ != 0F) output.writeFloat(4, bottom_);
    }
}
