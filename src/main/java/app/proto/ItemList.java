/*
 * Holds a repeated list of MeterInfo messages under field 1. Parsing starts from the empty list
 * and, for each field-1 entry, parses one MeterInfo and keeps the list that add returns. writeTo
 * writes every element back as its own field-1 entry, in list order.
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

public final class ItemList extends BandMessage implements MessageOrBuilder {
    private ItemList() {
        memoizedIsInitialized = -1;
        items = Collections.emptyList();
    }

    public static ItemList getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    @Deprecated
    public static final Parser<ItemList> PARSER = new AbstractParser<ItemList>() {
        @Override
        public ItemList parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ItemList(input, extensionRegistry);
        }
    };
    private static final ItemList DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ItemList();
    }

    private byte memoizedIsInitialized;
    private List<MeterInfo> items;
    public List<MeterInfo> getItemsList() {
        // Returns the field itself, with no copy made here.
        return items;
    }

    private ItemList(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // Each field-1 entry is one element, so input with three such entries calls add
                // three times.
                case 1: items = add(items, in.readMessage(MeterInfo.PARSER, extensionRegistry)); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // An empty list writes nothing, so an empty ItemList encodes to zero bytes.
        for (MeterInfo item : items) output.writeMessage(1, item);
    }
}
