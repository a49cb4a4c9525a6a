package com.draratro.nfc.err;

/**
 * タグの検出が既に開始されている。
 *
 * @category NfcTag
 */
public class NfcTagAlreadyStartedException extends NfcTagException {
}
