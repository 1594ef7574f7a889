// Stand-in for the UPOS SDK's device-service login callback.
package com.dorsaza.upos.sdk.system;

public interface OnServiceStatusListener {

    /** @param status 0 when logged in */
    void onStatus(int status);
}
