/*
 * Runs card detection through the Felica service. startDetect binds to the service and starts a
 * worker thread. The worker waits for the binding, then runs the detector chain over and over,
 * pausing mPollingInterval between passes, until stopDetect interrupts it or, in one-shot mode,
 * after a single pass. Before each detector runs, startMfcAccess moves the Felica object up a
 * chain of states (connected, activating, activated, opened) using the permits matched to that
 * detector, and inactivateFelica moves it back down. Detectors reach the card through selectType3
 * and transceiveType3, which turn read and write command buffers into Felica block lists and build
 * the reply bytes; mState and mSync are shared between the worker and the service and Felica
 * callbacks.
 */
package com.draratro.nfc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.felicanetworks.mfc.AppInfo;
import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockData;
import com.felicanetworks.mfc.BlockDataList;
import com.felicanetworks.mfc.BlockList;
import com.felicanetworks.mfc.CyclicData;
import com.felicanetworks.mfc.Data;
import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaEventListener;
import com.felicanetworks.mfc.FelicaException;
import com.felicanetworks.mfc.RandomData;
import com.draratro.nfc.err.NfcTagAlreadyStartedException;
import com.draratro.nfc.err.NfcTagBusyException;
import com.draratro.nfc.err.NfcTagDisconnectedException;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNoResourcesException;
import com.draratro.nfc.err.NfcTagNotAvailableException;
import com.draratro.nfc.err.NfcTagNotInitializedException;
import com.draratro.nfc.err.NfcTagNotStartedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagPermissionException;
import com.draratro.nfc.err.NfcTagRfBusyException;
import com.draratro.nfc.err.NfcTagTimeoutException;
import com.draratro.nfc.err.NfcTagUnknownException;
import com.draratro.nfc.err.NfcTagUnknownTagException;
import com.draratro.nfc.util.NfcLog;

/**
 * Tag manager for the MFC.
 */
public class MfcNfcTagManager extends NfcTagManager {
    private static final String TAG = "MfcNfcTagManager";
    private static final boolean ENABLE_ASSERT = true;
    /**
     * When true, detect() and disconnectType3() refuse calls made from any thread other than the
     * worker held in mThread.
     */
    private static final boolean CHECK_THREAD = true;

    /**
     * Notifications for a Tag operation errors from the MFC are disabled. <br>
     */
    public static final int ERROR_NOTIFICATION_NORMAL = 0;
    /**
     * Notifications for a Tag operation errors from the MFC are enabled.
     */
    public static final int ERROR_NOTIFICATION_MFC = 1;
    /**
     * Notifications for a Tag operation errors from the MFC are enabled and
     * notifications of RF busy are enabled.
     */
    public static final int ERROR_NOTIFICATION_MFC_RFBUSY = 2;
    /**
     * All Tag operation errors notifications are enabled.
     */
    public static final int ERROR_NOTIFICATION_MFC_DETAIL = 3;

    /**
     * The values are ordered and the code compares them with <, <= and >=, so the numeric order
     * from INIT up to OPENED must be kept.
     */
    private static int STATE_INIT = 0;
    private static int STATE_STARTED = 1;
    private static int STATE_CONNECTING = 2;
    private static int STATE_CONNECTED = 3;
    private static int STATE_ACTIVATING = 4;
    private static int STATE_ACTIVATED = 5;
    private static int STATE_OPENED = 6;

    private Context mContext;
    /**
     * getPermits searches this in order, and the first entry whose detector class matches wins.
     */
    private MfcPermit mPermits[];
    /**
     * Set by startDetect and cleared on stop; the worker reads it on every pass.
     */
    private NfcTagDetector mDetectors[];

    /**
     * Obtained from the service binder in onServiceConnected; every Felica call goes through it.
     */
    private Felica mFelica;
    /**
     * The permits the Felica object is currently activated with. It is null before the first
     * activation and after each inactivateFelica, which forces the next access to activate again.
     */
    private String mCurrentPermits[];
    /**
     * Off by default; when off, selectType3 makes a single select attempt.
     */
    private boolean mEnableSelectRetry = false;

    /**
     * Volatile because the worker, the binding callbacks and the Felica event callbacks all write
     * it; the transitions that other threads wait on are made under mSync.
     */
    private volatile int mState = STATE_INIT;
    /**
     * Monitor on which the worker waits for the binding and for activation to finish; the
     * callbacks call notifyAll after changing mState.
     */
    private final Object mSync = new Object();
    private Thread mThread;
    /**
     * Set by stopDetect before it interrupts the worker; checkInterrupted turns it back into the
     * thread's interrupt flag after listener callbacks.
     */
    private boolean mInterrupted;
    /**
     * One-shot mode: the worker stops after one detection pass and tears down the binding itself.
     */
    private boolean mDetectOnce = false;
    /**
     * Set by error paths that get Felica exception type 47 at ERROR_NOTIFICATION_MFC_DETAIL; the
     * worker loop then reports the disconnection and rebinds the service.
     */
    private boolean mReconnect;
    // Incremented when the worker ends, so that finished() and errorOccurred() of an
    // earlier activation are ignored.
    private volatile int mCurrentSessionId = 0;
    /**
     * Compared with >=, so each level includes everything below it: ERROR_NOTIFICATION_MFC_DETAIL
     * (3) also gets the RF busy check of level 2 and the listener errors of level 1.
     */
    private int mErrorNotificationLevel = ERROR_NOTIFICATION_NORMAL;
    /**
     * Set when the version check sees a version starting with "1."; the public constructors reject
     * that case, while the protected ones only record it, and selectType3 then skips
     * setSelectTimeout.
     */
    private boolean mIsOldMfc;

