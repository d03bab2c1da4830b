package com.zenbevio.secure.layout;

import android.content.Context;
import android.widget.LinearLayout;

import com.zenbevio.secure.layout.res.ResIds;

/**
 * Body of the saved-card dialog: the order (goodsInfo) and the chosen card (cardInfo in the
 * cardSelector row, which opens the card list).
 */
public class CardSelectView extends LinearLayout {
    public CardSelectView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        addView(Views.text(context, ResIds.goodsInfo, "", 15));
        LinearLayout selector = Views.row(context, ResIds.cardSelector);
        selector.addView(Views.text(context, ResIds.cardInfo, "", 15), Views.weighted());
        selector.addView(Views.text(context, NO_ID, "›", 20));
        addView(selector);
    }
}
