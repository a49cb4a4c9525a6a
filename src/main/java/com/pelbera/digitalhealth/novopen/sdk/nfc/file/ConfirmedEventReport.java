/*
 * Parses a PHD confirmed event report carried in an NDEF record into its header fields and a list
 * of configuration objects, and indexes each object by a key built from its part and handle. The
 * superclass constructor validates the record and keeps everything from byte 7 on as phdData.
 * parse then reads fixed fields in wire order and loops once per declared object. Callers fetch
 * raw attribute bytes through getAttribute. All setters are private, so the parsed state is set
 * once during construction.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.file;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArrayReader;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.Choice;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcObject;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcPartObj;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.PartitionNomenclature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ConfirmedEventReport extends NDEFFile {

  public static final long serialVersionUID = 1L;
  private Choice choice;
  private int configObjectListCount;
  private int configObjectListLength;
  private int configReportId;
  private int eventInfoLength;
  private int eventTime;
  private int eventType;
  private int invokeId;
  private List<MdcObject> mdcObjectList;
  private Map<ConfirmedEventReportObjectKey, MdcObject> mdcObjectMap;
  private PartitionNomenclature objectHandle;
  private int octetString;

  public ConfirmedEventReport(ByteArray phdData) {
    super(phdData);
    parse();
  }

  private void parse() {
    // Offset 4 skips the APDU choice type and length, which NDEFFile already read as record
    // offsets 7 and 9, that is phdData offsets 0 and 2.
    ByteArrayReader reader = new ByteArrayReader(getPhdData(), 4);
    // Each setter consumes bytes from the shared reader in call order, so reordering the chain
    // shifts every later field onto the wrong bytes.
    setOctetString(reader.readUInt16())
        .setInvokeId(reader.readUInt16())
        .setChoice(new Choice(reader.readUInt16(), reader.readUInt16()))
        .setObjectHandle(PartitionNomenclature.fromCode(reader.readUInt16()))
        .setEventTime(reader.readUInt32())
        .setEventType(reader.readUInt16())
        .setEventInfoLength(reader.readUInt16())
        .setConfigReportId(reader.readUInt16())
        .setConfigObjectListCount(reader.readUInt16())
        .setConfigObjectListLength(reader.readUInt16());
    // The count is used only as an initial capacity; the loop bound comes from the same field
    // through its getter.
    List<MdcObject> mdcObjectList = new ArrayList<>(configObjectListCount);
    for (int i = 0; i < getConfigObjectListCount(); i++) {
      // Each entry is an 8-byte header (part, partition, attribute count, byte length) followed by
      // length bytes of attribute data. copyOfRange consumes those bytes, so the next entry starts
      // right after them. With a declared count of 2, two such header-plus-data blocks are read
      // back to back.
      MdcPartObj mdcPartObj = MdcPartObj.fromCode(reader.readUInt16());
      PartitionNomenclature partitionNomenclature = PartitionNomenclature.fromCode(reader.readUInt16());
      int count = reader.readUInt16();
      int length = reader.readUInt16();
      mdcObjectList.add(
          MdcObject.fromBytes(
              reader.copyOfRange(length),
              mdcPartObj,
              partitionNomenclature,
              count,
              length));
    }

    // Going through the setter builds the lookup map from the same list, so both stay in step.
    this.setMdcObjectList(mdcObjectList);
  }

  private ConfirmedEventReport setChoice(Choice choice) {
    this.choice = choice;
    return this;
  }

  private ConfirmedEventReport setConfigObjectListCount(int configObjectListCount) {
    this.configObjectListCount = configObjectListCount;
    return this;
  }

  private ConfirmedEventReport setConfigObjectListLength(int configObjectListLength) {
    this.configObjectListLength = configObjectListLength;
    return this;
  }

  private ConfirmedEventReport setConfigReportId(int configReportId) {
    this.configReportId = configReportId;
    return this;
  }

  private ConfirmedEventReport setEventInfoLength(int eventInfoLength) {
    this.eventInfoLength = eventInfoLength;
    return this;
  }

  private ConfirmedEventReport setEventTime(int eventTime) {
    this.eventTime = eventTime;
    return this;
  }

  private ConfirmedEventReport setEventType(int eventType) {
    this.eventType = eventType;
    return this;
  }

  private ConfirmedEventReport setInvokeId(int invokeId) {
    this.invokeId = invokeId;
    return this;
  }

  private ConfirmedEventReport setMdcObjectList(List<MdcObject> mdcObjectList) {
    // The caller's list is wrapped read-only, so getMdcObjectList returns a view that callers
    // cannot modify through.
    this.mdcObjectList = Collections.unmodifiableList(mdcObjectList);
    // Collectors.toMap throws IllegalStateException on duplicate keys, so two objects that map to
    // the same part-and-handle key make construction fail.
    this.mdcObjectMap = new HashMap<>(mdcObjectList.stream()
        .collect(
            Collectors.toMap(d -> ConfirmedEventReportObjectKey.getByPartAndNomenclature(d.getMdcPartObj(), d.getHandle()),
                Function.identity())));

    return this;
  }

  private ConfirmedEventReport setObjectHandle(PartitionNomenclature objectHandle) {
    this.objectHandle = objectHandle;
    return this;
  }

  private ConfirmedEventReport setOctetString(int octetString) {
    this.octetString = octetString;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    ConfirmedEventReport that = (ConfirmedEventReport) o;
    return octetString == that.octetString &&
        invokeId == that.invokeId &&
        eventTime == that.eventTime &&
        eventType == that.eventType &&
        eventInfoLength == that.eventInfoLength &&
        configReportId == that.configReportId &&
        configObjectListCount == that.configObjectListCount &&
        configObjectListLength == that.configObjectListLength &&
        Objects.equals(choice, that.choice) &&
        objectHandle == that.objectHandle &&
        Objects.equals(mdcObjectList, that.mdcObjectList) &&
        Objects.equals(mdcObjectMap, that.mdcObjectMap);
  }

  /**
   * Looks up the object by key and then asks it for the attribute of the given part. Optional.map
   * turns a null attribute into an empty result, so a missing object and a missing attribute both
   * end in the same IllegalStateException.
   */
  public ByteArray getAttribute(ConfirmedEventReportObjectKey nomenclature, MdcPartObj mdcPartObj) {
    return Optional.ofNullable(mdcObjectMap.get(nomenclature))
        .map(mdcObject -> mdcObject.getAttribute(mdcPartObj))
        .orElseThrow(() -> new IllegalStateException("Illegal config VMO_PMSTORE not loaded"));
  }

  public Choice getChoice() {
    return choice;
  }

  public int getConfigObjectListCount() {
    return configObjectListCount;
  }

  public int getConfigObjectListLength() {
    return configObjectListLength;
  }

  public int getConfigReportId() {
    return configReportId;
  }

  public int getEventInfoLength() {
    return eventInfoLength;
  }

  public int getEventTime() {
    return eventTime;
  }

  public int getEventType() {
    return eventType;
  }

  public int getInvokeId() {
    return invokeId;
  }

  public List<MdcObject> getMdcObjectList() {
    return mdcObjectList;
  }

  public PartitionNomenclature getObjectHandle() {
    return objectHandle;
  }

  public int getOctetString() {
    return octetString;
  }

  /**
   * Hashes the superclass hash together with the same fields equals compares, so equal reports get
   * equal hashes.
   */
  @Override
  public int hashCode() {
    int hash = super.hashCode();
    return Objects.hash(hash, choice, octetString, invokeId, objectHandle, eventTime, eventType,
        eventInfoLength, configReportId, configObjectListCount, configObjectListLength,
        mdcObjectList, mdcObjectMap);
  }

  @Override
  public String toString() {
    // Prints the APDU choice inherited from the base class; the lookup map is left out, since it
    // only re-indexes mdcObjectList.
    return "ConfirmedEventReport{\n" +
        "apduChoice=" + getApduChoice() + "\n" +
        "choice=" + choice + "\n" +
        "octetString=" + octetString + "\n" +
        "invokeId=" + invokeId + "\n" +
        "objectHandle=" + objectHandle + "\n" +
        "eventTime=" + eventTime + "\n" +
        "eventType=" + eventType + "\n" +
        "eventInfoLength=" + eventInfoLength + "\n" +
        "configReportId=" + configReportId + "\n" +
        "configObjectListCount=" + configObjectListCount + "\n" +
        "configObjectListLength=" + configObjectListLength + "\n" +
        "mdcObjectList=" + mdcObjectList + "\n" +
        '}';
  }


}
