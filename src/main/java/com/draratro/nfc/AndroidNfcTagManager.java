/*
 * Drives FeliCa tags through Android's NfcAdapter for the NfcTagManager base. startDetect and
 * stopDetect only switch foreground dispatch of NfcF tags on and off; the Activity then passes
 * each delivered Tag to readTag, which stores the NfcF handle in mNfcF, connects, runs the
 * detectors and disconnects in a finally. The select, connect, transceive and disconnect hooks all
 * work on mNfcF, and disconnectType3 clears it.
 */
package com.draratro.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;

import com.draratro.nfc.err.NfcTagAlreadyStartedException;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNotStartedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.util.NfcLog;

import java.io.IOException;
import java.util.Arrays;

/**
 * AndroidのNFCアダプタでFelicaタグを操作するマネージャ。タグはActivityへのフォアグラウンド
 * ディスパッチで届き、Activityが{@link #readTag(Tag, NfcTagDetector[], NfcTagListener)}で読み取る。
 * Type3のコマンドは{@link NfcF}でそのまま送受信する。
 *
 * @category NfcTag
 */
public class AndroidNfcTagManager extends NfcTagManager {

    private static final String TAG = "AndroidNfcTagManager";

    private final Activity mActivity;
    private final NfcAdapter mAdapter;

    /**
     * 読み取り中のタグ。読み取りの間だけ設定される。
     */
    private NfcF mNfcF;

    /**
     * True from a successful startDetect until stopDetect, guarded together with mListener by this
     * object's lock, so a second start throws instead of enabling dispatch twice.
     */
    private boolean mDetecting;

    /**
     * @param activity タグを受け取るActivity
     * @throws NfcTagNotSupportedException NFCアダプタが無い
     */
    public AndroidNfcTagManager(final Activity activity) throws NfcTagNotSupportedException {
        super();
        mActivity = activity;
        // Taken through the protected getDefaultAdapter, which a subclass may override; null means
        // the device has no NFC adapter.
        mAdapter = getDefaultAdapter(activity);
        if (mAdapter == null) {
            throw new NfcTagNotSupportedException();
        }
    }

    /**
     * NFCアダプタを取得する。
     *
     * @param context コンテキスト
     * @return アダプタ、NFCが無ければnull
     */
    protected NfcAdapter getDefaultAdapter(final Context context) {
        return NfcAdapter.getDefaultAdapter(context);
    }

    /**
     * Activityに届いたタグを、指定された検出ロジックで検出して読み取る。検出できたタグは
     * {@link NfcTagListener#dataRead(NfcTag)}で渡し、最後にタグを切断する。
     *
     * @param tag 届いたタグ
     * @param detectors 検出ロジック
     * @param listener リスナ
     * @throws NfcTagException タグがFelicaでない、または接続できない
     */
    public void readTag(final Tag tag, final NfcTagDetector[] detectors, final NfcTagListener listener)
            throws NfcTagException {
        NfcLog.d(TAG, "readTag");
        // NfcF.get returns null for a tag without NFC-F support, which is reported as unsupported
        // before any state is set.
        NfcF nfcF = NfcF.get(tag);
        if (nfcF == null) {
            throw new NfcTagNotSupportedException();
        }
        synchronized (this) {
            mNfcF = nfcF;
            mListener = listener;
        }
        // Built with the tag ID, the manufacturer bytes in the slot that selectType3 fills from
        // response bytes 10 to 17, and no request data.
        Type3Tag type3 = new Type3Tag(new NfcTag(this, tag.getId()), nfcF.getManufacturer(), null);
        try {
            connectType3();
            NfcTag detected = detect(type3, detectors);
            if (detected != null && listener != null) {
                listener.dataRead(detected);
            }
        } finally {
            type3.disconnect();
        }
    }

