/*
 * Protobuf message carrying a single int32 count at field 1, parsed through PARSER into the
 * private stream constructor and written back by writeTo. A count of 0 is not written, so an
 * absent field and an explicit zero decode to the same state.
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

public final class CountMessage2 extends BandMessage implements
        MessageOrBuilder {
    private static final CountMessage2 defaultInstance;
    @Deprecated
    public static final Parser<CountMessage2> PARSER = new AbstractParser<CountMessage2>() {
        @Override
        public CountMessage2 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new CountMessage2(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new CountMessage2();
    }

    private byte memoizedIsInitialized = -1;
    private int count;

    private CountMessage2() {
        count = 0;
    }

    /**
     * Shared instance built in the static block with count 0, returned by Response.getParams when
     * its data case is not 2.
     */
    public static CountMessage2 getDefaultInstance() {
        return defaultInstance;
    }

    public int getCount() {
        return count;
    }

    private CountMessage2(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // readInt32 reads a varint; a later occurrence of field 1 overwrites an earlier
                // one, so the last value on the wire wins.
                case 1: count = in.readInt32(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (count != 0) output.writeInt32(1, count);
    }
}
