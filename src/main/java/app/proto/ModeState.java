/*
 * Decodes three nested ModeValue messages and an enum-coded realtime mode. The private parsing
 * constructor reads each through BandMessage.readFields, parsing fields 1 to 3 with
 * ModeValue.PARSER. The getters put a default in place of anything absent, and writeTo writes back
 * only what was present or non-zero.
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
 * The realtime mode and its three flags.
 */
public final class ModeState extends BandMessage implements MessageOrBuilder {
    public static final Parser<ModeState> PARSER = new AbstractParser<ModeState>() {
        @Override
        public ModeState parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ModeState(input, extensionRegistry);
        }
    };
    private static final ModeState DEFAULT_INSTANCE = new ModeState();

    /**
     * Null until the matching field is read; the getter returns ModeValue's default instead. With
     * no has method, callers cannot tell a missing value from an empty one.
     */
    private ModeValue modeOne;
    private ModeValue modeTwo;
    private ModeValue modeThree;
    private int mode;

    private ModeState() {
    }

    public static ModeState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public ModeValue getModeOne() {
        return modeOne == null ? ModeValue.getDefaultInstance() : modeOne;
    }

    public ModeValue getModeTwo() {
        return modeTwo == null ? ModeValue.getDefaultInstance() : modeTwo;
    }

    public ModeValue getModeThree() {
        return modeThree == null ? ModeValue.getDefaultInstance() : modeThree;
    }

    public RtMode getMode() {
        RtMode result = RtMode.forNumber(mode);
        // When RtMode.forNumber gives null for the stored number, RT_STOP is returned; the raw
        // number stays in the field and is written back as read.
        return result == null ? RtMode.RT_STOP : result;
    }

    private ModeState(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // A repeated field replaces the earlier ModeValue rather than merging into it.
                case 1: modeOne = in.readMessage(ModeValue.PARSER, extensionRegistry); return true;
                case 2: modeTwo = in.readMessage(ModeValue.PARSER, extensionRegistry); return true;
                case 3: modeThree = in.readMessage(ModeValue.PARSER, extensionRegistry); return true;
                case 4: mode = in.readEnum(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (modeOne != null) output.writeMessage(1, modeOne);
        if (modeTwo != null) output.writeMessage(2, modeTwo);
        if (modeThree != null) output.writeMessage(3, modeThree);
        if (mode != 0) output.writeEnum(4, mode);
    }
}
