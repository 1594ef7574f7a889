/*
 * Rebuilds DialParam objects from a Parcel for Android's Parcelable machinery; createFromParcel
 * delegates to readParam, and newArray to createParamArray, which returns an array of nulls.
 */
package com.dorsaza.upos.uapi.device.modem;

import android.os.Parcel;
import android.os.Parcelable;

class DialParamCreator implements Parcelable.Creator<DialParam> {
	@Override
	public DialParam createFromParcel(Parcel parcel) {
		return readParam(parcel);
	}

	@Override
	public DialParam[] newArray(int size) {
		return createParamArray(size);
	}

	/**
	 * Parcel reads are positional, so these reads must keep the exact order and types in which the
	 * fields were written, or every later field is misread.
	 */
	public DialParam readParam(Parcel src) {
		DialParam param = new DialParam();
		param.phoneNumber = src.readString();
		param.outsideLineNumber = src.readString();
		param.extensionNumber = src.readString();
		// booleans are written as 1/0
		param.detectDialTone = (src.readInt() == 1);
		param.dialMode = src.readString();
		param.timeout = src.readInt();
		param.redialTimes = src.readInt();
		return param;
	}

	public DialParam[] createParamArray(int size) {
		return new DialParam[size];
	}
}
