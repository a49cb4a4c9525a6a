/*
 * Decodes four fields: int32 flags, a nested CountMessage, an int32 count and a repeated int32
 * sample list. The private parsing constructor routes each tag through BandMessage.readFields,
 * using CountMessage.PARSER for field 2 and addInts for field 4. writeTo writes them back in field
 * order, packing the samples.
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

/**
 * Realtime sensor data: flags, the seconds it covers, its sequence number and the samples.
 */
public final class IntListMessage2 extends BandMessage implements MessageOrBuilder {
    public static final Parser<IntListMessage2> PARSER = new AbstractParser<IntListMessage2>() {
        @Override
        public IntListMessage2 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new IntListMessage2(input, extensionRegistry);
        }
    };
    private static final IntListMessage2 DEFAULT_INSTANCE = new IntListMessage2();

    private int flags;
    /**
     * Null until field 2 is read, and getInfo then substitutes CountMessage's default. writeTo
     * omits a null info but writes a present one holding 0 as a tag with length 0, so those two
     * messages are not equal.
     */
    private CountMessage info;
    private int count;
    private List<Integer> values = Collections.emptyList();

    private IntListMessage2() {
    }

    public static IntListMessage2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public int getFlags() {
        return flags;
    }

    public CountMessage getInfo() {
        return info == null ? CountMessage.getDefaultInstance() : info;
    }

    public int getCount() {
        return count;
    }

    public List<Integer> getValuesList() {
        return values;
    }

    private IntListMessage2(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: flags = in.readInt32(); return true;
                case 2: info = in.readMessage(CountMessage.PARSER, extensionRegistry); return true;
                case 3: count = in.readInt32(); return true;
                // Samples from packed and unpacked occurrences of field 4 are appended in arrival
                // order to one list.
                case 4: values = addInts(values, tag, in); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (flags != 0) output.writeInt32(1, flags);
        if (info != null) output.writeMessage(2, info);
        if (count != 0) output.writeInt32(3, count);
        // Samples are always written packed, whatever form they arrived in.
        writeInts(output, 4, values);
    }
}
