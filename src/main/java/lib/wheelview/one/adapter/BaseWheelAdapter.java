package lib.wheelview.one.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import lib.wheelview.one.widget.WheelItemView;

/**
 * Rows of a WheelView. By default each row is a WheelItemView showing getItemText(item);
 * override getItemView for other rows.
 */
public abstract class BaseWheelAdapter<T> extends BaseAdapter {
    private final Context context;
    private List<T> data;

    public BaseWheelAdapter(Context context) {
        this.context = context;
    }

    /**
     * Called by WheelView.setWheelData.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        WheelItemView view = convertView instanceof WheelItemView ? (WheelItemView) convertView : new WheelItemView(context);
        view.setText(getItemText(getItem(position)));
        return view;
    }

    public String getItemText(T item) {
        return String.valueOf(item);
    }
}
