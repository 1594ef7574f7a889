/*
 * Stops card searching on the magnetic reader and on ICC readers fetched from the device service
 * by number. It stops either the slots named at construction or, when none were named, the
 * magnetic reader and ICC readers 1 to 7. Slot types map to reader numbers as ICC1 to 1, ICC2 to
 * 2, ICC3 to 3 and RF to 7. A RemoteException is logged and rethrown as CallServiceException. That
 * exception ends the work at once, so readers later in the order are not stopped.
 */
package com.dorsaza.upos.sdk.action.cardslot;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceLocator;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

import java.util.HashSet;
import java.util.Set;

public class StopReadAction extends Action {

    private static final String TAG = "StopReadAction";

    /**
     * Holds a copy of the constructor's set, so later changes to the caller's set do not change
     * which readers are stopped. This set is never null, so only its size decides the branch in
     * execute.
     */
    Set slots = new HashSet();

    /**
     * A null or empty argument leaves the copy empty, which selects the stop-everything branch.
     */
    public StopReadAction(Set slots) {
        if (slots != null && slots.size() > 0){
            this.slots.addAll(slots);
        }
    }

    /**
     * stops searching on the given slots, or on all readers when no slot was given
     */
    @Override
    public void execute(String password) throws CallServiceException {
        try {
            if (slots != null && slots.size() > 0) {
                for (Object obj : slots) {
                    CardSlotTypeEnum slotType = (CardSlotTypeEnum) obj;
                    switch (slotType) {
                        case SWIPE:
                            ServiceLocator.getInstance().getDeviceService().getMagCardReader().stopSearch();
                            break;
                        case ICC1:
                            // A reader that comes back null is skipped rather than called; the
                            // same guard applies to every ICC and RF reader below.
                            IccCardReader iccCardDev1 = ServiceLocator.getInstance().getDeviceService().getIccCardReader(
                                    1);
                            if (iccCardDev1 != null)
                                iccCardDev1.stopSearch();
                            break;
                        case ICC2:
                            IccCardReader iccCardDev2 = ServiceLocator.getInstance().getDeviceService().getIccCardReader(
                                    2);
                            if (iccCardDev2 != null)
                                iccCardDev2.stopSearch();
                            break;
                        case ICC3:
                            IccCardReader iccCardDev3 = ServiceLocator.getInstance().getDeviceService().getIccCardReader(
                                    3);
                            if (iccCardDev3 != null)
                                iccCardDev3.stopSearch();
                            break;
                        // The RF slot is stopped through ICC reader number 7, the same number the
                        // stop-all branch uses.
                        case RF:
                            IccCardReader rfCardReader = ServiceLocator.getInstance().getDeviceService().getIccCardReader(
                                    7);
                            if (rfCardReader != null)
                                rfCardReader.stopSearch();
                            break;
                    }
                }
            } else {
                // Stop-all order is the magnetic reader, then readers 1, 2, 3 and 7, then 4 to 6.
                // No slot type maps to readers 4 to 6, so they are stopped only in this branch,
                // and all three are fetched before any of them is stopped.
                ServiceLocator.getInstance().getDeviceService().getMagCardReader().stopSearch();
                IccCardReader iccCardDev1 = ServiceLocator.getInstance().getDeviceService().getIccCardReader(1);
                if (iccCardDev1 != null)
                    iccCardDev1.stopSearch();
                IccCardReader iccCardDev2 = ServiceLocator.getInstance().getDeviceService().getIccCardReader(2);
                if (iccCardDev2 != null)
                    iccCardDev2.stopSearch();
                IccCardReader iccCardDev3 = ServiceLocator.getInstance().getDeviceService().getIccCardReader(3);
                if (iccCardDev3 != null)
                    iccCardDev3.stopSearch();
                IccCardReader rfCardReader = ServiceLocator.getInstance().getDeviceService().getIccCardReader(7);
                if (rfCardReader != null)
                    rfCardReader.stopSearch();
                /*readers of slots 4 to 6*/
                IccCardReader slot4IccCardReader =
                        ServiceLocator.getInstance().getDeviceService().getIccCardReader(4);
                IccCardReader slot5IccCardReader =
                        ServiceLocator.getInstance().getDeviceService().getIccCardReader(5);
                IccCardReader slot6IccCardReader =
                        ServiceLocator.getInstance().getDeviceService().getIccCardReader(6);
                if (slot4IccCardReader != null)
                    slot4IccCardReader.stopSearch();
                if (slot5IccCardReader != null)
                    slot5IccCardReader.stopSearch();
                if (slot6IccCardReader != null)
                    slot6IccCardReader.stopSearch();
            }
        } catch (RemoteException re) {
            // Logged at debug level, unlike the error-level logging of the other actions, before
            // the same conversion to CallServiceException.
            Log.d(TAG, "stopsearch with remote exception", re);
            throw new CallServiceException();
        }
    }
}
