/*
 * Lists the items of one room, fetched from the server by the room number given in the bundle, and
 * passes back-button and row taps to a WanListListener set by the host. afterOnCreate builds the
 * adapter over mItems and then sends the request. A successful reply refills mItems in place and
 * posts an empty WanListData through EventBus, and onListChange redraws the adapter on the main
 * thread. Row click listeners are cached per item id; the cache and the EventBus registration are
 * dropped in onDestroy.
 */
package com.bratetix.onetwo.module.room.viewer;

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

public class WanListFragment extends BaseFragment {
    private ImageView iv_back;
    private MyRecyclerView rv_list;
    private WanAdapter mAdapter;
    /**
     * Created once in initList and given to the adapter; the fetch clears and refills this same
     * list instead of assigning a new one.
     */
    private ArrayList<WanItem> mItems;
    private String mRoomNumber;
    /**
     * Built lazily on first bind and keyed by item id. An id seen before keeps the listener, and
     * so the WanItem, from its first bind. Two items sharing an id therefore both report the first
     * one.
     */
    private HashMap<String, ItemClickListener> mMsgClick;
    private WanListListener listener;
    private String defaultMoney;

    public interface WanListListener {
        void onBackClick();

        void onItemClick(WanItem item);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_wan_list);
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        mRoomNumber = bundle.getString("roomnumber");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onListChange to receive the WanListData this fragment posts; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void afterOnCreate(Bundle bundle) {
        defaultMoney = getResources().getString(R.string.Wan_txt_1);
        // initList must come first, because the fetch callback writes to mItems and its event
        // makes onListChange touch mAdapter.
        initList();
        getWanList();
    }


    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rv_list = (MyRecyclerView) findViewById(R.id.rv_list);

    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_back) {
            if (listener != null) {
                listener.onBackClick();
            }
        }

    }


    @Override
    public void onDestroy() {
        // With the subscription removed, a reply that arrives after this point no longer triggers
        // onListChange.
        EventBus.getDefault().unregister(this);
        clearMsgClick();
        super.onDestroy();
    }

    private void initList() {
        mItems = new ArrayList<>();
        mAdapter = new WanAdapter(getActivity(), mItems);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(mAdapter);
    }

    private void getWanList() {
        // Progress is dismissed on every path: in onFailure, and at the end of onSuccess after
        // success, an error code or a parse error.
        showProgress();
        HttpClient.ActionParam ap = new HttpClient.ActionParam();
        ap.setAction("get_room_wan_room");
        ap.addParam("roomnumber", mRoomNumber);

        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "iumobile/apis/index.php?", ap, new HttpCallback() {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                dismissProgress();
                // Skipped once the fragment is detached, because getResources throws there.
                if (isAdded()) showToastShort(getResources().getString(R.string.Tip_Net_E));
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    WanListResponse response = new Gson().fromJson(s, WanListResponse.class);
                    // Only api_code "200" counts as success; any other code shows the text from
                    // getApi_msg, given Wan_tip_1 as its argument. An empty body makes Gson return
                    // null, and a null response or api_code throws here into the catch below.
                    if (response.getApi_code().equals("200")) {
                        ArrayList<WanItem> list = response.data;
                        // Cleared even when the new list is null or empty, so an empty reply
                        // empties the rows.
                        mItems.clear();
                        if (list != null && list.size() != 0) {
                            mItems.addAll(list);
                        }
                        // EventBus delivers this to onListChange on the main thread
                        // (ThreadMode.MAIN) whatever thread runs this callback. The same empty
                        // instance is reused for every post.
                        EventBus.getDefault().post(wanListData);
                    } else {
                        String tip = response.getApi_msg(getResources().getString(R.string.Wan_tip_1));
                        showToastShort(tip);
                    }
                } catch (Exception e) {
                    if (isAdded()) showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                dismissProgress();
            }
        });
    }

    private WanListData wanListData = new WanListData();

    /**
     * Ignores the event's contents. Every registered WanListFragment gets any posted WanListData,
     * so each one redraws its own rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListChange(WanListData data) {
        mAdapter.notifyDataSetChanged();
    }

    private class WanViewHolder extends RecyclerView.ViewHolder {
        public TextView balanceView;
        public TextView titleView;
        public TextView introView;

        public WanViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            balanceView = (TextView) itemView.findViewById(R.id.tv_balance);
            introView = (TextView) itemView.findViewById(R.id.tv_intr);
        }
    }

    /**
     * Fills the base adapter's hooks: it inflates item_wan_manage rows, wraps them in
     * WanViewHolder and fills them in bindHolder.
     */
    private class WanAdapter extends BaseAdapter {

        public WanAdapter(Context context, ArrayList<WanItem> list) {
            super(context, list);
        }


        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((WanViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return newHolder(parent, view, viewType);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_wan_manage, parent, false);
        }


        protected WanViewHolder newHolder(ViewGroup parent, View view, int viewType) {
            return new WanViewHolder(view);
        }

        protected void bindHolder(WanViewHolder holder, int position) {
            WanItem item = (WanItem) getItem(position);
            holder.titleView.setText(item.title);
            holder.introView.setText(item.introduce);
            String money = item.money;
            // "-1" or no value means no balance is set
            if (TextUtils.isEmpty(money) || "-1".equals(money)) {
                holder.balanceView.setText(defaultMoney);
            } else {
                holder.balanceView.setText(money);
            }
            // Example: money "" or "-1" shows defaultMoney, while "30" shows "30". On a rebind the
            // listener comes from the per-id cache rather than being newly allocated.
            holder.itemView.setOnClickListener(addItemClick(item));
        }
    }

    /**
     * Returns the listener cached for item.id, or creates and stores one. A null id is a valid
     * HashMap key, so all id-less items share one listener.
     */
    private ItemClickListener addItemClick(WanItem item) {
        if (mMsgClick == null) {
            mMsgClick = new HashMap<>();
        }
        ItemClickListener listener = mMsgClick.get(item.id);
        if (listener == null) {
            listener = new ItemClickListener(item);
            mMsgClick.put(item.id, listener);
        }
        return listener;
    }

    private class ItemClickListener implements View.OnClickListener {
        public WanItem item;

        public ItemClickListener(WanItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Reads the fragment's listener at tap time, so one set after binding still receives
            // taps.
            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }

    private void clearMsgClick() {
        if (mMsgClick != null) {
            mMsgClick.clear();
        }
    }


    public void setListener(WanListListener listener) {
        this.listener = listener;
    }
}
