package com.pelbera.digitalhealth.novopen.sdk.manager;

/**
 * Reading or writing the stored NovoPens failed.
 */
class StoreException extends Exception {

    StoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
