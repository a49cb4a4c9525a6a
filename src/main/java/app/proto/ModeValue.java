/*
 * Holds a single int32 mode value as a protobuf message. PARSER decodes it through the private
 * stream constructor, writeTo encodes it back, and DEFAULT_INSTANCE stands for an empty message.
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
 * One value of a realtime mode flag.
 */
public final class ModeValue extends BandMessage implements MessageOrBuilder {
    public static final Parser<ModeValue> PARSER = new AbstractParser<ModeValue>() {
        @Override
        public ModeValue parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ModeValue(input, extensionRegistry);
        }
    };
    private static final ModeValue DEFAULT_INSTANCE = new ModeValue();

    private int value;

    private ModeValue() {
    }

    public static ModeValue getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public int getValue() {
        return value;
    }

    private ModeValue(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            // tag >>> 3 drops the three wire-type bits and leaves the field number, so tag 8
            // (field 1, varint) reaches case 1. Returning false hands any other field back to
            // readFields.
            switch (tag >>> 3) {
                case 1: value = in.readInt32(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Zero is left off the wire, so a value of 0 and an absent field read back the same.
        if (value != 0) output.writeInt32(1, value);
    }
}
