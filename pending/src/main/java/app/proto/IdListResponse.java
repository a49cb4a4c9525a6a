package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

import java.util.Collections;
import java.util.List;

/**
 * Same shape as IdListMessage: a header and a list of integer ids, empty by default.
 */
public final class IdListResponse extends GeneratedMessageV3 implements
        MessageOrBuilder {
    private static final IdListResponse defaultInstance;
    @Deprecated
    public static final Parser<IdListResponse> PARSER = new AbstractParser<IdListResponse>() {
    };

    static {
        defaultInstance = new IdListResponse();
    }

    private int memoizedSize = -1;
    private byte memoizedIsInitialized = -1;
    private ConfigWrapper header;
    private List<Integer> ids = Collections.emptyList();

    private IdListResponse() {
    }

    public static IdListResponse getDefaultInstance() {
        return defaultInstance;
    }

    public List<Integer> getIdsList() {
        return ids;
    }

    /**
     * An unset header falls back to ConfigWrapper's shared default, so this never returns null.
     */
    public ConfigWrapper getHeader() {
        return header == null ? ConfigWrapper.getDefaultInstance() : header;
    }
}
