package com.zenbevio.secure.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenbevio.secure.layout.Views;

/**
 * Rows of a list dialog: each item is {value, label}; the label is shown.
 */
public class ItemAdapter extends BaseAdapter {
    private final Context context;
    private String[][] items = new String[0][];

    public ItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(String[][] items) {
        this.items = items == null ? new String[0][] : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : Views.text(context, View.NO_ID, "", 15);
        row.setMinHeight(Views.dp(context, 44));
        row.setText(items[position].length > 1 ? items[position][1] : items[position][0]);
        return row;
    }
}
