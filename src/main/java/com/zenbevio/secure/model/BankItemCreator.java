/*
 * Parcel creator for BankItem that leaves all field reading to the BankItem(Parcel) constructor,
 * so the read order is kept in that class.
 */
package com.zenbevio.secure.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BankItemCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return readBankItem(source);
	}

	public BankItem readBankItem(Parcel source) {
		return new BankItem(source);
	}

	public BankItem[] newBankItemArray(int size) {
		return new BankItem[size];
	}

	@Override
	public Object[] newArray(int size) {
		return newBankItemArray(size);
	}

}
