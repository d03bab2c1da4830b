/*
 * Rebuilds a BankCard from a Parcel by reading fourteen strings in a fixed order. That order must
 * match the one in which the card wrote them, because parcel values carry no names and a shift
 * would put values into the wrong fields.
 */
package com.zenbevio.secure.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BankCardCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return readBankCard(source);
	}

	public BankCard readBankCard(Parcel source) {
		BankCard obj = new BankCard();
		obj.acctName = source.readString();
		obj.idType = source.readString();
		obj.cardType = source.readString();
		obj.bankCode = source.readString();
		obj.cardNo = source.readString();
		obj.idNo = source.readString();
		obj.phone = source.readString();
		obj.validDate = source.readString();
		obj.cvv2 = source.readString();
		obj.bankName = source.readString();
		obj.branchName = source.readString();
		obj.cardKind = source.readString();
		obj.province = source.readString();
		obj.city = source.readString();
		return obj;
	}

	public BankCard[] newBankCardArray(int size) {
		return null;
	}

	@Override
	public Object[] newArray(int size) {
		return newBankCardArray(size);
	}
}
