/*
 * Protobuf message with an enum field at number 1 and a bool field at number 2, decoded by PARSER
 * through the private stream constructor and encoded by writeTo. The enum is kept as its raw int,
 * so getMode maps it to ConfigAction on each call while writeTo re-emits the raw number unchanged.
 * Fields at their zero value are left out of the output, matching proto3 default handling.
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

public final class ConfigFlag extends BandMessage implements
        MessageOrBuilder {
    private static final ConfigFlag defaultInstance;
    @Deprecated
    public static final Parser<ConfigFlag> PARSER = new AbstractParser<ConfigFlag>() {
        @Override
        public ConfigFlag parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ConfigFlag(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new ConfigFlag();
    }

    private byte memoizedIsInitialized = -1;
    private int modeValue;
    private boolean enabled;

    private ConfigFlag() {
        modeValue = 0;
        enabled = false;
    }

    public static ConfigFlag getDefaultInstance() {
        return defaultInstance;
    }

    public ConfigAction getMode() {
        // Unknown raw numbers, for example 5, give null from the lookup and are reported as
        // CONFIG, yet modeValue still holds 5.
        ConfigAction result = ConfigAction.fromNumberLegacy(modeValue);
        return result == null ? ConfigAction.CONFIG : result;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private ConfigFlag(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            // tag >>> 3 drops the three wire-type bits, so a varint at field 2 arrives as tag 16
            // and yields field number 2; unmatched field numbers return false, leaving them to
            // readFields.
            switch (tag >>> 3) {
                case 1: modeValue = in.readEnum(); return true;
                case 2: enabled = in.readBool(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (modeValue != 0) output.writeEnum(1, modeValue);
        if (enabled) output.writeBool(2, true);
    }
}
