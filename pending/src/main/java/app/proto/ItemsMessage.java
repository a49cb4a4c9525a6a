package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

import java.util.Collections;
import java.util.List;

/**
 * Read-only message with a count, a list of rectangles and an optional ConfigWrapper.
 */
public final class ItemsMessage extends GeneratedMessageV3 implements MessageOrBuilder {
    private ItemsMessage() {
        memoizedIsInitialized = -1;
        count_ = 0;
        // This starts as a list that cannot be changed; it is never null on the default instance.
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
    private int count_;
    /**
     * The count is stored apart from the list. Nothing here keeps it equal to
     * getItemsList().size().
     */
    public int getCount() {
        return count_;
    }

    private List<RectMessage> items_;
    public List<RectMessage> getItemsList() {
        return items_;
    }

    private ConfigWrapper config_;
    public ConfigWrapper getConfig() {
        // A null field reads as the shared empty ConfigWrapper, never null.
        return config_ == null ? ConfigWrapper.getDefaultInstance() : config_;
    }
}
