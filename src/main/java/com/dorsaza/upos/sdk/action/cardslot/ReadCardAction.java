/*
 * Starts card reading on the requested slots by building one sub-action per slot, running them in
 * turn and collecting into mRet the set of slot types that the sub-actions returned. Each
 * sub-action receives searchMode, the listener and this instance. The state field goes from
 * LISTENED to START_ACTION when execute begins, and to START_LISTENER once every sub-action has
 * run.
 */
package com.dorsaza.upos.sdk.action.cardslot;

import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.cardslot.sub.ReadIccCardAction;
import com.dorsaza.upos.sdk.action.cardslot.sub.ReadSwipeCardAction;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.CardTypeEnum;
import com.dorsaza.upos.sdk.cardslot.OnCardInfoListener;
import com.dorsaza.upos.sdk.exception.CallServiceException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReadCardAction extends Action {

    /**
     * Public and written from execute: START_ACTION is set outside the lock, and START_LISTENER
     * only inside it after mRet is published.
     */
    public ReadCardState state = ReadCardState.LISTENED;
    private static final String TAG = "ReadCardAction";
    private Set slotTypes;
    private int searchMode;
    private OnCardInfoListener listener;
    private Set cardTypes;
    private Map bundles;

    public ReadCardAction(Set slotTypes, Set cardTypes, int searchMode, OnCardInfoListener listener, Map bundles) {
        this.slotTypes = slotTypes;
        this.searchMode = searchMode;
        this.listener = listener;
        this.cardTypes = cardTypes;
        this.bundles = bundles;
    }

    @Override
    public void execute(String password) throws CallServiceException {
        state = ReadCardState.START_ACTION;
        List list = new ArrayList();
        for (Object obj : slotTypes) {
            CardSlotTypeEnum slotType = (CardSlotTypeEnum) obj;
            switch (slotType) {
                case SWIPE:
                    list.add(new ReadSwipeCardAction(searchMode, listener, this,
                            bundles));
                    break;
                case ICC1:
                case ICC2:
                case ICC3:
                case RF:
                    /*the icc readers are not asked for magnetic cards.*/
                    try {
                        // The caller's cardTypes set is changed in place and shared by every ICC
                        // and RF sub-action. An unmodifiable set throws
                        // UnsupportedOperationException, which is only logged, so those readers
                        // still receive MAG_CARD.
                        cardTypes.remove(CardTypeEnum.MAG_CARD);
                    } catch (UnsupportedOperationException e) {
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                    list.add(new ReadIccCardAction(searchMode, listener, slotType,
                            this.cardTypes, this));
                    break;
            }
        }
        // Holding this object's monitor makes other code that synchronizes on this action wait
        // until every sub-action has executed and mRet and state are set.
        synchronized (this) {
            Set set = new HashSet();
            for (Object obj : list) {
                Action action = (Action) obj;
                action.execute(null);
                // A null result is skipped, and duplicate slot types collapse in the HashSet, so
                // mRet holds each answering slot type once.
                CardSlotTypeEnum cardSlotTypeEnum = (CardSlotTypeEnum) action.getRet();
                if (cardSlotTypeEnum != null)
                    set.add(cardSlotTypeEnum);
            }
            mRet = set;
            state = ReadCardState.START_LISTENER;
        }
    }
}
