package com.draratro.nfc.err;

/**
 * 不正なNFCモード(NFCが無効、または他の処理と同時に実行された)。
 *
 * @category NfcTag
 */
public class NfcTagIllegalModeException extends NfcTagException {
}
