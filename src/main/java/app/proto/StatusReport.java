/*
 * Protobuf message combining a nested TaskRequest at field 1, an int32 code at field 2 and a flag
 * at field 3. PARSER invokes the private stream constructor, which decodes the nested request with
 * TaskRequest.PARSER and the plain fields directly; writeTo writes the request only if one was
 * read, and the other two only when non-zero or true.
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

public final class StatusReport extends BandMessage implements
        MessageOrBuilder {
    private static final StatusReport defaultInstance;
    @Deprecated
    public static final Parser<StatusReport> PARSER = new AbstractParser<StatusReport>() {
        @Override
        public StatusReport parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new StatusReport(input, extensionRegistry);
        }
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

    public TaskRequest getRequest() {
        // A null request, meaning field 1 was absent, is hidden behind TaskRequest's default
        // instance, so callers never see null but also cannot tell absence from an empty request
        // here.
        return request == null ? TaskRequest.getDefaultInstance() : request;
    }

    public int getCode() {
        return code;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private StatusReport(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // A second field 1 replaces the first request rather than merging into it.
                case 1: request = in.readMessage(TaskRequest.PARSER, extensionRegistry); return true;
                case 2: code = in.readInt32(); return true;
                case 3: enabled = in.readBool(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (request != null) output.writeMessage(1, request);
        if (code != 0) output.writeInt32(2, code);
        if (enabled) output.writeBool(3, true);
    }
}
