/*
 * Lets the user pick a live tag from a list fetched from the server and reports the pick to an
 * OnTagSelectedListener. Showing the dialog registers it on the default EventBus and starts an
 * asynchronous request. When a reply succeeds, the tag list is refilled and a TagListEvent is
 * posted; onTagListChanged receives it on the main thread and refreshes the adapter. Tapping a row
 * reports that tag's name and id and dismisses the dialog. Dismissal unregisters from EventBus, so
 * each registration lasts for one showing.
 */
package com.bratetix.onetwo.module.room.extra;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseDialog;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.common.TagItem;
import com.bratetix.onetwo.pojo.common.TagResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.recyclerview.LinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TagChooseDialog extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    private MyRecyclerView recyclerView;
    private TagAdapter adapter;
    /**
     * The list handed to the adapter; loadTags refills this same list object instead of replacing
     * it.
     */
    private ArrayList<TagItem> tagItems;

    /**
     * Created lazily and reused for every successful load; the subscriber ignores its contents and
     * only refreshes.
     */
    private TagListEvent tagListEvent;
    private OnTagSelectedListener listener;


    public TagChooseDialog(@NonNull Context context) {
        super(context);
    }

    public TagChooseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected TagChooseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.dialog_startshow_taglist);
    }

    @Override
    protected void onInitViews(Bundle bundle) {
        initList();
    }

    @Override
    protected void afterOnCreate(Bundle bundle) {
        super.afterOnCreate(bundle);
        initWindow(0.75f, 0.45f, Gravity.CENTER);
    }

    @Override
    protected void onFindView(Bundle bundle) {
        recyclerView = (MyRecyclerView) findViewById(R.id.rv_taglist);
    }

    @Override
    protected void onSetListener(Bundle bundle) {
        super.onSetListener(bundle);
        // Both callbacks point at this dialog, which ties EventBus registration and the tag
        // request to the show/dismiss cycle.
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Registration comes before loadTags so that the subscriber is in place before the reply's
        // event can be posted.
        EventBus.getDefault().register(this);
        loadTags();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        EventBus.getDefault().unregister(this);
    }

    private void initList() {
        tagItems = new ArrayList<>();
        adapter = new TagAdapter(getOwnerContext(), tagItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getOwnerContext()));
        recyclerView.setAdapter(adapter);
    }


    private void loadTags() {
        if (tagListEvent == null) {
            tagListEvent = new TagListEvent();
        }
        String url = ApiUrls.mainHostResolved + "w11/live/tag/list?";
        // The null is cast to RequestParam to select that overload of getAsync.
        HttpClient.getInstance().getAsync(url, (RequestParam) null, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    TagResponse response = new Gson().fromJson(result, TagResponse.class);
                    // Only api_code "200" updates the list. Any other code, or an exception from
                    // parsing or a missing api_code, leaves the previous rows on screen; such an
                    // exception is logged by the catch.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<TagItem> list = response.data;
                        tagItems.clear();
                        // A null or empty data array still clears the list and posts the event, so
                        // the dialog then shows no rows.
                        if (list != null && list.size() != 0) {
                            tagItems.addAll(list);
                        }
                        // Posting instead of notifying the adapter here hands the refresh to the
                        // MAIN-thread subscriber, whatever thread this callback runs on.
                        EventBus.getDefault().post(tagListEvent);
                    }
                } catch (Exception e) {
                    Log.w("TagChooseDialog", "Failed to load tag list", e);
                }
            }
        });
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTopic;

        public TagViewHolder(View itemView) {
            super(itemView);
            tvTopic = (TextView) itemView.findViewById(R.id.tv_topic);
        }
    }

    /**
     * Reports the row at the given position and dismisses even when no listener is set; the
     * dismissal also unregisters from EventBus.
     */
    private void selectTag(int position) {
        if (listener != null) {
            TagItem item = tagItems.get(position);
            listener.onTagSelected(item.name, item.id);
        }
        dismiss();
    }

    private class TagAdapter extends BaseAdapter {

        public TagAdapter(Context context, ArrayList<TagItem> data) {
            super(context, data);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_startshow_taglist, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return newViewHolder(parent, view, viewType);
        }

        protected TagViewHolder newViewHolder(ViewGroup parent, View view, int viewType) {
            return new TagViewHolder(view);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindTagItem((TagViewHolder) viewHolder, position);
        }

        protected void bindTagItem(TagViewHolder viewHolder, final int position) {
            TagItem item = (TagItem) getItem(position);
            viewHolder.tvTopic.setText(item.name);
            // Each bind replaces the row's click listener with one that holds the position it was
            // bound at.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTag(position);
                }
            });
        }
    }

    public void setListener(OnTagSelectedListener listener) {
        this.listener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagListChanged(TagListEvent event) {
        // adapter and tagItems are both created in initList, so this check also guards the adapter
        // call.
        if (tagItems != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
