package com.bratetix.onetwo.application.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Adapter of a flat list shown in groups: each row carries a group header above its item view,
 * shown only on the first row of a group (where getHeaderId changes) and where showHeader allows.
 * Positions stay those of the list, for the header and the item alike.
 */
public abstract class BaseGroupAdapter extends BaseAdapter<Object, RecyclerView.ViewHolder> {

    @SuppressWarnings("unchecked")
    public BaseGroupAdapter(Context context, List<?> list) {
        super(context, (List<Object>) list);
    }

    public abstract View createGroupItemView(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder createGroupHolder(ViewGroup parent, View view, int viewType);

    public abstract void bindGroupHolder(RecyclerView.ViewHolder holder, int position);

    public abstract String getHeaderString(int position);

    public long getHeaderId(int position) {
        String header = getHeaderString(position);
        return header == null ? 0 : header.hashCode();
    }

    public boolean showHeader(int position) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView.ViewHolder group = createGroupHolder(row, createGroupItemView(row, viewType), viewType);
        RecyclerView.ViewHolder item = createViewHolder(row, createItemView(row, viewType), viewType);
        row.addView(group.itemView);
        row.addView(item.itemView);
        return new GroupRowHolder(row, group, item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupRowHolder row = (GroupRowHolder) holder;
        boolean first = position == 0 || getHeaderId(position) != getHeaderId(position - 1);
        if (first && showHeader(position)) {
            row.group.itemView.setVisibility(View.VISIBLE);
            bindGroupHolder(row.group, position);
        } else {
            row.group.itemView.setVisibility(View.GONE);
        }
        afterBindViewHolder(row.item, position);
    }

    private static class GroupRowHolder extends RecyclerView.ViewHolder {
        final RecyclerView.ViewHolder group;
        final RecyclerView.ViewHolder item;

        GroupRowHolder(View row, RecyclerView.ViewHolder group, RecyclerView.ViewHolder item) {
            super(row);
            this.group = group;
            this.item = item;
        }
    }
}
