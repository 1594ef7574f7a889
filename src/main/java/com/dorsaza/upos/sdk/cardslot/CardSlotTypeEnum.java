package com.dorsaza.upos.sdk.cardslot;

/**
 * Card slots of the terminal: the magnetic stripe reader, three contact chip slots and the
 * contactless (RF) reader.
 */
public enum CardSlotTypeEnum {
    /**
     * Declaration order fixes the ordinals, so add new slots at the end.
     */
    SWIPE,
    ICC1,
    ICC2,
    ICC3,
    RF
}
