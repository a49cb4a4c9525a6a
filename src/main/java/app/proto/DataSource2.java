/*
 * Enum mapping wire numbers 0 through 5 to six constants, with descriptor lookup routed through
 * BandMessage.enumDescriptor. forNumber holds the only number-to-constant mapping;
 * fromNumberLegacy and the internalValueMap adapter both delegate to it. ResultMessage2 and
 * TaskRequest store the raw number and resolve it through this enum on each getter call.
 */
package app.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public enum DataSource2
        implements ProtocolMessageEnum {
    /**
     * <code>GPS = 0;</code>
     */
    GPS(0),
    /**
     * <code>FONT = 1;</code>
     */
    FONT(1),
    /**
     * <code>MGAONLINE = 2;</code>
     */
    MGAONLINE(2),
    /**
     * <code>CUSTOMDIAL = 3;</code>
     */
    CUSTOMDIAL(3),
    /**
     * <code>FIRMWARE = 4;</code>
     */
    FIRMWARE(4),
    /**
     * <code>BP = 5;</code>
     */
    BP(5),
    ;

    private static final Internal.EnumLiteMap<DataSource2> internalValueMap =
            new Internal.EnumLiteMap<DataSource2>() {
                public DataSource2 findValueByNumber(int number) {
                    return DataSource2.forNumber(number);
                }
            };
    private static final DataSource2[] VALUES = values();
    private final int value;

    private DataSource2(int value) {
        this.value = value;
    }

    @Deprecated
    public static DataSource2 fromNumberLegacy(int number) {
        return forNumber(number);
    }

    /**
     * Numbers outside 0–5, including negatives, return null; ResultMessage2.getSource and
     * TaskRequest.getSource turn that null into GPS, so a raw 9 reads back as GPS.
     */
    public static DataSource2 forNumber(int value) {
        switch (value) {
            case 0:
                return GPS;
            case 1:
                return FONT;
            case 2:
                return MGAONLINE;
            case 3:
                return CUSTOMDIAL;
            case 4:
                return FIRMWARE;
            case 5:
                return BP;
            default:
                return null;
        }
    }

    public final int getNumber() {
        return value;
    }

    /**
     * Resolves the descriptor for this constant by its number, so it depends on the type
     * descriptor listing the same numbers as forNumber.
     */
    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        return getDescriptorForType().findValueByNumber(value);
    }

    public final Descriptors.EnumDescriptor getDescriptorForType() {
        return BandMessage.enumDescriptor(DataSource2.class);
    }
}
