/*
 * Protobuf message describing a request through a DataSource2 enum at field 1, a name string at
 * field 2 and four int32 values at fields 3 to 6. The private stream constructor, called by
 * PARSER, keeps the name as raw bytes, and getName turns them into a String on first use. writeTo
 * emits each field only when it differs from its default, relying on BandMessage helpers for the
 * name. StatusReport nests this message as its field 1.
 */
package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class TaskRequest extends BandMessage implements
        MessageOrBuilder {
    private static final TaskRequest defaultInstance;
    @Deprecated
    public static final Parser<TaskRequest> PARSER = new AbstractParser<TaskRequest>() {
        @Override
        public TaskRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new TaskRequest(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new TaskRequest();
    }

    private byte memoizedIsInitialized = -1;
    private int sourceValue;

    // Holds either a String or a ByteString until first decoded
    private volatile Object name;
    private int count;
    private int retries;
    private int priority;
    private int timeout;

    private TaskRequest() {
        sourceValue = 0;
        name = "";
        count = 0;
        retries = 0;
        priority = 0;
        timeout = 0;
    }

    public static TaskRequest getDefaultInstance() {
        return defaultInstance;
    }

    public int getTimeout() {
        return timeout;
    }

    public DataSource2 getSource() {
        DataSource2 result = DataSource2.fromNumberLegacy(sourceValue);
        return result == null ? DataSource2.GPS : result;
    }

    public int getRetries() {
        return retries;
    }

    public java.lang.String getName() {
        // Reads the volatile field once into a local so the type check and the cast see the same
        // object even if another thread replaces it.
        java.lang.Object ref = name;
        if (ref instanceof java.lang.String) {
            return (java.lang.String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            java.lang.String s = bs.toStringUtf8();
            // Only valid UTF-8 is cached as a String; invalid bytes stay as the ByteString and are
            // decoded again, with replacement characters, on every call.
            if (bs.isValidUtf8()) {
                name = s;
            }
            return s;
        }
    }

    public int getPriority() {
        return priority;
    }

    public int getCount() {
        return count;
    }

    private TaskRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: sourceValue = in.readEnum(); return true;
                // Stores the undecoded bytes; getName does the UTF-8 conversion later.
                case 2: name = in.readBytes(); return true;
                case 3: count = in.readInt32(); return true;
                case 4: retries = in.readInt32(); return true;
                case 5: priority = in.readInt32(); return true;
                case 6: timeout = in.readInt32(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (sourceValue != 0) output.writeEnum(1, sourceValue);
        // name may be a String or a ByteString at this point, so both helpers receive it as an
        // Object.
        if (!isStringEmpty(name)) writeString(output, 2, name);
        if (count != 0) output.writeInt32(3, count);
        if (retries != 0) output.writeInt32(4, retries);
        if (priority != 0) output.writeInt32(5, priority);
        if (timeout != 0) output.writeInt32(6, timeout);
    }
}
