package com.dorsaza.upos.sdk.cardslot;

/**
 * Result of the LRC check of one magnetic track.
 */
public enum LrcEnum {
    /**
     * Order matches the magnetic reader's track status 0, 1, 2.
     */
    PASS, // check passed
    NOT_PASS, // check failed
    NOT_VERIFY // not checked
}
