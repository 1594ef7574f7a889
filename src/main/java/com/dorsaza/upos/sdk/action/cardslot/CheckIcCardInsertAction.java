/*
 * Asks the ICC card checker held by ServiceLocator whether a card is present and stores the answer
 * in mRet, with false when no checker is available.
 */
package com.dorsaza.upos.sdk.action.cardslot;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceLocator;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class CheckIcCardInsertAction extends Action {

    private static final String TAG = "CheckIcCardInsertAction";

    public CheckIcCardInsertAction() {}

    @Override
    public void execute(String password) throws CallServiceException {

        if(ServiceLocator.getInstance().getIccCardChecker() != null) {
            try{
                mRet = ServiceLocator.getInstance().getIccCardChecker().isCardExists();
            } catch (RemoteException re) {
                Log.e(TAG, "iccardexists with remote exception", re);
                // The remote failure is logged and rethrown as CallServiceException before mRet is
                // assigned, so mRet keeps its earlier value.
                throw new CallServiceException();
            }
        } else {
            mRet = false;
        }
    }

}
