package com.dorsaza.upos.sdk.printer;

/**
 * Unit in which a paper feed is counted.
 */
public enum FeedUnitEnum {
    /**
     * The only unit, and the one FeedCount uses by default.
     */
    LINE // text lines
}
