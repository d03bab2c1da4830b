/*
 * Lists the bank cards held in the calling process's payment session and lets the user delete one.
 * onCreate looks up the session by activity.callingPid, takes its card list and binds it to a
 * BankCardAdapter. Tapping a row that carries a card opens a confirm dialog whose DeleteClick
 * calls deleteBankCard. That starts a DeleteCardCallback request, which on success removes the
 * card from cardList.cards and calls refreshList. The dialog field is shared with DeleteClick and
 * is dismissed before a new dialog is shown and in onDestroy.
 */
package com.zenbevio.secure.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbevio.secure.adapter.BankCardAdapter;
import com.zenbevio.secure.images.BankSupportCache;
import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.images.PaySessionRegistry;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.BankConfig;
import com.zenbevio.secure.model.PaymentSession;
import com.zenbevio.secure.widget.dialogs.DialogFactory;
import com.zenbevio.secure.widget.dialogs.SecureDialog;

public class BankCardListPage extends BasePage
        implements android.widget.AdapterView.OnItemClickListener
{
    /**
     * Card list from the session; package-private so DeleteCardCallback can remove entries from
     * it.
     */
    BankConfig cardList;
    private BankCardAdapter adapter;
    private ListView bankListView;
    private PaymentSession session;
    SecureDialog dialog;

    private void confirmDelete(BankCard bankcard)
    {
        // Any earlier dialog is dismissed first, so the field tracks only one confirm dialog.
        ImageLoader.dismissDialog(dialog);
        dialog = DialogFactory.showConfirmDialog(activity, Strings.deleteCardConfirm, null, null, new com.zenbevio.secure.bankcard.DeleteClick(this, bankcard), Strings.deleteButton);
    }

    void deleteBankCard(BankCard bankcard)
    {
        String s;
        // The request gets the card's agreement number and "1" for cards BankSupportCache marks as
        // special, else "0".
        if (BankSupportCache.isSpecialCard(bankcard))
            s = "1";
        else
            s = "0";
        (new com.zenbevio.secure.bankcard.DeleteCardCallback(this, activity, session, Strings.deletingCard, bankcard)).start(new String[] {
            bankcard.agreementNo, s
        });
    }

    final void refreshList()
    {
        // Guarded because onCreate can return before a card list is set.
        if (cardList != null && cardList.cards != null)
            adapter.setCards(cardList.cards);
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent)
    {
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        setContent(new com.zenbevio.secure.layout.BankListLayout(activity));
        setProgressVisible(false);
        setNavMode(0);
        setTitle(Strings.bankCardListTitle);
        session = PaySessionRegistry.get(activity.callingPid);
        // Without a session or a card list the page keeps its title and layout but binds no
        // adapter.
        if (session == null)
            return;
        cardList = session.getBankSupport();
        if (cardList == null)
            return;
        bankListView = (ListView)findView(com.zenbevio.secure.layout.res.ResIds.bankListId);
        adapter = new BankCardAdapter(activity, session);
        bankListView.setAdapter(adapter);
        bankListView.setOnItemClickListener(this);
        refreshList();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        return false;
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onRestore(Bundle bundle)
    {
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        BankCardAdapter.Item item = adapter.getEntry(i);
        // Rows whose item has no card ignore taps.
        if (item.card != null)
            confirmDelete(item.card);
    }

    public BankCardListPage()
    {
        dialog = null;
    }

    @Override
    public void onDestroy()
    {
        ImageLoader.dismissDialog(dialog);
    }

    @Override
    public void onPause()
    {
    }
}
