/*
 * Holds four on/off camera switches read from the band's bytes: PARSER runs the private parsing
 * constructor, which hands each field to BandMessage.readFields, and writeTo puts the set switches
 * back in wire form. Fields are assigned only while parsing, so the size memoized by
 * getSerializedSize and the byte-based equality stay valid for the object's life.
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
 * The camera functions the band can control.
 */
public final class CapabilityFlags extends BandMessage implements MessageOrBuilder {
    /**
     * parsePartialFrom builds a new message from the stream; unknown field numbers are skipped,
     * and a read error surfaces as InvalidProtocolBufferException carrying the partly read
     * message.
     */
    public static final Parser<CapabilityFlags> PARSER = new AbstractParser<CapabilityFlags>() {
        @Override
        public CapabilityFlags parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new CapabilityFlags(input, extensionRegistry);
        }
    };
    private static final CapabilityFlags DEFAULT_INSTANCE = new CapabilityFlags();

    private boolean zoomEnabled;
    private boolean autoFocusEnabled;
    private boolean flashEnabled;
    private boolean hdrEnabled;

    private CapabilityFlags() {
    }

    public static CapabilityFlags getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public boolean isAutoFocusEnabled() {
        return autoFocusEnabled;
    }

    public boolean isFlashEnabled() {
        return flashEnabled;
    }

    public boolean isHdrEnabled() {
        return hdrEnabled;
    }

    private CapabilityFlags(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            // The tag's low three bits are the wire type, so tag >>> 3 is the field number: bytes
            // 08 01 give tag 8, field 1, and set zoomEnabled to true. A later copy of a field
            // overwrites the earlier one.
            switch (tag >>> 3) {
                case 1: zoomEnabled = in.readBool(); return true;
                case 2: autoFocusEnabled = in.readBool(); return true;
                case 3: flashEnabled = in.readBool(); return true;
                case 4: hdrEnabled = in.readBool(); return true;
                default: return false;
            }
        });
    }

    /**
     * Only true switches are written, so a message that came in with an explicit false encodes to
     * the same bytes as the default and compares equal to it.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (zoomEnabled) output.writeBool(1, true);
        if (autoFocusEnabled) output.writeBool(2, true);
        if (flashEnabled) output.writeBool(3, true);
        if (hdrEnabled) output.writeBool(4, true);
    }
}
