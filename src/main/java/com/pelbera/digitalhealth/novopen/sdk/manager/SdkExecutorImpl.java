/*
 * Default executors for the SDK: one that posts to the Android main thread, a single-thread
 * executor for store work, and a single-thread executor for manager actions. The manager executor
 * reports working and idle states to SdkModelStore around each hand-off.
 */
package com.pelbera.digitalhealth.novopen.sdk.manager;

import android.os.Handler;
import android.os.Looper;

import com.pelbera.digitalhealth.novopen.sdk.SdkModel;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SdkExecutorImpl implements SdkExecutor {
    static final SdkExecutor INSTANCE = new SdkExecutorImpl();

    private final Executor mainThreadExecutor = new MainThreadExecutor();
    private final ExecutorService sdkStoreExecutor = Executors.newSingleThreadScheduledExecutor();
    private final ActionExecutor sdkManagerExecutor = new ManagerActionExecutor();

    private SdkExecutorImpl() {
    }

    @Override
    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    @Override
    public ActionExecutor getManagerExecutor() {
        return sdkManagerExecutor;
    }

    @Override
    public Executor getStoreExecutor() {
        return sdkStoreExecutor;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // A null command is dropped silently rather than posted.
            if (command != null)
                mainThreadHandler.post(command);
        }
    }

    private static class ManagerActionExecutor implements ActionExecutor {
        private final ExecutorService internalExecutor = Executors.newSingleThreadExecutor();
        private final SdkModelStore sdkModelStore = SdkModelStore.INSTANCE;

        @Override
        public void execute(SdkModel.Action action, Runnable command) {
            if (command != null) {
                // Marks the manager as working on this action before the command is queued.
                sdkModelStore.onManagerWorking(action);
                try {
                    internalExecutor.execute(command);
                } finally {
                    // execute only queues the command, so idle is reported once the hand-off
                    // returns or throws, whether or not the command has run. Commands still run
                    // one at a time, in order.
                    sdkModelStore.onManagerIdle();
                }
            }
        }
    }
}
