package com.draratro.nfc.err;

/**
 * 検出されたタグが、どの検出ロジックでも特定できなかった。
 *
 * @category NfcTag
 */
public class NfcTagUnknownTagException extends NfcTagException {
}
