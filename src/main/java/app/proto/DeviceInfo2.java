/*
 * Pairs an int32 version (field 1) with a nested ActionInfo (field 2). The static parseFrom turns
 * a byte array into an instance via PARSER, which calls the private stream constructor. getInfo
 * falls back to ActionInfo's shared default instead of exposing null, and writeTo skips a zero
 * version and an absent info.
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

public final class DeviceInfo2 extends BandMessage implements MessageOrBuilder {
    @Deprecated
    public static final Parser<DeviceInfo2> PARSER = new AbstractParser<DeviceInfo2>() {
        @Override
        public DeviceInfo2 parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new DeviceInfo2(input, extensionRegistry);
        }
    };
    private static final DeviceInfo2 DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new DeviceInfo2();
    }

    private byte memoizedIsInitialized;
    private ActionInfo info;
    private int version_;

    private DeviceInfo2() {
        memoizedIsInitialized = -1;
        version_ = 0;
    }

    /**
     * Throws InvalidProtocolBufferException if the bytes cannot be parsed.
     */
    public static DeviceInfo2 parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public ActionInfo getInfo() {
        return info == null ? ActionInfo.getDefaultInstance() : info;
    }

    public int getVersion() {
        return version_;
    }

    private DeviceInfo2(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // this() runs first so version_ and memoizedIsInitialized start from their defaults before
        // any field is read.
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: version_ = in.readInt32(); return true;
                // Field 2 arrives length-delimited, tag 18 = (2 << 3) | 2; readMessage parses just
                // those bytes with ActionInfo's own parser.
                case 2: info = in.readMessage(ActionInfo.PARSER, extensionRegistry); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (version_ != 0) output.writeInt32(1, version_);
        if (info != null) output.writeMessage(2, info);
    }
}
