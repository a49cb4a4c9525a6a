package com.draratro.nfc.err;

/**
 * NFCまたはその操作がサポートされていない。
 *
 * @category NfcTag
 */
public class NfcTagNotSupportedException extends NfcTagException {
}
