/*
 * Protobuf message with a SyncType enum at field 1, kept as its raw number, and an active flag at
 * field 2, parsed through PARSER and the private stream constructor and emitted by writeTo.
 * getKind resolves the raw number through SyncType.forNumber on each call, and both fields are
 * omitted from output at their zero value.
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

public final class SyncFlag extends BandMessage implements
        MessageOrBuilder {
    private static final SyncFlag defaultInstance;
    @Deprecated
    public static final Parser<SyncFlag> PARSER = new AbstractParser<SyncFlag>() {
        @Override
        public SyncFlag parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new SyncFlag(input, extensionRegistry);
        }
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

    public SyncType getKind() {
        SyncType result = SyncType.forNumber(syncValue);
        // A null from forNumber, for a number SyncType has no constant for, becomes IT_SYNC, while
        // syncValue keeps the raw number for writeTo.
        return result == null ? SyncType.IT_SYNC : result;
    }

    public boolean isActive() {
        return active;
    }

    private SyncFlag(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // readEnum yields the wire number without checking it against SyncType, so any int
                // can land in syncValue.
                case 1: syncValue = in.readEnum(); return true;
                case 2: active = in.readBool(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (syncValue != 0) output.writeEnum(1, syncValue);
        if (active) output.writeBool(2, true);
    }
}
