/*
 * Maps wire numbers 0, 1 and 2 to ADD, REMOVE and CLEAR; ModeMessage reads its mode through it.
 * forNumber is the single lookup, shared by valueOf and internalValueMap, and the descriptor
 * methods look up this constant's number in the descriptor from BandMessage.enumDescriptor.
 */
package app.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ProtocolMessageEnum;

public enum Operation
        implements ProtocolMessageEnum {
    /**
     * <code>ADD = 0;</code>
     */
    ADD(0),
    /**
     * <code>REMOVE = 1;</code>
     */
    REMOVE(1),
    /**
     * <code>CLEAR = 2;</code>
     */
    CLEAR(2);

    private static final com.google.protobuf.Internal.EnumLiteMap<
            Operation> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<Operation>() {
                public Operation findValueByNumber(int number) {
                    return Operation.forNumber(number);
                }
            };

    @Deprecated
    public static Operation valueOf(int value) {
        return forNumber(value);
    }

    public static Operation forNumber(int value) {
        switch (value) {
            case 0:
                return ADD;
            case 1:
                return REMOVE;
            case 2:
                return CLEAR;
            default:
                // Numbers outside 0 to 2 give null, so callers need a fallback such as
                // ModeMessage's ADD.
                return null;
        }
    }


    private static final Operation[] VALUES = values();
    private final int value;

    private Operation(int value) {
        this.value = value;
    }

    public final int getNumber() {
        // The wire number, independent of ordinal(); reordering the constants would leave it
        // unchanged.
        return value;
    }

    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        return getDescriptorForType().findValueByNumber(value);
    }

    public final Descriptors.EnumDescriptor getDescriptorForType() {
        return BandMessage.enumDescriptor(Operation.class);
    }
}
