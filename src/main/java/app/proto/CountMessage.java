/*
 * Wraps a single int32 in field 1: PARSER reads it through BandMessage.readFields, and writeTo
 * writes it back only when non-zero.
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
 * One number of the band (a start time, a duration, a detail code).
 */
public final class CountMessage extends BandMessage implements MessageOrBuilder {
    public static final Parser<CountMessage> PARSER = new AbstractParser<CountMessage>() {
        @Override
        public CountMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new CountMessage(input, extensionRegistry);
        }
    };
    private static final CountMessage DEFAULT_INSTANCE = new CountMessage();

    /**
     * Zero when the field is absent; absence and an explicit 0 give equal messages because both
     * encode to no bytes.
     */
    private int number;

    private CountMessage() {
    }

    public static CountMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public int getNumber() {
        return number;
    }

    private CountMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            // Any other field number returns false, so readFields skips it without failing.
            switch (tag >>> 3) {
                case 1: number = in.readInt32(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // For number 5 the output is 08 05 (tag for field 1, then varint 5); a negative number is
        // sign-extended and takes ten varint bytes.
        if (number != 0) output.writeInt32(1, number);
    }
}
