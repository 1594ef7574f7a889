package com.dorsaza.upos.sdk.exception;

/**
 * Thrown when the SDK is used before it has logged in to the device service, or with invalid
 * arguments.
 */
public class SdkException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps no message or cause, so only the stack trace shows where it arose.
     */
    public SdkException() {
        super();
    }
}
