package com.pelbera.digitalhealth.novopen.sdk.manager;

import com.pelbera.digitalhealth.novopen.sdk.SdkModel;

/**
 * Runs a manager command, the model telling which action is at work.
 */
interface ActionExecutor {

    void execute(SdkModel.Action action, Runnable command);
}
