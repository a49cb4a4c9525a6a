/*
 * Maps the two wire numbers of a protobuf enum, 0 and 1, to constants and back, and links each
 * constant to its descriptor through BandMessage.enumDescriptor. forNumber is the single lookup
 * table: fromNumberLegacy and the internalValueMap adapter both route through it, so numbers
 * outside 0–1 yield null along every path.
 */
package app.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public enum ConfigAction
        implements ProtocolMessageEnum {
    /**
     * <code>CONFIG = 0;</code>
     */
    CONFIG(0),
    /**
     * <code>VIBRATE = 1;</code>
     */
    VIBRATE(1),
    ;

    private static final Internal.EnumLiteMap<ConfigAction> internalValueMap =
            new Internal.EnumLiteMap<ConfigAction>() {
                public ConfigAction findValueByNumber(int number) {
                    return ConfigAction.forNumber(number);
                }
            };
    private static final ConfigAction[] VALUES = values();
    private final int value;

    private ConfigAction(int value) {
        this.value = value;
    }

    @Deprecated
    public static ConfigAction fromNumberLegacy(int number) {
        return forNumber(number);
    }

    /**
     * Any number other than 0 or 1 returns null rather than throwing; ConfigFlag.getMode
     * substitutes CONFIG for that null.
     */
    public static ConfigAction forNumber(int value) {
        switch (value) {
            case 0:
                return CONFIG;
            case 1:
                return VIBRATE;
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
        return BandMessage.enumDescriptor(ConfigAction.class);
    }
}
