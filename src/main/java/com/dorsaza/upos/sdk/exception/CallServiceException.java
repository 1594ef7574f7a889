package com.dorsaza.upos.sdk.exception;

/**
 * Thrown when a call to the remote device service fails.
 */
public class CallServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries no message or cause; only the stack trace shows the failing call.
     */
    public CallServiceException() {
        super();
    }
}
