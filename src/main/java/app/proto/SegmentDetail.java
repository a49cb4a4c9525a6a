/*
 * Holds the description of one update file as a protobuf message: an enum kind, a UTF-8 name, and
 * four int32 numbers for size, checksum, offset and checksum at that offset. The stream
 * constructor stores each field by number, getType maps the raw kind onto DataSource2, and writeTo
 * emits only non-default values in field order.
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

/**
 * A file of a firmware or data update: its kind, name, size, CRC-32, the offset reached and the CRC-32 up to that offset.
 */
public final class SegmentDetail extends BandMessage implements MessageOrBuilder {
    public static final Parser<SegmentDetail> PARSER = new AbstractParser<SegmentDetail>() {
        @Override
        public SegmentDetail parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new SegmentDetail(input, extensionRegistry);
        }
    };
    private static final SegmentDetail DEFAULT_INSTANCE = new SegmentDetail();

    private int type;
    private String name = "";
    private int size;
    /**
     * CRC-32 values are kept in a signed int, so one with the top bit set reads as negative; for
     * example, 0x80000000 becomes -2147483648. Treat these values as unsigned bits.
     */
    private int crc32;
    private int offset;
    private int crc32AtOffset;

    private SegmentDetail() {
    }

    public static SegmentDetail getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public DataSource2 getType() {
        DataSource2 result = DataSource2.forNumber(type);
        // An unknown kind number reports GPS; type keeps the raw number.
        return result == null ? DataSource2.GPS : result;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getCrc32() {
        return crc32;
    }

    public int getOffset() {
        return offset;
    }

    public int getCrc32AtOffset() {
        return crc32AtOffset;
    }

    private SegmentDetail(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // Each case overwrites its field, so a repeated field number keeps the last value.
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: type = in.readEnum(); return true;
                // Invalid UTF-8 in the name throws InvalidProtocolBufferException and ends the
                // parse.
                case 2: name = in.readStringRequireUtf8(); return true;
                case 3: size = in.readInt32(); return true;
                case 4: crc32 = in.readInt32(); return true;
                case 5: offset = in.readInt32(); return true;
                case 6: crc32AtOffset = in.readInt32(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (type != 0) output.writeEnum(1, type);
        if (!name.isEmpty()) output.writeString(2, name);
        if (size != 0) output.writeInt32(3, size);
        if (crc32 != 0) output.writeInt32(4, crc32);
        // A zero offset and a zero checksum at that offset send neither field, and both read back
        // as 0.
        if (offset != 0) output.writeInt32(5, offset);
        if (crc32AtOffset != 0) output.writeInt32(6, crc32AtOffset);
    }
}
