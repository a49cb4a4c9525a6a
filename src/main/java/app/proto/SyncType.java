/*
 * Maps wire numbers 0, 1 and 2 to IT_SYNC, START_SYNC and STOP_SYNC. forNumber is the single
 * lookup behind valueOf and internalValueMap, and the descriptor methods resolve this constant's
 * number through BandMessage.enumDescriptor.
 */
package app.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ProtocolMessageEnum;

public enum SyncType
        implements ProtocolMessageEnum {
    /**
     * <code>IT_SYNC = 0;</code>
     */
    IT_SYNC(0),
    /**
     * <code>START_SYNC = 1;</code>
     */
    START_SYNC(1),
    /**
     * <code>STOP_SYNC = 2;</code>
     */
    STOP_SYNC(2);

    private static final com.google.protobuf.Internal.EnumLiteMap<
            SyncType> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<SyncType>() {
                public SyncType findValueByNumber(int number) {
                    return SyncType.forNumber(number);
                }
            };

    @Deprecated
    public static SyncType valueOf(int value) {
        return forNumber(value);
    }

    public static SyncType forNumber(int value) {
        switch (value) {
            case 0:
                return IT_SYNC;
            case 1:
                return START_SYNC;
            case 2:
                return STOP_SYNC;
            default:
                // Other numbers give null rather than an exception, so a caller decoding a raw
                // field must handle null itself; 3 returns null.
                return null;
        }
    }


    private static final SyncType[] VALUES = values();
    private final int value;

    private SyncType(int value) {
        this.value = value;
    }

    public final int getNumber() {
        // The wire number set in the constructor, not ordinal(), so IT_SYNC reports 0 whatever the
        // declaration order.
        return value;
    }

    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        return getDescriptorForType().findValueByNumber(value);
    }

    public final Descriptors.EnumDescriptor getDescriptorForType() {
        return BandMessage.enumDescriptor(SyncType.class);
    }
}
