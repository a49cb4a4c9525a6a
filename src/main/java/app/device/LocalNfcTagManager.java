/*
 * Starts and stops NFC tag detection for one activity. It uses reader mode limited to NFC-F when
 * that is available and a discovery callback is set, and foreground dispatch otherwise. The
 * reader-mode API is found by reflection in static blocks and reached through a dynamic proxy that
 * forwards tag discoveries to a TagDiscoveredCallback. startDetect and stopDetect must alternate:
 * the detecting flag, guarded by synchronizing on the instance, rejects a second start or a stop
 * without a start, and readerModeEnabled records which path stopDetect has to undo.
 */
package app.device;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Bundle;

import com.draratro.nfc.AndroidNfcTagManager;
import com.draratro.nfc.NfcTagDetector;
import com.draratro.nfc.NfcTagListener;
import com.draratro.nfc.err.NfcTagAlreadyStartedException;
import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagNotStartedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.util.NfcLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;

public class LocalNfcTagManager extends AndroidNfcTagManager {

    /**
     * Stays null when the platform NfcF class lacks setTimeout(int); the lookup failure is
     * swallowed.
     */
    private static Method setTimeoutMethod = null;
    static {
        try {
            setTimeoutMethod = NfcF.class.getMethod("setTimeout", Integer.TYPE);
            String TAG = "LocalAndroidNfcTagManager";
            NfcLog.d(TAG, "setTimeout is available.");
        } catch (NoSuchMethodException e) {
            /* fall-through */
        }
    }

    private TagDiscoveredCallback discoveryCallback;


    private static int nfcFFlag = NfcAdapter.FLAG_READER_NFC_F;
    private Activity activity;
    private NfcAdapter nfcAdapter;
    private static int noSoundFlag = NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;


    /**
     * Null on platforms that lack NfcAdapter.ReaderCallback.
     */
    private static Class<?> readerCallbackClass = null;
    static {
        try {
            readerCallbackClass = Class.forName("android.nfc.NfcAdapter$ReaderCallback");
        } catch (ClassNotFoundException e) {
            /* fall-through */
        }
    }

    /**
     * The lookups below pass readerCallbackClass as a parameter type, so they rely on the static
     * block above having run first. Java guarantees this by running static initializers in source
     * order. A missing method leaves the remaining fields null.
     */
    private static Method enableReaderModeMethod = null;
    private static Method disableReaderModeMethod = null;
    static {
        try {
            enableReaderModeMethod =
                    NfcAdapter.class.getMethod("enableReaderMode", Activity.class, readerCallbackClass, Integer.TYPE, Bundle.class);
            disableReaderModeMethod =
                    NfcAdapter.class.getMethod("disableReaderMode", Activity.class);
            String TAG = "LocalAndroidNfcTagManager";
            NfcLog.d(TAG, "ReaderMode is available.");
        } catch (NoSuchMethodException e) {
            /* fall-through */
        }
    }


    /**
     * Set true by startDetect. Set false by stopDetect, or when foreground dispatch fails to
     * start.
     */
    private boolean detecting = false;
    /**
     * True only while reader mode started successfully, so that stopDetect disables reader mode
     * instead of foreground dispatch.
     */
    private boolean readerModeEnabled = false;

    /**
     * Throws NfcTagNotSupportedException when the device has no NFC adapter, because
     * NfcAdapter.getDefaultAdapter returns null in that case.
     */
    public LocalNfcTagManager(Activity activity) throws NfcTagNotSupportedException {
        super(activity);
        Objects.requireNonNull(activity);
        this.activity = activity;

        this.nfcAdapter = this.getDefaultAdapter(activity);
        if (this.nfcAdapter == null) {
            throw new NfcTagNotSupportedException();
        }
    }

    /**
     * Returns true once enableReaderMode is invoked without error. Any exception from the
     * reflective call, including one thrown by the adapter, gives false, so the caller falls back
     * to foreground dispatch.
     */
    private boolean startReaderMode(NfcAdapter adapter, Activity activity, TagDiscoveredCallback callback, int flags, Bundle extras) {
        if ((readerCallbackClass != null) || (enableReaderModeMethod != null))
        {
            // The proxy implements the platform ReaderCallback interface at runtime, so this class
            // does not reference that type directly.
            Object readerCallback = Proxy.newProxyInstance(
                    readerCallbackClass.getClassLoader(),
                    new Class[] { readerCallbackClass },
                    new ReaderCallbackHandler(callback));
            try {
                enableReaderModeMethod.invoke(adapter, activity, readerCallback, flags, extras);
                return true;
            } catch (Exception exception) {
                return false;
            }
        }

        return false;
    }

