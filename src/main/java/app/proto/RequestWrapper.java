/*
 * Holds one of two mutually exclusive payloads: a MeterSettings under field 1 or a Decision under
 * field 2. Both share the value slot, and requestCase_ records which type it holds, so the typed
 * getters check the case before casting and otherwise fall back to that type's
 * getDefaultInstance(). The static parseFrom decodes a byte array through PARSER, and writeTo
 * writes only the payload named by the case.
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

public final class RequestWrapper extends BandMessage implements MessageOrBuilder {
    private RequestWrapper() {
        requestCase_ = 0;
        memoizedIsInitialized = -1;
    }

    public static RequestWrapper parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    @Deprecated
    public static final Parser<RequestWrapper> PARSER = new AbstractParser<RequestWrapper>() {
        @Override
        public RequestWrapper parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new RequestWrapper(input, extensionRegistry);
        }
    };
    private static final RequestWrapper DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new RequestWrapper();
    }


    /**
     * 0 means no payload, 1 MeterSettings, 2 Decision; parsing is the only place it changes.
     */
    private int requestCase_;
    private Object value;
    /**
     * Case numbers equal the field numbers, with DATA_NOT_SET as 0.
     */
    public enum RequestCase
            implements com.google.protobuf.Internal.EnumLite {
        REQUEST(1),
        OPERATION(2),
        DATA_NOT_SET(0);
        private final int value;
        private RequestCase(int value) {
            this.value = value;
        }

        public static RequestCase forNumber(int value) {
            switch (value) {
                case 1: return REQUEST;
                case 2: return OPERATION;
                case 0: return DATA_NOT_SET;
                // requestCase_ is only ever set to 0, 1 or 2 here, so getRequestCase does not
                // reach this null.
                default: return null;
            }
        }
        public int getNumber() {
            return this.value;
        }
    };
    private byte memoizedIsInitialized;

    public RequestCase getRequestCase() {
        return RequestCase.forNumber(
                requestCase_);
    }

    public Decision getOperation() {
        if (requestCase_ == 2) {
            // The case check keeps the cast from seeing a MeterSettings; without it a
            // ClassCastException would follow.
            return (Decision) value;
        }
        return Decision.getDefaultInstance();
    }

    public MeterSettings getRequest() {
        if (requestCase_ == 1) {
            return (MeterSettings) value;
        }
        return MeterSettings.getDefaultInstance();
    }

    private RequestWrapper(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: value = in.readMessage(MeterSettings.PARSER, extensionRegistry); requestCase_ = 1; return true;
                // If both fields arrive, the one later in the stream wins: it overwrites value and
                // the case, and the earlier payload is dropped.
                case 2: value = in.readMessage(Decision.PARSER, extensionRegistry); requestCase_ = 2; return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (requestCase_ == 1) output.writeMessage(1, (MeterSettings) value);
        if (requestCase_ == 2) output.writeMessage(2, (Decision) value);
    }
}
