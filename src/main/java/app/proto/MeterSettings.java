/*
 * Holds a flat protobuf message of three booleans (fields 1 to 3) and five int32 values (fields 4
 * to 8), decoded and encoded by hand. The private no-arg constructor sets everything to false or
 * zero; it backs the shared default instance and is the starting point for the stream constructor,
 * which PARSER calls and which overwrites only the fields present in the input. writeTo writes in
 * ascending field order and skips defaults, so parsing what it wrote gives back the same values.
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

public final class MeterSettings extends BandMessage implements MessageOrBuilder {

    private static final MeterSettings DEFAULT_INSTANCE = new MeterSettings();
    @Deprecated

    public static final Parser<MeterSettings> PARSER = new AbstractParser<MeterSettings>() {
        @Override
        public MeterSettings parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new MeterSettings(input, extensionRegistry);
        }
    };


    private byte memoizedIsInitialized;
    private boolean enabledA;
    private boolean enabledB;
    private boolean enabledC;
    private int valueD;
    private int valueE;
    private int valueF;
    private int valueG;
    private int valueH;

    private MeterSettings() {
        memoizedIsInitialized = -1;
        enabledA = false;
        enabledB = false;
        enabledC = false;
        valueD = 0;
        valueE = 0;
        valueF = 0;
        valueG = 0;
        valueH = 0;
    }

    public static MeterSettings getDefaultInstance() {
        // Returns the one shared instance, with all flags false and all values zero.
        return DEFAULT_INSTANCE;
    }

    public int getValueE() {
        return valueE;
    }

    public int getValueF() {
        return valueF;
    }

    public int getValueD() {
        return valueD;
    }

    public int getValueH() {
        return valueH;
    }

    public int getValueG() {
        return valueG;
    }

    public boolean isEnabledB() {
        return enabledB;
    }

    public boolean isEnabledA() {
        return enabledA;
    }

    public boolean isEnabledC() {
        return enabledC;
    }

    private MeterSettings(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            // The field number is tag >>> 3; for example tag 32 is field 4, valueD, and tag 8 is
            // field 1, enabledA. If a field number appears twice the later value wins, and numbers
            // above 8 return false.
            switch (tag >>> 3) {
                case 1: enabledA = in.readBool(); return true;
                case 2: enabledB = in.readBool(); return true;
                case 3: enabledC = in.readBool(); return true;
                case 4: valueD = in.readInt32(); return true;
                case 5: valueE = in.readInt32(); return true;
                case 6: valueF = in.readInt32(); return true;
                case 7: valueG = in.readInt32(); return true;
                case 8: valueH = in.readInt32(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Only true is ever written for a flag, because a false flag is left out and reads back as
        // false.
        if (enabledA) output.writeBool(1, true);
        if (enabledB) output.writeBool(2, true);
        if (enabledC) output.writeBool(3, true);
        if (valueD != 0) output.writeInt32(4, valueD);
        if (valueE != 0) output.writeInt32(5, valueE);
        if (valueF != 0) output.writeInt32(6, valueF);
        if (valueG != 0) output.writeInt32(7, valueG);
        if (valueH != 0) output.writeInt32(8, valueH);
    }
}
