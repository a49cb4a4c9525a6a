/*
 * Parses a response describing a stored segment: invoke id, choice, object handle, action type,
 * segment counts and an attribute block. It also decodes the segment id, label and usage count
 * from that block. Like its siblings, it reads fixed fields in wire order from a shared reader
 * after the APDU choice and turns the trailing bytes into an MdcObject. State is set only during
 * construction, except for the public setActionInfoArgsLength.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.file;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArrayReader;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ActionType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.Choice;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ChoiceType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcObject;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcPartObj;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.PartitionNomenclature;

public class SegmentInfoResponse extends NDEFFile {

  private int actionInfoArgsLength;
  private ActionType actionType;
  private MdcObject attributes;
  private int attributesCount;
  private int attributesLength;
  private Choice choice;
  private int invokeId;
  private int objectHandle;
  private int segmentCount;
  private int segmentInstanceId;
  private int segmentLength;

  public SegmentInfoResponse(ByteArray phdData) {
    super(phdData);
    parse();
  }

  private void parse() {
    // Offset 6 skips the four APDU choice bytes plus the two-byte field that the sibling parsers
    // store as octetString, which is not kept here.
    ByteArrayReader reader = new ByteArrayReader(getPhdData(), 6);
    // Every setter consumes the next bytes in call order. The attribute block at the end depends
    // on attributesCount and attributesLength having been set earlier in the same chain.
    setInvokeId(reader.readUInt16())
        .setChoice(new Choice(ChoiceType.fromCode(reader.readUInt16()), reader.readUInt16()))
        .setObjectHandle(reader.readUInt16())
        .setActionType(ActionType.fromCode(reader.readUInt16()))
        .setActionInfoArgsLength(reader.readUInt16())
        .setSegmentCount(reader.readUInt16())
        .setSegmentLength(reader.readUInt16())
        .setSegmentInstanceId(reader.readUInt16())
        .setAttributesCount(reader.readUInt16())
        .setAttributesLength(reader.readUInt16())
        .setAttributes(
            MdcObject.fromBytes(
                reader.copyOfRange(this.attributesLength),
                MdcPartObj.UNKNOWN,
                PartitionNomenclature.Unspecified,
                this.attributesCount,
                this.attributesLength));

  }

  private SegmentInfoResponse setActionType(ActionType actionType) {
    this.actionType = actionType;
    return this;
  }

  private SegmentInfoResponse setAttributes(MdcObject attributes) {
    this.attributes = attributes;
    return this;
  }

  private SegmentInfoResponse setAttributesCount(int attributesCount) {
    this.attributesCount = attributesCount;
    return this;
  }


  private SegmentInfoResponse setAttributesLength(int attributesLength) {
    this.attributesLength = attributesLength;
    return this;
  }

  private SegmentInfoResponse setChoice(Choice choice) {
    this.choice = choice;
    return this;
  }

  private SegmentInfoResponse setInvokeId(int invokeId) {
    this.invokeId = invokeId;
    return this;
  }

  private SegmentInfoResponse setObjectHandle(int objectHandle) {
    this.objectHandle = objectHandle;
    return this;
  }

  private SegmentInfoResponse setSegmentCount(int segmentCount) {
    this.segmentCount = segmentCount;
    return this;
  }

  private SegmentInfoResponse setSegmentInstanceId(int segmentInstanceId) {
    this.segmentInstanceId = segmentInstanceId;
    return this;
  }

  private SegmentInfoResponse setSegmentLength(int segmentLength) {
    this.segmentLength = segmentLength;
    return this;
  }

  public MdcObject getAttributes() {
    return attributes;
  }

  public int getObjectHandle() {
    return objectHandle;
  }

  public int getSegmentId() {
    // Only the first two bytes of the instance-number attribute are read, as a big-endian value.
    return this.attributes.getAttribute(MdcPartObj.MDC_ATTR_ID_INSTNO).asUInt16BigEndian(0);
  }

  public String getSegmentLabel() {
    return getAttributes()
        .getLabelAttribute(MdcPartObj.MDC_ATTR_PM_SEG_LABEL_STRING);
  }

  public int getSegmentUsageCount() {
    // The whole usage-count attribute is read as a big-endian integer, whatever its length.
    return getAttributes()
        .getAttribute(MdcPartObj.MDC_ATTR_SEG_USAGE_CNT).asBigEndian();
  }

  public SegmentInfoResponse setActionInfoArgsLength(int actionInfoArgsLength) {
    this.actionInfoArgsLength = actionInfoArgsLength;
    return this;
  }

  @Override
  public String toString() {
    return "SegmentInfoResponse{" +
        "invokeId=" + invokeId +
        "\n choice=" + choice +
        "\n objectHandle=" + objectHandle +
        "\n actionType=" + actionType +
        "\n actionInfoArgsLength=" + actionInfoArgsLength +
        "\n segmentCount=" + segmentCount +
        "\n segmentLength=" + segmentLength +
        "\n segmentInstanceId=" + segmentInstanceId +
        "\n attributesCount=" + attributesCount +
        "\n attributesLength=" + attributesLength +
        "\n attributes=" + attributes +
        "} " + super.toString();
  }
}
