/*
 * Protobuf message with an Operation2 enum at field 1 and an active flag at field 2, parsed
 * through PARSER into the private stream constructor and serialised by writeTo. The enum is stored
 * as its raw int and mapped on each getMode call; Response carries this message as its field 3
 * data.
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

public final class ModeMessage2 extends BandMessage implements
        MessageOrBuilder {
    private static final ModeMessage2 defaultInstance;
    @Deprecated
    public static final Parser<ModeMessage2> PARSER = new AbstractParser<ModeMessage2>() {
        @Override
        public ModeMessage2 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ModeMessage2(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new ModeMessage2();
    }

    private byte memoizedIsInitialized = -1;
    private int modeValue;
    private boolean active;

    private ModeMessage2() {
        modeValue = 0;
        active = false;
    }

    public static ModeMessage2 getDefaultInstance() {
        return defaultInstance;
    }

    public Operation2 getMode() {
        Operation2 result = Operation2.fromNumberLegacy(modeValue);
        // A raw number Operation2 does not know, e.g. 3, maps to null and is reported as ADD; the
        // stored 3 is still what writeTo emits.
        return result == null ? Operation2.ADD : result;
    }

    public boolean isActive() {
        return active;
    }

    private ModeMessage2(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: modeValue = in.readEnum(); return true;
                case 2: active = in.readBool(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (modeValue != 0) output.writeEnum(1, modeValue);
        // A false flag and an ADD mode are both omitted, so the default instance encodes to zero
        // bytes.
        if (active) output.writeBool(2, true);
    }
}
