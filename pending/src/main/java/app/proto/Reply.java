package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Reply with an id and at most one of two data fields. dataCase says which one data holds.
 */
public final class Reply extends GeneratedMessageV3 implements
        MessageOrBuilder {
    private static final Reply defaultInstance;
    @Deprecated
    public static final Parser<Reply> PARSER = new AbstractParser<Reply>() {
    };

    static {
        defaultInstance = new Reply();
    }

    private int dataCase = 0;
    private Object data;
    private byte memoizedIsInitialized = -1;
    private int id;

    private Reply() {
        id = 0;
    }

    public static Reply parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytes);
    }

    /**
     * Case 3 holds a ConfigFlag; otherwise the ConfigFlag default is returned.
     */
    public ConfigFlag getConfirm() {
        if (dataCase == 3) {
            return (ConfigFlag) data;
        }
        return ConfigFlag.getDefaultInstance();
    }

    public ReplyCase getDataCase() {
        return ReplyCase.forNumber(dataCase);
    }

    public int getId() {
        return id;
    }

    /**
     * Case 2 holds a Range. Any other case gives Range's default instance, so absence shows only
     * through getDataCase.
     */
    public Range getParams() {
        if (dataCase == 2) {
            return (Range) data;
        }
        return Range.getDefaultInstance();
    }

    public enum ReplyCase
            implements Internal.EnumLite {
        PARAMS(2),
        CONFIRM(3),
        DATA_NOT_SET(0);

        private final int value;

        private ReplyCase(int value) {
            this.value = value;
        }

        /**
         * Number 1 has no constant and returns null, as does anything above 3.
         */
        public static ReplyCase forNumber(int value) {
            switch (value) {
                case 0:
                    return DATA_NOT_SET;
                case 2:
                    return PARAMS;
                case 3:
                    return CONFIRM;
                default:
                    return null;
            }
        }
    }
}
