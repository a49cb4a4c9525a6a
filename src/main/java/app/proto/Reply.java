/*
 * Protobuf message with an int32 id at field 1 and a one-of data field that holds either a Range
 * at field 2 or a ConfigFlag at field 3, with dataCase recording which. parseFrom hands bytes to
 * PARSER, whose private stream constructor fills id and sets data and dataCase together. getParams
 * and getConfirm cast data only when dataCase matches and otherwise return the matching default
 * instance; writeTo emits id if non-zero and then the selected data field.
 */
package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Reply extends BandMessage implements
        MessageOrBuilder {
    private static final Reply defaultInstance;
    @Deprecated
    public static final Parser<Reply> PARSER = new AbstractParser<Reply>() {
        @Override
        public Reply parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Reply(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new Reply();
    }

    /**
     * 0 when neither field 2 nor field 3 was read, else the field number of the message in data.
     */
    private int dataCase = 0;
    private Object data;
    private byte memoizedIsInitialized = -1;
    private int id;

    private Reply() {
        id = 0;
    }

    public static Reply parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytes);
    }

    public ConfigFlag getConfirm() {
        if (dataCase == 3) {
            return (ConfigFlag) data;
        }
        return ConfigFlag.getDefaultInstance();
    }

    /**
     * dataCase is only assigned 0, 2 or 3, each of which forNumber maps to a constant.
     */
    public ReplyCase getDataCase() {
        return ReplyCase.forNumber(dataCase);
    }

    public int getId() {
        return id;
    }

    public Range getParams() {
        if (dataCase == 2) {
            return (Range) data;
        }
        return Range.getDefaultInstance();
    }

    public enum ReplyCase
            implements Internal.EnumLite {
        PARAMS(2),
        CONFIRM(3),
        DATA_NOT_SET(0);

        private final int value;

        private ReplyCase(int value) {
            this.value = value;
        }

        public static ReplyCase forNumber(int value) {
            switch (value) {
                case 0:
                    return DATA_NOT_SET;
                case 2:
                    return PARAMS;
                case 3:
                    return CONFIRM;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    private Reply(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: id = in.readInt32(); return true;
                case 2: data = in.readMessage(Range.PARSER, extensionRegistry); dataCase = 2; return true;
                // A field 3 after a field 2 replaces the Range with a ConfigFlag and moves
                // dataCase to 3, so only the last of the two survives.
                case 3: data = in.readMessage(ConfigFlag.PARSER, extensionRegistry); dataCase = 3; return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // id sits outside the one-of, so it is written independently of dataCase.
        if (id != 0) output.writeInt32(1, id);
        if (dataCase == 2) output.writeMessage(2, (Range) data);
        if (dataCase == 3) output.writeMessage(3, (ConfigFlag) data);
    }
}
