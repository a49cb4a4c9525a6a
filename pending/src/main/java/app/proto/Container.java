package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Message wrapping a single ToggleMessage2 payload.
 */
public final class Container extends GeneratedMessageV3 implements
        MessageOrBuilder {
    private static final Container defaultInstance;
    @Deprecated
    public static final Parser<Container> PARSER = new AbstractParser<Container>() {
    };

    static {
        defaultInstance = new Container();
    }

    private byte memoizedIsInitialized = -1;
    private ToggleMessage2 payload;
    private int payloadCase_ = 0;

    private Container() {
    }

    /**
     * Malformed input surfaces as InvalidProtocolBufferException rather than a partial message.
     */
    public static Container parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    /**
     * When no payload is set this returns the ToggleMessage2 default instance, never null.
     */
    public ToggleMessage2 getPayload() {
        return payload == null ? ToggleMessage2.getDefaultInstance() : payload;
    }

    public int getPayloadCase() {
        return payloadCase_;
    }
}
