/*
 * Decodes a response carrying a status enum (field 1) plus at most one of three payloads: a
 * SyncFlag (field 2), an ItemList (field 3) or a Packet (field 4). The payloads share the value
 * slot, and responseCase_ names which type it holds; each typed getter checks that case before
 * casting and otherwise returns its type's getDefaultInstance(). Status sits outside that choice
 * and is kept as a raw number, converted only in getStatus. writeTo writes the status when
 * non-zero and then just the current payload.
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

public final class ResponseWrapper extends BandMessage implements MessageOrBuilder {
    private ResponseWrapper() {
        responseCase_ = 0;
        memoizedIsInitialized = -1;
        status_ = 0;
    }

    public static ResponseWrapper parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public SyncFlag getConfirm() {
        if (responseCase_ == 2) {
            return (SyncFlag) value;
        }
        return SyncFlag.getDefaultInstance();
    }

    /**
     * Case numbers equal the payload field numbers 2, 3 and 4, with 0 for no payload; 1 is not a
     * case since field 1 is the status.
     */
    public enum ResponseCase
            implements com.google.protobuf.Internal.EnumLite {
        CONFIRM(2),
        INDEX_TABLE(3),
        HIS_DATA(4),
        DATA_NOT_SET(0);
        private final int value;
        private ResponseCase(int value) {
            this.value = value;
        }

        public static ResponseCase forNumber(int value) {
            switch (value) {
                case 2: return CONFIRM;
                case 3: return INDEX_TABLE;
                case 4: return HIS_DATA;
                case 0: return DATA_NOT_SET;
                default: return null;
            }
        }
        public int getNumber() {
            return this.value;
        }
    };

    public ResponseCase getResponseCase() {
        return ResponseCase.forNumber(
                responseCase_);
    }

    public Packet getHisData() {
        if (responseCase_ == 4) {
            return (Packet) value;
        }
        return Packet.getDefaultInstance();
    }

    public ItemList getIndexTable() {
        if (responseCase_ == 3) {
            return (ItemList) value;
        }
        return ItemList.getDefaultInstance();
    }
    private static final ResponseWrapper DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ResponseWrapper();
    }
    private int responseCase_;
    private Object value;
    private byte memoizedIsInitialized;
    private int status_;

    /**
     * @return The status, or HEALTH_DATA for an unknown value.
     */
    public DataType2 getStatus() {
        // The raw number goes through DataType2.fromNumberLegacy, and a null result, for a number
        // it does not map, becomes HEALTH_DATA.
        DataType2 result = DataType2.fromNumberLegacy(status_);
        return result == null ? DataType2.HEALTH_DATA : result;
    }
    @Deprecated
    public static final Parser<ResponseWrapper> PARSER = new AbstractParser<ResponseWrapper>() {
        @Override
        public ResponseWrapper parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ResponseWrapper(input, extensionRegistry);
        }
    };

    private ResponseWrapper(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // Reading the status never touches responseCase_, so status and payload can arrive
                // in either order.
                case 1: status_ = in.readEnum(); return true;
                case 2: value = in.readMessage(SyncFlag.PARSER, extensionRegistry); responseCase_ = 2; return true;
                case 3: value = in.readMessage(ItemList.PARSER, extensionRegistry); responseCase_ = 3; return true;
                // A later payload field replaces an earlier one, whichever field it is: SyncFlag
                // then Packet leaves only the Packet and case 4.
                case 4: value = in.readMessage(Packet.PARSER, extensionRegistry); responseCase_ = 4; return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (status_ != 0) output.writeEnum(1, status_);
        // Only one of these three conditions can be true for a given case.
        if (responseCase_ == 2) output.writeMessage(2, (SyncFlag) value);
        if (responseCase_ == 3) output.writeMessage(3, (ItemList) value);
        if (responseCase_ == 4) output.writeMessage(4, (Packet) value);
    }
}
