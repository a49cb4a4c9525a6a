package com.draratro.nfc.err;

/**
 * タグの検出が開始されていない。
 *
 * @category NfcTag
 */
public class NfcTagNotStartedException extends NfcTagException {
}
