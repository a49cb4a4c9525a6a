/*
 * Maps wire number 0 to its single constant RT_KEY_CAMERA. forNumber is the only lookup, with
 * valueOf and internalValueMap delegating to it, and the descriptor methods go through
 * BandMessage.enumDescriptor.
 */
package app.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ProtocolMessageEnum;

public enum KeyType
        implements ProtocolMessageEnum {
    /**
     * <code>RT_KEY_CAMERA = 0;</code>
     */
    RT_KEY_CAMERA(0),
    /**
     * Ends the constant list so the fields and methods below can follow.
     */
    ;

    private static final com.google.protobuf.Internal.EnumLiteMap<
            KeyType> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<KeyType>() {
                public KeyType findValueByNumber(int number) {
                    return KeyType.forNumber(number);
                }
            };

    @Deprecated
    public static KeyType valueOf(int value) {
        return forNumber(value);
    }

    public static KeyType forNumber(int value) {
        switch (value) {
            case 0:
                return RT_KEY_CAMERA;
            default:
                // Every number but 0 gives null, which ConfigMessage.getKeyType turns into
                // RT_KEY_CAMERA; a received 3, for example, reads back as RT_KEY_CAMERA.
                return null;
        }
    }


    private static final KeyType[] VALUES = values();
    private final int value;

    private KeyType(int value) {
        this.value = value;
    }

    public final int getNumber() {
        return value;
    }

    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        return getDescriptorForType().findValueByNumber(value);
    }

    public final Descriptors.EnumDescriptor getDescriptorForType() {
        return BandMessage.enumDescriptor(KeyType.class);
    }
}
