package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

import java.util.Collections;
import java.util.List;

/**
 * Message with a header and a list of integer ids. Unset fields read back as defaults, not null,
 * and the id list starts empty.
 */
public final class IdListMessage extends GeneratedMessageV3 implements
        MessageOrBuilder {
    private static final IdListMessage defaultInstance;
    @Deprecated
    public static final Parser<IdListMessage> PARSER = new AbstractParser<IdListMessage>() {
    };

    static {
        defaultInstance = new IdListMessage();
    }

    private int memoizedSize = -1;
    private byte memoizedIsInitialized = -1;
    private ConfigWrapper header;
    private List<Integer> ids = Collections.emptyList();

    private IdListMessage() {
    }

    public static IdListMessage getDefaultInstance() {
        return defaultInstance;
    }

    public List<Integer> getIdsList() {
        return ids;
    }

    public ConfigWrapper getHeader() {
        // An absent header returns the shared ConfigWrapper default instance, so callers never get
        // null.
        return header == null ? ConfigWrapper.getDefaultInstance() : header;
    }
}