    /**
     * Exceptions from the reflective call are swallowed, so stopping reader mode never throws
     * here.
     */
    private void callNfcAdapterDisableReaderMode(NfcAdapter adapter, Activity activity) {
        if ((readerCallbackClass != null) || (disableReaderModeMethod != null))
        {
            try {
                disableReaderModeMethod.invoke(adapter, activity);
            } catch (Exception exception) {
                /* fall-through */
            }
        }
    }

    @Override
    protected NfcAdapter getDefaultAdapter(Context context) {
        return NfcAdapter.getDefaultAdapter(context);
    }

    @Override
    public void startDetect(NfcTagDetector[] detectors, NfcTagListener mListener) throws NfcTagAlreadyStartedException, NfcTagIllegalModeException {

        final String TAG = "LocalAndroidNfcTagManager";
        NfcLog.d(TAG, "startDetect");

        // A disabled adapter is rejected before the detecting flag is touched, so detecting stays
        // false and a later start can try again.
        if (!this.nfcAdapter.isEnabled())
            throw new NfcTagIllegalModeException();

        synchronized (this) {
            // The check and the set happen in one synchronized block, so two concurrent starts
            // cannot both pass.
            if (this.detecting) throw new NfcTagAlreadyStartedException();
            this.detecting = true;
        }


        if (discoveryCallback != null) {
            // Reader mode is tried only when a discovery callback is set.
            readerModeEnabled = startReaderMode(nfcAdapter, activity, discoveryCallback, nfcFFlag | noSoundFlag, null);
        }
        // Foreground dispatch is the fallback when reader mode was not requested or failed to
        // start.
        if (!readerModeEnabled) {
            Intent intent = new Intent(this.activity, this.activity.getClass());
            // SINGLE_TOP routes the tag intent to the running activity instance instead of
            // starting a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_MUTABLE lets the system add the tag extras to this intent when it fires.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.activity, 0, intent, PendingIntent.FLAG_MUTABLE);

            try {
                // Null intent filters and tech lists make the foreground activity receive every
                // dispatched tag.
                this.nfcAdapter.enableForegroundDispatch(this.activity, pendingIntent, null, null);

            } catch (IllegalStateException ex) {
                // Cleared so that a later startDetect is not rejected as already started.
                this.detecting = false;
                throw new NfcTagIllegalModeException();
            }
        }
        // The listener is stored and told only after detection has started; a null listener is
        // allowed.
        this.mListener = mListener;
        if (this.mListener != null) this.mListener.started();
    }

    @Override
    public void stopDetect() throws NfcTagIllegalModeException, NfcTagNotStartedException {
        final String TAG = "LocalAndroidNfcTagManager";
        NfcLog.d(TAG, "stopDetect");

        // Read before the synchronized block clears the field, so stopped() can still be delivered
        // after the state is reset.
        NfcTagListener m = this.mListener;
        synchronized (this) {
            if (!this.detecting) throw new NfcTagNotStartedException();
            this.detecting = false;
            this.mListener = null;
        }

        // Undoes whichever path startDetect took. The detecting flag is already false even if
        // disabling foreground dispatch then throws.
        if (readerModeEnabled) {
            callNfcAdapterDisableReaderMode(nfcAdapter, activity);
            readerModeEnabled = false;
        } else {
            try {
                this.nfcAdapter.disableForegroundDispatch(this.activity);
            } catch (IllegalStateException ex) {
                throw new NfcTagIllegalModeException();
            }
        }

        if (m != null) m.stopped();

    }

    // interface NfcAdapter::ReaderCallback -> TagDiscoveredCallback
    public interface TagDiscoveredCallback {
        void onTagDiscovered(Tag tag);
    }

    private class ReaderCallbackHandler implements InvocationHandler {
        TagDiscoveredCallback callback;

        ReaderCallbackHandler(TagDiscoveredCallback callback) {
            this.callback = callback;
        }

        /**
         * Only onTagDiscovered is forwarded, with its first argument cast to Tag. Every other call
         * on the proxy does nothing and returns null.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if ("onTagDiscovered".equals(method.getName())) {
                callback.onTagDiscovered((Tag)args[0]);
            }
            return null;
        }
    }

}
