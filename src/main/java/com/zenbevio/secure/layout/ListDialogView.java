package com.zenbevio.secure.layout;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zenbevio.secure.layout.res.ResIds;

/**
 * Body of a list dialog: the list (itemList).
 */
public class ListDialogView extends FrameLayout {
    public ListDialogView(Context context) {
        super(context);
        ListView list = new ListView(context);
        list.setId(ResIds.itemList);
        addView(list);
    }
}
