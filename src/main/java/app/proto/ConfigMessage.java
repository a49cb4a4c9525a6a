/*
 * Groups three nested messages, a key-type enum and an integer level under field numbers 1 to 5.
 * Parsing records presence in bitField0_ for fields 1 to 4, so the has methods can tell an
 * explicitly sent value from an absent one, while the getters replace an absent nested message
 * with that type's getDefaultInstance(). writeTo emits nested messages when their references are
 * set, the enum only when its presence bit is set, and the level only when non-zero.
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

public final class ConfigMessage extends BandMessage implements MessageOrBuilder {
    @Deprecated
    public static final Parser<ConfigMessage> PARSER = new AbstractParser<ConfigMessage>() {
        @Override
        public ConfigMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ConfigMessage(input, extensionRegistry);
        }
    };
    private static final ConfigMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ConfigMessage();
    }

    private byte memoizedIsInitialized;
    /**
     * Presence bits: 0x1 sensorConfig_ (field 1), 0x2 toggle_ (field 2), 0x4 lensConfig_ (field
     * 3), 0x8 mode_ (field 4); the level has none.
     */
    private int bitField0_;
    private ToggleMessage toggle_;

    private ConfigMessage() {
        memoizedIsInitialized = -1;
        mode_ = 0;
        level_ = 0;
    }

    public static ConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    public boolean hasToggle() {
        return ((bitField0_ & 0x00000002) != 0);
    }

    public ToggleMessage getToggle() {
        return toggle_ == null ? ToggleMessage.getDefaultInstance() : toggle_;
    }

    private TimingMessage lensConfig_;

    public boolean hasLensConfig() {
        return ((bitField0_ & 0x00000004) != 0);
    }

    public TimingMessage getLensConfig() {
        return lensConfig_ == null ? TimingMessage.getDefaultInstance() : lensConfig_;
    }

    private int mode_;

    private int level_;

    /**
     * @return The key type, or RT_KEY_CAMERA for an unknown value.
     */
    public KeyType getKeyType() {
        // mode_ is read through KeyType, which knows only 0; any other stored number comes back as
        // RT_KEY_CAMERA, though writeTo keeps the raw number.
        KeyType result = KeyType.valueOf(mode_);
        return result == null ? KeyType.RT_KEY_CAMERA : result;
    }

    public boolean hasKeyType() {
        return ((bitField0_ & 0x00000008) != 0);
    }

    private CountMessage sensorConfig_;

    public boolean hasSensorConfig() {
        return ((bitField0_ & 0x00000001) != 0);
    }

    public CountMessage getSensorConfig() {
        return sensorConfig_ == null ? CountMessage.getDefaultInstance() : sensorConfig_;
    }

    private ConfigMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: sensorConfig_ = in.readMessage(CountMessage.PARSER, extensionRegistry); bitField0_ |= 0x00000001; return true;
                case 2: toggle_ = in.readMessage(ToggleMessage.PARSER, extensionRegistry); bitField0_ |= 0x00000002; return true;
                case 3: lensConfig_ = in.readMessage(TimingMessage.PARSER, extensionRegistry); bitField0_ |= 0x00000004; return true;
                // Setting bit 0x8 even for a zero value lets writeTo re-emit an explicitly sent 0,
                // which a plain non-zero check would drop.
                case 4: mode_ = in.readEnum(); bitField0_ |= 0x00000008; return true;
                case 5: level_ = in.readInt32(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (sensorConfig_ != null) output.writeMessage(1, sensorConfig_);
        if (toggle_ != null) output.writeMessage(2, toggle_);
        if (lensConfig_ != null) output.writeMessage(3, lensConfig_);
        if ((bitField0_ & 0x00000008) != 0) output.writeEnum(4, mode_);
        // The level has no presence bit, so a level of 0 received on the wire is not written back.
        if (level_ != 0) output.writeInt32(5, level_);
    }
}
