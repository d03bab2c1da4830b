package com.zenbevio.secure.request;

import android.content.Context;

import com.zenbevio.secure.model.BankItem;
import com.zenbevio.secure.model.PaymentSession;

import org.json.JSONObject;

/**
 * Pays the order with a typed-in card of a known bank in one step (args: card no., holder name,
 * ID no., mobile, expiry, CVV2, SMS code). A cancelled request ends in onAbort.
 */
public abstract class PayRequestTask extends BaseRequestTask {
    protected final BankItem bank;

    public PayRequestTask(Context context, PaymentSession session, String progressMessage, BankItem bank) {
        super(context, session, progressMessage);
        this.bank = bank;
    }

    @Override
    protected String action() {
        return "pay";
    }

    @Override
    protected void putParams(JSONObject request) throws Exception {
        String[] keys = {"card_no", "acct_name", "id_no", "bind_mob", "valid_date", "cvv2", "verify_code"};
        for (int i = 0; i < keys.length && i < args.length; i++) {
            request.put(keys[i], args[i]);
        }
        if (bank != null) {
            request.put("bank_code", bank.bankCode).put("card_type", bank.cardType);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        onAbort();
    }

    public abstract void onAbort();

    public abstract void onHelpRequired(JSONObject json);
}
