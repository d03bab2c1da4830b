/*
 * Shows a popup that lists tags by their gift_name in a vertical list. Tapping a row reports that
 * row's position to the TagSelectListener and then closes the popup. Tapping the outer layout only
 * closes it. The list is handed in through setTags and drawn by TagAdapter over the same
 * ArrayList. findViews must resolve both views before initData and initListeners use
 * them, and row click listeners are built once per position and cached in tagListeners.
 */
package com.bratetix.onetwo.module.rank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseView;
import com.bratetix.onetwo.pojo.rank.Tag;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.recyclerview.LinearLayoutManager;

public class TagListPopup extends BaseView {

    private LinearLayout parentLayout;
    private MyRecyclerView tagRecyclerView;
    private TagAdapter adapter;
    /**
     * Backing list for the adapter. Once initData has run, the adapter holds this same
     * list, so setTags edits it in place instead of replacing it.
     */
    private ArrayList<Tag> tags;
    /**
     * Row click listeners keyed by adapter position, so rebinding a row reuses its listener
     * instead of allocating a new one.
     */
    private HashMap<Integer, TagClickListener> tagListeners;
    private TagSelectListener listener;

    public TagListPopup(Context mContext) {
        super(mContext);
    }


    @Override
    protected void initLayout() {
        setContentLayout(R.layout.pop_rank_tag);
    }

    @Override
    public void initWindow() {
        // Passes 1 as the window alpha, keeping the popup opaque, and 0.5 as the background alpha.
        setWindowAlpha(1F);
        setBackgroundAlpha(0.5F);
    }


    @Override
    protected void initListeners() {
        // A tap on the root layout that no row consumes closes the popup without calling the
        // select listener.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        // Creates an empty list when setTags has not supplied one yet, so the adapter never gets
        // null and a later setTags can fill this list.
        if (tags == null) {
            tags = new ArrayList<>();
        }
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TagAdapter(getContext(), tags);
        tagRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void findViews(View v) {
        parentLayout = (LinearLayout) v.findViewById(R.id.parentLL);
        tagRecyclerView = (MyRecyclerView) v.findViewById(R.id.rv_tags);
    }

    /**
     * While no list exists, initData has not run and the adapter is still null, so a copy of the
     * caller's list is kept with no notify. Later calls copy the contents into the
     * existing list, which relies on the adapter already being created.
     */
    public void setTags(ArrayList<Tag> tags) {
        if (this.tags == null) {
            this.tags = new ArrayList<>(tags);
            return;
        }
        // Clearing and refilling the existing list, rather than swapping the reference, keeps the
        // adapter pointed at the list it was built with.
        this.tags.clear();
        this.tags.addAll(tags);
        adapter.notifyDataSetChanged();
    }

    public void setOnTagSelectedListener(TagSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Adapter over the tags list that inflates one tag row per item and attaches the cached click
     * listener for that row's position.
     */
    private class TagAdapter extends BaseAdapter {

        public TagAdapter(Context ctx, ArrayList<Tag> list) {
            super(ctx, list);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_rank_tag_list, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View v, int viewType) {
            return createTagViewHolder(parent, v, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
            bindTagViewHolder((TagViewHolder) baseHolder, position);
        }

        protected TagViewHolder createTagViewHolder(ViewGroup parent, View v, int viewType) {
            return new TagViewHolder(v);
        }

        protected void bindTagViewHolder(TagViewHolder holder, int position) {
            // The position indexes straight into the list the adapter was built with, which is the
            // same list as tags.
            Tag tag = (Tag) getItem(position);
            holder.tagName.setText(tag.gift_name);

            // The listener comes from the per-position cache, so the same row index always reports
            // the same position.
            holder.itemView.setOnClickListener(getItemClickListener(position));
        }
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView tagName;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagName = (TextView) itemView.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Builds the map on first use, then returns the listener stored for this position or creates
     * and stores a new one. For example, binding position 3 twice returns the same object both
     * times.
     */
    private TagClickListener getItemClickListener(int position) {
        if (tagListeners == null) {
            tagListeners = new HashMap<>();
        }
        TagClickListener listener = tagListeners.get(position);
        if (listener == null) {
            listener = new TagClickListener(position);
            tagListeners.put(position, listener);
        }
        return listener;
    }

    private void clearClickListeners() {
        if (tagListeners != null) {
            tagListeners.clear();
        }
    }

    /**
     * Captures a row position when created. On click it reports that position first and then
     * dismisses, so the callback runs while the popup is still showing.
     */
    private class TagClickListener implements View.OnClickListener {

        private int position;

        public TagClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, a row tap still closes the popup.
            if (listener != null) {
                listener.onTagSelected(position);
            }
            dismiss();
        }
    }

    /**
     * The position is an index into the list passed to setTags.
     */
    public interface TagSelectListener {
        void onTagSelected(int position);
    }

    @Override
    protected void onDismissed() {

    }
}
