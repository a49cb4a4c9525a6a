/*
 * Protobuf message holding two int32 values, low at field 1 and high at field 2, decoded by PARSER
 * through the private stream constructor and encoded by writeTo. Both are stored exactly as read,
 * and a value of 0 is left out of the output.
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

public final class Range extends BandMessage implements
        MessageOrBuilder {
    private static final Range defaultInstance;
    @Deprecated
    public static final Parser<Range> PARSER = new AbstractParser<Range>() {
        @Override
        public Range parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Range(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new Range();
    }

    private byte memoizedIsInitialized = -1;
    private int low;
    private int high;

    private Range() {
        low = 0;
        high = 0;
    }

    /**
     * Shared zero-valued instance that Reply.getParams returns when its data case is not 2.
     */
    public static Range getDefaultInstance() {
        return defaultInstance;
    }

    public int getLow() {
        return low;
    }

    public int getHigh() {
        return high;
    }

    private Range(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: low = in.readInt32(); return true;
                // readInt32 decodes a varint into an int; under protobuf's int32 encoding a
                // negative value takes ten bytes on the wire.
                case 2: high = in.readInt32(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (low != 0) output.writeInt32(1, low);
        if (high != 0) output.writeInt32(2, high);
    }
}
