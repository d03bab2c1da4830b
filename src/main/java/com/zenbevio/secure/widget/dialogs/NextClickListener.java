package com.zenbevio.secure.widget.dialogs;

import android.content.Context;
import android.view.View;

import com.zenbevio.secure.images.BankSupportCache;
import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.BankConfig;
import com.zenbevio.secure.model.PaymentSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved-card dialog's card row: lets the user pick another of the usable saved cards.
 */
class NextClickListener implements View.OnClickListener {
    private final CardSelectDialog dialog;

    NextClickListener(CardSelectDialog dialog) {
        this.dialog = dialog;
    }

    interface CardPicked {
        void onPicked(BankCard card);
    }

    /** Lists the usable saved cards of the session; the one picked goes to the callback. */
    static void pickCard(Context context, PaymentSession session, final CardPicked callback) {
        BankConfig config = session.getBankSupport();
        final List<BankCard> cards = new ArrayList<>();
        for (BankCard card : config.cards) {
            if (!BankSupportCache.isSpecialCard(card) && !BankSupportCache.isSuspended(config, card)) {
                cards.add(card);
            }
        }
        String[][] items = new String[cards.size()][];
        for (int i = 0; i < items.length; i++) {
            items[i] = new String[]{String.valueOf(i), cards.get(i).bankName + " " + ImageLoader.cardNoTail(cards.get(i).cardNo)};
        }
        ListDialog list = new ListDialog();
        list.setItems(items);
        list.showListDialog(context, new ListDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(String[] item) {
                callback.onPicked(cards.get(Integer.parseInt(item[0])));
            }
        });
    }

    @Override
    public void onClick(View v) {
        pickCard(dialog.activity, dialog.orderInfo, new CardPicked() {
            @Override
            public void onPicked(BankCard card) {
                dialog.updateCardView(card);
            }
        });
    }
}
