package com.draratro.nfc.wscale;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Detects the weighing scale {@link WScaleUc411Nfc} and reads its ID and clock, telling it the
 * user it measures for.
 */
public class WScaleUc411NfcDetector extends NfcDynamicTagDetector {

    private final byte[] mUser;

    /**
     * @param userNo the scale's user number
     * @param sex 0 for male, 1 for female
     * @param height height in millimetres
     * @param age age in years
     * @param athlete whether the user is measured as an athlete
     */
    public WScaleUc411NfcDetector(int userNo, int sex, int height, int age, boolean athlete) {
        mUser = new byte[] {(byte) userNo, (byte) sex, (byte) (height >> 8), (byte) height, (byte) age,
                (byte) (athlete ? 1 : 0)};
    }

    @Override
    protected Class getTagClass() {
        return WScaleUc411Nfc.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return detectDevice(tag, WScaleUc411Nfc.IDM_MATCH, WScaleUc411Nfc::new, true, mUser);
    }
}
