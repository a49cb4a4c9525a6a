/*
 * Protobuf message of three int32 values at fields 1, 2 and 3, decoded by PARSER through the
 * private stream constructor and encoded by writeTo in field-number order. ListSummary holds lists
 * of these, and each zero value is left out when writing, so a Sample with all three at 0 encodes
 * to no bytes.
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

public final class Sample extends BandMessage implements
        MessageOrBuilder {
    private static final Sample defaultInstance;
    @Deprecated
    public static final Parser<Sample> PARSER = new AbstractParser<Sample>() {
        @Override
        public Sample parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Sample(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new Sample();
    }

    private byte memoizedIsInitialized = -1;
    private int first;
    private int second;
    private int third;

    /**
     * Starts every value at 0 so fields absent from the input read as 0.
     */
    private Sample() {
        first = 0;
        second = 0;
        third = 0;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    private Sample(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            // Each known field number sets one value; a repeated field overwrites the earlier one,
            // and an unknown number returns false to readFields.
            switch (tag >>> 3) {
                case 1: first = in.readInt32(); return true;
                case 2: second = in.readInt32(); return true;
                case 3: third = in.readInt32(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (first != 0) output.writeInt32(1, first);
        if (second != 0) output.writeInt32(2, second);
        if (third != 0) output.writeInt32(3, third);
    }
}
