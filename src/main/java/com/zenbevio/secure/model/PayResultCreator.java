/*
 * Rebuilds a PayResult from the single string written by writeToParcel, so ret_code and ret_msg
 * are parsed again from the raw JSON.
 */
package com.zenbevio.secure.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PayResultCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return readPayResult(source);
	}

	public PayResult readPayResult(Parcel source) {
		return new PayResult(source.readString());
	}

	public PayResult[] newPayResultArray(int size) {
		return null;
	}

	@Override
	public Object[] newArray(int size) {
		return newPayResultArray(size);
	}
}
