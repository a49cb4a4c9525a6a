/*
 * Decodes and encodes a protobuf message made of a validity flag, an int32 size limit and an
 * optional nested SegmentDetail. The stream constructor fills the fields by number through
 * readFields. getDetail substitutes SegmentDetail's default instance when none was read. writeTo
 * emits only a true flag, a non-zero size and a detail that was present.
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
 * One update segment: whether it is valid, its largest size and the file it carries.
 */
public final class Segment extends BandMessage implements MessageOrBuilder {
    public static final Parser<Segment> PARSER = new AbstractParser<Segment>() {
        @Override
        public Segment parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Segment(input, extensionRegistry);
        }
    };
    private static final Segment DEFAULT_INSTANCE = new Segment();

    private boolean valid;
    private int maxSize;
    /**
     * Null while field 3 is absent; this null is what keeps an absent detail apart from an empty
     * one.
     */
    private SegmentDetail detail;

    private Segment() {
    }

    public static Segment getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public boolean isValid() {
        return valid;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public SegmentDetail getDetail() {
        return detail == null ? SegmentDetail.getDefaultInstance() : detail;
    }

    private Segment(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: valid = in.readBool(); return true;
                case 2: maxSize = in.readInt32(); return true;
                // A second field 3 replaces the first detail rather than merging into it.
                case 3: detail = in.readMessage(SegmentDetail.PARSER, extensionRegistry); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // False and 0 are defaults left off the wire, and they read back unchanged.
        if (valid) output.writeBool(1, true);
        if (maxSize != 0) output.writeInt32(2, maxSize);
        if (detail != null) output.writeMessage(3, detail);
    }
}
