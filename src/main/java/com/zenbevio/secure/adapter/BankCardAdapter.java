package com.zenbevio.secure.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.layout.Views;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PaymentSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved cards: a hint row, then one row per card (bank, kind, last digits).
 */
public class BankCardAdapter extends BaseAdapter {

    /** A row: its card, or none for the hint. */
    public static class Item {
        public final BankCard card;

        Item(BankCard card) {
            this.card = card;
        }
    }

    private final Context context;
    private final List<Item> items = new ArrayList<>();

    public BankCardAdapter(Context context, PaymentSession session) {
        this.context = context;
    }

    public void setCards(List<BankCard> cards) {
        items.clear();
        items.add(new Item(null));
        for (BankCard card : cards) {
            items.add(new Item(card));
        }
        notifyDataSetChanged();
    }

    public Item getEntry(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : Views.text(context, View.NO_ID, "", 15);
        row.setMinHeight(Views.dp(context, 52));
        BankCard card = items.get(position).card;
        row.setText(card == null ? Strings.bankCardListHint : String.format(Strings.cardSummaryFormat, card.bankName,
                "1".equals(card.cardType) ? Strings.creditCard : Strings.debitCard, ImageLoader.cardNoTail(card.cardNo)));
        return row;
    }
}
