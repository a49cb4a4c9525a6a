package com.draratro.nfc;

import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

import java.util.function.Function;

/**
 * Type3Tagをシステムコード{@link NfcDynamicTag#SYSTEM_CODE}で選択し、{@link NfcDynamicTag}として検出する。
 * 機器ごとの検出ロジックはこのクラスから派生し、得られたNfcDynamicTagのIDmで機器を特定する。
 *
 * @category NfcTag
 */
public class NfcDynamicTagDetector extends NfcTagDetector {

    private static final String TAG = "NfcDynamicTagDetector";

    @Override
    protected Class getTagClass() {
        return NfcDynamicTag.class;
    }

    /**
     * 既にNfcDynamicTagならそのまま返し、Type3Tagならシステムコードを指定して選択し直す。
     *
     * @param tag これまでに検出されたタグ
     * @return NfcDynamicTag、選択できなければnull
     */
    @Override
    protected NfcTag detect(final NfcTag tag) {
        return select(tag);
    }

    private static NfcDynamicTag select(final NfcTag tag) {
        if (tag instanceof NfcDynamicTag) {
            return (NfcDynamicTag) tag;
        }
        if (!(tag instanceof Type3Tag)) {
            return null;
        }
        try {
            return new NfcDynamicTag(((Type3Tag) tag).select(NfcDynamicTag.SYSTEM_CODE));
        } catch (NfcTagException e) {
            NfcLog.d(TAG, "select failed:" + e);
            return null;
        }
    }

    /**
     * Finds a device whose only use is to be told apart: when the dynamic tag's IDm matches the
     * pattern, the device is made, told to the listener and, if asked, reads its ID and clock.
     *
     * @param tag the tag detected so far
     * @param idmMatch the device's IDm pattern
     * @param maker makes the device from the dynamic tag
     * @param read whether the device's ID and clock are read
     * @param parameters what the device is told when it is read
     * @return the device, the dynamic tag when the IDm does not match, or null if no dynamic tag
     */
    protected NfcTag detectDevice(final NfcTag tag, final byte[] idmMatch,
            final Function<NfcDynamicTag, NfcDeviceTag> maker, final boolean read, final byte... parameters) {
        NfcDynamicTag dynamic = select(tag);
        if (dynamic == null || !matchIdm(dynamic, idmMatch)) {
            return dynamic;
        }
        NfcDeviceTag device = maker.apply(dynamic);
        callTagDetected(device);
        if (read) {
            try {
                device.readDeviceInfo(parameters);
            } catch (NfcTagException e) {
                NfcLog.d(TAG, "Error:" + e);
            }
        }
        return device;
    }

    /**
     * 前の検出ロジックがシステムコードの選択に失敗したタグは、どのNfcDynamicTagDetectorでも検出できない。
     */
    @Override
    protected boolean isDetectableAfterFailed(final NfcTag tag, final NfcTagDetector failed) {
        return !(failed instanceof NfcDynamicTagDetector) || tag instanceof NfcDynamicTag;
    }

    /**
     * IDmの2バイト目以降をパターンと比較する。パターンのi番目をIDmのi+2番目と比べる。
     *
     * @param tag 比較するタグ
     * @param matchPattern 機器のIDmパターン
     * @return 一致すればtrue
     */
    protected static boolean matchIdm(final NfcDynamicTag tag, final byte[] matchPattern) {
        byte[] idm = tag.getId();
        if (idm == null || idm.length < matchPattern.length + 2) {
            return false;
        }
        for (int i = 0; i < matchPattern.length; i++) {
            if (idm[i + 2] != matchPattern[i]) {
                return false;
            }
        }
        return true;
    }
}
