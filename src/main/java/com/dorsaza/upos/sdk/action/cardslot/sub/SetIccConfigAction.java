/*
 * Applies a configuration Bundle to one chip reader chosen by slot and records whether the service
 * accepted it. Slots map to reader indexes as ICC1 to 1, ICC2 to 2, ICC3 to 3 and RF to 7. mRet
 * starts as false and becomes the result of setupReaderConfig only when the reader exists, so a
 * missing reader and an unsupported slot both report false. A RemoteException is logged and
 * rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.cardslot.sub;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.service.DeviceServiceManager;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class SetIccConfigAction extends Action
{
    private static final String TAG = "SetIccConfigAction";

    /**
     * Passed to the reader's setupReaderConfig unchanged.
     */
    private Bundle config;

    private CardSlotTypeEnum slotType;

    public SetIccConfigAction(CardSlotTypeEnum slotType, Bundle config)
    {
        this.config = config;
        this.slotType = slotType;
    }

    @Override
    public void execute(String jsonParam) throws CallServiceException {
        try {
            // Set before the switch so every path that does not reach setupReaderConfig still
            // leaves a Boolean result of false.
            mRet = Boolean.valueOf(false);
            int readerType = -1;
            IccCardReader icReader = null;
            switch (this.slotType) {
                case ICC1:
                    readerType = 1;
                    icReader = DeviceServiceManager.getInstance().getDeviceService().getIccCardReader(readerType);
                    if (icReader != null) {
                        mRet = Boolean.valueOf(icReader.setupReaderConfig(this.config));
                    }
                    break;
                case ICC2:
                    readerType = 2;
                    icReader = DeviceServiceManager.getInstance().getDeviceService().getIccCardReader(readerType);
                    if (icReader != null) {
                        mRet = Boolean.valueOf(icReader.setupReaderConfig(this.config));
                    }
                    break;
                case ICC3:
                    readerType = 3;
                    icReader = DeviceServiceManager.getInstance().getDeviceService().getIccCardReader(readerType);
                    if (icReader != null) {
                        mRet = Boolean.valueOf(icReader.setupReaderConfig(this.config));
                    }
                    break;
                case RF:
                    readerType = 7;
                    icReader = DeviceServiceManager.getInstance().getDeviceService().getIccCardReader(readerType);
                    if (icReader != null) {
                        mRet = Boolean.valueOf(icReader.setupReaderConfig(this.config));
                    }
                    break;
                // Any slot other than the four reader slots only logs, and mRet stays false.
                default:
                    Log.e("SetIccConfigAction",
                            "error card type in set ic config : " + this.slotType);
            }
        } catch (RemoteException e) {
            Log.e("SetIccConfigAction", "ic setconfig with remote exception", e);
            throw new CallServiceException();
        }
    }
}
