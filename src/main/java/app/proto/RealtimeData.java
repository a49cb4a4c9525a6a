/*
 * Models a protobuf oneof: at most one of three nested messages is held in data, and dataCase
 * records which field number filled it. The stream constructor reads each nested message with its
 * own parser and sets the case. The typed getters cast data only when the case matches and
 * otherwise return that type's default instance. writeTo emits the single set field.
 */
package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * The band's realtime data: one of the sensor index values, the realtime state or sensor samples.
 */
public final class RealtimeData extends BandMessage implements MessageOrBuilder {
    public static final Parser<RealtimeData> PARSER = new AbstractParser<RealtimeData>() {
        @Override
        public RealtimeData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new RealtimeData(input, extensionRegistry);
        }
    };
    private static final RealtimeData DEFAULT_INSTANCE = new RealtimeData();

    /**
     * 0 means nothing is set. Only the constructor changes it, to 1, 2 or 3, so getDataCase never
     * meets a number without a constant.
     */
    private int dataCase = 0;
    /**
     * Holds a ConfigMessage, ModeState or IntListMessage2 according to dataCase, and is null while
     * the case is 0.
     */
    private Object data;

    private RealtimeData() {
    }

    public static RealtimeData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static RealtimeData parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(bytes);
    }

    public DataCase getDataCase() {
        return DataCase.forNumber(dataCase);
    }

    public ConfigMessage getRtData() {
        // Asking for a member other than the set one gives that type's default instance rather
        // than null, so getDataCase is what tells an empty message from an unset one.
        return dataCase == 1 ? (ConfigMessage) data : ConfigMessage.getDefaultInstance();
    }

    public ModeState getRtState() {
        return dataCase == 2 ? (ModeState) data : ModeState.getDefaultInstance();
    }

    public IntListMessage2 getRtSensorData() {
        return dataCase == 3 ? (IntListMessage2) data : IntListMessage2.getDefaultInstance();
    }

    public enum DataCase implements Internal.EnumLite {
        RT_DATA(1),
        RT_STATE(2),
        RT_SENSORDATA(3),
        DATA_NOT_SET(0);

        private final int value;

        DataCase(int value) {
            this.value = value;
        }

        public static DataCase forNumber(int value) {
            for (DataCase constant : values()) {
                if (constant.value == value) return constant;
            }
            return null;
        }

        public int getNumber() {
            return value;
        }
    }

    private RealtimeData(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // Each case replaces data and the case together. If the stream holds field 1 and
                // then field 3, the message ends in case 3 and the first message is dropped.
                case 1: data = in.readMessage(ConfigMessage.PARSER, extensionRegistry); dataCase = 1; return true;
                case 2: data = in.readMessage(ModeState.PARSER, extensionRegistry); dataCase = 2; return true;
                case 3: data = in.readMessage(IntListMessage2.PARSER, extensionRegistry); dataCase = 3; return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (dataCase == 1) output.writeMessage(1, (ConfigMessage) data);
        if (dataCase == 2) output.writeMessage(2, (ModeState) data);
        if (dataCase == 3) output.writeMessage(3, (IntListMessage2) data);
    }
}
