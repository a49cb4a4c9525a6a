/*
 * Parses a PHD segment data event report out of an NDEF message. The superclass constructor runs
 * first and exposes the PHD payload. One reader then walks that payload field by field into final
 * fields, which Lombok exposes as getters. The read order in the constructor mirrors the byte
 * layout of the message.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.file;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArrayReader;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.Choice;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ChoiceType;

import lombok.Getter;

@Getter
public class SegmentResponse extends NDEFFile {
    private final int invokeId;
    private final Choice choice;
    private final int objHandle;
    private final int rtc;
    private final int eventType;
    private final int eventLength;
    private final int segmentId;
    private final int segmentEventEntryIndex;
    private final int entryIndex;
    private final int segmentEventEntryCount;
    private final int entriesCount;
    private final int segmentEventStatus;
    private final int entriesLength;
    private final ByteArray segmentData;

    public SegmentResponse(ByteArray rawMessage) {
        super(rawMessage);

        ByteArray phdData = getPhdData();
        // The reader is given 6 as its start, and every read below advances it, so moving or
        // removing any line shifts all later fields.
        ByteArrayReader byteArrayReader = new ByteArrayReader(phdData, 6);
        // phd segment data event report messages:

        invokeId = byteArrayReader.readUInt16(); // 2 bytes invokeID
        // Java evaluates arguments left to right, so the choice type code is read before the
        // length.
        choice = new Choice(ChoiceType.fromCode(byteArrayReader.readUInt16()), byteArrayReader.readUInt16()); // 4 bytes: choice type + length
        objHandle = byteArrayReader.readUInt16(); // 2 bytes
        // rtc is the only 32-bit field here. Counting the inline sizes, the fixed part read before
        // segmentData is 2+4+2+4+2+2 plus seven 2-byte fields, 30 bytes in all.
        rtc = byteArrayReader.readUInt32(); // 4 bytes
        eventType = byteArrayReader.readUInt16(); // 2 bytes
        eventLength = byteArrayReader.readUInt16(); // 2 bytes
        segmentId = byteArrayReader.readUInt16(); // 2 bytes
        segmentEventEntryIndex = byteArrayReader.readUInt16();
        entryIndex = byteArrayReader.readUInt16(); // 2 bytes
        segmentEventEntryCount = byteArrayReader.readUInt16(); // 2 bytes
        entriesCount = byteArrayReader.readUInt16(); // 2 bytes
        segmentEventStatus = byteArrayReader.readUInt16();
        entriesLength = byteArrayReader.readUInt16(); // 2 bytes
        // copyOfRange with no argument is called once the reader sits past entriesLength, so
        // segmentData is whatever the reader returns from that point on.
        segmentData = byteArrayReader.copyOfRange();
    }

    @Override
    public String toString() {
        // Builds a multi-line dump for logging, with segmentData shown as hex and the superclass
        // text appended.
        return "SegmentResponse{\n invokeId=" + invokeId + "\n choice=" + choice + "\n objHandle=" + objHandle
                + "\n rtc=" + rtc + "\n eventType=" + eventType + "\n eventLength=" + eventLength + "\n segmentId="
                + segmentId + "\n segmentEventEntryIndex=" + segmentEventEntryIndex + "\n entryIndex=" + entryIndex
                + "\n segmentEventEntryCount=" + segmentEventEntryCount + "\n entriesCount=" + entriesCount
                + "\n segmentEventStatus=" + segmentEventStatus + "\n entriesLength=" + entriesLength
                + "\n segmentData=" + segmentData.toHex() + "} " + super.toString();
    }
}
