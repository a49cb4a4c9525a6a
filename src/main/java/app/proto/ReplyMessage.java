/*
 * Reads and writes a protobuf reply made of two enum numbers and an optional nested Segment. The
 * stream constructor stores the raw enum numbers and the parsed Segment. The getters map the
 * numbers onto DataSource2 and ResultStatus. writeTo emits only non-zero numbers, plus the Segment
 * when one was present.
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
 * The band's report at the end of an update: the kind, its result code and the segment it ended with.
 */
public final class ReplyMessage extends BandMessage implements MessageOrBuilder {
    public static final Parser<ReplyMessage> PARSER = new AbstractParser<ReplyMessage>() {
        @Override
        public ReplyMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ReplyMessage(input, extensionRegistry);
        }
    };
    private static final ReplyMessage DEFAULT_INSTANCE = new ReplyMessage();

    private int type;
    private int code;
    /**
     * Null until field 3 is read; the getter and writeTo both treat null as absent.
     */
    private Segment header;

    private ReplyMessage() {
    }

    public static ReplyMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public DataSource2 getType() {
        DataSource2 result = DataSource2.forNumber(type);
        // A number DataSource2 has no constant for yields null, which is reported as GPS while the
        // raw number stays in type.
        return result == null ? DataSource2.GPS : result;
    }

    public ResultMessage2.ResultStatus getCode() {
        ResultMessage2.ResultStatus result = ResultMessage2.ResultStatus.forNumber(code);
        return result == null ? ResultMessage2.ResultStatus.OK : result;
    }

    public Segment getHeader() {
        // Never returns null: an absent Segment reads as Segment's default instance.
        return header == null ? Segment.getDefaultInstance() : header;
    }

    private ReplyMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: type = in.readEnum(); return true;
                case 2: code = in.readEnum(); return true;
                case 3: header = in.readMessage(Segment.PARSER, extensionRegistry); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (type != 0) output.writeEnum(1, type);
        if (code != 0) output.writeEnum(2, code);
        // A present Segment is written even when all its fields are defaults, which keeps it
        // distinguishable from an absent one after a round trip.
        if (header != null) output.writeMessage(3, header);
    }
}
