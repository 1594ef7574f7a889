/*
 * Carries modem dial settings across a binder call as public fields; writeToParcel flattens them
 * and CREATOR rebuilds them on the other side.
 */
package com.dorsaza.upos.uapi.device.modem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Modem dial parameters. writeToParcel writes the fields in the order DialParamCreator reads them:
 * phoneNumber, outsideLineNumber, extensionNumber, detectDialTone (1/0), dialMode, timeout,
 * redialTimes.
 */
public class DialParam implements Parcelable {

    /**
     * Parcelable lookup finds this field by name, so it must stay public static and named CREATOR.
     */
    public static final Parcelable.Creator<DialParam> CREATOR = new DialParamCreator();

    public String phoneNumber;

    public String outsideLineNumber;

    public String extensionNumber;

    public boolean detectDialTone;

    public String dialMode;

    public int timeout;

    public int redialTimes;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
        dest.writeString(outsideLineNumber);
        dest.writeString(extensionNumber);
        // The flag is sent as an int, so the reading side has to turn it back into a boolean at
        // this same position.
        dest.writeInt(detectDialTone ? 1 : 0);
        dest.writeString(dialMode);
        dest.writeInt(timeout);
        dest.writeInt(redialTimes);
    }
}
