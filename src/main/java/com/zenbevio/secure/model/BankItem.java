package com.zenbevio.secure.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A bank and card type the pay server supports; bankPara holds the flags of the rows its cards
 * need (index 1 name, 5 expiry and CVV2, 6 ID).
 */
public class BankItem implements Parcelable {
    public String bankCode = "";
    public String bankName = "";
    public String cardType = "";
    public String bankPara = "";
    public String creditFlag = "0";
    public String suspendFlag = "0";
    public String cardLength = "";

    public static final Parcelable.Creator CREATOR = new BankItemCreator();

    public BankItem() {
    }

    BankItem(Parcel in) {
        bankCode = in.readString();
        bankName = in.readString();
        cardType = in.readString();
        bankPara = in.readString();
        creditFlag = in.readString();
        suspendFlag = in.readString();
        cardLength = in.readString();
    }

    public static BankItem fromJson(JSONObject o) {
        BankItem bank = new BankItem();
        bank.bankCode = o.optString("bank_code");
        bank.bankName = o.optString("bank_name");
        bank.cardType = o.optString("card_type");
        bank.bankPara = o.optString("bank_para");
        bank.cardLength = o.optString("card_length");
        bank.creditFlag = "1".equals(bank.cardType) ? "1" : "0";
        return bank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (String s : new String[]{bankCode, bankName, cardType, bankPara, creditFlag, suspendFlag, cardLength}) {
            dest.writeString(s);
        }
    }
}
