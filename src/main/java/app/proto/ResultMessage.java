/*
 * Carries device information as a protobuf message: two UTF-8 strings, a Kind enum number, two
 * byte payloads and an optional nested LabelPair. parseFrom and PARSER both lead to the stream
 * constructor, which fills the fields by number. writeTo writes them back in field order, skipping
 * empty strings, empty bytes, a zero kind and an absent LabelPair. The getters map kind through
 * Kind and substitute defaults where nothing was read.
 */
package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;

import java.io.IOException;

/**
 * The band's device information: title, name, device kind, payload, a label pair and data.
 */
public final class ResultMessage extends BandMessage implements MessageOrBuilder {
    public static final Parser<ResultMessage> PARSER = new AbstractParser<ResultMessage>() {
        @Override
        public ResultMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ResultMessage(input, extensionRegistry);
        }
    };
    private static final ResultMessage DEFAULT_INSTANCE = new ResultMessage();

    /**
     * Strings and bytes start empty rather than null, so their getters never return null and
     * writeTo can test isEmpty.
     */
    private String title = "";
    private String name = "";
    private int kind;
    private ByteString payload = ByteString.EMPTY;
    /**
     * Null means field 5 was absent; getMeta and writeTo both rely on that.
     */
    private LabelPair meta;
    private ByteString data = ByteString.EMPTY;

    private ResultMessage() {
    }

    public static ResultMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ResultMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public Kind getKind() {
        Kind result = Kind.forNumber(kind);
        // A number Kind has no constant for reports UNKNOWN, while kind keeps the raw number for
        // writeTo.
        return result == null ? Kind.UNKNOWN : result;
    }

    public ByteString getPayload() {
        return payload;
    }

    public LabelPair getMeta() {
        return meta == null ? LabelPair.getDefaultInstance() : meta;
    }

    public ByteString getData() {
        return data;
    }

    /** Device kinds; device.protocol.AnimIds.names holds their names by number. */
    public enum Kind implements ProtocolMessageEnum {
        UNKNOWN(0),
        WATCH(1),
        BAND(2);

        private final int value;

        Kind(int value) {
            this.value = value;
        }

        /** The constant of number, or null for a number the band does not send. */
        public static Kind forNumber(int number) {
            // Linear scan over three constants; anything other than 0, 1 or 2 gives null.
            for (Kind constant : values()) {
                if (constant.value == number) return constant;
            }
            return null;
        }

        public final int getNumber() {
            return value;
        }

        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptorForType().findValueByNumber(value);
        }

        public final Descriptors.EnumDescriptor getDescriptorForType() {
            // Resolves through BandMessage.enumDescriptor keyed by the Kind class;
            // getValueDescriptor above depends on it.
            return BandMessage.enumDescriptor(Kind.class);
        }
    }

    private ResultMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // readStringRequireUtf8 rejects invalid UTF-8 with InvalidProtocolBufferException,
                // so a bad title or name fails the whole parse.
                case 1: title = in.readStringRequireUtf8(); return true;
                case 2: name = in.readStringRequireUtf8(); return true;
                case 3: kind = in.readEnum(); return true;
                // payload and data are kept as the ByteString that was read, with no check on
                // length or content.
                case 4: payload = in.readBytes(); return true;
                case 5: meta = in.readMessage(LabelPair.PARSER, extensionRegistry); return true;
                case 6: data = in.readBytes(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (!title.isEmpty()) output.writeString(1, title);
        if (!name.isEmpty()) output.writeString(2, name);
        if (kind != 0) output.writeEnum(3, kind);
        if (!payload.isEmpty()) output.writeBytes(4, payload);
        // Written whenever a LabelPair was parsed, even an empty one, so its presence survives a
        // round trip.
        if (meta != null) output.writeMessage(5, meta);
        if (!data.isEmpty()) output.writeBytes(6, data);
    }
}
