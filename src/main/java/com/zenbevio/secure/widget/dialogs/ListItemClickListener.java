package com.zenbevio.secure.widget.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * A row of a list dialog: hands its item to the listener and closes the dialog.
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
    private final ListDialog list;
    private final ListDialog.ItemSelectListener listener;
    private final Dialog dialog;

    ListItemClickListener(ListDialog list, ListDialog.ItemSelectListener listener, Dialog dialog) {
        this.list = list;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        if (listener != null) {
            listener.onItemSelected(list.items[position]);
        }
    }
}
