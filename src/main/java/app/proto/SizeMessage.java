/*
 * Holds width, height and format as int32 fields 1 to 3 and a quality value as field 4. Unlike the
 * other three, quality starts at 512 rather than 0, and writeTo compares it against 512 to decide
 * whether to write it. The static parseFrom decodes bytes through PARSER into the private stream
 * constructor.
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

public final class SizeMessage extends BandMessage implements MessageOrBuilder {
    @Deprecated
    public static final Parser<SizeMessage> PARSER = new AbstractParser<SizeMessage>() {
        @Override
        public SizeMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new SizeMessage(input, extensionRegistry);
        }
    };
    private static final SizeMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new SizeMessage();
    }

    private byte memoizedIsInitialized;
    private int widthValue_;
    private int heightValue_;
    private int formatValue_;
    private SizeMessage() {
        memoizedIsInitialized = -1;
    }

    public static SizeMessage parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    /**
     * The initializer runs as part of the no-argument constructor, which the stream constructor
     * calls through this() before readFields, so a message without field 4 reads back 512 and a
     * received field 4 overrides it.
     */
    private int quality_ = 512;

    public int getQuality() {
        return quality_;
    }

    public int getFormatValue() {
        return formatValue_;
    }

    public int getHeightValue() {
        return heightValue_;
    }

    public int getWidthValue() {
        return widthValue_;
    }

    private SizeMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: widthValue_ = in.readInt32(); return true;
                case 2: heightValue_ = in.readInt32(); return true;
                case 3: formatValue_ = in.readInt32(); return true;
                case 4: quality_ = in.readInt32(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // The three sizes use the usual zero default and are skipped when 0.
        if (widthValue_ != 0) output.writeInt32(1, widthValue_);
        if (heightValue_ != 0) output.writeInt32(2, heightValue_);
        if (formatValue_ != 0) output.writeInt32(3, formatValue_);
        // A quality of 0 differs from 512 and is written explicitly; otherwise a reader would
        // restore 512 instead of 0.
        if (quality_ != 512) output.writeInt32(4, quality_);
    }
}
