package com.draratro.nfc;

import com.draratro.nfc.err.NfcTagException;

/**
 * {@link NfcTagManager}からタグ検出の経過を受け取るリスナ。
 *
 * @category NfcTag
 */
public interface NfcTagListener {

    /**
     * タグの検出が開始された。
     */
    void started();

    /**
     * タグの検出が停止された。
     */
    void stopped();

    /**
     * 検出ロジックがタグの種類を特定した。データの読み取り前に呼ばれる。
     *
     * @param tag 特定されたタグ
     */
    void tagDetected(NfcTag tag);

    /**
     * タグの検出とデータの読み取りが終わった。
     *
     * @param tag 読み取りの済んだタグ
     */
    void dataRead(NfcTag tag);

    /**
     * 検出中にエラーが発生した。
     *
     * @param e 発生した例外
     */
    void errorOccurred(NfcTagException e);
}
