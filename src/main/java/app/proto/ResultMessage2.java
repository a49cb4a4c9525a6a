/*
 * Protobuf message carrying two enum fields, a DataSource2 at field 1 and a ResultStatus at field
 * 2, together with the nested ResultStatus enum. Both are stored as raw ints by the private stream
 * constructor, which PARSER calls, and converted to constants on each getter call. writeTo
 * re-emits the raw numbers when non-zero, so values neither enum knows pass through a decode and
 * re-encode unchanged. Envelope carries this message as its field 1 payload.
 */
package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;

import java.io.IOException;

public final class ResultMessage2 extends BandMessage implements
        MessageOrBuilder {
    private static final ResultMessage2 defaultInstance;
    @Deprecated
    public static final Parser<ResultMessage2> PARSER = new AbstractParser<ResultMessage2>() {
        @Override
        public ResultMessage2 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ResultMessage2(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new ResultMessage2();
    }

    private byte memoizedIsInitialized = -1;
    private int sourceValue;
    private int statusValue;

    private ResultMessage2() {
        sourceValue = 0;
        statusValue = 0;
    }

    public static ResultMessage2 getDefaultInstance() {
        return defaultInstance;
    }

    public DataSource2 getSource() {
        DataSource2 result = DataSource2.fromNumberLegacy(sourceValue);
        // Falls back to GPS when the lookup returns null, e.g. for a raw 8.
        return result == null ? DataSource2.GPS : result;
    }

    public ResultStatus getStatus() {
        ResultStatus result = ResultStatus.fromNumberLegacy(statusValue);
        // An unrecognised status number such as 7 is reported as OK, though statusValue keeps 7;
        // callers cannot tell this from a real OK through this getter.
        return result == null ? ResultStatus.OK : result;
    }

    /**
     * Nested enum of three result codes numbered 0 to 2, with descriptor lookup through
     * BandMessage.enumDescriptor and forNumber as its only number table.
     */
    public enum ResultStatus
            implements ProtocolMessageEnum {
        /**
         * <code>OK = 0;</code>
         */
        OK(0),
        /**
         * <code>ERROR_PARAMS = 1;</code>
         */
        ERROR_PARAMS(1),
        /**
         * <code>ERROR_INNER = 2;</code>
         */
        ERROR_INNER(2),
        ;

        private static final Internal.EnumLiteMap<ResultStatus> internalValueMap =
                new Internal.EnumLiteMap<ResultStatus>() {
                    public ResultStatus findValueByNumber(int number) {
                        return ResultStatus.forNumber(number);
                    }
                };
        private static final ResultStatus[] VALUES = values();
        private final int value;

        private ResultStatus(int value) {
            this.value = value;
        }

        @Deprecated
        public static ResultStatus fromNumberLegacy(int number) {
            return forNumber(number);
        }

        /**
         * Returns null outside 0–2; both fromNumberLegacy and internalValueMap reach this switch.
         */
        public static ResultStatus forNumber(int value) {
            switch (value) {
                case 0:
                    return OK;
                case 1:
                    return ERROR_PARAMS;
                case 2:
                    return ERROR_INNER;
                default:
                    return null;
            }
        }

        public final int getNumber() {
            return value;
        }

        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return getDescriptorForType().findValueByNumber(value);
        }

        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return BandMessage.enumDescriptor(ResultStatus.class);
        }
    }

    private ResultMessage2(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // tag >>> 3 yields the field number, so a varint at field 2 (tag 16) updates
                // statusValue; other numbers return false to readFields.
                case 1: sourceValue = in.readEnum(); return true;
                case 2: statusValue = in.readEnum(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // 0 means GPS and OK respectively, so a message holding both defaults writes nothing.
        if (sourceValue != 0) output.writeEnum(1, sourceValue);
        if (statusValue != 0) output.writeEnum(2, statusValue);
    }
}
