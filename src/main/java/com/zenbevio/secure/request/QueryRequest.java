package com.zenbevio.secure.request;

import android.content.Context;

import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.model.PaymentSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the pay server which banks issue cards starting with a card number's first digits (args:
 * those digits, the query kind).
 */
public abstract class QueryRequest extends BaseRequestTask {
    public String bin = "";

    public QueryRequest(Context context, PaymentSession session, int progress) {
        super(context, session, null);
    }

    @Override
    public void start(String... args) {
        bin = args[0];
        super.start(args);
    }

    @Override
    protected String action() {
        return "bankcardbin";
    }

    @Override
    protected void putParams(JSONObject request) throws Exception {
        request.put("card_no", bin);
        request.put("flag_query", args.length > 1 ? args[1] : "");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onQueryStart();
    }

    /** True once a newer query replaced this one. */
    public boolean isStale() {
        return isCancelled();
    }

    @Override
    protected void onJsonResponse(JSONObject json) {
        JSONArray list = json.optJSONArray("bank_list");
        List<BankItem> banks = null;
        if ("0000".equals(json.optString("ret_code")) && list != null) {
            banks = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                banks.add(BankItem.fromJson(list.optJSONObject(i)));
            }
        }
        onQueryResult(banks, bin);
    }

    public abstract void onQueryStart();

    public abstract void onQueryResult(List banks, String bin);
}
