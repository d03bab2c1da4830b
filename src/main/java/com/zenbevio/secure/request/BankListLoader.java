package com.zenbevio.secure.request;

import android.content.Context;

import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.model.PaymentSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the banks the pay server supports for the order (and the bank code given).
 */
public abstract class BankListLoader extends BaseRequestTask {
    private final String bankCode;

    public BankListLoader(Context context, String progressMessage, PaymentSession session, String bankCode) {
        super(context, session, progressMessage);
        this.bankCode = bankCode;
    }

    @Override
    protected String action() {
        return "banklist";
    }

    @Override
    protected void putParams(JSONObject request) throws Exception {
        request.put("bank_code", bankCode);
    }

    @Override
    public void onSuccess(JSONObject json) {
        List<BankItem> banks = new ArrayList<>();
        JSONArray list = json.optJSONArray("bank_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            banks.add(BankItem.fromJson(list.optJSONObject(i)));
        }
        onLoaded(banks);
    }

    public abstract void onLoaded(List banks);
}
