package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Packet with a sequence number and at most one payload. payloadCase names the field held in
 * payload, and 0 means none.
 */
public final class Packet extends GeneratedMessageV3 implements
        MessageOrBuilder {
    private static final Packet defaultInstance;
    @Deprecated
    public static final Parser<Packet> PARSER = new AbstractParser<Packet>() {
    };

    static {
        defaultInstance = new Packet();
    }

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

    /**
     * Each payload getter casts only when its own case number matches, and otherwise returns that
     * type's default instance. Keep these numbers in step with PacketCase.
     */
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

    public StateMessage getHealth() {
        if (payloadCase == 3) {
            return (StateMessage) payload;
        }
        return StateMessage.getDefaultInstance();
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
            // A stored number with no StatusCode constant also reads as STATUS_OK.
            StatusCode result = StatusCode.forNumberLegacy((Integer) payload);
            return result == null ? StatusCode.STATUS_OK : result;
        }
        // With no status set the result equals STATUS_OK, so only getPayloadCase tells the two
        // apart.
        return StatusCode.STATUS_OK;
    }

    public ListSummary getSwim() {
        if (payloadCase == 10) {
            return (ListSummary) payload;
        }
        return ListSummary.getDefaultInstance();
    }

    /**
     * Case 1 has no constant. forNumber returns null for it and for anything above 10.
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
}
