/*
 * Starts a search on the device's magnetic stripe reader and converts the service's result into a
 * CardInfoEntity. execute calls searchCardEx with a bundle of three values when params is
 * non-empty, and otherwise calls the plain searchCard. The callback waits on the ReadCardAction
 * monitor, then claims the shared state the same way the chip card action does, moving it from
 * START_LISTENER to LISTENED. Track data and their check results are copied only when engType is
 * 0.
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
import com.dorsaza.upos.sdk.cardslot.LrcEnum;
import com.dorsaza.upos.sdk.cardslot.OnCardInfoListener;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.mag.MagCardInfoEntity;
import com.dorsaza.upos.uapi.device.reader.mag.MagCardReader;
import com.dorsaza.upos.uapi.device.reader.mag.OnSearchMagCardListener;

import java.util.Map;

/**
 * Starts a magnetic stripe search and reports the tracks once through the owning ReadCardAction's
 * state field.
 */
public class ReadSwipeCardAction extends Action
{
    private final String tag = "ReadSwipeCardAction";

    private int timeout;

    /**
     * A raw Map that, when non-empty, must hold String values under rnd_Val, order_no and
     * mkey_idx.
     */
    private Map params;

    OnCardInfoListener listener;

    ReadCardAction readCardAction;

    public ReadSwipeCardAction(int timeout, OnCardInfoListener listener,
            ReadCardAction readCardAction, Map params)
    {
        this.timeout = timeout;
        this.listener = listener;
        this.readCardAction = readCardAction;
        this.params = params;
    }

    @Override
    public void execute(String jsonString) throws CallServiceException
    {
        try {
            MagCardReader reader = DeviceServiceManager.getInstance().getDeviceService()
                    .getMagCardReader();

            OnSearchMagCardListener.Stub listenerWrapper = new OnSearchMagCardListenerWrapper();
            // A non-empty params must hold mkey_idx as a decimal string. A missing or non-numeric
            // value makes Integer.parseInt throw NumberFormatException, which this method does not
            // catch, and a non-String value throws ClassCastException. For example, "3" is stored
            // in the bundle as the int 3.
            if ((params != null) && (params.size() > 0)) {
                Bundle bundle = new Bundle();
                Log.d("ReadSwipeCardAction", "RANDOMVAL:" + (String) params.get("rnd_Val"));
                bundle.putString("rnd_Val", (String) params.get("rnd_Val"));
                Log.d("ReadSwipeCardAction", "ORDERNO:" + (String) params.get("order_no"));
                bundle.putString("order_no", (String) params.get("order_no"));
                Log.d("ReadSwipeCardAction", "MKEYIDX:" + (String) params.get("mkey_idx") + " toint:" + Integer.parseInt((String) params.get("mkey_idx")));
                bundle.putInt("mkey_idx", Integer.parseInt((String) params.get("mkey_idx")));
                Log.d("ReadSwipeCardAction", "mTimeout:" + this.timeout + " listenerWrapper：" + listenerWrapper + " bundle：" + bundle + " reader:" + reader);
                reader.searchCardEx(listenerWrapper, this.timeout, bundle);
            } else {
                reader.searchCard(listenerWrapper, this.timeout);
            }
            // Whichever search call was used, mRet is null once the search has been started.
            mRet = null;
        } catch (RemoteException e) {
            // The RemoteException is logged and rethrown as a CallServiceException that does not
            // carry the cause.
            Log.d("ReadSwipeCardAction", "search swipe card with remote exception", e);
            throw new CallServiceException();
        }
    }

    class OnSearchMagCardListenerWrapper extends OnSearchMagCardListener.Stub
    {
        OnSearchMagCardListenerWrapper() {
        }

        @Override
        public void onSearchResult(int engType, MagCardInfoEntity info) throws RemoteException {
            Log.d("ReadSwipeCardAction", "sync wait init done");
            // blocks until the owner has finished setting up the listener state
            synchronized (readCardAction) {
                Log.d("ReadSwipeCardAction", "sync init done");
            }
            Log.d("ReadSwipeCardAction", "status is " + readCardAction.state);
            // Any state other than START_LISTENER means the result is either too early or already
            // claimed by another callback, so it is dropped.
            if (readCardAction.state != ReadCardState.START_LISTENER) {
                Log.d("ReadSwipeCardAction", "callback not inited or called");
                return;
            }
            readCardAction.state = ReadCardState.LISTENED;

            CardInfoEntity cardInfo = new CardInfoEntity();
            cardInfo.setActuralEnterType(CardTypeEnum.MAG_CARD);
            // For any non-zero engType, the entity carries only the MAG_CARD type and the SWIPE
            // slot, with no track data.
            if (engType == 0) {
                cardInfo.setTk1(info.getTrack1());
                cardInfo.setTk1ValidResult(toLrcEnum(info.getTrack1Length()));
                cardInfo.setTk2(info.getTrack2());
                cardInfo.setTk2ValidResult(toLrcEnum(info.getTrack2Length()));
                cardInfo.setTk3(info.getTrack3());
                cardInfo.setTk3ValidResult(toLrcEnum(info.getTrack3Length()));
            }
            cardInfo.setmSlotType(CardSlotTypeEnum.SWIPE);
            listener.onCardInfo(engType, cardInfo);
        }

        /**
         * Maps a status code to LrcEnum: 0 gives PASS, 1 gives NOT_PASS and 2 gives NOT_VERIFY.
         * Any other value returns null, and that null is stored in the entity.
         */
        private LrcEnum toLrcEnum(int status) {
            LrcEnum result = null;
            switch (status) {
                case 0:
                    result = LrcEnum.PASS;
                    break;
                case 1:
                    result = LrcEnum.NOT_PASS;
                    break;
                case 2:
                    result = LrcEnum.NOT_VERIFY;
            }

            return result;
        }
    }
}
