package com.zenbevio.secure.widget.dialogs;

import android.view.View;

import com.zenbevio.secure.model.BankCard;

/**
 * The card pay dialog's card row: lets the user pick another of the usable saved cards.
 */
class PayClickListener implements View.OnClickListener {
    private final CardPayDialog dialog;

    PayClickListener(CardPayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        NextClickListener.pickCard(dialog.context, dialog.orderInfo, new NextClickListener.CardPicked() {
            @Override
            public void onPicked(BankCard card) {
                dialog.updateCardView(card);
            }
        });
    }
}
