package com.dorsaza.upos.sdk.action.scanner;

import android.content.Context;
import android.os.Bundle;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.scanner.innerscanner.InnerScanner;
import com.renmenex.thor.okhttputils.utils.GetApplication;

/**
 * Hands the scanner parameters to the camera scanner. mRet is true once they are set.
 */
public class InitScanAction extends Action {

    private static InnerScanner innerScanner;

    private Bundle bundle;

    public InitScanAction(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        // Creates the shared scanner on first use, so this throws when no application context
        // exists yet.
        scanner().initScannerParam(bundle);
        mRet = true;
    }

    /**
     * The camera scanner shared by the scanner actions. It is created on first use with the
     * application context, so one scan at a time runs in the process.
     */
    static synchronized InnerScanner scanner() throws CallServiceException {
        // Created once under the class lock. Later calls reuse it and never pick up another
        // context.
        if (innerScanner == null) {
            Context context = GetApplication.get();
            if (context == null) {
                throw new CallServiceException();
            }
            InnerScanner scanner = new InnerScanner();
            scanner.initScannerContext(context);
            // Published only after initScannerContext returns, so a failing init leaves null and
            // the next call retries.
            innerScanner = scanner;
        }
        return innerScanner;
    }
}