    private MfcNfcTagManager() {}

    /**
     * Constructor to initialize the class
     *
     * @param context
     *            the application context
     * @param permits
     *            the permission information which used when execute the tag
     *            operation.
     * @throws NfcTagNotSupportedException
     *             thrown if the MFC is not available or its version is 1.x.
     */
    public MfcNfcTagManager(Context context, MfcPermit permits[]) throws NfcTagNotSupportedException {
        this(context, permits, ERROR_NOTIFICATION_NORMAL);
    }

    /**
     * Constructor to initialize the class
     *
     * @param context
     *            the application context
     * @param permits
     *            the permission information which used when execute the tag
     *            operation.
     * @param errorNotificationLevel
     *            determine the notifications from the MFC is enabled.
     * @throws NfcTagNotSupportedException
     *             thrown if the MFC is not available or its version is 1.x.
     */
    public MfcNfcTagManager(Context context, MfcPermit permits[], int errorNotificationLevel)
            throws NfcTagNotSupportedException {
        this(context, permits, errorNotificationLevel, true);
        // The protected constructor only records an old MFC; the public path rejects it here.
        if (mIsOldMfc) {
            throw new NfcTagNotSupportedException();
        }
    }

    /**
     * @param checkVersion
     *            if true, the MFC version is checked and a 1.x version is
     *            marked as old.
     */
    protected MfcNfcTagManager(Context context, MfcPermit permits[], int errorNotificationLevel,
            boolean checkVersion) {
        try {
            NfcLog.d(TAG, "MfcNfcTagManager");
            // Both are required; a null fails at once with NullPointerException, rethrown through
            // sneakyThrow like the other errors.
            if (context == null || permits == null) {
                throw new NullPointerException();
            }
            if (checkVersion) {
                try {
                    // A null version or a FelicaException from the lookup means there is no usable
                    // MFC, and either one becomes NfcTagNotSupportedException.
                    String ver = getMFCVersion(context);
                    if (ver != null) {
                        if (ver.startsWith("1.")) {
                            mIsOldMfc = true;
                        }
                    } else {
                        throw new NfcTagNotSupportedException();
                    }
                } catch (FelicaException ex) {
                    throw new NfcTagNotSupportedException();
                }
            }
            mContext = context;
            mPermits = permits;
            mErrorNotificationLevel = errorNotificationLevel;
        } catch (Throwable undeclared) {
            // The constructor declares no checked exceptions, so the checked
            // NfcTagNotSupportedException thrown above leaves through sneakyThrow with its type
            // unchanged.
            throw sneakyThrow(undeclared);
        }
    }

    protected MfcNfcTagManager(Context context, MfcPermit permits[], boolean checkVersion) {
        this(context, permits, ERROR_NOTIFICATION_NORMAL, checkVersion);
    }

    /**
     * Matches by assignability, so an entry for a superclass covers every subclass of that
     * detector; when entries exist for both a base class and a subclass, the one earlier in
     * mPermits is used. Returns null when nothing matches, which startMfcAccess reports as a
     * permission error.
     */
    private String[] getPermits(NfcTagDetector detector) {
        for (int i = 0; i < mPermits.length; i++) {
            if (mPermits[i].getDetectorClass().isAssignableFrom(detector.getClass())) {
                return mPermits[i].getPermits();
            }
        }
        return null;
    }

    private void myAssert(boolean cond) {
        if (ENABLE_ASSERT) {
            if (!cond) {
                throw new AssertionError();
            }
        }
    }

    private void changeState(int state) {
        NfcLog.d(TAG, "**** state:" + state);
        mState = state;
    }

    /**
     * Returns the version of the installed MFC.
     */
    protected String getMFCVersion(Context context) throws FelicaException {
        // A subclass can override this to change the version string that the constructor checks.
        return Felica.getMFCVersion(context);
    }

