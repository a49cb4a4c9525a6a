package com.draratro.nfc.err;

/**
 * 利用可能なリソースが無い。
 *
 * @category NfcTag
 */
public class NfcTagNoResourcesException extends NfcTagException {
}
