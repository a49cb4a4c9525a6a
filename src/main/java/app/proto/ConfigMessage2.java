/*
 * Carries an int32 MTU and five optional nested Segment messages in fields 2 to 6, one slot per
 * field number. Parsing goes through PARSER into the private constructor, which reads each field
 * with BandMessage.readFields and parses each segment with Segment.PARSER. writeTo emits the MTU
 * when non-zero and each segment that was present. The null-or-set state of each segment field is
 * what the has methods report and what writeTo relies on.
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
 * The update description: the MTU and up to five segments.
 */
public final class ConfigMessage2 extends BandMessage implements MessageOrBuilder {
    public static final Parser<ConfigMessage2> PARSER = new AbstractParser<ConfigMessage2>() {
        @Override
        public ConfigMessage2 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ConfigMessage2(input, extensionRegistry);
        }
    };
    private static final ConfigMessage2 DEFAULT_INSTANCE = new ConfigMessage2();

    /**
     * Zero both when field 1 is missing and when it carries 0; the two cases are not told apart.
     */
    private int mtu;
    private Segment firstSegment;
    private Segment secondSegment;
    private Segment thirdSegment;
    private Segment fourthSegment;
    private Segment fifthSegment;

    private ConfigMessage2() {
    }

    public static ConfigMessage2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public int getMtu() {
        return mtu;
    }

    /**
     * A missing segment reads as Segment's default instance, so callers check hasFirstSegment to
     * tell absence from a segment that came with no fields; the same pattern holds for the other
     * four slots.
     */
    public Segment getFirstSegment() {
        return firstSegment == null ? Segment.getDefaultInstance() : firstSegment;
    }

    public boolean hasFirstSegment() {
        return firstSegment != null;
    }

    public Segment getSecondSegment() {
        return secondSegment == null ? Segment.getDefaultInstance() : secondSegment;
    }

    public boolean hasSecondSegment() {
        return secondSegment != null;
    }

    public Segment getThirdSegment() {
        return thirdSegment == null ? Segment.getDefaultInstance() : thirdSegment;
    }

    public boolean hasThirdSegment() {
        return thirdSegment != null;
    }

    public Segment getFourthSegment() {
        return fourthSegment == null ? Segment.getDefaultInstance() : fourthSegment;
    }

    public boolean hasFourthSegment() {
        return fourthSegment != null;
    }

    public Segment getFifthSegment() {
        return fifthSegment == null ? Segment.getDefaultInstance() : fifthSegment;
    }

    public boolean hasFifthSegment() {
        return fifthSegment != null;
    }

    private ConfigMessage2(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: mtu = in.readInt32(); return true;
                // Each segment field keeps only its last occurrence: a repeated field 2 replaces
                // the earlier Segment rather than merging with it. The extension registry is
                // passed on to the nested parse.
                case 2: firstSegment = in.readMessage(Segment.PARSER, extensionRegistry); return true;
                case 3: secondSegment = in.readMessage(Segment.PARSER, extensionRegistry); return true;
                case 4: thirdSegment = in.readMessage(Segment.PARSER, extensionRegistry); return true;
                case 5: fourthSegment = in.readMessage(Segment.PARSER, extensionRegistry); return true;
                case 6: fifthSegment = in.readMessage(Segment.PARSER, extensionRegistry); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (mtu != 0) output.writeInt32(1, mtu);
        // A present but empty segment is still written, as its tag followed by length 0, so the
        // matching has method stays true after a round trip.
        if (firstSegment != null) output.writeMessage(2, firstSegment);
        if (secondSegment != null) output.writeMessage(3, secondSegment);
        if (thirdSegment != null) output.writeMessage(4, thirdSegment);
        if (fourthSegment != null) output.writeMessage(5, fourthSegment);
        if (fifthSegment != null) output.writeMessage(6, fifthSegment);
    }
}
