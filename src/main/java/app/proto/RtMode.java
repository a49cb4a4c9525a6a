package app.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * The band's realtime mode: stopped or running.
 */
public enum RtMode implements ProtocolMessageEnum {
    RT_STOP(0),
    RT_START(1);

    private final int value;

    RtMode(int value) {
        this.value = value;
    }

    /** The constant of number, or null for a number the band does not send. */
    public static RtMode forNumber(int number) {
        for (RtMode constant : values()) {
            if (constant.value == number) return constant;
        }
        return null;
    }

    public final int getNumber() {
        return value;
    }

    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        return getDescriptorForType().findValueByNumber(value);
    }

    public final Descriptors.EnumDescriptor getDescriptorForType() {
        return BandMessage.enumDescriptor(RtMode.class);
    }
}
