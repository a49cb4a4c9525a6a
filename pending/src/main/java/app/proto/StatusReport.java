package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Message holding a nested TaskRequest, an integer code and an enabled flag. A fresh instance has
 * code 0 and enabled false.
 */
public final class StatusReport extends GeneratedMessageV3 implements
        MessageOrBuilder {
    private static final StatusReport defaultInstance;
    @Deprecated
    public static final Parser<StatusReport> PARSER = new AbstractParser<StatusReport>() {
    };

    static {
        defaultInstance = new StatusReport();
    }

    private byte memoizedIsInitialized = -1;
    private TaskRequest request;
    private int code;
    private boolean enabled;

    private StatusReport() {
        code = 0;
        enabled = false;
    }

    public static StatusReport getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * An unset request gives the TaskRequest default instance instead of null.
     */
    public TaskRequest getRequest() {
        return request == null ? TaskRequest.getDefaultInstance() : request;
    }

    public int getCode() {
        return code;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
