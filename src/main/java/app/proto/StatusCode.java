package app.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * Status of a history data packet of the band.
 */
public enum StatusCode implements ProtocolMessageEnum {
    STATUS_OK(0),
    STATUS_BUSY(1),
    STATUS_ERROR(2);

    private final int value;

    StatusCode(int value) {
        this.value = value;
    }

    /** The constant of number, or null for a number the band does not send. */
    public static StatusCode forNumber(int number) {
        for (StatusCode constant : values()) {
            if (constant.value == number) return constant;
        }
        return null;
    }

    public static StatusCode forNumberLegacy(int number) {
        return forNumber(number);
    }

    public final int getNumber() {
        return value;
    }

    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        return getDescriptorForType().findValueByNumber(value);
    }

    public final Descriptors.EnumDescriptor getDescriptorForType() {
        return BandMessage.enumDescriptor(StatusCode.class);
    }
}
