/*
 * Holds a small protobuf message of two int32 fields and one nested CountMessage, read from and
 * written to the protobuf wire format by hand. PARSER builds instances through the private stream
 * constructor, which starts from the default values and then sets each field whose number it
 * recognizes, returning false for any other number. writeTo emits only values that differ from
 * their defaults, so an empty message writes nothing.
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

public final class MeterInfo extends BandMessage implements MessageOrBuilder {

    private static final MeterInfo DEFAULT_INSTANCE = new MeterInfo();
    @Deprecated

    public static final Parser<MeterInfo> PARSER = new AbstractParser<MeterInfo>() {
        @Override
        public MeterInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new MeterInfo(input, extensionRegistry);
        }
    };


    private byte memoizedIsInitialized;
    private int count;
    private int code;
    private CountMessage detail;

    private MeterInfo() {
        memoizedIsInitialized = -1;
        count = 0;
        code = 0;
    }

    public int getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public CountMessage getDetail() {
        CountMessage result = detail;
        // An absent detail is reported as CountMessage's default instance instead of the stored
        // null.
        return (result == null ? CountMessage.getDefaultInstance() : result);
    }

    private MeterInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            // The low three bits of a tag hold the wire type, so shifting them off leaves the
            // field number; tag 26, for example, gives field 3, the nested message.
            switch (tag >>> 3) {
                case 1: count = in.readInt32(); return true;
                case 2: code = in.readInt32(); return true;
                case 3: detail = in.readMessage(CountMessage.PARSER, extensionRegistry); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (count != 0) output.writeInt32(1, count);
        if (code != 0) output.writeInt32(2, code);
        if (detail != null) output.writeMessage(3, detail);
    }
}
