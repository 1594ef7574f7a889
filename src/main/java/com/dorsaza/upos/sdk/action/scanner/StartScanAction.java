package com.dorsaza.upos.sdk.action.scanner;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.scanner.ScanListenerDispatcher;

/**
 * Starts one scan of at most timeout; the result goes to the dispatcher. mRet is true when the scan
 * started and false when another scan is still running.
 */
public class StartScanAction extends Action {

    private int timeout;

    private ScanListenerDispatcher listener;

    public StartScanAction(int timeout, ScanListenerDispatcher listener) {
        this.timeout = timeout;
        this.listener = listener;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        // Stores startScanner's boolean as is. The shared scanner is created here when no
        // InitScanAction ran before.
        mRet = InitScanAction.scanner().startScanner(timeout, listener);
    }
}
