package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Flag pairing a sync kind, stored as its raw number, with an active switch.
 */
public final class SyncFlag extends GeneratedMessageV3 implements
        MessageOrBuilder {
    private static final SyncFlag defaultInstance;
    @Deprecated
    public static final Parser<SyncFlag> PARSER = new AbstractParser<SyncFlag>() {
    };

    static {
        defaultInstance = new SyncFlag();
    }

    private byte memoizedIsInitialized = -1;
    private int syncValue;
    private boolean active;

    private SyncFlag() {
        syncValue = 0;
        active = false;
    }

    public static SyncFlag getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * If the lookup gives null, IT_SYNC is returned instead, so callers never receive null.
     */
    public SyncType getKind() {
        SyncType result = SyncType.forNumberLegacy(syncValue);
        return result == null ? SyncType.IT_SYNC : result;
    }

    public boolean isActive() {
        return active;
    }
}
