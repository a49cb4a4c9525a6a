/*
 * Protobuf message holding a one-of payload: exactly one of four nested message types, at field
 * numbers 1 to 4, stored in a single Object field with payloadCase naming which. The private
 * stream constructor, reached through parseFrom and PARSER, sets payload and payloadCase together
 * for each nested message it reads. Each typed getter casts payload only when payloadCase matches
 * its number and otherwise returns that type's default instance, and writeTo emits the one field
 * whose number equals payloadCase.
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

public final class Envelope extends BandMessage implements
        MessageOrBuilder {
    private static final Envelope defaultInstance;
    @Deprecated
    public static final Parser<Envelope> PARSER = new AbstractParser<Envelope>() {
        @Override
        public Envelope parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Envelope(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new Envelope();
    }

    /**
     * 0 means no payload was read; 1 to 4 are the field numbers of the nested message currently in
     * payload.
     */
    private int payloadCase = 0;
    private Object payload;
    private byte memoizedIsInitialized = -1;

    private Envelope() {
    }

    public static Envelope parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    /**
     * Field 2 holds a ResponseStatus; getPayloadCase reports this case as DATA.
     */
    public ResponseStatus getPing() {
        if (payloadCase == 2) {
            return (ResponseStatus) payload;
        }
        return ResponseStatus.getDefaultInstance();
    }

    /**
     * Field 4 holds a ConfigMessage2, reported by getPayloadCase as DESC.
     */
    public ConfigMessage2 getAlert() {
        if (payloadCase == 4) {
            return (ConfigMessage2) payload;
        }
        return ConfigMessage2.getDefaultInstance();
    }

    /**
     * Field 3 holds a ReplyMessage, reported by getPayloadCase as EXIT.
     */
    public ReplyMessage getReport() {
        if (payloadCase == 3) {
            return (ReplyMessage) payload;
        }
        return ReplyMessage.getDefaultInstance();
    }

    /**
     * Field 1 holds a ResultMessage2, reported by getPayloadCase as INIT.
     */
    public ResultMessage2 getResult() {
        if (payloadCase == 1) {
            return (ResultMessage2) payload;
        }
        return ResultMessage2.getDefaultInstance();
    }

    public PayloadCase getPayloadCase() {
        // The constructor only assigns payloadCase values 0 to 4, each of which forNumber maps to
        // a constant, so this does not return null for a decoded envelope.
        return PayloadCase.forNumber(payloadCase);
    }

    public enum PayloadCase
            implements Internal.EnumLite {
        INIT(1),
        DATA(2),
        EXIT(3),
        DESC(4),
        PARAMS_NOT_SET(0);

        private final int value;

        private PayloadCase(int value) {
            this.value = value;
        }

        public static PayloadCase forNumber(int value) {
            switch (value) {
                case 0:
                    return PARAMS_NOT_SET;
                case 1:
                    return INIT;
                case 2:
                    return DATA;
                case 3:
                    return EXIT;
                case 4:
                    return DESC;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    private Envelope(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // When several payload fields appear, each overwrites payload and payloadCase, so
                // the last one on the wire is kept and the earlier ones are discarded.
                case 1: payload = in.readMessage(ResultMessage2.PARSER, extensionRegistry); payloadCase = 1; return true;
                case 2: payload = in.readMessage(ResponseStatus.PARSER, extensionRegistry); payloadCase = 2; return true;
                case 3: payload = in.readMessage(ReplyMessage.PARSER, extensionRegistry); payloadCase = 3; return true;
                case 4: payload = in.readMessage(ConfigMessage2.PARSER, extensionRegistry); payloadCase = 4; return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (payloadCase == 1) output.writeMessage(1, (ResultMessage2) payload);
        if (payloadCase == 2) output.writeMessage(2, (ResponseStatus) payload);
        if (payloadCase == 3) output.writeMessage(3, (ReplyMessage) payload);
        if (payloadCase == 4) output.writeMessage(4, (ConfigMessage2) payload);
    }
}