    @Override
    public void startDetect(final NfcTagDetector[] detectors, final NfcTagListener listener)
            throws NfcTagAlreadyStartedException, NfcTagIllegalModeException {
        // Checked before the lock, so a disabled adapter throws without changing mDetecting or the
        // listener.
        if (!mAdapter.isEnabled()) {
            throw new NfcTagIllegalModeException();
        }
        synchronized (this) {
            if (mDetecting) {
                throw new NfcTagAlreadyStartedException();
            }
            mDetecting = true;
            mListener = listener;
        }
        // SINGLE_TOP delivers the tag intent to the running Activity rather than a new instance,
        // and FLAG_MUTABLE lets the system add the tag extras; the tech list admits only NfcF
        // tags.
        Intent intent = new Intent(mActivity, mActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mAdapter.enableForegroundDispatch(mActivity,
                PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_MUTABLE), null,
                new String[][] {{NfcF.class.getName()}});
        if (listener != null) {
            listener.started();
        }
    }

    @Override
    public void stopDetect() throws NfcTagIllegalModeException, NfcTagNotStartedException {
        NfcTagListener listener;
        synchronized (this) {
            if (!mDetecting) {
                throw new NfcTagNotStartedException();
            }
            mDetecting = false;
            // The listener is taken and cleared under the lock, and stopped() is called after the
            // lock is released.
            listener = mListener;
            mListener = null;
        }
        mAdapter.disableForegroundDispatch(mActivity);
        if (listener != null) {
            listener.stopped();
        }
    }

    @Override
    protected Type3Tag selectType3(final int systemCode, final int requestCode, final int timeSlot)
            throws NfcTagIllegalModeException, NfcTagInvalidResponseException, NfcTagIoException {
        // Polling command: length 6, code 0x00, system code high byte then low byte, request code,
        // time slot; a system code of 0x1234 is sent as 0x12 then 0x34.
        byte[] res = transceive(new byte[] {6, 0x00, (byte) (systemCode >> 8), (byte) systemCode,
            (byte) requestCode, (byte) timeSlot}, mType3SelectRetryCount);
        // Polling response: length, 0x01, IDm (8), PMm (8), then the request data if asked for.
        if (res.length < 18 || (res[0] & 0xFF) != res.length || res[1] != 0x01) {
            // Rejected when the reply is under 18 bytes, when its length byte differs from its
            // real length, or when the response code is not 0x01.
            throw new NfcTagInvalidResponseException();
        }
        // Bytes 2 to 9 become the ID, 10 to 17 the second field, and 18 onward the request data,
        // which is an empty array for an 18-byte reply.
        NfcTag selected = new NfcTag(this, Arrays.copyOfRange(res, 2, 10));
        return new Type3Tag(selected, Arrays.copyOfRange(res, 10, 18), Arrays.copyOfRange(res, 18, res.length));
    }

    @Override
    protected void connectType3() throws NfcTagIoException {
        NfcF nfcF = mNfcF;
        try {
            // Connects only if not yet connected, and sets mType3Timeout again on every call.
            if (!nfcF.isConnected()) {
                nfcF.connect();
            }
            nfcF.setTimeout(mType3Timeout);
        } catch (IOException e) {
            throw new NfcTagIoException();
        }
    }

    @Override
    protected void disconnectType3() throws NfcTagIllegalModeException, NfcTagIoException {
        NfcF nfcF;
        // Taken and cleared under the lock, so a second disconnect finds null and throws
        // NfcTagIllegalModeException.
        synchronized (this) {
            nfcF = mNfcF;
            mNfcF = null;
        }
        if (nfcF == null) {
            throw new NfcTagIllegalModeException();
        }
        try {
            nfcF.close();
        } catch (IOException e) {
            throw new NfcTagIoException();
        }
    }

    @Override
    protected byte[] transceiveType3(final byte[] cmd) throws NfcTagIllegalModeException, NfcTagIoException {
        return transceive(cmd, mType3RetryCount);
    }

    /**
     * Sends a FeliCa command, trying again up to retries times when it fails.
     */
    private byte[] transceive(final byte[] cmd, final int retries) throws NfcTagIllegalModeException,
            NfcTagIoException {
        // A local copy, so a concurrent disconnect that clears mNfcF does not swap the handle
        // between attempts.
        NfcF nfcF = mNfcF;
        if (nfcF == null) {
            throw new NfcTagIllegalModeException();
        }
        // Attempt 0 is the first send, so retries 2 allows three sends before NfcTagIoException,
        // and retries 0 allows one.
        for (int i = 0; ; i++) {
            try {
                return nfcF.transceive(cmd);
            } catch (IOException e) {
                if (i >= retries) {
                    throw new NfcTagIoException();
                }
            }
        }
    }
}
