/*
 * Protobuf message with an optional ConfigWrapper header at field 1 and a repeated int list at
 * field 2, built by PARSER through the private stream constructor. List entries are accumulated by
 * BandMessage.addInts and written by writeInts; the header is written only if one was read, while
 * getHeader substitutes ConfigWrapper's default instance when it is absent.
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
import java.util.Collections;
import java.util.List;

public final class IdListMessage extends BandMessage implements
        MessageOrBuilder {
    private static final IdListMessage defaultInstance;
    @Deprecated
    public static final Parser<IdListMessage> PARSER = new AbstractParser<IdListMessage>() {
        @Override
        public IdListMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new IdListMessage(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new IdListMessage();
    }

    private int memoizedSize = -1;
    private byte memoizedIsInitialized = -1;
    private ConfigWrapper header;
    /**
     * Starts as the shared immutable empty list, so a message with no field 2 returns an empty
     * list, never null, from getIdsList.
     */
    private List<Integer> ids = Collections.emptyList();

    private IdListMessage() {
    }

    public static IdListMessage getDefaultInstance() {
        return defaultInstance;
    }

    public List<Integer> getIdsList() {
        return ids;
    }

    public ConfigWrapper getHeader() {
        return header == null ? ConfigWrapper.getDefaultInstance() : header;
    }

    private IdListMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: header = in.readMessage(ConfigWrapper.PARSER, extensionRegistry); return true;
                // The full tag, wire-type bits included, is handed to addInts along with the
                // stream, and its return value replaces ids.
                case 2: ids = addInts(ids, tag, in); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (header != null) output.writeMessage(1, header);
        writeInts(output, 2, ids);
    }
}
