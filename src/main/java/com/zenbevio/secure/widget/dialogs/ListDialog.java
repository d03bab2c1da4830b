package com.zenbevio.secure.widget.dialogs;

import android.content.Context;
import android.widget.ListView;

import com.zenbevio.secure.adapter.ItemAdapter;
import com.zenbevio.secure.layout.ListDialogView;
import com.zenbevio.secure.layout.res.ResIds;

public class ListDialog {

    /**
     * Static, so each showListDialog call replaces the adapter that every instance sees.
     */
    static ItemAdapter adapter;
    String[][] defaultItems = new String[][]{};
    String[][] items;

    public void showListDialog(final Context context, final ItemSelectListener listener) {
        final ListDialogView list = new ListDialogView(context);
        final ListView productList = (ListView) list.findViewById(ResIds.itemList);
        final SecureDialog dialog = new SecureDialog(context);
        adapter = new ItemAdapter(context);
        // Uses whatever setItems stored last, so setItems has to run before this.
        adapter.setItems(items);
        productList.setAdapter(adapter);
        productList.setOnItemClickListener(new ListItemClickListener(this, listener, dialog));

        dialog.setBody(list);
        dialog.setLogo(0);
        dialog.show();
    }

    public void setItems(String[][] products) {
        this.items = products;
    }

    public interface ItemSelectListener {
        void onItemSelected(String[] item);
    }
}
