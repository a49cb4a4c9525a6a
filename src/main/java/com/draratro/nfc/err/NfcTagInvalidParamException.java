package com.draratro.nfc.err;

/**
 * 不正な引数。
 *
 * @category NfcTag
 */
public class NfcTagInvalidParamException extends NfcTagException {
}
