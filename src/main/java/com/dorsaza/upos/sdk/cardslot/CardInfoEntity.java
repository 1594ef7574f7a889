/*
 * A plain mutable holder for one card read. The reader side fills it one field at a time through
 * the setters and passes it to OnCardInfoListener.onCardInfo, and each getter returns its value
 * exactly as it was set, with no checks and no defaults.
 */
package com.dorsaza.upos.sdk.cardslot;

/**
 * A card read from one of the slots: the slot and the actual card type, the magnetic tracks with
 * their LRC check results, and the card number when the reader gave one.
 */
public class CardInfoEntity {

    /**
     * Null until setCardNo is called; nothing here derives it from the track data.
     */
    private String cardNo;

    private String tk1;
    private String tk2;
    private String tk3;

    /**
     * Each track keeps its LRC result apart from its text, so a track can be present while its
     * check reads NOT_PASS or NOT_VERIFY; all three results start null.
     */
    private LrcEnum tk1ValidResult;
    private LrcEnum tk2ValidResult;
    private LrcEnum tk3ValidResult;

    /**
     * Null until set; FALL_BACK here marks a chip that could not be read.
     */
    private CardTypeEnum acturalEnterType;

    private CardSlotTypeEnum mSlotType;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTk1() {
        return tk1;
    }

    public void setTk1(String tk1) {
        this.tk1 = tk1;
    }

    public String getTk2() {
        return tk2;
    }

    public void setTk2(String tk2) {
        this.tk2 = tk2;
    }

    public String getTk3() {
        return tk3;
    }

    public void setTk3(String tk3) {
        this.tk3 = tk3;
    }

    public LrcEnum getTk1ValidResult() {
        return tk1ValidResult;
    }

    public void setTk1ValidResult(LrcEnum tk1ValidResult) {
        this.tk1ValidResult = tk1ValidResult;
    }

    public LrcEnum getTk2ValidResult() {
        return tk2ValidResult;
    }

    public void setTk2ValidResult(LrcEnum tk2ValidResult) {
        this.tk2ValidResult = tk2ValidResult;
    }

    public LrcEnum getTk3ValidResult() {
        return tk3ValidResult;
    }

    public void setTk3ValidResult(LrcEnum tk3ValidResult) {
        this.tk3ValidResult = tk3ValidResult;
    }

    public CardTypeEnum getActuralEnterType() {
        return acturalEnterType;
    }

    public void setActuralEnterType(CardTypeEnum acturalEnterType) {
        this.acturalEnterType = acturalEnterType;
    }

    public CardSlotTypeEnum getmSlotType() {
        return mSlotType;
    }

    public void setmSlotType(CardSlotTypeEnum mSlotType) {
        this.mSlotType = mSlotType;
    }

}
