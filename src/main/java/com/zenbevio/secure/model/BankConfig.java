package com.zenbevio.secure.model;

import android.content.Context;

import com.zenbevio.secure.images.BankSupportCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the pay server answers for an order: the session token, the user's saved cards, the
 * supported banks (cached by partner) and the service contacts.
 */
public class BankConfig {
    public String token;
    public String cacheKey;
    public String verifyType;
    public String mobileNo;
    public String servicePhone;
    public String downloadUrl;
    public List<BankCard> cards = new ArrayList<>();
    public List<BankItem> debitList = new ArrayList<>();
    public List<BankItem> creditList = new ArrayList<>();
    public Set<String> debitSuspend;
    public Set<String> creditSuspend;
    public Map<String, String> bankParams = new HashMap<>();

    public static BankConfig parse(Context context, OrderInfo order, JSONObject o) {
        BankConfig config = new BankConfig();
        config.token = o.optString("token");
        config.cacheKey = order.partnerId;
        config.verifyType = o.optString("verify_type", "1");
        config.mobileNo = o.optString("bind_mob");
        config.servicePhone = o.optString("service_phone");
        JSONArray cards = o.optJSONArray("cards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            config.cards.add(BankCard.fromJson(cards.optJSONObject(i)));
        }
        JSONObject params = o.optJSONObject("bank_params");
        if (params != null) {
            for (java.util.Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                config.bankParams.put(key, params.optString(key));
            }
        }
        BankSupportCache.parseSupportBank(context, config, o.optJSONObject("support_bank"));
        return config;
    }
}
