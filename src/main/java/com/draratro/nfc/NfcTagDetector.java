package com.draratro.nfc;

/**
 * タグの検出ロジック。{@link NfcTagManager}は登録された検出ロジックを順に試し、
 * {@link #getTagClass()}の示すクラスのタグが得られたところで検出を終える。
 *
 * @category NfcTag
 */
public abstract class NfcTagDetector {

    /**
     * この検出ロジックが生成するタグのクラスを取得する。
     *
     * @return タグのクラス
     */
    protected abstract Class getTagClass();

    /**
     * タグを検出する。
     *
     * @param tag これまでの検出ロジックが得たタグ
     * @return 検出されたタグ(要求されたクラスでなければ途中経過)、検出できなければnull
     */
    protected abstract NfcTag detect(NfcTag tag);

    /**
     * 前の検出ロジックが失敗した後でも、この検出ロジックで検出できるかを判定する。
     *
     * @param tag 失敗した時点のタグ
     * @param failed 失敗した検出ロジック
     * @return 検出できる可能性があればtrue
     */
    protected boolean isDetectableAfterFailed(final NfcTag tag, final NfcTagDetector failed) {
        return true;
    }

    /**
     * タグを操作するマネージャを通じて、リスナにタグの検出を通知する。
     *
     * @param tag 検出されたタグ
     */
    protected void callTagDetected(final NfcTag tag) {
        NfcTagManager mgr = tag.getManager();
        if (mgr != null) {
            mgr.callTagDetected(tag);
        }
    }
}
