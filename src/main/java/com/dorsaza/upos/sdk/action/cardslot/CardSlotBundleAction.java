/*
 * Applies per-slot configuration bundles by handing each map entry to a sub-action chosen by its
 * slot type. mRet then reports whether every ICC or RF configuration succeeded. Map keys must be
 * CardSlotTypeEnum and values Bundle. Swipe configuration results are never folded into mRet.
 */
package com.dorsaza.upos.sdk.action.cardslot;

import android.os.Bundle;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.cardslot.sub.SetIccConfigAction;
import com.dorsaza.upos.sdk.action.cardslot.sub.SetSwipeConfigAction;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;

import java.util.Map;

public class CardSlotBundleAction extends Action {

    private Map slotBundles;

    public CardSlotBundleAction(Map slotBundles) {
        this.slotBundles = slotBundles;
    }

    @Override
    public void execute(String password) throws CallServiceException {
        // mRet starts true, and only a failed ICC or RF configuration turns it false, so an empty
        // map leaves it true.
        mRet = true;
        for (Object obj : slotBundles.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            CardSlotTypeEnum drivertype = (CardSlotTypeEnum) entry.getKey();
            // A key of another type fails the cast with ClassCastException, and a null key throws
            // NullPointerException at the switch.
            switch (drivertype) {
                case SWIPE:
                    new SetSwipeConfigAction((Bundle) entry.getValue()).execute(null);
                    break;
                case ICC1:
                case ICC2:
                case ICC3:
                case RF:
                    Action action = new SetIccConfigAction((CardSlotTypeEnum) entry.getKey(),
                            (Bundle) entry.getValue());
                    action.execute(null);
                    // The sub-action's result is unboxed from Boolean, and a single false marks
                    // the whole action failed without stopping the remaining entries.
                    boolean flag = (Boolean) action.getRet();
                    if (!flag)
                        mRet = false;
                    break;
            }
        }
    }

}
