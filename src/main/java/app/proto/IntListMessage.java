/*
 * Holds a nested ConfigWrapper (field 1) and a list of int32 values (field 2). The list starts as
 * the immutable empty list, and each field-2 tag hands the current list, the tag and the stream to
 * addInts, keeping the list it returns; writeInts writes the list back under field 2.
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
import java.util.Collections;
import java.util.List;

public final class IntListMessage extends BandMessage implements MessageOrBuilder {
    private IntListMessage() {
        memoizedIsInitialized = -1;
        // Collections.emptyList() rejects add, which is why parsing reassigns values from the
        // result of addInts.
        values = Collections.emptyList();
    }

    public static IntListMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    @Deprecated
    public static final Parser<IntListMessage> PARSER = new AbstractParser<IntListMessage>() {
        @Override
        public IntListMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new IntListMessage(input, extensionRegistry);
        }
    };
    private static final IntListMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new IntListMessage();
    }


    private int memoizedSerializedSize = -1;
    private byte memoizedIsInitialized;
    private List<Integer> values;
    public java.util.List<Integer>
    getValuesList() {
        return values;
    }

    private ConfigWrapper config;
    public ConfigWrapper getConfig() {
        return config == null ? ConfigWrapper.getDefaultInstance() : config;
    }

    private IntListMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: config = in.readMessage(ConfigWrapper.PARSER, extensionRegistry); return true;
                // The whole tag is passed, not just the field number, so addInts also sees the
                // wire type in the low three bits, which differs between a single value (tag 16)
                // and a length-delimited run of values (tag 18).
                case 2: values = addInts(values, tag, in); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (config != null) output.writeMessage(1, config);
        writeInts(output, 2, values);
    }
}
