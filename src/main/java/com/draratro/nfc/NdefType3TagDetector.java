/*
 * Recognises a Type 3 tag that carries NDEF data. It selects the tag under the NDEF system code
 * and reads block 0 of the NDEF read service. Only if that block passes the attribute-info checks
 * is the selected tag wrapped and announced.
 */
package com.draratro.nfc;

import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

/**
 * Type3Tagを NDEFのシステムコードで選択し、属性情報ブロックが正しければ{@link NdefTag}として検出する。
 *
 * @category NfcTag
 */
public class NdefType3TagDetector extends NfcTagDetector {

    private static final String TAG = "NdefType3TagDetector";

    @Override
    protected Class getTagClass() {
        return NdefTag.class;
    }

    @Override
    protected NfcTag detect(final NfcTag tag) {
        if (!(tag instanceof Type3Tag)) {
            return null;
        }
        try {
            Type3Tag selected = ((Type3Tag) tag).select(NdefTag.SYSTEM_CODE);
            // The parsed object is dropped; it is built only for its checks. An
            // IllegalArgumentException from them, like a failed select or read, makes detect
            // return null.
            new NdefType3TagAttributeInfo(selected.check(NdefTag.SERVICE_CODE, new int[] {0}));
            NdefTag ndef = new NdefTag(selected);
            callTagDetected(ndef);
            return ndef;
        } catch (NfcTagException | IllegalArgumentException e) {
            NfcLog.d(TAG, "not NDEF:" + e);
            return null;
        }
    }
}
