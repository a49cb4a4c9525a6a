package com.draratro.nfc;

import com.draratro.nfc.err.NfcTagAlreadyStartedException;
import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNoResourcesException;
import com.draratro.nfc.err.NfcTagNotStartedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagUnknownTagException;
import com.draratro.nfc.util.NfcLog;

/**
 * NfcTagの操作マネージャ。
 * 
 * @category NfcTag
 */
public abstract class NfcTagManager {

    /**
     * デバッグ用。
     */
    private static final String TAG = "NfcTagManager";

    /**
     * ポーリング間隔。
     * <br/><br/>
     * 
     * Pollingコマンドを送信してから、次回コマンドを送信するまでの間隔。
     */
    protected int mPollingInterval;

    /**
     * Type3タグ選択のタイムアウト。
     */
    protected int mType3SelectTimeout;

    /**
     * Type3タグ通信時のタイムアウト。
     */
    protected int mType3Timeout;

    /**
     * Type3タグ選択のリトライカウント。
     */
    protected int mType3SelectRetryCount;

    /**
     * Type3タグ通信のリトライカウント。
     */
    protected int mType3RetryCount;

    /**
     * このマネージャに登録されたリスナ。
     */
    protected NfcTagListener mListener;

    /**
     * mListener.tagDetected()をすでにコールしていればtrue。
     */
    protected boolean mTagDetectedCalled;

    // コンストラクタ
    protected NfcTagManager() {
        super();
        // These are the defaults in milliseconds: polling interval 500, select timeout 100 and
        // command timeout 400. The select retry count is 0 and the command retry count is 2.
        mPollingInterval = 500;
        mType3SelectTimeout = 100;
        mType3Timeout = 400;
        mType3SelectRetryCount = 0;
        mType3RetryCount = 2;
    }

    /**
     * リスナにタグの検出を通知する。
     * 
     * @param tag 検出されたNfcタグ
     */
    protected void callTagDetected(final NfcTag tag) {
        // Without a listener the flag stays false, so detect will not report an unknown tag
        // either.
        if (mListener != null) {
            mListener.tagDetected(tag);
            mTagDetectedCalled = true;
        }
    }

    /**
     * {@link #startDetect(NfcTagDetector[], NfcTagListener)}で指定された検出ロジックを使用して
     * Felicaタグを検出する。
     * 
     * @param tag 検出されたタグ
     * @param detectors 検出ロジック
     * @return 検出されたNfcTag、未検出ならnull
     */
    protected NfcTag detect(final NfcTag tag, final NfcTagDetector[] detectors) {
        NfcLog.d(TAG, "detect");

        // retTag advances whenever a detector returns an intermediate tag, so later detectors see
        // the most specific tag found so far.
        NfcTag retTag = tag;

        // skip only lives for this call, so a detector marked here is skipped for this tag only.
        boolean skip[] = new boolean[detectors.length];
        int i;

        // The flag is cleared here so that the unknown-tag error below reflects only
        // callTagDetected calls made during this pass.
        mTagDetectedCalled = false;

        for (i = 0; i < detectors.length; i++) {
            if (detectors[i] == null) {
                continue;
            }

            // サポートしていないタグクラスのdetectorはスキップする。
            if (!retTag.getClass().isAssignableFrom(detectors[i].getTagClass())) {
                continue;
            }

            // 前のdetectorの失敗により検出できないとされたdetectorはスキップする。
            if (skip[i]) {
                continue;
            }

            // update tag class
            NfcTag newTag = detectors[i].detect(retTag);

            if (newTag != null) {
                NfcLog.d(TAG, "Detect:" + newTag.getClass());
                NfcLog.d(TAG, "REQ:" + detectors[i].getTagClass());

                // 要求されたクラスのタグが取得できたので、それを返す
                if (newTag.getClass().equals(detectors[i].getTagClass())) {
                    return newTag;
                } else {
                    // 要求されたクラスでなくとも途中経過のタグを記録しておく
                    retTag = newTag;
                }
            } else {
                // タグがnullの時は、現在のdetectorより後ろのものについて、次を確認する
                for (int index = i + 1; index < detectors.length; index++) {
                    if (detectors[index] != null
                            && !detectors[index].isDetectableAfterFailed(retTag, detectors[i])) {
                        // 前のdetectorが失敗すると検出できないので、そのdetectorのスキップを行う
                        skip[index] = true;
                    }
                }
            }
        }

        // This is reached when no detector produced its exact class. If the listener was already
        // given a tag in this pass, the tag is reported as unknown; otherwise null is returned
        // without notice.
        if (mTagDetectedCalled) {
            NfcLog.d(TAG, "unknown tag");
            mListener.errorOccurred(new NfcTagUnknownTagException());
        }

        return null;
    }

