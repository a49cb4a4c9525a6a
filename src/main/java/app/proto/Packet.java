/*
 * Protobuf message with an int32 sequence at field 1 and a one-of payload at fields 2 through 10,
 * tracked by payloadCase and held in one Object field. Field 2 is an enum kept as its boxed
 * number, while the other cases hold nested messages decoded by each type's PARSER. Typed getters
 * return the payload only when payloadCase matches their field number and otherwise a fallback
 * instance; writeTo emits the sequence if non-zero and then the single payload field selected by
 * payloadCase.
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

public final class Packet extends BandMessage implements
        MessageOrBuilder {
    private static final Packet defaultInstance;
    @Deprecated
    public static final Parser<Packet> PARSER = new AbstractParser<Packet>() {
        @Override
        public Packet parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Packet(input, extensionRegistry);
        }
    };

    static {
        defaultInstance = new Packet();
    }

    /**
     * 0 means no payload; otherwise it equals the field number of the value in payload, and the
     * cast each getter or writeTo applies depends on that match.
     */
    private int payloadCase = 0;
    private Object payload;
    private byte memoizedIsInitialized = -1;
    private int sequence;

    private Packet() {
        sequence = 0;
    }

    public static Packet getDefaultInstance() {
        return defaultInstance;
    }

    public PacketCase getPayloadCase() {
        return PacketCase.forNumber(payloadCase);
    }

    public IntListMessage getEcg() {
        if (payloadCase == 5) {
            return (IntListMessage) payload;
        }
        return IntListMessage.getDefaultInstance();
    }

    public ItemsMessage getGnss() {
        if (payloadCase == 4) {
            return (ItemsMessage) payload;
        }
        return ItemsMessage.getDefaultInstance();
    }

    /**
     * When another case is set, the fallback comes from StateMessage.getSensorState.
     */
    public StateMessage getHealth() {
        if (payloadCase == 3) {
            return (StateMessage) payload;
        }
        return StateMessage.getSensorState();
    }

    public IdListMessage getPpg() {
        if (payloadCase == 6) {
            return (IdListMessage) payload;
        }
        return IdListMessage.getDefaultInstance();
    }

    public IdListResponse getRri() {
        if (payloadCase == 7) {
            return (IdListResponse) payload;
        }
        return IdListResponse.getDefaultInstance();
    }

    public int getSequence() {
        return sequence;
    }

    // The status case stores the enum's number as a boxed Integer
    public StatusCode getStatus() {
        if (payloadCase == 2) {
            // An enum number outside StatusCode's known values comes back as null from the lookup
            // and is reported as STATUS_OK.
            StatusCode result = StatusCode.forNumberLegacy((Integer) payload);
            return result == null ? StatusCode.STATUS_OK : result;
        }
        // With no status payload STATUS_OK is returned as well, so an unset payload and an
        // explicit STATUS_OK look the same through this getter.
        return StatusCode.STATUS_OK;
    }

    public ListSummary getSwim() {
        if (payloadCase == 10) {
            return (ListSummary) payload;
        }
        return ListSummary.getDefaultInstance();
    }

    /**
     * Names the payload cases by field number; there is no constant for 1, since field 1 is the
     * sequence and not part of the one-of.
     */
    public enum PacketCase
            implements Internal.EnumLite {
        STATUS(2),
        HEALTH(3),
        GNSS(4),
        ECG(5),
        PPG(6),
        RRI(7),
        MEDIC(8),
        SPO2(9),
        SWIM(10),
        DATA_NOT_SET(0);

        private final int value;

        private PacketCase(int value) {
            this.value = value;
        }

        /**
         * Returns null for 1 and for numbers below 0 or above 10, so getPayloadCase relies on
         * payloadCase holding 0 or a field number from 2 to 10.
         */
        public static PacketCase forNumber(int value) {
            switch (value) {
                case 0:
                    return DATA_NOT_SET;
                case 2:
                    return STATUS;
                case 3:
                    return HEALTH;
                case 4:
                    return GNSS;
                case 5:
                    return ECG;
                case 6:
                    return PPG;
                case 7:
                    return RRI;
                case 8:
                    return MEDIC;
                case 9:
                    return SPO2;
                case 10:
                    return SWIM;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    private Packet(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: sequence = in.readInt32(); return true;
                // readEnum returns an int, autoboxed to Integer when stored in payload; writeTo
                // and getStatus unbox it by casting.
                case 2: payload = in.readEnum(); payloadCase = 2; return true;
                // Each payload case assigns both payload and payloadCase, so a later payload field
                // on the wire replaces an earlier one, e.g. field 3 followed by field 5 leaves
                // payloadCase 5.
                case 3: payload = in.readMessage(StateMessage.PARSER, extensionRegistry); payloadCase = 3; return true;
                case 4: payload = in.readMessage(ItemsMessage.PARSER, extensionRegistry); payloadCase = 4; return true;
                case 5: payload = in.readMessage(IntListMessage.PARSER, extensionRegistry); payloadCase = 5; return true;
                case 6: payload = in.readMessage(IdListMessage.PARSER, extensionRegistry); payloadCase = 6; return true;
                case 7: payload = in.readMessage(IdListResponse.PARSER, extensionRegistry); payloadCase = 7; return true;
                case 10: payload = in.readMessage(ListSummary.PARSER, extensionRegistry); payloadCase = 10; return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (sequence != 0) output.writeInt32(1, sequence);
        // Unboxes the stored Integer; the enum number is written even when it is 0, because the
        // case itself marks the field as present.
        if (payloadCase == 2) output.writeEnum(2, (Integer) payload);
        if (payloadCase == 3) output.writeMessage(3, (StateMessage) payload);
        if (payloadCase == 4) output.writeMessage(4, (ItemsMessage) payload);
        if (payloadCase == 5) output.writeMessage(5, (IntListMessage) payload);
        if (payloadCase == 6) output.writeMessage(6, (IdListMessage) payload);
        if (payloadCase == 7) output.writeMessage(7, (IdListResponse) payload);
        if (payloadCase == 10) output.writeMessage(10, (ListSummary) payload);
    }
}
