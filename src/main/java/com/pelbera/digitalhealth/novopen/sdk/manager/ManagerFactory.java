package com.pelbera.digitalhealth.novopen.sdk.manager;

import android.content.Context;

import com.pelbera.digitalhealth.novopen.sdk.Manager;

/**
 * Hands out the one SDK manager of the process, setting up the SDK's components on first use.
 */
public final class ManagerFactory {

    private static Manager manager;

    private ManagerFactory() {
    }

    public static synchronized Manager getManager(Context context) {
        if (manager == null) {
            ComponentManager.init(context);
            manager = new SdkManager();
        }
        return manager;
    }
}
