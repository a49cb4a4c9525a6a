package com.draratro.nfc.err;

/**
 * 不正なレスポンス。
 *
 * @category NfcTag
 */
public class NfcTagInvalidResponseException extends NfcTagException {
}
