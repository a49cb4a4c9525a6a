/*
 * Protobuf message with an optional ConfigWrapper header at field 1 and two repeated Sample lists
 * at fields 2 and 3. The private stream constructor, reached through PARSER, appends each nested
 * Sample to the list its field number selects, and writeTo writes the header, then every Sample of
 * field 2, then every Sample of field 3, each in list order. Packet carries it as the payload for
 * field 10.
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

public final class ListSummary extends BandMessage implements
        MessageOrBuilder {
    private static final ListSummary defaultInstance;
    @Deprecated
    public static final Parser<ListSummary> PARSER = new AbstractParser<ListSummary>() {
        @Override
        public ListSummary parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ListSummary(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new ListSummary();
    }

    private byte memoizedIsInitialized = -1;
    private ConfigWrapper header;
    /**
     * Both lists start as the shared empty list, so their getters return an empty list, never
     * null, when the field is absent.
     */
    private List<Sample> firstItems = Collections.emptyList();
    private List<Sample> secondItems = Collections.emptyList();

    private ListSummary() {
    }

    public static ListSummary getDefaultInstance() {
        return defaultInstance;
    }

    public List<Sample> getFirstItemsList() {
        return firstItems;
    }

    public List<Sample> getSecondItemsList() {
        return secondItems;
    }

    public ConfigWrapper getHeader() {
        return header == null ? ConfigWrapper.getDefaultInstance() : header;
    }

    private ListSummary(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: header = in.readMessage(ConfigWrapper.PARSER, extensionRegistry); return true;
                // Each occurrence of field 2 or 3 carries one Sample, decoded with Sample.PARSER
                // and passed to add with the current list; the returned list replaces the field.
                case 2: firstItems = add(firstItems, in.readMessage(Sample.PARSER, extensionRegistry)); return true;
                case 3: secondItems = add(secondItems, in.readMessage(Sample.PARSER, extensionRegistry)); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (header != null) output.writeMessage(1, header);
        for (Sample item : firstItems) output.writeMessage(2, item);
        for (Sample item : secondItems) output.writeMessage(3, item);
    }
}
