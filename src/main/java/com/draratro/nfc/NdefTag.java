package com.draratro.nfc;

/**
 * NFC Forum Type 3 Tag that holds NDEF data: a FeliCa card answering the NDEF system code, whose
 * block 0 of the NDEF service is a valid attribute information block.
 *
 * @category NfcTag
 * @see NdefType3TagDetector
 */
public class NdefTag extends Type3Tag {

    /**
     * NDEFのシステムコード。
     */
    protected static final int SYSTEM_CODE = 0x12FC;

    /**
     * NDEFのサービスコード(Read用)。
     */
    protected static final int SERVICE_CODE = 0x000B;

    protected NdefTag(final Type3Tag mother) {
        super(mother);
    }
}
