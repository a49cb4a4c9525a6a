/*
 * Carries six float readings and one screen-state enum number of a health record as a protobuf
 * message. PARSER builds instances through the private constructor, which lets readFields walk the
 * tags and store each known field. writeTo emits the same field numbers again and skips values
 * equal to zero. The getters return the stored numbers, and getState translates the raw enum
 * number into Screen.
 */
package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;

import java.io.IOException;

/**
 * Environment and motion values of a health record: pressure, humidity, temperature, brightness, screen state, noise and light.
 */
public final class MotionStatus extends BandMessage implements MessageOrBuilder {
    public static final Parser<MotionStatus> PARSER = new AbstractParser<MotionStatus>() {
        @Override
        public MotionStatus parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new MotionStatus(input, extensionRegistry);
        }
    };
    private static final MotionStatus DEFAULT_INSTANCE = new MotionStatus();

    private float pressure;
    private float humidity;
    private float temperature;
    private float brightness;
    /**
     * Raw enum number as read, kept even when Screen has no constant for it.
     */
    private int state;
    private float noise;
    private float light;

    private MotionStatus() {
    }

    public static MotionStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public float getPressure() {
        return pressure;
    }

    public float getHumidity() {
        return humidity;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getBrightness() {
        return brightness;
    }

    /**
     * An unknown number such as 7 makes forNumber return null, so SCREEN_OFF is reported while
     * state still holds 7 and writeTo sends 7 back.
     */
    public Screen getState() {
        Screen result = Screen.forNumber(state);
        return result == null ? Screen.SCREEN_OFF : result;
    }

    public float getNoise() {
        return noise;
    }

    public float getLight() {
        return light;
    }

    /** The band's screen state. */
    public enum Screen implements ProtocolMessageEnum {
        SCREEN_OFF(0),
        SCREEN_ON(1);

        private final int value;

        Screen(int value) {
            this.value = value;
        }

        /** The constant of number, or null for a number the band does not send. */
        public static Screen forNumber(int number) {
            // Linear scan over the two constants; any number other than 0 or 1 falls through to
            // null.
            for (Screen constant : values()) {
                if (constant.value == number) return constant;
            }
            return null;
        }

        public final int getNumber() {
            return value;
        }

        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            // Looks up this constant's number in the enum descriptor that
            // BandMessage.enumDescriptor supplies for Screen.
            return getDescriptorForType().findValueByNumber(value);
        }

        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return BandMessage.enumDescriptor(Screen.class);
        }
    }

    private MotionStatus(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            // Field number from the tag. A repeated field number overwrites the earlier value, so
            // the last one in the stream wins, and numbers outside 1 to 7 go back to readFields.
            switch (tag >>> 3) {
                case 1: pressure = in.readFloat(); return true;
                case 2: humidity = in.readFloat(); return true;
                case 3: temperature = in.readFloat(); return true;
                case 4: brightness = in.readFloat(); return true;
                case 5: state = in.readEnum(); return true;
                case 6: noise = in.readFloat(); return true;
                case 7: light = in.readFloat(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Comparing against 0F skips both 0.0 and -0.0, so a negative zero reads back as positive
        // zero, while NaN compares unequal and is written.
        if (pressure != 0F) output.writeFloat(1, pressure);
        if (humidity != 0F) output.writeFloat(2, humidity);
        if (temperature != 0F) output.writeFloat(3, temperature);
        if (brightness != 0F) output.writeFloat(4, brightness);
        if (state != 0) output.writeEnum(5, state);
        if (noise != 0F) output.writeFloat(6, noise);
        if (light != 0F) output.writeFloat(7, light);
    }
}
