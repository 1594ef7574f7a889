package com.dorsaza.upos.sdk.action.scanner;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

/**
 * Stops the running scan and closes the scanner window. mRet is true afterwards.
 */
public class StopScanAction extends Action {

    public StopScanAction() {
    }

    @Override
    public void execute(String param) throws CallServiceException {
        // Creates the shared scanner if none exists yet, and mRet is true even then.
        InitScanAction.scanner().stopScanner();
        mRet = true;
    }
}
