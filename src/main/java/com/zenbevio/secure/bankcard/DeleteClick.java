/*
 * Confirm-button handler for BankCardListPage that starts the delete request for its card and then
 * dismisses the page's current dialog.
 */
package com.zenbevio.secure.bankcard;

import android.view.View;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.model.BankCard;

class DeleteClick
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        page.deleteBankCard(card);
        ImageLoader.dismissDialog(page.dialog);
    }

    DeleteClick(BankCardListPage bankcardlistpage, BankCard bankcard)
    {
        super();
        page = bankcardlistpage;
        card = bankcard;
    }

    final BankCard card;
    final BankCardListPage page;
}
