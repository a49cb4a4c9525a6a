package com.pelbera.digitalhealth.novopen.sdk.nfc.response;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.NDEFFile;

/**
 * The pen's association request (IEEE 11073-20601 AARQ) in its PHD file. After the APDU choice
 * (4 bytes) come the association version (4), the data protocol list's count and length (2 + 2)
 * and one data protocol: its id (2), the length of its information (2), then the protocol
 * version (4), encoding rules (2), nomenclature version (4), functional units (4), system type
 * (4) and the system id's length (2) and bytes.
 */
public class AgentAssociationRequest extends NDEFFile {

    public static final long serialVersionUID = 1L;

    private static final int DATA_PROTOCOL_ID = 12;
    private static final int DATA_PROTOCOL_INFO_LENGTH = 14;
    private static final int PROTOCOL_VERSION = 16;
    private static final int NOMENCLATURE_VERSION = 22;
    private static final int FUNCTIONAL_UNITS = 26;
    private static final int SYSTEM_ID_LENGTH = 34;
    private static final int SYSTEM_ID = 36;

    public AgentAssociationRequest(ByteArray ndefFileAsBytes) {
        super(ndefFileAsBytes);
        if (getPhdData().getLength() < SYSTEM_ID + getSystemIdLength().asUInt16BigEndian(0)) {
            throw new IllegalArgumentException("Association request too short");
        }
    }

    private ByteArray field(int offset, int length) {
        return getPhdData().copyOfRange(offset, offset + length);
    }

    public ByteArray getDataProtocolId() {
        return field(DATA_PROTOCOL_ID, 2);
    }

    public ByteArray getDataProtocolInfoLength() {
        return field(DATA_PROTOCOL_INFO_LENGTH, 2);
    }

    public ByteArray getProtocolVersion() {
        return field(PROTOCOL_VERSION, 4);
    }

    public ByteArray getNomenclatureVersion() {
        return field(NOMENCLATURE_VERSION, 4);
    }

    public ByteArray getFunctionalUnits() {
        return field(FUNCTIONAL_UNITS, 4);
    }

    public ByteArray getSystemIdLength() {
        return field(SYSTEM_ID_LENGTH, 2);
    }

    /**
     * The pen's system id (EUI-64): company code first.
     */
    public ByteArray getSystemIdBytes() {
        return field(SYSTEM_ID, getSystemIdLength().asUInt16BigEndian(0));
    }
}
