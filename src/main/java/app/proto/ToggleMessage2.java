/*
 * Decodes and encodes a protobuf message made of one ActionType2 enum number and an on/off flag.
 * The stream constructor stores both by field number, getAction maps the raw number onto
 * ActionType2, and writeTo writes only a non-zero action and a true flag.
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
 * An action of the band and whether it is switched on.
 */
public final class ToggleMessage2 extends BandMessage implements MessageOrBuilder {
    public static final Parser<ToggleMessage2> PARSER = new AbstractParser<ToggleMessage2>() {
        @Override
        public ToggleMessage2 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ToggleMessage2(input, extensionRegistry);
        }
    };
    private static final ToggleMessage2 DEFAULT_INSTANCE = new ToggleMessage2();

    /**
     * Raw enum number from the wire, not checked against ActionType2 when read.
     */
    private int action;
    private boolean enabled;

    private ToggleMessage2() {
    }

    public static ToggleMessage2 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public ActionType2 getAction() {
        ActionType2 result = ActionType2.forNumber(action);
        // A number ActionType2 has no constant for reports ADD, while action keeps the raw number
        // and writeTo sends it back unchanged.
        return result == null ? ActionType2.ADD : result;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private ToggleMessage2(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: action = in.readEnum(); return true;
                case 2: enabled = in.readBool(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (action != 0) output.writeEnum(1, action);
        // False is the default and is never written, so an absent flag reads back as false.
        if (enabled) output.writeBool(2, true);
    }
}
