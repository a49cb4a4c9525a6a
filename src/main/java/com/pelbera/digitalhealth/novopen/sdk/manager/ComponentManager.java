/*
 * Process-wide holder of the application context, the SDK executor, and a factory for NFC objects
 * and sessions. init binds the default factory and executor once, while bootstrap accepts any
 * non-null set of the three. Every accessor first runs checkState, which throws until one of those
 * two methods has run.
 */
package com.pelbera.digitalhealth.novopen.sdk.manager;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelbera.digitalhealth.novopen.sdk.nfc.NovoPenSession;

class ComponentManager {
    static final ComponentManager INSTANCE = new ComponentManager();

    private Context applicationContext;
    private SdkExecutor sdkExecutor;
    private ComponentFactory componentFactory;

    private ComponentManager() {
    }

    /**
     * Unlike init, this method does not refuse a second call, so it replaces whatever was bound
     * before.
     */
    static synchronized void bootstrap(Context context, SdkExecutor sdkExecutor, ComponentFactory componentFactory) {
        if (context == null)
            throw new IllegalArgumentException("Context can not be null");
        if (sdkExecutor == null)
            throw new IllegalArgumentException("sdkExecutor can not be null");
        if (componentFactory == null)
            throw new IllegalArgumentException("componentFactory can not be null");
        // Only the application-wide context is kept, so a short-lived context passed in, such as
        // an activity, is not held.
        INSTANCE.applicationContext = context.getApplicationContext();
        INSTANCE.sdkExecutor = sdkExecutor;
        INSTANCE.componentFactory = componentFactory;
    }

    static void checkState() {
        // Checking only the context is enough because bootstrap sets all three fields together,
        // after their null checks have passed.
        if (INSTANCE.applicationContext == null)
            throw new IllegalStateException("ComponentManager has not been properly initialized, please ensure to call init once during application lifecycle");
    }

    static NovoPenSession createNovoPenSession(IsoDep isoDep) {
        checkState();
        return INSTANCE.componentFactory.createNovoPenSession(isoDep);
    }

    static Context getApplicationContext() {
        checkState();
        return INSTANCE.applicationContext;
    }

    static IsoDep getIsoDepFromTag(Tag tag) {
        checkState();
        return INSTANCE.componentFactory.getIsoDepFromTag(tag);
    }

    static NfcAdapter getNfcAdapter() {
        checkState();
        return INSTANCE.componentFactory.getNfcAdapter(INSTANCE.applicationContext);
    }

    static SdkExecutor getSdkExecutor() {
        checkState();
        return INSTANCE.sdkExecutor;
    }

    static synchronized void init(Context context) {
        // A second init fails even if the first setup went through bootstrap directly.
        if (INSTANCE.applicationContext != null)
            throw new IllegalStateException("component manager already initialized. ");
        bootstrap(context, SdkExecutorImpl.INSTANCE, new ComponentFactoryImpl());
    }

    interface ComponentFactory {
        NovoPenSession createNovoPenSession(IsoDep isoDep);

        IsoDep getIsoDepFromTag(Tag tag);

        NfcAdapter getNfcAdapter(Context context);
    }

    private static class ComponentFactoryImpl implements ComponentFactory {

        @Override
        public NovoPenSession createNovoPenSession(IsoDep isoDep) {
            return NovoPenSession.newSession(isoDep);
        }

        @Override
        public IsoDep getIsoDepFromTag(Tag tag) {
            // IsoDep.get returns null when the tag does not support ISO-DEP, and that null is
            // passed on to the caller.
            return IsoDep.get(tag);
        }

        @Override
        public NfcAdapter getNfcAdapter(Context context) {
            // getDefaultAdapter returns null on a device without NFC.
            return NfcAdapter.getDefaultAdapter(context);
        }
    }
}