    /**
     * Called after every listener callback. If stopDetect has asked for a stop, this sets the
     * current thread's interrupt flag again, so an interrupt consumed inside listener code still
     * ends the worker loop and its waits.
     */
    private void checkInterrupted() {
        if (mInterrupted) {
            NfcLog.d(TAG, "**** interrupted");
            mInterrupted = false;
            Thread.currentThread().interrupt();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startDetect(NfcTagDetector detectors[], NfcTagListener listener)
            throws NfcTagAlreadyStartedException, NfcTagNoResourcesException {
        startDetect(detectors, listener, false);
    }

    /**
     * Executes detecting NFC tag <br>
     * Starts to detecting the Tag. If the connection to the MFC service is
     * lost, it is connected again and detection goes on.
     *
     * @param detectors
     *            the array of the TagDetector.
     * @param listener
     *            the listener to be invoked from the detecting when the Tag is
     *            detected.
     * @param detectOnce
     *            the value indicating the times of detection.If it's true, the
     *            application detecting only once. if false, detecting
     *            continuously.
     * @throws NfcTagAlreadyStartedException
     *             thrown if detection already has begun by this application.
     * @throws NfcTagNoResourcesException
     *             thrown if the MFC service cannot be bound.
     * @see NfcTagDetector
     * @see NfcTagListener
     */
    public void startDetect(NfcTagDetector detectors[], NfcTagListener listener, boolean detectOnce)
            throws NfcTagAlreadyStartedException, NfcTagNoResourcesException {
        NfcLog.d(TAG, "startDetect");
        // Any state from STARTED up means a detection run is active.
        if (mState >= STATE_STARTED) {
            throw new NfcTagAlreadyStartedException();
        }
        changeState(STATE_STARTED);
        mDetectors = detectors;
        mListener = listener;
        mDetectOnce = detectOnce;
        mInterrupted = false;
        mReconnect = false;
        // connect() sets CONNECTING or, if bindService fails, drops back to INIT, which is checked
        // next. onServiceConnected may arrive after this method returns; the worker waits for it.
        mMfcConnection.connect();
        if (mState == STATE_INIT) {
            throw new NfcTagNoResourcesException();
        }
        mThread = new Thread(mWorker);
        mThread.start();
    }

    /**
     * Binds to the Felica service and moves mState from CONNECTING to CONNECTED when the binder
     * arrives, waking the threads that wait on mSync. Both startDetect and the worker's reconnect
     * path use it.
     */
    private class FelicaServiceConnection implements ServiceConnection {
        public void connect() {
            NfcLog.d(TAG, "connect");
            myAssert(mState == STATE_STARTED);
            Intent intent = new Intent();
            intent.setClass(mContext, Felica.class);
            changeState(STATE_CONNECTING);
            // On failure the state returns to INIT so the caller can tell the bind never started.
            if (!mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                NfcLog.e(TAG, "ERROR:bindService()");
                changeState(STATE_INIT);
            }
        }

        public void disconnect() {
            NfcLog.d(TAG, "disconnect");
            mContext.unbindService(this);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            NfcLog.d(TAG, "onServiceConnected");
            // mFelica is set before the state changes, so a waiter woken by CONNECTED can use it
            // at once.
            mFelica = ((Felica.LocalBinder)binder).getInstance();
            synchronized (mSync) {
                // Only a pending connect is completed; if stopDetect has already reset the state,
                // a late callback leaves it alone.
                if (mState == STATE_CONNECTING) {
                    changeState(STATE_CONNECTED);
                    mSync.notifyAll();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logged; reconnection is driven instead by mReconnect, which Felica errors set.
            NfcLog.d(TAG, "onServiceDisconnected");
        }
    }

    private final FelicaServiceConnection mMfcConnection = new FelicaServiceConnection();

    /**
     * Worker body for one detection run. It waits for the binding, calls started(), then loops
     * over detection passes, rebinding when a pass has set mReconnect. It ends on interrupt, or
     * after one pass in one-shot mode, and then calls stopped() on the listener copied at the
     * start. It returns without stopped() if the binding was given up or a wait was interrupted.
     */
    private final Runnable mWorker = new Runnable() {
        @Override
        public void run() {
            NfcLog.d(TAG, "run");
            // Copied once, so stopDetect clearing mListener does not stop this run from sending
            // stopped() at the end.
            NfcTagListener listener = mListener;
            synchronized (mSync) {
                // Waits until onServiceConnected moves past CONNECTING; INIT here means the bind
                // was given up, so the worker ends without any callback.
                while (mState == STATE_CONNECTING) {
                    try {
                        mSync.wait();
                    } catch (InterruptedException ex) {
                        NfcLog.d(TAG, "Connection:interrupted");
                        return;
                    }
                }
                if (mState == STATE_INIT) {
                    return;
                }
                if (listener != null) {
                    listener.started();
                    checkInterrupted();
                }
            }
            NfcLog.d(TAG, "connected");
            boolean sleep;
            // The first pass runs at once, and each later pass first sleeps mPollingInterval. An
            // interrupt during the sleep ends the loop through the catch below; an interrupt set
            // while detecting ends it at the next check of the condition.
            for (myAssert(mState == STATE_CONNECTED), sleep = false; !Thread.currentThread().isInterrupted(); sleep = true) {
                try {
                    if (sleep) {
                        Thread.sleep(mPollingInterval);
                    }
                    // INIT here means a rebind failed, so detection is skipped until a later pass
                    // reconnects.
                    if (mState != STATE_INIT) {
                        doDetect(mDetectors);
                    }
                    if (mDetectOnce) {
                        break;
                    }
                    // Rebind sequence: report NfcTagDisconnectedException, unbind, go back to
                    // STARTED as connect() requires, then bind again.
                    if (mReconnect) {
                        NfcLog.d(TAG, "**** reconnecting");
                        if (listener != null) {
                            listener.errorOccurred(new NfcTagDisconnectedException());
                            checkInterrupted();
                        }
                        mReconnect = false;
                        mMfcConnection.disconnect();
                        changeState(STATE_STARTED);
                        mMfcConnection.connect();

                        // The bind was refused: mReconnect stays set so the next pass, after its
                        // sleep, tries again.
                        if (mState == STATE_INIT) {
                            mReconnect = true;
                            continue;
                        }
                        synchronized (mSync) {
                            while (mState == STATE_CONNECTING) {
                                try {
                                    mSync.wait();
                                } catch (InterruptedException ex) {
                                    NfcLog.d(TAG, "Connection:interrupted");
                                    return;
                                }
                            }
                            if (mState == STATE_INIT) {
                                return;
                            }
                        }
                        NfcLog.d(TAG, "reconnected");
                    }
                } catch (InterruptedException ex) {
                    break;
                }
            }
            // Ending the session makes any late finished() or errorOccurred() from an activation
            // started in this run be ignored.
            mCurrentSessionId++;
            // In one-shot mode nothing else stops the run, so the worker clears its own fields and
            // unbinds; in continuous mode stopDetect does this after join.
            if (mDetectOnce) {
                mThread = null;
                mDetectors = null;
                mListener = null;
                mMfcConnection.disconnect();
                changeState(STATE_INIT);
            }
            if (listener != null) {
                listener.stopped();
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopDetect() throws NfcTagNotStartedException {
        NfcLog.d(TAG, "stopDetect");
        // One-shot mode is refused here even while it is running, because its worker tears itself
        // down.
        if (mState < STATE_STARTED || mDetectOnce) {
            NfcLog.d(TAG, "ERROR: Not Started");
            throw new NfcTagNotStartedException();
        }
        if (mThread != null) {
            // mInterrupted is set before the interrupt so that checkInterrupted re-arms the flag
            // if a listener callback swallows it.
            mInterrupted = true;
            mThread.interrupt();
            try {
                // Waits for the worker to finish, including its stopped() callback, before the
                // fields it reads are cleared and the service is unbound.
                mThread.join();
            } catch (InterruptedException ex) {
                NfcLog.d(TAG, "ERROR:" + ex);
            }
            mThread = null;
        }
        mDetectors = null;
        mListener = null;
        mMfcConnection.disconnect();
        changeState(STATE_INIT);
    }

    /**
     * Brings the Felica object to OPENED for the given detector and returns true. It returns false
     * when activation was interrupted or ended in errorOccurred(). Activation is redone when the
     * detector's permits differ from those in use or when nothing is activated; otherwise an
     * opened Felica object is reused as it is. For example, two detectors sharing one permit list
     * open once per pass, while a detector with a different list closes the object and activates
     * it again.
     */
    private boolean startMfcAccess(NfcTagDetector detector) throws NfcTagException {
        NfcLog.d(TAG, "startMfcAccess");
        String permits[] = getPermits(detector);
        if (permits == null) {
            throw new NfcTagPermissionException();
        }
        // isSamePermits is false while mCurrentPermits is null, so the first access always
        // activates.
        if (!isSamePermits(permits, mCurrentPermits) || mState == STATE_CONNECTED) {
            inactivateFelica();
            startActivateFelica(permits);
            // activateFelica only starts the activation; MyFelicaEventListener ends this wait by
            // moving the state to ACTIVATED on finished() or back to CONNECTED on errorOccurred().
            synchronized (mSync) {
                while (mState == STATE_ACTIVATING) {
                    try {
                        mSync.wait();
                    } catch (InterruptedException ex) {
                        NfcLog.e(TAG, "interrupted");
                        // Falls back to CONNECTED so that a later finished() no longer matches
                        // ACTIVATING, and restores the interrupt flag for the worker loop.
                        changeState(STATE_CONNECTED);
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
                // CONNECTED here means errorOccurred() ended the activation.
                if (mState <= STATE_CONNECTED) {
                    return false;
                }
            }
            mCurrentPermits = permits;
            myAssert(mState == STATE_ACTIVATED);
        }
        // Only an activated but unopened Felica object is opened here; with reused permits the
        // state is already OPENED.
        if (mState == STATE_ACTIVATED) {
            try {
                // The RF check runs only from ERROR_NOTIFICATION_MFC_RFBUSY up; when getRFSState()
                // returns true, the activation is undone and the pass reports
                // NfcTagRfBusyException.
                if (mErrorNotificationLevel >= ERROR_NOTIFICATION_MFC_RFBUSY && mFelica.getRFSState()) {
                    NfcLog.d(TAG, "getRFSState:****RF_ON****");
                    inactivateFelica();
                    throw new NfcTagRfBusyException();
                }
            } catch (FelicaException ex) {
                NfcLog.e(TAG, "ERROR:getRFSState:" + ex.getID() + ":" + ex.getType());
                inactivateFelica();
                throw new NfcTagIoException();
            }
            try {
                mFelica.open();
            } catch (FelicaException ex) {
                NfcLog.e(TAG, "ERROR:open:" + ex.getID() + ":" + ex.getType());
                // Every open failure first undoes the activation. The type-specific exceptions are
                // used only at ERROR_NOTIFICATION_MFC_DETAIL; at lower levels every failure
                // becomes NfcTagIoException.
                inactivateFelica();
                if (mErrorNotificationLevel >= ERROR_NOTIFICATION_MFC_DETAIL) {
                    if (ex.getType() == 47) {
                        mReconnect = true;
                        throw new NfcTagDisconnectedException();
                    } else if (ex.getType() == 31) {
                        throw new NfcTagNotInitializedException();
                    } else if (ex.getType() == 55) {
                        throw new NfcTagNotAvailableException();
                    }
                }
                throw new NfcTagIoException();
            }
            changeState(STATE_OPENED);
            NfcLog.d(TAG, "opened");
        }
        myAssert(mState == STATE_OPENED);
        return true;
    }

    /**
     * Compares element by element in order, so the same permits in another order count as
     * different and cause a reactivation. Either array being null gives false.
     */
    private static boolean isSamePermits(String permits1[], String permits2[]) {
        if (permits1 == null || permits2 == null) {
            return false;
        }
        if (permits1.length != permits2.length) {
            return false;
        }
        for (int i = 0; i < permits1.length; i++) {
            if (!permits1[i].equals(permits2[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Receives the outcome of one activateFelica call. mSessionId is the session that was current
     * when the activation started, and a callback changes mState only while the manager is still
     * ACTIVATING in that same session, so callbacks from a run that has ended are dropped.
     */
    private class MyFelicaEventListener implements FelicaEventListener {
        private final int mSessionId;
        public MyFelicaEventListener(int sessionId) {
            mSessionId = sessionId;
        }
        public void errorOccurred(int errorId, String message, AppInfo info) {
            NfcLog.e(TAG, "ERROR:errorOccurred:id=" + errorId);
            synchronized (mSync) {
                if (mState == STATE_ACTIVATING && mCurrentSessionId == mSessionId) {
                    changeState(STATE_CONNECTED);
                    mSync.notifyAll();
                }
            }
            // Reporting to the listener is separate from the state check above: from
            // ERROR_NOTIFICATION_MFC up every error is passed on, with error id 4 as a permission
            // error, 3 as no resources, 7 as busy and any other id as unknown.
            if (mErrorNotificationLevel >= ERROR_NOTIFICATION_MFC) {
                NfcTagException ex;
                if (errorId == 4) {
                    ex = new NfcTagPermissionException();
                } else if (errorId == 3) {
                    ex = new NfcTagNoResourcesException();
                } else if (errorId == 7) {
                    ex = new NfcTagBusyException();
                } else {
                    ex = new NfcTagUnknownException();
                }
                NfcTagListener listener = mListener;
                if (listener != null) {
                    listener.errorOccurred(ex);
                    checkInterrupted();
                }
            }
        }
        public void finished() {
            NfcLog.d(TAG, "finished");
            synchronized (mSync) {
                if (mState == STATE_ACTIVATING && mCurrentSessionId == mSessionId) {
                    changeState(STATE_ACTIVATED);
                    mSync.notifyAll();
                }
            }
        }
    }

    /**
     * Moves CONNECTED to ACTIVATING and starts the activation with a listener tied to the current
     * session id. If the call itself throws, the state goes back to CONNECTED so the caller's wait
     * loop does not block. The error then becomes NfcTagDisconnectedException (type 47 at detail
     * level, which also requests a reconnect) or NfcTagIoException.
     */
    private void startActivateFelica(String permits[]) throws NfcTagDisconnectedException, NfcTagIoException {
        NfcLog.d(TAG, "startActivateFelica");
        myAssert(mState == STATE_CONNECTED);
        changeState(STATE_ACTIVATING);
        try {
            NfcLog.d(TAG, "activateFelica");
            FelicaEventListener listener = new MyFelicaEventListener(mCurrentSessionId);
            mFelica.activateFelica(permits, listener);
        } catch (FelicaException ex) {
            NfcLog.e(TAG, "ERROR:activateFelica:" + ex.getType() + ":" + ex);
            changeState(STATE_CONNECTED);
            if (mErrorNotificationLevel >= ERROR_NOTIFICATION_MFC_DETAIL) {
                if (ex.getType() == 47) {
                    mReconnect = true;
                    throw new NfcTagDisconnectedException();
                }
            }
            throw new NfcTagIoException();
        }
    }

    /**
     * Steps the state down one level at a time: OPENED is closed to ACTIVATED, ACTIVATED is
     * inactivated to CONNECTED, and CONNECTED is left as it is, so any of these three states may
     * call it. For example, from OPENED both Felica calls run, and from ACTIVATED only the second
     * one does. If either call throws, the state stays where it was and NfcTagIoException is
     * thrown.
     */
    private void inactivateFelica() throws NfcTagIoException {
        NfcLog.d(TAG, "inactivateFelica");
        if (mState == STATE_OPENED) {
            try {
                mFelica.close();
            } catch (FelicaException ex) {
                NfcLog.e(TAG, "ERROR:close:" + ex);
                throw new NfcTagIoException();
            }
            changeState(STATE_ACTIVATED);
        }
        if (mState == STATE_ACTIVATED) {
            try {
                mFelica.inactivateFelica();
            } catch (FelicaException ex) {
                NfcLog.e(TAG, "ERROR:inactivateFelica:" + ex);
                throw new NfcTagIoException();
            }
            // Clearing the permits makes the next startMfcAccess activate again, even with the
            // same permits.
            mCurrentPermits = null;
            changeState(STATE_CONNECTED);
        }
        myAssert(mState == STATE_CONNECTED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void connectType3() {
        // Only logs; the Felica object is already opened by startMfcAccess before any detector
        // runs.
        NfcLog.d(TAG, "connectType3");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void disconnectType3() throws NfcTagIllegalModeException {
        NfcLog.d(TAG, "disconnectType3");
        // Tag disconnection must come from the worker thread, which drives the Felica state.
        if (CHECK_THREAD && !Thread.currentThread().equals(mThread)) {
            NfcLog.e(TAG, "ERROR:not worker thread");
            throw new NfcTagIllegalModeException();
        }
        myAssert(mState >= STATE_ACTIVATED);
        try {
            // The method can declare only NfcTagIllegalModeException, so the checked I/O error is
            // rethrown through sneakyThrow.
            inactivateFelica();
        } catch (NfcTagIoException ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Type3Tag selectType3(int systemCode, int requestCode, int timeSlot) {
        // Requires the OPENED state. It selects with the given system code and wraps the bytes
        // from getIDm() in a new Type3Tag. Checked errors leave through sneakyThrow because the
        // signature declares none.
        try {
            NfcLog.d(TAG, "selectType3");
            if (mState != STATE_OPENED) {
                throw new NfcTagIllegalModeException();
            }
            try {
                if (!mIsOldMfc) {
                    mFelica.setSelectTimeout(mType3SelectTimeout);
                }
                // With retry on, a select that fails with type 7 is repeated up to
                // mType3SelectRetryCount more times; any other type, or a failure on the last
                // attempt, rethrows. For example, a retry count of 2 gives at most three attempts.
                int count = 0;
                if (mEnableSelectRetry) {
                    count = mType3SelectRetryCount;
                }
                for (int i = 0; i <= count; i++) {
                    try {
                        mFelica.select(1, systemCode);
                        break;
                    } catch (FelicaException ex) {
                        if (ex.getType() != 7 || i >= count) {
                            throw ex;
                        }
                        NfcLog.d(TAG, "ERROR:select:timeout->retry");
                    }
                }
                byte idm[] = mFelica.getIDm();
                return new Type3Tag(new NfcTag(this, idm), null, null);
            } catch (FelicaException ex) {
                NfcLog.d(TAG, "ERROR:select:" + ex.getID() + ":" + ex.getType());
                // Types 7 and 50 map to their own exceptions at every level. Type 47 gets its own
                // exception only at ERROR_NOTIFICATION_MFC_DETAIL, where it also requests a
                // reconnect.
                if (ex.getType() == 7) {
                    throw new NfcTagTimeoutException();
                }
                if (ex.getType() == 50) {
                    throw new NfcTagPermissionException();
                }
                if (mErrorNotificationLevel >= ERROR_NOTIFICATION_MFC_DETAIL) {
                    if (ex.getType() == 47) {
                        mReconnect = true;
                        throw new NfcTagDisconnectedException();
                    }
                }
                throw new NfcTagIoException();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Runs one detection pass from the worker, starting from a Type3Tag whose NfcTag has no id. A
     * null result, or one equal to that starting tag, counts as nothing found. In that case the
     * Felica object is stepped back down, and a failure there is only logged so the worker loop
     * goes on. A found tag goes to the listener's dataRead() and is then disconnected.
     */
    private void doDetect(NfcTagDetector detectors[]) {
        Type3Tag tag = new Type3Tag(new NfcTag(this, null), null, null);
        NfcTag result = detect(tag, detectors);
        if (result == null || result.equals(tag)) {
            try {
                inactivateFelica();
            } catch (NfcTagException ex) {
                NfcLog.d(TAG, "ERROR:inactivateFelica:" + ex);
            }
        } else {
            NfcTagListener listener = mListener;
            if (listener != null) {
                listener.dataRead(result);
                checkInterrupted();
            }
            result.disconnect();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NfcTag detect(NfcTag tag, NfcTagDetector detectors[]) {
        // Runs the detectors in order, each able to refine the tag. A detector is tried only if it
        // has not been ruled out and its tag class is the current tag's class or a subclass of it.
        // A result whose class is exactly the detector's tag class ends the search; any other
        // result becomes the tag passed to later detectors. When a detector finds nothing, later
        // detectors whose isDetectableAfterFailed() returns false are skipped.
        NfcLog.d(TAG, "detect");
        // Reset here so that only a setting made during this pass triggers the unknown-tag report
        // at the end.
        mTagDetectedCalled = false;
        if (CHECK_THREAD && !Thread.currentThread().equals(mThread)) {
            NfcLog.e(TAG, "ERROR:not worker thread:" +
                    Thread.currentThread().getId() + ":" + mThread.getId());
            return null;
        }
        boolean skip[] = new boolean[detectors.length];
        for (int i = 0; i < detectors.length; i++) {
            if (detectors[i] == null) {
                continue;
            }
            if (!tag.getClass().isAssignableFrom(detectors[i].getTagClass()) || skip[i]) {
                continue;
            }
            try {
                // Each detector first gets Felica opened with its own permits. A failure ends the
                // pass with null, and an NfcTagException is also reported to the listener.
                if (!startMfcAccess(detectors[i])) {
                    NfcLog.e(TAG, "ERROR:startMfcAccess");
                    return null;
                }
            } catch (NfcTagException ex) {
                NfcLog.d(TAG, "Exception:startMfcAccess:" + ex);
                NfcTagListener listener = mListener;
                if (listener != null) {
                    listener.errorOccurred(ex);
                    checkInterrupted();
                }
                return null;
            }
            myAssert(mState == STATE_OPENED);
            NfcTag result = detectors[i].detect(tag);
            if (result != null) {
                NfcLog.d(TAG, "Detect:" + result.getClass());
                if (result.getClass().equals(detectors[i].getTagClass())) {
                    return result;
                }
                tag = result;
            } else {
                for (int j = i + 1; j < detectors.length; j++) {
                    if (detectors[j] != null && !detectors[j].isDetectableAfterFailed(tag, detectors[i])) {
                        skip[j] = true;
                    }
                }
            }
        }
        if (mTagDetectedCalled) {
            NfcLog.d(TAG, "unknown tag");
            NfcTagListener listener = mListener;
            if (listener != null) {
                listener.errorOccurred(new NfcTagUnknownTagException());
                checkInterrupted();
            }
        }
        return null;
    }

    /**
     * Returns the byte length of number block-list elements starting at offset. An element whose
     * first byte has bit 0x80 set takes two bytes, otherwise three, and each element is
     * bounds-checked before it is counted. For example, elements starting with 0x80 and then 0x00
     * give 2 + 3 = 5.
     */
    private static int calcBlockListLength(byte data[], int offset, int number)
            throws NfcTagInvalidParamException {
        int pos = offset;
        for (int i = 0; i < number; i++) {
            if (pos + 2 > data.length) {
                throw new NfcTagInvalidParamException();
            }
            if ((data[pos] & 0x80) == 0) {
                pos++;
                if (pos + 2 > data.length) {
                    throw new NfcTagInvalidParamException();
                }
            }
            pos += 2;
        }
        return pos - offset;
    }

    /**
     * Decodes number elements into Block objects. The low four bits of the first byte index
     * serviceCodes. The high four bits must be 0x80 for a one-byte block number or 0x00 for a
     * two-byte little-endian one, and any other value is rejected. For example, 0x81 0x05 gives
     * block 5 of serviceCodes[1], and 0x00 0x34 0x12 gives block 0x1234 of serviceCodes[0]. The
     * caller must first check the length with calcBlockListLength.
     */
    private static BlockList parseBlockList(byte data[], int offset, int serviceCodes[], int number)
            throws NfcTagInvalidParamException {
        BlockList blocks = new BlockList();
        for (int i = 0; i < number; i++) {
            int pos = offset++;
            int elem = ((int) data[pos]) & 0xff;
            int serviceIdx = elem & 0x0f;
            int val = elem & 0xf0;
            if (serviceIdx >= serviceCodes.length) {
                throw new NfcTagInvalidParamException();
            }
            pos = offset++;
            elem = ((int) data[pos]) & 0xff;
            int blockNumber = elem;
            if (val == 0x00) {
                pos = offset++;
                elem = ((int) data[pos]) & 0xff;
                blockNumber |= elem << 8;
            } else if (val != 0x80) {
                throw new NfcTagInvalidParamException();
            }
            blocks.add(new Block(serviceCodes[serviceIdx], blockNumber));
        }
        return blocks;
    }

    /**
     * Takes 16 bytes per block from offset, in block order, and pairs them with the blocks: a
     * block of type 1 gets RandomData, type 2 gets CyclicData, and any other type is rejected. The
     * caller must make sure the buffer holds blocks.size() * 16 bytes from offset, as writeType3
     * does.
     */
    private static BlockDataList parseBlockData(byte data[], int offset, BlockList blocks)
            throws NfcTagInvalidParamException {
        BlockDataList blockData = new BlockDataList();
        for (int i = 0; i < blocks.size(); i++) {
            byte buf[] = new byte[16];
            System.arraycopy(data, offset + i * 16, buf, 0, 16);
            Block b = blocks.get(i);
            BlockData d;
            if (b.getType() == 1) {
                d = new BlockData(b, new RandomData(buf));
            } else if (b.getType() == 2) {
                d = new BlockData(b, new CyclicData(buf));
            } else {
                throw new NfcTagInvalidParamException();
            }
            blockData.add(d);
        }
        return blockData;
    }

    /**
     * Reads number two-byte little-endian service codes; for example, bytes 0x0B 0x00 give 0x000B.
     * The caller must have checked that the buffer holds number * 2 bytes from offset.
     */
    private static int[] parseServiceList(byte buf[], int offset, int number) {
        int result[] = new int[number];
        for (int i = 0; i < number; i++) {
            int pos = offset + i * 2;
            int val = ((int) buf[pos + 0]) & 0xff;
            val |= (((int) buf[pos + 1]) << 8) & 0xff00;
            result[i] = val;
        }
        return result;
    }

    /**
     * Handles a read command buffer. Byte 0 is its length, bytes 2 to 9 are copied into the reply,
     * and byte 10 is the service count, followed by two bytes per service code, a block count and
     * the block list. It accepts 1 to 14 services and at most 14 blocks. The reply is 13 + 16 ×
     * blocks bytes: the length, the code 7, the copied eight bytes, two zero bytes, the block
     * count and the block data in request order. For example, two blocks give a 45-byte reply.
     */
    private byte[] readType3(byte buf[]) {
        try {
            NfcLog.d(TAG, "readType3");
            if (buf.length < 11) {
                throw new NfcTagInvalidParamException();
            }
            // With one service the block count sits at 11 + 2 = 13 and the block list starts at
            // 14.
            int numberOfService = ((int) buf[10]) & 0xff;
            if (numberOfService < 1 || numberOfService > 14 || buf.length < 11 + numberOfService * 2 + 1) {
                throw new NfcTagInvalidParamException();
            }
            int serviceCodes[] = parseServiceList(buf, 11, numberOfService);
            int numberOfBlock = ((int) buf[11 + numberOfService * 2]) & 0xff;
            if (numberOfBlock > 14) {
                throw new NfcTagInvalidParamException();
            }
            int len = calcBlockListLength(buf, 11 + numberOfService * 2 + 1, numberOfBlock);
            if (buf.length < 11 + numberOfService * 2 + 1 + len) {
                throw new NfcTagInvalidParamException();
            }
            BlockList blocks = parseBlockList(buf, 11 + numberOfService * 2 + 1, serviceCodes, numberOfBlock);
            try {
                mFelica.setRetryCount(mType3RetryCount);
                mFelica.setTimeout(mType3Timeout);
                Data data[] = mFelica.read(blocks);
                byte res[] = new byte[13 + numberOfBlock * 16];
                res[0] = (byte) res.length;
                res[1] = 7;
                System.arraycopy(buf, 2, res, 2, 8);
                res[10] = 0;
                res[11] = 0;
                res[12] = (byte) numberOfBlock;
                for (int i = 0; i < numberOfBlock; i++) {
                    // Only RandomData and CyclicData results are copied; any other type ends with
                    // NfcTagIoException, which the outer catch rethrows unchanged.
                    if (data[i].getType() == 1) {
                        RandomData r = (RandomData) data[i];
                        System.arraycopy(r.getBytes(), 0, res, 13 + i * 16, 16);
                    } else if (data[i].getType() == 2) {
                        CyclicData r = (CyclicData) data[i];
                        System.arraycopy(r.getBytes(), 0, res, 13 + i * 16, 16);
                    } else {
                        throw new NfcTagIoException();
                    }
                }
                return res;
            } catch (FelicaException ex) {
                NfcLog.d(TAG, "ERROR:read:" + ex.getID() + ":" + ex.getType());
                // Types 7 and 32 map to their own exceptions at every level. Type 47 gets its own
                // exception only at ERROR_NOTIFICATION_MFC_DETAIL, where it also requests a
                // reconnect.
                if (ex.getType() == 7) {
                    throw new NfcTagTimeoutException();
                }
                if (ex.getType() == 32) {
                    throw new NfcTagPermissionException();
                }
                if (mErrorNotificationLevel >= ERROR_NOTIFICATION_MFC_DETAIL) {
                    if (ex.getType() == 47) {
                        mReconnect = true;
                        throw new NfcTagDisconnectedException();
                    }
                }
                throw new NfcTagIoException();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Handles a write command buffer with the same header and block list layout as readType3,
     * followed by 16 data bytes per block. Its limits are tighter: 1 to 10 services and at most 10
     * blocks. The length check covers the data too; with one service and two 2-byte elements the
     * buffer must hold at least 14 + 4 + 32 = 50 bytes. The 12-byte reply carries the length, the
     * code 9, the copied eight bytes and two zero bytes.
     */
    private byte[] writeType3(byte buf[]) {
        try {
            NfcLog.d(TAG, "writeType3");
            if (buf.length < 11) {
                throw new NfcTagInvalidParamException();
            }
            int numberOfService = ((int) buf[10]) & 0xff;
            if (numberOfService < 1 || numberOfService > 10 || buf.length < 11 + numberOfService * 2 + 1) {
                throw new NfcTagInvalidParamException();
            }
            int serviceCodes[] = parseServiceList(buf, 11, numberOfService);
            int numberOfBlock = ((int) buf[11 + numberOfService * 2]) & 0xff;
            if (numberOfBlock > 10) {
                throw new NfcTagInvalidParamException();
            }
            int len = calcBlockListLength(buf, 11 + numberOfService * 2 + 1, numberOfBlock);
            if (buf.length < 11 + numberOfService * 2 + 1 + len + numberOfBlock * 16) {
                throw new NfcTagInvalidParamException();
            }
            BlockList blocks = parseBlockList(buf, 11 + numberOfService * 2 + 1, serviceCodes, numberOfBlock);
            BlockDataList data = parseBlockData(buf, 11 + numberOfService * 2 + 1 + len, blocks);
            try {
                mFelica.setRetryCount(mType3RetryCount);
                mFelica.setTimeout(mType3Timeout);
                mFelica.write(data);
                byte res[] = new byte[12];
                res[0] = (byte) res.length;
                res[1] = 9;
                System.arraycopy(buf, 2, res, 2, 8);
                res[10] = 0;
                res[11] = 0;
                return res;
            } catch (FelicaException ex) {
                NfcLog.d(TAG, "ERROR:write:" + ex.getID() + ":" + ex.getType());
                if (ex.getType() == 7) {
                    throw new NfcTagTimeoutException();
                }
                if (ex.getType() == 32) {
                    throw new NfcTagPermissionException();
                }
                if (mErrorNotificationLevel >= ERROR_NOTIFICATION_MFC_DETAIL) {
                    if (ex.getType() == 47) {
                        mReconnect = true;
                        throw new NfcTagDisconnectedException();
                    }
                }
                throw new NfcTagIoException();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte[] transceiveType3(byte buf[]) throws NfcTagIllegalModeException,
            NfcTagInvalidParamException, NfcTagNotSupportedException {
        // The entry point for detectors while Felica is opened. Byte 0 must equal the buffer's
        // length, for example 0x20 for a 32-byte buffer, so a buffer longer than 255 bytes is
        // always rejected. Byte 1 selects readType3 for 0x06 or writeType3 for 0x08, and any other
        // value is not supported.
        NfcLog.d(TAG, "transceiveType3");
        if (mState != STATE_OPENED) {
            throw new NfcTagIllegalModeException();
        }
        if (buf.length < 2 || (((int) buf[0]) & 0xff) != buf.length) {
            throw new NfcTagInvalidParamException();
        }
        if ((((int) buf[1]) & 0xff) == 0x06) {
            return readType3(buf);
        } else if ((((int) buf[1]) & 0xff) == 0x08) {
            return writeType3(buf);
        } else {
            throw new NfcTagNotSupportedException();
        }
    }

    /**
     * Enables retrying the select on timeout.
     */
    public void enableSelectRetry(boolean enable) {
        // Takes effect on the next selectType3 call.
        mEnableSelectRetry = enable;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and has no effect at run time, so the throwable leaves with
        // its own type. Callers write throw sneakyThrow(...) so the statement visibly ends the
        // method.
        throw (T) thrown;
    }

}
