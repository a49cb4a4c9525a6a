/*
 * Parses an attribute response carried in an NDEF record into header fields and one MdcObject
 * holding the whole attribute block. The header layout matches the confirmed event report up to
 * the object handle; a count and a byte length of the attribute data follow it. Two accessors
 * decode specific attributes from that block: model strings and a relative time value.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.file;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArrayReader;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.Choice;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcObject;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcPartObj;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.PartitionNomenclature;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MDSAttributeResponse extends NDEFFile {

  public static final long serialVersionUID = 1L;
  private MdcObject attributes;
  private int attributesCount;
  private int attributesLength;
  private Choice choice;
  private int invokeId;
  private PartitionNomenclature objectHandle;
  private int octetString;

  public MDSAttributeResponse(ByteArray phdData) {
    super(phdData);
    parse();
  }

  private void parse() {
    // Offset 4 skips the APDU choice type and length that NDEFFile already read from the start of
    // phdData.
    ByteArrayReader reader = new ByteArrayReader(getPhdData(), 4);
    setOctetString(reader.readUInt16())
        .setInvokeId(reader.readUInt16())
        .setChoice(new Choice(reader.readUInt16(), reader.readUInt16()))
        .setObjectHandle(PartitionNomenclature.fromCode(reader.readUInt16()))
        .setAttributesCount(reader.readUInt16())
        .setAttributesLength(reader.readUInt16());
    // Exactly attributesLength bytes are copied out. The part is UNKNOWN because this message
    // carries no per-object part code, and the parsed object handle is passed on as the handle.
    this.attributes = MdcObject.fromBytes(
        reader.copyOfRange(this.attributesLength),
        MdcPartObj.UNKNOWN,
        getObjectHandle(),
        this.attributesCount,
        this.attributesLength);
  }

  private MDSAttributeResponse setAttributesCount(int attributesCount) {
    this.attributesCount = attributesCount;
    return this;
  }

  private MDSAttributeResponse setAttributesLength(int attributesLength) {
    this.attributesLength = attributesLength;
    return this;
  }

  private MDSAttributeResponse setChoice(Choice choice) {
    this.choice = choice;
    return this;
  }

  private MDSAttributeResponse setInvokeId(int invokeId) {
    this.invokeId = invokeId;
    return this;
  }

  private MDSAttributeResponse setObjectHandle(PartitionNomenclature objectHandle) {
    this.objectHandle = objectHandle;
    return this;
  }

  private MDSAttributeResponse setOctetString(int octetString) {
    this.octetString = octetString;
    return this;
  }

  public MdcObject getAttributes() {
    return attributes;
  }

  public int getAttributesCount() {
    return attributesCount;
  }

  public int getAttributesLength() {
    return attributesLength;
  }

  public Choice getChoice() {
    return choice;
  }

  public int getInvokeId() {
    return invokeId;
  }

  /**
   * Reads a 16-bit length, then that many bytes decoded as US-ASCII, and repeats until the reader
   * reaches the end. For example, a length of 3 followed by three bytes yields one 3-character
   * string. An empty attribute yields an empty list.
   */
  public List<String> getModelInfo() {
    List<String> modelInfo = new ArrayList<>();
    ByteArrayReader reader = new ByteArrayReader(getAttributes().getAttribute(MdcPartObj.MDC_ATTR_ID_MODEL));
    while(!reader.isEndOfFile()){
      int lengthOfString = reader.readUInt16();
      ByteArray subString = reader.copyOfRange(lengthOfString);
      modelInfo.add(new String(subString.getBytes(), StandardCharsets.US_ASCII));
    }
    return modelInfo;
  }

  public PartitionNomenclature getObjectHandle() {
    return objectHandle;
  }

  public int getOctetString() {
    return octetString;
  }

  /**
   * Reads the whole relative-time attribute as a big-endian integer.
   */
  public int getRtc(){
    return getAttributes().getAttribute(MdcPartObj.MDC_ATTR_TIME_REL).asBigEndian();
  }

  @Override
  public String toString() {
    // Appends the base class toString after the parsed fields.
    return "MDSAttributeResponse{" +
        "choice=" + choice +
        "\n octetString=" + octetString +
        "\n invokeId=" + invokeId +
        "\n objectHandle=" + objectHandle +
        "\n attributesCount=" + attributesCount +
        "\n attributesLength=" + attributesLength +
        "\n attributes=" + attributes +
        "} " + super.toString();
  }
}
