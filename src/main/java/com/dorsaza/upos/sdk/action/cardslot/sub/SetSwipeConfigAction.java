/*
 * Fetches the magnetic stripe reader and, when the config holds a Boolean under lrc_check, passes
 * it to setIsCheckLrc. Each remote call has its own try block, so the log tells whether fetching
 * the reader or setting the flag failed, and both failures become CallServiceException. mRet is
 * not set here.
 */
package com.dorsaza.upos.sdk.action.cardslot.sub;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.service.DeviceServiceManager;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.mag.MagCardReader;

public class SetSwipeConfigAction extends Action
{
    private static final String TAG = "SetSwipeConfigAction";

    private Bundle config;

    public SetSwipeConfigAction(Bundle config)
    {
        this.config = config;
    }

    @Override
    public void execute(String jsonString) throws CallServiceException {
        MagCardReader reader = null;

        try {
            reader = DeviceServiceManager.getInstance().getDeviceService()
                    .getMagCardReader();
        } catch (RemoteException e) {
            Log.e("SetSwipeConfigAction", "getmagcardread with remote exception", e);
            throw new CallServiceException();
        }

        // config must not be null. A value under lrc_check that is not a Boolean throws
        // ClassCastException, and an absent key leaves the reader's setting unchanged.
        Boolean lrcCheck = (Boolean) this.config.get("lrc_check");

        if (lrcCheck != null)
            try {
                reader.setIsCheckLrc(lrcCheck);
            } catch (RemoteException e) {
                Log.e("SetSwipeConfigAction", "setischecklrc with remote exception", e);
                throw new CallServiceException();
            }
    }
}
