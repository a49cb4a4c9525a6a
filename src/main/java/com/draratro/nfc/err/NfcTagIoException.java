package com.draratro.nfc.err;

/**
 * タグとの通信で発生したIO例外。
 *
 * @category NfcTag
 */
public class NfcTagIoException extends NfcTagException {
}
