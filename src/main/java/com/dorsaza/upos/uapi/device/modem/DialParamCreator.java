package com.dorsaza.upos.uapi.device.modem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds DialParam from a parcel; fields must be read in exactly the order the writer wrote
 * them, or every later value shifts.
 */
class DialParamCreator implements Parcelable.Creator<DialParam> {
	@Override
	public DialParam createFromParcel(Parcel parcel) {
		return readParam(parcel);
	}

	@Override
	public DialParam[] newArray(int i) {
		return createParamArray(i);
	}

	public DialParam readParam(Parcel src) {
		DialParam localParam = new DialParam();
		localParam.phoneNumber = src.readString();
		localParam.outsideLineNumber = src.readString();
		localParam.extensionNumber = src.readString();
		// booleans are written as 1/0
		localParam.detectDialTone = (src.readInt() == 1);
		localParam.dialMode = src.readString();
		localParam.timeout = src.readInt();
		localParam.redialTimes = src.readInt();
		return localParam;
	}

	/**
	 * Array contents start as null; the framework fills them afterwards.
	 */
	public DialParam[] createParamArray(int paramInt) {
		return new DialParam[paramInt];
	}
}
