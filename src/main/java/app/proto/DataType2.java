/*
 * Enum mapping wire numbers 0 through 7 to eight data-kind constants, such as HEALTH_DATA at 0 and
 * SWIM_DATA at 7, and exposing each constant's protobuf descriptor through
 * BandMessage.enumDescriptor. forNumber is the only table from number to constant;
 * fromNumberLegacy and the internalValueMap adapter both delegate to it, so a new constant must be
 * added both to the declaration list and to that switch with the same number.
 */
package app.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * 数据类型
 */
public enum DataType2
        implements ProtocolMessageEnum {
    /**
     * <code>HEALTH_DATA = 0;</code>
     */
    HEALTH_DATA(0),
    /**
     * <code>GNSS_DATA = 1;</code>
     */
    GNSS_DATA(1),
    /**
     * <code>ECG_DATA = 2;</code>
     */
    ECG_DATA(2),
    /**
     * <code>PPG_DATA = 3;</code>
     */
    PPG_DATA(3),
    /**
     * <code>RRI_DATA = 4;</code>
     */
    RRI_DATA(4),
    /**
     * <code>MEDIC_DATA = 5;</code>
     */
    MEDIC_DATA(5),
    /**
     * <code>SPO2_DATA = 6;</code>
     */
    SPO2_DATA(6),
    /**
     * <code>SWIM_DATA = 7;</code>
     */
    SWIM_DATA(7),
    ;

    private static final Internal.EnumLiteMap<DataType2> internalValueMap =
            new Internal.EnumLiteMap<DataType2>() {
                public DataType2 findValueByNumber(int number) {
                    return DataType2.forNumber(number);
                }
            };
    private static final DataType2[] VALUES = values();
    private final int value;

    private DataType2(int value) {
        this.value = value;
    }

    @Deprecated
    public static DataType2 fromNumberLegacy(int number) {
        return forNumber(number);
    }

    /**
     * Returns null for any number outside 0–7 instead of throwing, so callers must choose their
     * own fallback.
     */
    public static DataType2 forNumber(int value) {
        switch (value) {
            case 0:
                return HEALTH_DATA;
            case 1:
                return GNSS_DATA;
            case 2:
                return ECG_DATA;
            case 3:
                return PPG_DATA;
            case 4:
                return RRI_DATA;
            case 5:
                return MEDIC_DATA;
            case 6:
                return SPO2_DATA;
            case 7:
                return SWIM_DATA;
            default:
                return null;
        }
    }

    /**
     * Returns the number fixed by the constructor argument, for example 6 for SPO2_DATA, which is
     * the value written on the wire.
     */
    public final int getNumber() {
        return value;
    }

    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        return getDescriptorForType().findValueByNumber(value);
    }

    public final Descriptors.EnumDescriptor getDescriptorForType() {
        return BandMessage.enumDescriptor(DataType2.class);
    }
}
