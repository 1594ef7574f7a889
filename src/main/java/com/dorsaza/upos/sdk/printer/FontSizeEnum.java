package com.dorsaza.upos.sdk.printer;

/**
 * Font sizes of the built-in printer.
 */
public enum FontSizeEnum {
    SMALL,
    /**
     * MIDDLE is the size a new FontConfig uses.
     */
    MIDDLE,
    BIG
}
