package com.dorsaza.upos.sdk.action.base;

/**
 * Status of the SDK's main action. Only a main action in LOGINED may use the device service.
 */
public enum ActionStatus {
    /**
     * The one status that allows calls to the device service.
     */
    LOGINED // logged in to the device service
}
