/*
 * Holds one action enum number and one boolean, read from and written to the protobuf wire format.
 * The private stream constructor, reached through PARSER, fills fields by number via readFields.
 * writeTo emits only non-default values, so an all-default message encodes to no bytes.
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

public final class ActionInfo extends BandMessage implements MessageOrBuilder {
    private ActionInfo() {
        memoizedIsInitialized = -1;
        actionValue = 0;
        flag = false;
    }

    public static ActionInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    @Deprecated
    public static final Parser<ActionInfo> PARSER = new AbstractParser<ActionInfo>() {
        @Override
        public ActionInfo parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ActionInfo(input, extensionRegistry);
        }
    };
    private static final ActionInfo DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new ActionInfo();
    }

    private byte memoizedIsInitialized;
    private int actionValue;

    /**
     * @return The action, or ADD for an unknown value.
     */
    public ActionType2 getAction() {
        // An enum number this code does not know, such as 7, gives null from valueOf and is
        // reported as ADD, while writeTo still emits the raw 7.
        ActionType2 result = ActionType2.valueOf(actionValue);
        return result == null ? ActionType2.ADD : result;
    }

    private boolean flag;
    public boolean getFlag() {
        return flag;
    }

    private ActionInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            // The low three bits of a wire tag hold the wire type, so shifting them off leaves the
            // field number: tag 8 is field 1, tag 16 is field 2.
            switch (tag >>> 3) {
                case 1: actionValue = in.readEnum(); return true;
                case 2: flag = in.readBool(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (actionValue != 0) output.writeEnum(1, actionValue);
        if (flag) output.writeBool(2, true);
    }
}
