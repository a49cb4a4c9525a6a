package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Message holding two ints and an optional nested CountMessage.
 */
public final class MeterInfo extends GeneratedMessageV3 implements MessageOrBuilder {

    private static final MeterInfo DEFAULT_INSTANCE = new MeterInfo();
    @Deprecated

    public static final Parser<MeterInfo> PARSER = new AbstractParser<MeterInfo>() {};


    private byte memoizedIsInitialized;
    private int count;
    private int code;
    /**
     * Left null by the constructor; getDetail hides this from callers.
     */
    private CountMessage detail;

    private MeterInfo() {
        memoizedIsInitialized = -1;
        count = 0;
        code = 0;
    }

    public int getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    /**
     * Never returns null: an unset detail yields CountMessage's default instance instead.
     */
    public CountMessage getDetail() {
        CountMessage result = detail;
        return (result == null ? CountMessage.getDefaultInstance() : result);
    }
}
