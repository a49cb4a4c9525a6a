/*
 * Protobuf message with an int32 id at field 1 and a mode enum at field 2, defined together with
 * its nested DecisionMode enum. The private stream constructor, reached through PARSER, fills both
 * fields from the wire; getMode turns the stored raw number into a DecisionMode and writeTo emits
 * only fields that differ from zero. The mode is held as an int, so numbers unknown to
 * DecisionMode survive a decode and re-encode unchanged.
 */
package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;

import java.io.IOException;

public final class Decision extends BandMessage implements
        MessageOrBuilder {
    private static final Decision defaultInstance;
    @Deprecated
    public static final Parser<Decision> PARSER = new AbstractParser<Decision>() {
        @Override
        public Decision parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Decision(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new Decision();
    }

    private byte memoizedIsInitialized = -1;
    private int id;
    private int modeValue;

    private Decision() {
        id = 0;
        modeValue = 0;
    }

    public static Decision getDefaultInstance() {
        return defaultInstance;
    }

    public int getId() {
        return id;
    }

    public DecisionMode getMode() {
        // For a raw number with no constant, such as 4, the lookup yields null and ACCEPT is
        // returned, while modeValue itself stays 4.
        DecisionMode result = DecisionMode.fromNumberLegacy(modeValue);
        return result == null ? DecisionMode.ACCEPT : result;
    }

    /**
     * Nested enum of the three decision values 0, 1 and 2; its forNumber switch must list each
     * constant's number, since every lookup path ends there, and it returns null for any other
     * number.
     */
    public enum DecisionMode
            implements ProtocolMessageEnum {
        /**
         * <code>ACCEPT = 0;</code>
         */
        ACCEPT(0),
        /**
         * <code>REJECT = 1;</code>
         */
        REJECT(1),
        /**
         * <code>MUTE = 2;</code>
         */
        MUTE(2),
        ;

        private static final Internal.EnumLiteMap<DecisionMode> internalValueMap =
                new Internal.EnumLiteMap<DecisionMode>() {
                    public DecisionMode findValueByNumber(int number) {
                        return DecisionMode.forNumber(number);
                    }
                };
        private static final DecisionMode[] VALUES = values();
        private final int value;

        private DecisionMode(int value) {
            this.value = value;
        }

        @Deprecated
        public static DecisionMode fromNumberLegacy(int number) {
            return forNumber(number);
        }

        public static DecisionMode forNumber(int value) {
            switch (value) {
                case 0:
                    return ACCEPT;
                case 1:
                    return REJECT;
                case 2:
                    return MUTE;
                default:
                    return null;
            }
        }

        public final int getNumber() {
            return value;
        }

        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptorForType().findValueByNumber(value);
        }

        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return BandMessage.enumDescriptor(DecisionMode.class);
        }
    }

    private Decision(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // Field 1 goes to id and field 2 to the raw mode; tag >>> 3 removes the wire type,
                // e.g. tag 16 becomes field 2. Other field numbers return false to readFields.
                case 1: id = in.readInt32(); return true;
                case 2: modeValue = in.readEnum(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // A zero id and an ACCEPT mode are both skipped, so the default instance encodes to no
        // bytes.
        if (id != 0) output.writeInt32(1, id);
        if (modeValue != 0) output.writeEnum(2, modeValue);
    }
}
