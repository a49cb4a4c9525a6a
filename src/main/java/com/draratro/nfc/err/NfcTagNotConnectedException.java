package com.draratro.nfc.err;

/**
 * タグに接続されていない。
 *
 * @category NfcTag
 */
public class NfcTagNotConnectedException extends NfcTagException {
}
