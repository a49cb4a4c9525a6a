/*
 * Enum for two operations, ADD at wire number 0 and CLEAR at 1, with descriptor lookup through
 * BandMessage.enumDescriptor. fromNumberLegacy and the internalValueMap adapter delegate to
 * forNumber, which returns null for any other number; ModeMessage2.getMode replaces that null with
 * ADD.
 */
package app.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public enum Operation2
        implements ProtocolMessageEnum {
    /**
     * <code>ADD = 0;</code>
     */
    ADD(0),
    /**
     * <code>CLEAR = 1;</code>
     */
    CLEAR(1),
    ;

    private static final Internal.EnumLiteMap<Operation2> internalValueMap =
            new Internal.EnumLiteMap<Operation2>() {
                public Operation2 findValueByNumber(int number) {
                    return Operation2.forNumber(number);
                }
            };
    private static final Operation2[] VALUES = values();
    private final int value;

    private Operation2(int value) {
        this.value = value;
    }

    @Deprecated
    public static Operation2 fromNumberLegacy(int number) {
        return forNumber(number);
    }

    public static Operation2 forNumber(int value) {
        switch (value) {
            case 0:
                return ADD;
            case 1:
                return CLEAR;
            default:
                return null;
        }
    }

    /**
     * Returns the constructor's number, 0 for ADD and 1 for CLEAR, which is what ModeMessage2
     * stores and writes.
     */
    public final int getNumber() {
        return value;
    }

    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        return getDescriptorForType().findValueByNumber(value);
    }

    public final Descriptors.EnumDescriptor getDescriptorForType() {
        return BandMessage.enumDescriptor(Operation2.class);
    }
}
