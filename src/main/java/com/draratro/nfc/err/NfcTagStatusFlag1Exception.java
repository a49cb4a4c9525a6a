package com.draratro.nfc.err;

/**
 * レスポンスのステータスフラグ1がエラーを示した。
 *
 * @category NfcTag
 */
public class NfcTagStatusFlag1Exception extends NfcTagException {
}
