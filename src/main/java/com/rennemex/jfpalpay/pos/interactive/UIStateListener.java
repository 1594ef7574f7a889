/*
 * Callbacks for one card read: type and waiting-state updates, the raw read result via complete,
 * failures via error.
 */
package com.rennemex.jfpalpay.pos.interactive;

public interface UIStateListener {
    void complete(String cardWithoutEncryption, String terminalInfo, String trkData, String rndNum, String icData, String icTlv);

    void error(String errCode, String errMsg);

    void updateUIForSCType(String cardType);

    void updateUIForWaitSwipeCard();
}
