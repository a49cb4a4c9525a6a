/*
 * Decodes and encodes a protobuf message of a list of integer ids and two boolean switches. PARSER
 * runs the private constructor, whose callback appends ids through addInts and sets the switches.
 * writeTo hands the list to writeInts and writes each switch only when it is true.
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
import java.util.Collections;
import java.util.List;

/**
 * Ids of a health record with its two switches.
 */
public final class OptionsMessage extends BandMessage implements MessageOrBuilder {
    public static final Parser<OptionsMessage> PARSER = new AbstractParser<OptionsMessage>() {
        @Override
        public OptionsMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new OptionsMessage(input, extensionRegistry);
        }
    };
    private static final OptionsMessage DEFAULT_INSTANCE = new OptionsMessage();

    /**
     * Starts as the shared immutable empty list. Parsing replaces the reference with whatever
     * addInts returns rather than adding to this list.
     */
    private List<Integer> ids = Collections.emptyList();
    private boolean enabledOne;
    private boolean enabledTwo;

    private OptionsMessage() {
    }

    public static OptionsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public List<Integer> getIdsList() {
        return ids;
    }

    public boolean isEnabledOne() {
        return enabledOne;
    }

    public boolean isEnabledTwo() {
        return enabledTwo;
    }

    private OptionsMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // The full tag, not just the field number, is passed on, so addInts also receives
                // the wire type held in its low three bits.
                case 1: ids = addInts(ids, tag, in); return true;
                case 2: enabledOne = in.readBool(); return true;
                case 3: enabledTwo = in.readBool(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        writeInts(output, 1, ids);
        // False is the default and is never written, so an absent field and false read back alike.
        if (enabledOne) output.writeBool(2, true);
        if (enabledTwo) output.writeBool(3, true);
    }
}
