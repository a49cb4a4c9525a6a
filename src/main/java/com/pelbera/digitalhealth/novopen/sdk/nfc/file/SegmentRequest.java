/*
 * Builds the manager's reply to a segment data event. It copies invoke id, object handle, segment
 * id, entry index and entry count from a SegmentResponse and adds a which-entry flag byte and a
 * manager status byte. abort and confirm fix the status; toByteArray serialises the fields in wire
 * order.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.file;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ChoiceType;

public class SegmentRequest {

  /**
   * FIRST_ENTRY, IN_PROGRESS_ENTRY and LAST_ENTRY are values for the which-entry byte; the
   * MANAGER_ constants are values for the status byte.
   */
  public static final int FIRST_ENTRY = 128;
  public static final int IN_PROGRESS_ENTRY = 0;
  public static final int LAST_ENTRY = 64;
  public static final int MANAGER_ABORT = 8;
  public static final int MANAGER_CONFIRM = 128;
  private final int entryIndex;
  private final int invokeId;
  private final int objectHandle;
  private final int segmentId;
  private final int entriesCount;
  private final int whichEntryIndexType;
  private final int managerStatus;

  public SegmentRequest(SegmentResponse segmentResponse, int whichEntryIndexType,
      int managerStatus) {
    this.entryIndex = segmentResponse.getEntryIndex();
    this.objectHandle = segmentResponse.getObjHandle();
    this.invokeId = segmentResponse.getInvokeId();
    this.entriesCount = segmentResponse.getEntriesCount();
    this.segmentId = segmentResponse.getSegmentId();
    this.whichEntryIndexType = whichEntryIndexType;
    this.managerStatus = managerStatus;
  }

  public static SegmentRequest abort(SegmentResponse segmentResponse, int whichEntryIndexType) {
    return new SegmentRequest(segmentResponse, whichEntryIndexType, MANAGER_ABORT);
  }

  public static SegmentRequest confirm(SegmentResponse segmentResponse, int whichEntryIndexType) {
    return new SegmentRequest(segmentResponse, whichEntryIndexType, MANAGER_CONFIRM);
  }

  /**
   * Each withLengthPrefix wraps the bytes built so far. The innermost prefix covers the 12 bytes
   * from segmentId to the status byte. The middle one adds the handle and the fixed bytes in front
   * of them. The outer one covers the invoke id, the choice and everything after them.
   */
  public ByteArray toByteArray() {
    return ByteArray.toBigEndian(invokeId, 2)
        .concat(ChoiceType.rorsCmipConfirmedEventReport.toByteArray())
        .concat(ByteArray.toBigEndian(objectHandle, 2)
            .concat(255, 255, 255, 255)
            .concat(0x0D, 0x21)
            .concat(ByteArray.toBigEndian(segmentId, 2)
                .concat(0, 0)
                .concat(ByteArray.toBigEndian(entryIndex, 2))
                .concat(0, 0)
                .concat(ByteArray.toBigEndian(entriesCount, 2))
                .concat(whichEntryIndexType, managerStatus)
                .withLengthPrefix())
            .withLengthPrefix())
        .withLengthPrefix();
  }
}
