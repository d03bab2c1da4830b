package com.zenbevio.secure.bankcard;

import android.content.Context;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.request.PayRequest;

import org.json.JSONObject;

/**
 * The card page's "Get code": sends the typed card with the input traces; the pay server checks
 * it and sends the SMS code (8888), which the user types on the page. A refusal stops the wait.
 */
class CardSubmitRequest extends PayRequest {
    private final BankCardPage page;
    private final JSONObject records;

    CardSubmitRequest(BankCardPage page, Context context, PaymentSession session, BankCard card, int progress, JSONObject records) {
        super(context, session, card, null);
        this.page = page;
        this.records = records;
    }

    @Override
    protected void putParams(JSONObject request) throws Exception {
        super.putParams(request);
        request.putOpt("risk_records", records);
    }

    @Override
    public void onFailure(PayResult result, String code, String message) {
        page.progressHelper.stop();
        ImageLoader.showToast(context, message, 0);
    }
}
