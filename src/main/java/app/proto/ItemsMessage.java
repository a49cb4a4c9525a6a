/*
 * Combines an int32 count (field 1), a nested ConfigWrapper (field 2) and a repeated list of
 * RectMessage (field 3). Parsing overwrites count_ and config_ on each occurrence but passes each
 * field-3 entry to add, keeping the returned list. writeTo emits them in field order, skipping a
 * zero count and an absent config.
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

public final class ItemsMessage extends BandMessage implements MessageOrBuilder {
    private ItemsMessage() {
        memoizedIsInitialized = -1;
        count_ = 0;
        items_ = Collections.emptyList();
    }

    public static ItemsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    @Deprecated
    public static final Parser<ItemsMessage> PARSER = new AbstractParser<ItemsMessage>() {
        @Override
        public ItemsMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ItemsMessage(input, extensionRegistry);
        }
    };
    private static final ItemsMessage DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ItemsMessage();
    }

    private byte memoizedIsInitialized;
    /**
     * count_ is stored separately from items_ and nothing here ties it to the list's size; a
     * message may say count 5 and carry two rectangles.
     */
    private int count_;
    public int getCount() {
        return count_;
    }

    private List<RectMessage> items_;
    public List<RectMessage> getItemsList() {
        return items_;
    }

    private ConfigWrapper config_;
    public ConfigWrapper getConfig() {
        // An absent config yields ConfigWrapper's shared default instead of null.
        return config_ == null ? ConfigWrapper.getDefaultInstance() : config_;
    }

    private ItemsMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: count_ = in.readInt32(); return true;
                case 2: config_ = in.readMessage(ConfigWrapper.PARSER, extensionRegistry); return true;
                // Starting from Collections.emptyList(), this is the only place items_ grows.
                case 3: items_ = add(items_, in.readMessage(RectMessage.PARSER, extensionRegistry)); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (count_ != 0) output.writeInt32(1, count_);
        if (config_ != null) output.writeMessage(2, config_);
        // Each rectangle is its own field-3 entry, so an empty list contributes no bytes.
        for (RectMessage item : items_) output.writeMessage(3, item);
    }
}
