/*
 * Completes a card deletion request for BankCardListPage. On success it removes the first card in
 * the page's list whose agreement number matches the deleted card, then refreshes the list.
 */
package com.zenbevio.secure.bankcard;

import android.content.Context;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.request.BaseRequestTask;

import java.util.List;

import org.json.JSONObject;

class DeleteCardCallback extends BaseRequestTask
{

    @Override
    public void onSuccess(JSONObject jsonobject)
    {
        // Nothing changes if the list is gone or no card matches.
        if (page.cardList != null && page.cardList.cards != null)
        {
            List cards = page.cardList.cards;
            int i = 0;
            while (i < cards.size()) 
            {
                if (((BankCard)cards.get(i)).agreementNo.equals(card.agreementNo))
                {
                    // Returns right after the removal, so only the first match is removed and the
                    // shifted indexes are never used.
                    page.cardList.cards.remove(i);
                    page.refreshList();
                    return;
                }
                i++;
            }
        }
    }

    DeleteCardCallback(BankCardListPage bankcardlistpage, Context context, PaymentSession paymentsession, String s, BankCard bankcard)
    {
        super(context, paymentsession, s);
        page = bankcardlistpage;
        card = bankcard;
    }

    final BankCard card;
    final BankCardListPage page;
}
