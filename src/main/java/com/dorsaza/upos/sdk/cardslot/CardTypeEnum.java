package com.dorsaza.upos.sdk.cardslot;

/**
 * Card types a reader can search for or report. The readers exchange them by their name
 * (toString), e.g. "CPUCARD" in the "CardType" entry of a search result.
 */
public enum CardTypeEnum {
    /**
     * Reader results are matched by constant name, so renaming a constant breaks their parsing.
     */
    MAG_CARD, // magnetic stripe card
    CPUCARD, // contact or contactless CPU card
    M1CARD, // Mifare One card
    FELICA,
    AT24CXX,
    AT88SC102,
    AT88SC1604,
    AT88SC1608,
    SLE44X2,
    SLE44X8,
    FALL_BACK // chip could not be read; fall back to the magnetic stripe
}
