/*
 * Holds two UTF-8 strings, field 1 and field 2, parsed through BandMessage.readFields and written
 * back by writeTo.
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
 * A name and its value, both text.
 */
public final class LabelPair extends BandMessage implements MessageOrBuilder {
    public static final Parser<LabelPair> PARSER = new AbstractParser<LabelPair>() {
        @Override
        public LabelPair parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new LabelPair(input, extensionRegistry);
        }
    };
    private static final LabelPair DEFAULT_INSTANCE = new LabelPair();

    /**
     * Both start empty, so the getters never return null; an absent field and an empty string read
     * the same.
     */
    private String name = "";
    private String value = "";

    private LabelPair() {
    }

    public static LabelPair getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    private LabelPair(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // readStringRequireUtf8 rejects bytes that are not valid UTF-8, and readFields
                // then rethrows InvalidProtocolBufferException with the partly filled message
                // attached.
                case 1: name = in.readStringRequireUtf8(); return true;
                case 2: value = in.readStringRequireUtf8(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Empty strings are skipped, so a pair with an empty name encodes only its value, and a
        // pair with both empty encodes to no bytes.
        if (!name.isEmpty()) output.writeString(1, name);
        if (!value.isEmpty()) output.writeString(2, value);
    }
}
