// Stand-in for the UPOS SDK's main action, the device-service login session that
// ServiceLocator.getMainAction returns once BaseSystemManager has logged in.
package com.dorsaza.upos.sdk.action.base;

public class MainAction {

    private final ActionStatus status;

    public MainAction(ActionStatus status) {
        this.status = status;
    }

    public ActionStatus getStatus() {
        return status;
    }
}
