package com.zenbevio.secure.widget.dialogs;

import android.content.Context;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.request.PayRequest;

/**
 * Pays with the card chosen in the saved-card dialog; when the pay server sends an SMS code, the
 * phone verify dialog asks for it.
 */
class PaymentTask extends PayRequest {
    private final CardSelectDialog dialog;

    PaymentTask(CardSelectDialog dialog, Context context, PaymentSession session, BankCard card, String progressMessage) {
        super(context, session, card, progressMessage);
        this.dialog = dialog;
    }

    @Override
    public void onPhoneVerify() {
        if (dialog.paymentHelper != null) {
            dialog.paymentHelper.dismiss();
        }
        dialog.paymentHelper = new PhoneVerifyDialog(context, session, card, card.phone, "");
        dialog.paymentHelper.show();
    }
}
