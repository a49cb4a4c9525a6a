/*
 * Protobuf message shaped like IdListMessage: an optional ConfigWrapper header at field 1 and
 * repeated ints at field 2, parsed through PARSER and the private stream constructor and emitted
 * by writeTo. Packet carries it as its field 7 payload, and getRri returns this type's default
 * instance when another case is set.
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

public final class IdListResponse extends BandMessage implements
        MessageOrBuilder {
    private static final IdListResponse defaultInstance;
    @Deprecated
    public static final Parser<IdListResponse> PARSER = new AbstractParser<IdListResponse>() {
        @Override
        public IdListResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new IdListResponse(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new IdListResponse();
    }

    private int memoizedSize = -1;
    private byte memoizedIsInitialized = -1;
    private ConfigWrapper header;
    /**
     * Initialised to the shared empty list so getIdsList returns an empty list rather than null
     * when field 2 never appears.
     */
    private List<Integer> ids = Collections.emptyList();

    private IdListResponse() {
    }

    public static IdListResponse getDefaultInstance() {
        return defaultInstance;
    }

    public List<Integer> getIdsList() {
        return ids;
    }

    public ConfigWrapper getHeader() {
        return header == null ? ConfigWrapper.getDefaultInstance() : header;
    }

    private IdListResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: header = in.readMessage(ConfigWrapper.PARSER, extensionRegistry); return true;
                // Each field 2 occurrence is passed with its full tag to addInts, whose result
                // becomes the new ids list; a repeated field 1 replaces any earlier header.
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
