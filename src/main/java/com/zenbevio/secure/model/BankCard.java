package com.zenbevio.secure.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A bank card: one the user types in, or one saved with the pay server (agreementNo).
 */
public class BankCard implements Parcelable {
    public String acctName;
    public String idType;
    public String cardType;
    public String bankCode;
    public String cardNo;
    public String idNo;
    public String phone;
    public String validDate;
    public String cvv2;
    public String bankName;
    public String branchName;
    public String cardKind = "0";
    public String province;
    public String city;
    public String agreementNo;
    public String defaultFlag = "1";
    public String bankType;

    public static final Parcelable.Creator CREATOR = new BankCardCreator();

    /** A saved card as the pay server lists it. */
    public static BankCard fromJson(JSONObject o) {
        BankCard card = new BankCard();
        card.agreementNo = o.optString("no_agree");
        card.bankCode = o.optString("bank_code");
        card.bankName = o.optString("bank_name");
        card.cardType = o.optString("card_type");
        card.cardNo = o.optString("card_no");
        card.phone = o.optString("bind_mob");
        card.cardKind = o.optString("card_kind", "0");
        card.defaultFlag = o.optString("default_flag", "1");
        return card;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Written in the order BankCardCreator reads. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (String s : new String[]{acctName, idType, cardType, bankCode, cardNo, idNo, phone, validDate, cvv2, bankName,
                branchName, cardKind, province, city}) {
            dest.writeString(s);
        }
    }
}
