/*
 * Wraps an NDEF record holding a PHD payload: a 6-byte header, one PHD header byte at offset 6,
 * then phdData from offset 7. One constructor parses and validates received bytes. The other
 * builds a record from a payload, optionally prepending an APDU choice and writing the length
 * byte. toByteArray joins header, PHD header and phdData back into one record.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.file;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ApduChoice;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ApduType;

import java.io.Serializable;
import java.util.Objects;

public class NDEFFile implements Serializable {

  /**
   * The two fixed header byte sequences are checked at offsets 0 to 1 and 3 to 5; offset 2 is the
   * length byte, which validate does not check.
   */
  static final ByteArray FIRST_BYTES = ByteArray.of(0xD1, 0x03);
  static final ByteArray LAST_BYTES = ByteArray.of(0x50, 0x48, 0x44);
  private final ByteArray header;
  private final int phdHeader;
  private final ApduChoice apduChoice;
  private final ByteArray phdData;

  public NDEFFile(ByteArray ndefFileAsBytes) {
    validate(ndefFileAsBytes);
    this.header = ndefFileAsBytes.copyOfRange(0, 6);
    this.phdHeader = ndefFileAsBytes.asUnsignedInt(6);
    // The APDU choice is read from offsets 7 and 9; records of 8 bytes or fewer carry none, and it
    // stays null.
    if (ndefFileAsBytes.getLength() > 8) {
      apduChoice = new ApduChoice(ApduType.fromCode(ndefFileAsBytes.asUInt16BigEndian(7)),
          ndefFileAsBytes.asUInt16BigEndian(9));
    } else {
      apduChoice = null;
    }
    this.phdData = ndefFileAsBytes.copyOfRange(7);
  }

  public NDEFFile(ApduType apduType, int type, ByteArray phdData) {
    // The length stored in the choice is the payload length before the choice bytes are prepended.
    this.apduChoice =
        apduType != null ? new ApduChoice(apduType, phdData.getLength()) : null;
    this.phdHeader = type;
    if (apduChoice != null) {
      phdData = apduChoice.toByteArray().concat(phdData);
    }
    this.phdData = phdData;
    // The length byte counts phdData plus the single PHD header byte; for example, 10 bytes of
    // phdData give 11.
    this.header = FIRST_BYTES.concat(phdData.getLength() + 1).concat(LAST_BYTES);
  }

  private static void validate(ByteArray ndefFileAsBytes) {
    // At least 7 bytes guarantee that the header and the PHD header byte exist; phdData may then
    // be empty.
    if (ndefFileAsBytes.getLength() < 7) {
      throw new IllegalArgumentException("Not a valid NDEFFile Header");
    }
    if (!ndefFileAsBytes.copyOfRange(0, 2).equals(FIRST_BYTES)) {
      throw new IllegalArgumentException("Not a valid NDEFFile Header");
    }
    if (!ndefFileAsBytes.copyOfRange(3, 6).equals(LAST_BYTES)) {
      throw new IllegalArgumentException("Not a valid NDEFFile Header");
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NDEFFile file = (NDEFFile) o;
    return phdHeader == file.phdHeader &&
        Objects.equals(header, file.header) &&
        Objects.equals(phdData, file.phdData) &&
        Objects.equals(apduChoice, file.apduChoice);
  }

  public ApduChoice getApduChoice() {
    return apduChoice;
  }

  public ByteArray getHeader() {
    return header;
  }

  public ByteArray getPhdData() {
    return phdData;
  }

  public int getPhdHeader() {
    return phdHeader;
  }

  @Override
  public int hashCode() {
    return Objects.hash(header, phdHeader, phdData, apduChoice);
  }

  public ByteArray toByteArray() {
    return header.concat(phdHeader).concat(phdData);
  }
}
