package com.draratro.nfc.err;

/**
 * デバイスから読み取ったデータが不正。
 *
 * @category NfcTag
 */
public class NfcTagInvalidDataException extends NfcTagException {
}