    /**
     * ポーリング間隔を設定する。
     * 
     * @param intervalMillis 時間(ミリ秒)
     */
    public void setPollingInterval(final int intervalMillis) {
        mPollingInterval = intervalMillis;
    }

    /**
     * Type 3 リトライカウントを設定する。
     * 
     * @param count カウント数
     */
    public void setType3RetryCount(final int count) {
        mType3RetryCount = count;
    }

    /**
     * Type 3 ポーリングリトライカウントを設定する。
     * 
     * @param count カウント数
     */
    public void setType3SelectRetryCount(final int count) {
        mType3SelectRetryCount = count;
    }

    /**
     * Type 3 ポーリングタイムアウトを設定する。
     * 
     * @param timeoutMillis タイムアウト(ミリ秒)
     */
    public void setType3SelectTimeout(final int timeoutMillis) {
        mType3SelectTimeout = timeoutMillis;
    }

    /**
     * Type 3 各種コマンドタイムアウトを設定する。
     * 
     * @param timeoutMillis タイムアウト(ミリ秒)
     */
    public void setType3Timeout(final int timeoutMillis) {
        mType3Timeout = timeoutMillis;
    }

    /**
     * {@link #stopDetect()}が呼ばれるまで、指定された検出ロジックでタグを検出する。
     * 
     * @param detectors タグ検出ロジック
     * @param listener リスナ
     * @throws NfcTagAlreadyStartedException 既に開始されている
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagNoResourcesException 利用可能なリソースが無い
     */
    public abstract void startDetect(final NfcTagDetector[] detectors, final NfcTagListener listener) throws
            NfcTagAlreadyStartedException,
            NfcTagIllegalModeException, NfcTagNoResourcesException;

    /**
     * タグの検出を停止する。
     * 
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagNotStartedException 開始されていない
     */
    public abstract void stopDetect() throws NfcTagIllegalModeException, NfcTagNotStartedException;

    /* -------- Type 3 -------- */

    /**
     * システムコードを指定してTypeFタグを選択する。
     * 
     * @param systemCode Felicaタグ情報から取得したシステムコード
     * @param requestCode リクエストコード
     * @param timeSlot タイムスロット数
     * @return 選択されたTypeFタグ
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagInvalidResponseException 不正なレスポンス
     * @throws NfcTagIoException IO例外
     */
    protected abstract Type3Tag selectType3(final int systemCode, final int requestCode, final int timeSlot) throws
            NfcTagIllegalModeException,
            NfcTagInvalidResponseException, NfcTagIoException;

    /**
     * Type3接続。
     * 
     * @throws NfcTagIoException IO例外
     */
    protected abstract void connectType3() throws NfcTagIoException;

    /**
     * Type3切断。
     * 
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagIoException IO例外
     */
    protected abstract void disconnectType3() throws NfcTagIllegalModeException, NfcTagIoException;

    /**
     * Felicaコマンドを送信するメソッド。
     * 
     * @param cmd 送信する一連のバイト列
     * @return レスポンス
     * @throws NfcTagIllegalModeException 不正なNFCモード
     * @throws NfcTagInvalidParamException 不正な引数
     * @throws NfcTagIoException IO例外
     * @throws NfcTagNotSupportedException サポートされていない
     */
    protected abstract byte[] transceiveType3(final byte[] cmd) throws NfcTagIllegalModeException,
            NfcTagInvalidParamException,
            NfcTagIoException, NfcTagNotSupportedException;

    /**
     * Type3タグの1度に読み込めるブロック数を取得する。
     * 
     * @return 1度に読み込めるブロック数
     */
    protected int getType3MaxReadBlocks() {
        // Subclasses can override this to report a different per-command block limit.
        return Type3Tag.MAX_READ_BLOCKS;
    }

    /**
     * Type3タグの1度に書き込めるブロック数を取得する。
     * 
     * @return 1度に書き込めるブロック数
     */
    protected int getType3MaxWriteBlocks() {
        return Type3Tag.MAX_WRITE_BLOCKS;
    }

}
