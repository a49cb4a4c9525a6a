/*
 * Protobuf message with an int32 sequence at field 1 and a one-of data field holding either a
 * CountMessage2 at field 2 or a ModeMessage2 at field 3, tracked by dataCase. Bytes go through
 * parseFrom to PARSER and the private stream constructor, which assigns data and dataCase as a
 * pair. The typed getters fall back to default instances when dataCase names the other field, and
 * writeTo writes sequence when non-zero followed by the one selected data field.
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

public final class Response extends BandMessage implements
        MessageOrBuilder {
    private static final Response defaultInstance;
    @Deprecated
    public static final Parser<Response> PARSER = new AbstractParser<Response>() {
        @Override
        public Response parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Response(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new Response();
    }

    /**
     * Holds 0, 2 or 3: no data, a CountMessage2, or a ModeMessage2 in data.
     */
    private int dataCase = 0;
    private Object data;
    private byte memoizedIsInitialized = -1;
    private int sequence;

    private Response() {
        sequence = 0;
    }

    public static Response parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytes);
    }

    public ModeMessage2 getConfirm() {
        if (dataCase == 3) {
            return (ModeMessage2) data;
        }
        return ModeMessage2.getDefaultInstance();
    }

    public ResponseCase getDataCase() {
        // Maps dataCase to PARAMS, CONFIRM or DATA_NOT_SET; the constructor assigns no other
        // number, so a decoded message does not yield null here.
        return ResponseCase.forNumber(dataCase);
    }

    public CountMessage2 getParams() {
        if (dataCase == 2) {
            return (CountMessage2) data;
        }
        return CountMessage2.getDefaultInstance();
    }

    public enum ResponseCase
            implements Internal.EnumLite {
        PARAMS(2),
        CONFIRM(3),
        DATA_NOT_SET(0);

        private final int value;

        private ResponseCase(int value) {
            this.value = value;
        }

        public static ResponseCase forNumber(int value) {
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

    private Response(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: sequence = in.readInt32(); return true;
                // Setting data and dataCase in the same step keeps the casts in writeTo and the
                // getters matched to the stored type; a repeated field replaces the earlier value.
                case 2: data = in.readMessage(CountMessage2.PARSER, extensionRegistry); dataCase = 2; return true;
                case 3: data = in.readMessage(ModeMessage2.PARSER, extensionRegistry); dataCase = 3; return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // The sequence is emitted first, then the data field, giving field-number order on the
        // wire.
        if (sequence != 0) output.writeInt32(1, sequence);
        if (dataCase == 2) output.writeMessage(2, (CountMessage2) data);
        if (dataCase == 3) output.writeMessage(3, (ModeMessage2) data);
    }
}
