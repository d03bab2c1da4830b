package com.zenbevio.secure.layout;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zenbevio.secure.layout.res.ResIds;

/**
 * Page with the title bar and a list (bankListId).
 */
public class BankListLayout extends FrameLayout {
    public BankListLayout(Context context) {
        super(context);
        ListView list = new ListView(context);
        list.setId(ResIds.bankListId);
        addView(Views.page(context, list));
    }
}
