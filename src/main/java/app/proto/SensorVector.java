/*
 * Holds five float sensor readings, three axes plus roll and pitch, as a protobuf message. PARSER
 * runs the stream constructor, which reads each float by field number 1 to 5 through readFields.
 * writeTo writes them back in the same order and leaves out zeros.
 */
package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Motion sensor values: the three axes, roll and pitch.
 */
public final class SensorVector extends BandMessage implements MessageOrBuilder {
    public static final Parser<SensorVector> PARSER = new AbstractParser<SensorVector>() {
        @Override
        public SensorVector parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new SensorVector(input, extensionRegistry);
        }
    };
    private static final SensorVector DEFAULT_INSTANCE = new SensorVector();

    /**
     * All five default to 0.0, which is also what an absent field reads as.
     */
    private float x;
    private float y;
    private float z;
    private float roll;
    private float pitch;

    private SensorVector() {
    }

    public static SensorVector getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getRoll() {
        return roll;
    }

    public float getPitch() {
        return pitch;
    }

    private SensorVector(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            // Float fields carry wire type 5, so field 1 arrives as tag 13, and 13 >>> 3 gives 1.
            // Other field numbers go back to readFields.
            switch (tag >>> 3) {
                case 1: x = in.readFloat(); return true;
                case 2: y = in.readFloat(); return true;
                case 3: z = in.readFloat(); return true;
                case 4: roll = in.readFloat(); return true;
                case 5: pitch = in.readFloat(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // In Java, -0.0F != 0F is false, so negative zero is skipped and reads back as positive
        // zero; NaN is unequal to everything and is written.
        if (x != 0F) output.writeFloat(1, x);
        if (y != 0F) output.writeFloat(2, y);
        if (z != 0F) output.writeFloat(3, z);
        if (roll != 0F) output.writeFloat(4, roll);
        if (pitch != 0F) output.writeFloat(5, pitch);
    }
}
