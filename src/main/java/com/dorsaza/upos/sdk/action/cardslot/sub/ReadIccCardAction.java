/*
 * Starts a search for a chip or contactless card on one reader and turns the service's result into
 * a CardInfoEntity for the caller's listener. The constructor turns the requested card type set
 * into an array of names. execute maps the slot to a reader index, fetches that reader from the
 * device service and starts searchCard with a wrapper callback. When the callback runs, it waits
 * on the monitor of the shared ReadCardAction and goes on only while that action's state is
 * START_LISTENER. It then sets the state to LISTENED, so any later callback that checks the state
 * returns without reporting.
 */
package com.dorsaza.upos.sdk.action.cardslot.sub;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.cardslot.ReadCardAction;
import com.dorsaza.upos.sdk.action.cardslot.ReadCardState;
import com.dorsaza.upos.sdk.action.service.DeviceServiceManager;
import com.dorsaza.upos.sdk.cardslot.CardInfoEntity;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.CardTypeEnum;
import com.dorsaza.upos.sdk.cardslot.OnCardInfoListener;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.utils.common.ByteUtils;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;
import com.dorsaza.upos.uapi.device.reader.icc.OnSearchIccCardListener;

import java.util.Iterator;
import java.util.Set;

public class ReadIccCardAction extends Action
{
    private final String tag = "ReadInsertCardAction";

    private int timeout;

    private CardSlotTypeEnum slotType;

    ReadCardAction readCardAction;

    /**
     * Holds the toString names of the requested card types, in the set's iteration order; it is
     * passed unchanged to searchCard.
     */
    private String[] cardTypes;

    OnCardInfoListener listener;

    /**
     * cardType is a raw Set whose elements must be CardTypeEnum, because any other element throws
     * ClassCastException at the cast below. A null set throws NullPointerException at size(), and
     * an empty set gives a zero-length array.
     */
    public ReadIccCardAction(int timeout, OnCardInfoListener listener, CardSlotTypeEnum slotType,
            Set cardType, ReadCardAction readCardAction)
    {
        this.timeout = timeout;
        this.listener = listener;
        this.readCardAction = readCardAction;
        this.slotType = slotType;
        // The array is sized before the loop, so i runs from 0 to size-1. For example, a set of
        // M1CARD and CPUCARD gives a length-2 array holding their two toString values.
        cardTypes = new String[cardType.size()];
        int i = 0;

        for (Iterator iterator = cardType.iterator(); iterator.hasNext();) {
            CardTypeEnum cte = (CardTypeEnum) iterator.next();
            cardTypes[i] = cte.toString();
            Log.d("ReadInsertCardAction", "mCardType:" + cardTypes[i]);
            i++;
        }
        Log.d("ReadInsertCardAction", "mCardTypes size:" + cardTypes.length);
    }

    /**
     * The four reader cases differ only in the index passed to getIccCardReader: ICC1 uses 1, ICC2
     * uses 2, ICC3 uses 3 and RF uses 7.
     */
    @Override
    public void execute(String jsonString) throws CallServiceException
    {
        try {
            // mRet is reset so a value from an earlier run does not remain. After searchCard is
            // called it stays null, which means a search was started, not that a card was found.
            mRet = null;
            int reader = -1;
            IccCardReader iccCardReader = null;
            switch (slotType) {
                case ICC1:
                    reader = 1;
                    iccCardReader = DeviceServiceManager.getInstance().getDeviceService().getIccCardReader(reader);
                    // When the service returns no reader for this index, no search is started and
                    // mRet is set to the requested slot type instead.
                    if (iccCardReader != null) {
                        iccCardReader.searchCard(
                                new OnSearchIccCardListenerWrapper(iccCardReader, slotType),
                                timeout, cardTypes);
                    } else
                        mRet = this.slotType;
                    break;
                case ICC2:
                    reader = 2;
                    iccCardReader = DeviceServiceManager.getInstance().getDeviceService().getIccCardReader(reader);
                    if (iccCardReader != null) {
                        iccCardReader.searchCard(
                                new OnSearchIccCardListenerWrapper(iccCardReader, slotType),
                                timeout, cardTypes);
                    } else
                        mRet = this.slotType;
                    break;
                case ICC3:
                    reader = 3;
                    iccCardReader = DeviceServiceManager.getInstance().getDeviceService().getIccCardReader(reader);
                    if (iccCardReader != null) {
                        iccCardReader.searchCard(
                                new OnSearchIccCardListenerWrapper(iccCardReader, slotType),
                                timeout, cardTypes);
                    } else
                        mRet = this.slotType;
                    break;
                case RF:
                    reader = 7;
                    iccCardReader = DeviceServiceManager.getInstance().getDeviceService().getIccCardReader(reader);
                    if (iccCardReader != null) {
                        iccCardReader.searchCard(
                                new OnSearchIccCardListenerWrapper(iccCardReader, slotType),
                                timeout, cardTypes);
                    } else
                        mRet = this.slotType;
                    break;
                // Any other slot type only logs an error, and mRet stays null, the same value as a
                // started search.
                default:
                    Log.e("ReadInsertCardAction",
                            "error ic slot type : " + this.slotType);
                    break;

            }
        } catch (RemoteException e) {
            // A RemoteException from fetching the reader or starting the search is logged and
            // rethrown as a CallServiceException that does not carry the cause.
            Log.d("ReadInsertCardAction", "searchcard with remote exception", e);
            throw new CallServiceException();
        }
    }

