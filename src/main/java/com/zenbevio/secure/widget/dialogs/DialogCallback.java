package com.zenbevio.secure.widget.dialogs;

import android.content.Context;
import android.view.View;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.layout.PrimaryButtonStyle;
import com.zenbevio.secure.layout.SecondaryButtonStyle;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PaymentSession;

import java.util.Locale;

/**
 * Asks the user to confirm the extra payment data the pay server wants (add_pay_para) before an
 * SMS code is sent to the card's phone.
 */
public class DialogCallback extends SecureDialog {

    public interface ConfirmListener {
        void onCancel();

        void onConfirmed();
    }

    private ConfirmListener listener;

    public DialogCallback(Context context, PaymentSession session, BankCard card, String phone, String sessionId, String addPayPara) {
        super(context);
        setTitleText(Strings.dialogTitle);
        setMessage(String.format(Locale.getDefault(), Strings.addPayFormat, ImageLoader.cardNoTail(card.cardNo), addPayPara,
                ImageLoader.isEmpty(phone) ? card.phone : phone), null);
        addButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }, Strings.cancel, new SecondaryButtonStyle(context));
        addButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirmed();
                }
            }
        }, Strings.ok, new PrimaryButtonStyle(context));
        showButtonBar();
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
