package com.dorsaza.upos.sdk.printer;

/**
 * Whether text is printed bold.
 */
public enum BoldEnum {
    /**
     * BOLD and NOT_BOLD are the only two states. FontConfig defaults to NOT_BOLD.
     */
    BOLD,
    NOT_BOLD
}
