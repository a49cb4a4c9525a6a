/*
 * Protobuf message wrapping one nested ToggleMessage2 at field 1, with payloadCase_ recording
 * whether it was seen. Parsing goes through parseFrom and PARSER into the private stream
 * constructor, which sets payload and the case together; writeTo emits the nested message only
 * when the case is 1. getPayload never returns null, falling back to ToggleMessage2's default
 * instance when nothing was read.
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

public final class Container extends BandMessage implements
        MessageOrBuilder {
    private static final Container defaultInstance;
    @Deprecated
    public static final Parser<Container> PARSER = new AbstractParser<Container>() {
        @Override
        public Container parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Container(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new Container();
    }

    private byte memoizedIsInitialized = -1;
    private ToggleMessage2 payload;
    private int payloadCase_ = 0;

    private Container() {
    }

    public static Container parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public ToggleMessage2 getPayload() {
        return payload == null ? ToggleMessage2.getDefaultInstance() : payload;
    }

    /**
     * Returns 0 when field 1 was absent and 1 once it has been read; the constructor assigns no
     * other value.
     */
    public int getPayloadCase() {
        return payloadCase_;
    }

    private Container(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // Payload and case are set together so writeTo's check on payloadCase_ always
                // matches a non-null payload; a repeated field 1 replaces the earlier message.
                case 1: payload = in.readMessage(ToggleMessage2.PARSER, extensionRegistry); payloadCase_ = 1; return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (payloadCase_ == 1) output.writeMessage(1, (ToggleMessage2) payload);
    }
}
