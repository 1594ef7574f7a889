// Stand-in for the UPOS SDK's system manager, which logs the app in to the terminal's device
// service. The login always succeeds at once.
package com.dorsaza.upos.sdk.system;

import android.content.Context;
import android.os.Bundle;

import com.dorsaza.upos.sdk.action.base.ActionStatus;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.base.ServiceLocator;
import com.dorsaza.upos.sdk.exception.SdkException;

public class BaseSystemManager {

    private static final BaseSystemManager INSTANCE = new BaseSystemManager();

    private BaseSystemManager() {
    }

    public static BaseSystemManager getInstance() {
        return INSTANCE;
    }

    /** Logs in and reports status 0 to the listener before returning. */
    public void deviceServiceLogin(Context context, Bundle bundle, String appId,
            OnServiceStatusListener listener) throws SdkException {
        if (context == null || listener == null) {
            throw new SdkException();
        }
        ServiceLocator.setMainAction(new MainAction(ActionStatus.LOGINED));
        listener.onStatus(0);
    }
}
