package com.pelbera.digitalhealth.novopen.sdk.manager;

import java.util.concurrent.Executor;

/**
 * The threads the SDK works on: the main thread for its consumers, one thread for the manager's
 * commands and one for the model store.
 */
interface SdkExecutor {

    Executor getMainThreadExecutor();

    ActionExecutor getManagerExecutor();

    Executor getStoreExecutor();
}
