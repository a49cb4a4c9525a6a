/*
 * Parses the reply to a segment trigger action from an NDEF message. After the superclass yields
 * the PHD payload, fixed 2-byte fields are read in order, and the final response code is mapped
 * onto the nested Status enum. The layout matches the start of SegmentResponse up to the object
 * handle, then carries an action type, an argument length, a segment id and a result code.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.file;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArrayReader;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ActionType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.Choice;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ChoiceType;

import lombok.Getter;

@Getter
public class TriggerSegmentDataResponse extends NDEFFile {
    private final int invokeId;
    private final Choice choice;
    private final int objectHandle;
    private final ActionType actionType;
    private final int actionInfoArgsLength;
    private final int segmentId;
    private final int responseCode;
    private final Status status;

    public TriggerSegmentDataResponse(ByteArray rawMessage) {
        super(rawMessage);

        ByteArray phdData = getPhdData();
        // Uses the same starting argument of 6 as SegmentResponse. The reads that follow must stay
        // in this order because each one consumes the next bytes.
        ByteArrayReader bar = new ByteArrayReader(phdData, 6);

        invokeId = bar.readUInt16(); // 2 bytes invokeID
        choice = new Choice(ChoiceType.fromCode(bar.readUInt16()), bar.readUInt16()); // 4 bytes: choice type + length
        objectHandle = bar.readUInt16(); // 2 bytes objectHandle
        // Codes other than the two listed in ActionType come back as UNKNOWN rather than failing.
        actionType = ActionType.fromCode(bar.readUInt16()); // 2 bytes
        actionInfoArgsLength = bar.readUInt16(); // 2 bytes
        segmentId = bar.readUInt16(); // 2 bytes (segmentId)
        responseCode = bar.readUInt16(); // 2 bytes (0x00 success)
        // The raw code is kept next to the mapped status, so a code with no enum match stays
        // visible; for example, 5 gives status UNKNOWN but responseCode 5.
        status = Status.fromCode(responseCode);
    }

    @Override
    public String toString() {
        return "TriggerSegmentDataResponse{\ninvokeId=" + invokeId + "\n choice=" + choice + "\n objectHandle="
                + objectHandle + "\n actionType=" + actionType + "\n actionInfoArgsLength=" + actionInfoArgsLength
                + "\n segmentId=" + segmentId + "\n responseCode=" + responseCode + "\n status=" + status + "} "
                + super.toString();
    }

    /**
     * Result codes of the trigger action. UNKNOWN with -1 is the fallback and never matches a
     * value in the unsigned 16-bit range.
     */
    public enum Status {
        SUCCESS(0),
        SEGMENT_NOT_FOUND(1),
        NO_ACCESS(2),
        SEGMENT_EMPTY(3),
        UNKNOWN_ERROR(9),
        UNKNOWN(-1);

        private final int code;

        Status(int code) {
            this.code = code;
        }

        /**
         * Scans values() in order. The method is private, yet the enclosing class can call it
         * because nested members share access.
         */
        private static Status fromCode(int bit) {
            for (Status type : values()) {
                if (type.code == bit) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