    /**
     * Keeps the reader and slot it was created for, so the callback can mark that reader active
     * and label the card info with the slot.
     */
    class OnSearchIccCardListenerWrapper extends OnSearchIccCardListener.Stub
    {
        private IccCardReader reader;

        private CardSlotTypeEnum slotType;

        public OnSearchIccCardListenerWrapper(IccCardReader iccCardReader, CardSlotTypeEnum slotType)
        {
            this.reader = iccCardReader;
            this.slotType = slotType;
        }

        @Override
        public void onSearchResult(int engType, Bundle outMap) throws RemoteException {
            Log.d("ReadInsertCardAction", "sync wait init done");
            // blocks until the owner has finished setting up the listener state
            synchronized (readCardAction) {
                Log.d("ReadInsertCardAction", "sync init done");
            }
            // This check runs after the monitor is released. Any state other than START_LISTENER,
            // whether the listener is not yet set up or another callback already set LISTENED,
            // drops this result without calling the listener.
            if (readCardAction.state != ReadCardState.START_LISTENER) {
                Log.d("ReadInsertCardAction", "callback not inited or called");
                return;
            }
            readCardAction.state = ReadCardState.LISTENED;
            // Registers this reader as the active one in DeviceServiceManager before the listener
            // hears about the card.
            DeviceServiceManager.getInstance().setActiveReader(reader);
            CardInfoEntity cardInfo = new CardInfoEntity();
            CardTypeEnum actualCardTypeEnum = null;

            // A missing bundle, or a bundle without a CardType string, is treated as FALL_BACK.
            if ((outMap == null) || (outMap.getString("CardType") == null)) {
                actualCardTypeEnum = CardTypeEnum.FALL_BACK;
            } else {
                // The CardType string is compared with each listed enum's toString. For example, a
                // value equal to CardTypeEnum.M1CARD.toString() gives M1CARD. A name that matches
                // none of them leaves actualCardTypeEnum null, and that null is stored in
                // cardInfo.
                if (outMap.getString("CardType").equals(
                        CardTypeEnum.AT24CXX.toString()))
                    actualCardTypeEnum = CardTypeEnum.AT24CXX;
                else if (outMap.getString("CardType").equals(
                        CardTypeEnum.AT88SC102.toString()))
                    actualCardTypeEnum = CardTypeEnum.AT88SC102;
                else if (outMap.getString("CardType").equals(
                        CardTypeEnum.AT88SC1604.toString()))
                    actualCardTypeEnum = CardTypeEnum.AT88SC1604;
                else if (outMap.getString("CardType").equals(
                        CardTypeEnum.AT88SC1608.toString()))
                    actualCardTypeEnum = CardTypeEnum.AT88SC1608;
                else if (outMap.getString("CardType").equals(
                        CardTypeEnum.CPUCARD.toString()))
                    actualCardTypeEnum = CardTypeEnum.CPUCARD;
                else if (outMap.getString("CardType").equals(
                        CardTypeEnum.FALL_BACK.toString()))
                    actualCardTypeEnum = CardTypeEnum.FALL_BACK;
                else if (outMap.getString("CardType").equals(
                        CardTypeEnum.FELICA.toString()))
                    actualCardTypeEnum = CardTypeEnum.FELICA;
                else if (outMap.getString("CardType").equals(
                        CardTypeEnum.M1CARD.toString()))
                    actualCardTypeEnum = CardTypeEnum.M1CARD;
                else if (outMap.getString("CardType").equals(
                        CardTypeEnum.SLE44X2.toString()))
                    actualCardTypeEnum = CardTypeEnum.SLE44X2;
                else if (outMap.getString("CardType").equals(
                        CardTypeEnum.SLE44X8.toString()))
                    actualCardTypeEnum = CardTypeEnum.SLE44X8;
            }
            // The m1_sn bytes are turned into a string with ByteUtils.ascii2Str. Without that key,
            // the card number is left unset.
            if ((outMap != null) && (outMap.getByteArray("m1_sn") != null)) {
                cardInfo.setCardNo(ByteUtils.ascii2Str(outMap.getByteArray("m1_sn")));
            }
            cardInfo.setActuralEnterType(actualCardTypeEnum);
            cardInfo.setmSlotType(slotType);
            // engType from the service is passed through unchanged, along with the entity labelled
            // with this wrapper's slot.
            listener.onCardInfo(engType, cardInfo);
        }
    }
}
