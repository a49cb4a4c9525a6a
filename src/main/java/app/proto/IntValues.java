/*
 * Five int32 fields, numbered 1 to 5, are read from the band's bytes through
 * BandMessage.readFields and written back by writeTo; the getters only return the stored numbers.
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
 * Five switch values of a health record.
 */
public final class IntValues extends BandMessage implements MessageOrBuilder {
    public static final Parser<IntValues> PARSER = new AbstractParser<IntValues>() {
        @Override
        public IntValues parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new IntValues(input, extensionRegistry);
        }
    };
    private static final IntValues DEFAULT_INSTANCE = new IntValues();

    /**
     * Each value is 0 when its field is missing, so a missing field and an explicit 0 cannot be
     * told apart.
     */
    private int valueA;
    private int valueB;
    private int valueC;
    private int valueD;
    private int valueE;

    private IntValues() {
    }

    public static IntValues getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public int getValueA() {
        return valueA;
    }

    public int getValueB() {
        return valueB;
    }

    public int getValueC() {
        return valueC;
    }

    public int getValueD() {
        return valueD;
    }

    public int getValueE() {
        return valueE;
    }

    private IntValues(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            // The field number selects the slot: tag 0x18 gives 0x18 >>> 3 = 3, which fills
            // valueC. Unknown numbers return false and are skipped.
            switch (tag >>> 3) {
                case 1: valueA = in.readInt32(); return true;
                case 2: valueB = in.readInt32(); return true;
                case 3: valueC = in.readInt32(); return true;
                case 4: valueD = in.readInt32(); return true;
                case 5: valueE = in.readInt32(); return true;
                default: return false;
            }
        });
    }

    /**
     * Fields are written in number order 1 to 5, so the output does not depend on the order in
     * which the fields arrived.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Zero values are left out, so a parsed message equals any other with the same non-zero
        // values, whatever zeros its input carried.
        if (valueA != 0) output.writeInt32(1, valueA);
        if (valueB != 0) output.writeInt32(2, valueB);
        if (valueC != 0) output.writeInt32(3, valueC);
        if (valueD != 0) output.writeInt32(4, valueD);
        if (valueE != 0) output.writeInt32(5, valueE);
    }
}
