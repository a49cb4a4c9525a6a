/*
 * Common parent, so callers can catch tag failures with one clause.
 */
package com.draratro.nfc.err;

/**
 * NfcTag操作で発生する例外の基底クラス。
 *
 * @category NfcTag
 */
public class NfcTagException extends Exception {

    public NfcTagException() {
        super();
    }
}
