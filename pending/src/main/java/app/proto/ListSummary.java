package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

import java.util.Collections;
import java.util.List;

/**
 * Message with a header and two independent lists of Sample. Both lists start empty, not null.
 */
public final class ListSummary extends GeneratedMessageV3 implements
        MessageOrBuilder {
    private static final ListSummary defaultInstance;
    @Deprecated
    public static final Parser<ListSummary> PARSER = new AbstractParser<ListSummary>() {
    };

    static {
        defaultInstance = new ListSummary();
    }

    private byte memoizedIsInitialized = -1;
    private ConfigWrapper header;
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

    /**
     * An unset header returns ConfigWrapper's default instance, never null.
     */
    public ConfigWrapper getHeader() {
        return header == null ? ConfigWrapper.getDefaultInstance() : header;
    }
}
