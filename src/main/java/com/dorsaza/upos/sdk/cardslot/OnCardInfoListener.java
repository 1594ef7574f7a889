package com.dorsaza.upos.sdk.cardslot;

/**
 * Receives the card read by a card-slot search.
 */
public interface OnCardInfoListener {

    /**
     * @param resultCode result code of the reader, 0 when the card was read
     * @param cardInfo   what was read from the card
     */
    void onCardInfo(int resultCode, CardInfoEntity cardInfo);
}
