package com.zenbevio.secure.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.model.PaymentSession;

import org.json.JSONObject;

/**
 * Pays the order with a card (args: phone or token, session or pattern code, the SMS code, the
 * request flag). Without an SMS code the server sends one and answers 8888 (onPhoneVerify); 8889
 * asks to confirm extra payment data (onConfirm); 0000 is a result, any other code a failure.
 */
public class PayRequest extends BaseRequestTask {
    protected final BankCard card;

    public PayRequest(Context context, PaymentSession session, BankCard card, String progressMessage) {
        super(context, session, progressMessage);
        this.card = card;
    }

    @Override
    protected String action() {
        return "pay";
    }

    @Override
    protected void putParams(JSONObject request) throws Exception {
        if (card != null) {
            request.put("no_agree", card.agreementNo).put("card_no", card.cardNo).put("acct_name", card.acctName)
                    .put("id_no", card.idNo).put("bind_mob", card.phone).put("valid_date", card.validDate)
                    .put("cvv2", card.cvv2).put("bank_code", card.bankCode).put("card_type", card.cardType);
        }
        request.put("verify_code", args.length > 2 ? args[2] : "");
        request.put("flag_pay", args.length > 3 ? args[3] : "");
    }

    @Override
    protected void onJsonResponse(JSONObject json) {
        String code = json.optString("ret_code");
        String message = json.optString("ret_msg");
        if ("0000".equals(code)) {
            onResult(new PayResult(json.toString()));
        } else if ("8888".equals(code)) {
            onMessage(message);
            onPhoneVerify();
        } else if ("8889".equals(code)) {
            onConfirm(json);
        } else {
            onFailure(new PayResult(json.toString()), code, message);
        }
    }

    public void onPhoneVerify() {
    }

    public void onConfirm(JSONObject json) {
    }

    public void onMessage(String message) {
        ImageLoader.showToast(context, message, 0);
    }

    public void onResult(PayResult result) {
        session.setPayResult(result);
    }

    /** Opens the failure page, which hands the result back when closed. */
    public void onFailure(PayResult result, String code, String message) {
        Intent intent = new Intent(context, BaseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("PAY_RESULT_FAILURE", result);
        intent.putExtras(bundle);
        intent.putExtra("PAY_RESULT_RETCODE", code);
        intent.putExtra("PAY_RESULT_RETMSG", result.getRetMsg());
        intent.putExtra("activity_proxy", "PayFailure");
        context.startActivity(intent);
    }
}
