/*
 * Unchecked SDK failure that carries one Code, which falls back to UNKNOWN when none is given and
 * is set to APDU_EXCEPTION for ApduException causes. Equality and hashing use only the code.
 * getExtendedMessage renders the code and message, then walks down through any nested SdkError
 * causes.
 */
package com.pelbera.digitalhealth.novopen.sdk;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;

import java.util.Objects;

public class SdkError extends RuntimeException {
    public enum Code {
        TAG_LOST,
        FILTER_DOES_NOT_MATCH,
        NOT_A_NOVO_PEN,
        INVALID_APP_SELECT_NDEF_RESPONSE,
        DOSE_LOG_NOT_AVAILABLE,
        FAILED_LOADING_REGISTERED_NOVO_PENS,
        REGISTERED_NOVO_PENS_NOT_LOADED,
        UNKNOWN_SYSTEM_ID,
        FAILED_DELETING_STORAGE,
        UNKNOWN,
        APDU_EXCEPTION,
        SAVING_NOVO_PEN_FAILED,
        DELETING_NOVO_PEN_FAILED,
        UNSUPPORTED_FIRMWARE_VERSION,
        ALREADY_REGISTERED
    }

    private final Code code;

    public SdkError(String message, Code code) {
        this(message, (Throwable) null, code);
    }

    public SdkError(String message, ApduException cause) {
        this(message, cause, Code.APDU_EXCEPTION);
    }

    public SdkError(String message, Throwable cause, Code code) {
        super(message, cause);
        // Every instance ends up with a non-null code, so getCode never returns null.
        this.code = code != null ? code : Code.UNKNOWN;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SdkError sdkError = (SdkError) o;
        // Message and cause are ignored, so two errors with the same code are equal even when
        // their texts differ.
        return code == sdkError.code;
    }

    public ApduException getApduException() {
        Throwable cause = getCause();
        return cause instanceof ApduException ? (ApduException) cause : null;
    }

    public Code getCode() {
        return code;
    }

    public String getExtendedMessage() {
        StringBuilder b = new StringBuilder();
        b.append("Code: ")
                .append(getCode())
                .append(", message: ")
                .append(getMessage())
                .append("\n");
        Throwable cause = getCause();
        // Nested SdkError causes are rendered recursively with their own codes. Any other cause
        // adds only its simple class name and message, one level deep. For example: "Code:
        // TAG_LOST, message: x", then "Caused by", then "IOException: y".
        if (cause instanceof SdkError) {
            b.append("Caused by\n")
                    .append(((SdkError) cause).getExtendedMessage());
        } else if (cause != null) {
            b.append("Caused by\n")
                    .append(cause.getClass().getSimpleName())
                    .append(": ")
                    .append(cause.getMessage());

        }
        return b.toString();
    }

    @Override
    public int hashCode() {
        return Objects.hash(code);
    }
}
