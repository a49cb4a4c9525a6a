/*
 * Reads and writes a protobuf status made of two enum numbers and two int32 counters, length and
 * offset. PARSER builds it through the stream constructor, whose callback stores each field by
 * number. The getters turn the enum numbers into DataSource2 and ResultStatus constants, and
 * writeTo writes back only non-zero values.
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
 * The band's answer to an update data block: the kind, the result code, the length taken and the offset reached.
 */
public final class ResponseStatus extends BandMessage implements MessageOrBuilder {
    public static final Parser<ResponseStatus> PARSER = new AbstractParser<ResponseStatus>() {
        @Override
        public ResponseStatus parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ResponseStatus(input, extensionRegistry);
        }
    };
    private static final ResponseStatus DEFAULT_INSTANCE = new ResponseStatus();

    private int type;
    private int code;
    private int length;
    private int offset;

    private ResponseStatus() {
    }

    public static ResponseStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public DataSource2 getType() {
        DataSource2 result = DataSource2.forNumber(type);
        return result == null ? DataSource2.GPS : result;
    }

    /**
     * An unknown result number makes forNumber return null, so OK is reported; the raw code is
     * kept and rewritten as it was read.
     */
    public ResultMessage2.ResultStatus getCode() {
        ResultMessage2.ResultStatus result = ResultMessage2.ResultStatus.forNumber(code);
        return result == null ? ResultMessage2.ResultStatus.OK : result;
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }

    private ResponseStatus(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            // Field number from the tag; a field that appears twice keeps its last value.
            switch (tag >>> 3) {
                case 1: type = in.readEnum(); return true;
                case 2: code = in.readEnum(); return true;
                // readInt32 keeps the value as a signed int, so a negative length or offset
                // survives the round trip.
                case 3: length = in.readInt32(); return true;
                case 4: offset = in.readInt32(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (type != 0) output.writeEnum(1, type);
        if (code != 0) output.writeEnum(2, code);
        // A length or offset of 0 is not written and reads back as 0. Negative values go out as
        // ten-byte varints under writeInt32.
        if (length != 0) output.writeInt32(3, length);
        if (offset != 0) output.writeInt32(4, offset);
    }
}
