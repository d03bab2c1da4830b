/*
 * Lists the current user's wan entries and forwards back, add and item taps to the host through
 * OnManageListener. afterOnCreate builds the adapter over mItems and then requests the list. On
 * success mItems is cleared and refilled in place, and a WanListData event is posted. This
 * fragment receives that event on the main thread and calls notifyDataSetChanged. The adapter
 * holds the same list instance, so a refresh shows new data only because mItems is changed in
 * place rather than replaced. Item taps go through ItemClickListener objects kept in mMsgClick,
 * which is cleared on destroy.
 */
package com.bratetix.onetwo.module.room.anchor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.wan.WanItem;
import com.bratetix.onetwo.pojo.wan.WanListResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.recyclerview.LinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WanManageFragment extends BaseFragment {
    private ImageView iv_back;
    private TextView tv_add;
    private MyRecyclerView rv_list;

    private OnManageListener listener;

    /**
     * The adapter shares this exact list, so it must be mutated rather than reassigned, or the
     * adapter would keep showing the old list.
     */
    private ArrayList<WanItem> mItems;
    private WanItemAdapter mAdapter;
    /**
     * Keyed by item id. Created lazily in addItemClick and emptied in onDestroy.
     */
    private HashMap<String, ItemClickListener> mMsgClick;
    /**
     * Shown in place of the balance when an item's money is empty or "-1".
     */
    private String defaultMoney;
    /**
     * A single reused instance. It carries no data, and only its type triggers onListChange.
     */
    private WanListData wanListData = new WanListData();

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_wan_manage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so list-change events reach this fragment only
        // while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Loaded before the list is built and requested, so bindHolder always has a fallback text.
        defaultMoney = getResources().getString(R.string.Wan_txt_1);
        initList();

        getWanList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_add = (TextView) findViewById(R.id.tv_add);
        rv_list = (MyRecyclerView) findViewById(R.id.rv_list);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                if (listener != null) {
                    listener.onBack();
                }
                break;
            case R.id.tv_add:
                if (listener != null) {
                    listener.onAdd();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        clearMsgClick();
        super.onDestroy();
    }

    /**
     * Must run before getWanList, because the success callback writes into mItems and refreshes
     * mAdapter.
     */
    private void initList() {
        mItems = new ArrayList<>();
        mAdapter = new WanItemAdapter(getActivity(), mItems);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);
    }

    /**
     * Sends only the action and the token. Progress is dismissed on failure and after every
     * success-path outcome.
     */
    private void getWanList() {
        showProgress();
        HttpClient.ActionParam params = new HttpClient.ActionParam();
        params.setAction("get_room_wan");
        params.addParam("token", App.getApp().getUserInfo().token);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "iumobile/apis/index.php?", params, new HttpCallback() {
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                dismissProgress();
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    Gson gson = new Gson();


                    WanListResponse back = gson.fromJson(result, WanListResponse.class);

                    // A non-200 code leaves the current rows untouched and shows the server
                    // message through getApi_msg, given Wan_tip_1.
                    if (back.getApi_code().equals("200")) {
                        ArrayList<WanItem> temp = back.data;
                        // The list is cleared even when data is null or empty. Example: three rows
                        // shown, then a reply with null data gives zero rows after the refresh.
                        mItems.clear();
                        if (temp != null && temp.size() != 0) {
                            mItems.addAll(temp);
                        }

                        // The adapter is refreshed through this event rather than directly, so
                        // notifyDataSetChanged runs on the main thread whatever thread this
                        // callback runs on.
                        EventBus.getDefault().post(wanListData);
                    } else {
                        showToastShort(back.getApi_msg(getResources().getString(R.string.Wan_tip_1)));
                    }

                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                dismissProgress();
            }
        });
    }

    /**
     * MAIN mode runs this on the UI thread, which RecyclerView requires for adapter notifications.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListChange(WanListData data) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fills BaseAdapter's hooks. It inflates item_wan_manage, wraps each row in an ItemHolder and
     * binds a WanItem into it.
     */
    private class WanItemAdapter extends BaseAdapter {
        public WanItemAdapter(Context context, ArrayList<WanItem> list) {
            super(context, list);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return createHolder(parent, itemView, viewType);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_wan_manage, parent, false);
        }

        protected ItemHolder createHolder(ViewGroup parent, View itemView, int viewType) {
            return new ItemHolder(itemView);
        }

        protected void bindHolder(ItemHolder holder, int position) {
            // getItem returns an untyped element of the shared list, so the cast relies on mItems
            // holding only WanItem.
            WanItem item = (WanItem) getItem(position);
            holder.titleView.setText(item.title);
            holder.introView.setText(item.introduce);

            String m = item.money;
            // Example: money "-1" or an empty string shows defaultMoney, while money "50" shows
            // "50".
            if (TextUtils.isEmpty(m) || "-1".equals(m)) {
                holder.balanceView.setText(defaultMoney);
            } else {
                holder.balanceView.setText(m);
            }

            // The click listener is fetched again on every bind, so a recycled row never keeps the
            // previous item's listener.
            holder.itemView.setOnClickListener(addItemClick(item));
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView balanceView;
        public TextView introView;


        public ItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            balanceView = (TextView) itemView.findViewById(R.id.tv_balance);
            introView = (TextView) itemView.findViewById(R.id.tv_intr);

        }
    }

    /**
     * Bound to one item when it is created. A tap passes that item to the host, or does nothing if
     * no listener is set.
     */
    private class ItemClickListener implements View.OnClickListener {
        public WanItem item;

        public ItemClickListener(WanItem item) {
            super();
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }

    /**
     * Creates the map on first use, then looks it up with the WanItem itself. When nothing is
     * found, it creates a listener bound to this item and stores it under item.id.
     */
    private ItemClickListener addItemClick(WanItem item) {
        if (mMsgClick == null) {
            mMsgClick = new HashMap<String, ItemClickListener>();
        }
        ItemClickListener itemClickListener = mMsgClick.get(item);
        if (itemClickListener == null) {
            itemClickListener = new ItemClickListener(item);
            mMsgClick.put(item.id, itemClickListener);
        }
        return itemClickListener;
    }

    /**
     * Only empties the map; the map object itself stays allocated.
     */
    private void clearMsgClick() {
        if (mMsgClick != null) {
            mMsgClick.clear();
        }
    }


    /**
     * Callbacks the host implements to react to back, item taps and the add button.
     */
    public interface OnManageListener {
        void onBack();

        void onItemClick(WanItem item);

        void onAdd();
    }

    /**
     * Without a listener, every tap on this screen does nothing.
     */
    public void setListener(OnManageListener listener) {
        this.listener = listener;
    }


}
