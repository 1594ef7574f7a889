package com.dorsaza.upos.sdk.action;

import com.dorsaza.upos.sdk.exception.CallServiceException;

/**
 * Base of the SDK actions. A subclass does its work in execute and leaves its result in mRet,
 * which callers read through getRet once execute has returned.
 */
public abstract class Action {

    /**
     * Result of the last execute; null until a subclass sets it.
     */
    protected Object mRet;

    public Action() {
    }

    /**
     * Runs the action.
     *
     * @param param optional argument of the action; the actions called with null ignore it
     * @throws CallServiceException when a call to the device service fails
     */
    public abstract void execute(String param) throws CallServiceException;

    /**
     * Returns mRet as the last execute left it. Read it only after execute has returned.
     */
    public Object getRet() {
        return mRet;
    }
}
