/*
 * Shows the VIP plans for sale in a two-column grid. When the current user still has VIP time, it
 * also shows how many whole days are left. On first visibility the adapter is bound to the shared
 * mVips list and an HTTP request refills that list. When a VipListData event arrives,
 * onVipListChange redraws the grid. chekVip runs again on every UserInfo event and reads the
 * app-wide user info, not the event. Each item's click handler is cached per VIP id and opens
 * VipBuyActivity for that plan; the cache is emptied on every reload and on destroy.
 */
package com.bratetix.onetwo.module.vip;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.pojo.shop.Vip;
import com.bratetix.onetwo.pojo.shop.VipListResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.util.DisplayUtil;
import lib.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipListFragment extends BaseFragment {
    private MyRecyclerView rv_viplist;
    private ArrayList<Vip> mVips;
    private VipAdapter mAdapter;
    /**
     * Handlers keyed by Vip id, created lazily by addVipListener so that rebinding an item reuses
     * its handler instead of making a new one.
     */
    private HashMap<String, VipClickListener> mVipListeners;

    private LinearLayout viptimeLL;
    private TextView tv_viptime;
    private ImageView iv_top;

    /**
     * A single VipListData instance is handed out after every request, whether it succeeded or
     * failed; onVipListChange ignores its contents.
     */
    private VipListData vipListData=new VipListData();
    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_viplist);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        // Order matters: initVipList must create mVips and mAdapter before queryVipList's callback
        // fills the list. The progress indicator shown here is dismissed only in onVipListChange.
        showProgress();
        getSelfUserInfo();
        initVipList();
        queryVipList();
    }



    @Override
    protected void onFindView(Bundle savedInstanceState) {
        viptimeLL = (LinearLayout) findViewById(R.id.viptimeLL);
        tv_viptime = (TextView) findViewById(R.id.tv_viptime);
        rv_viplist = (MyRecyclerView) findViewById(R.id.rv_viplist);
        iv_top=(ImageView)findViewById(R.id.iv_top);

    }
    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        DisplayMetrics outMetrics = DisplayUtil.getDisplayMetrics(getActivity());
        // The header image keeps a width-to-height ratio of 2.62; on a 1080-pixel-wide screen its
        // height becomes (int)(1080 / 2.62) = 412.
        int heigth=(int)(outMetrics.widthPixels/2.62f);
        iv_top.getLayoutParams().height=heigth;
    }

    @Override
    public void onResume() {
        super.onResume();
        getSelfUserInfo();
    }

    @Override
    public void onDestroy() {
        // The cache is dropped here so that its handlers, which hold Vip objects and reach back
        // into this fragment, do not outlive it.
        clearVipListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initVipList() {
        mVips = new ArrayList<>();
        mAdapter = new VipAdapter(getActivity(), mVips);
        rv_viplist.setLayoutManager(new AutoMeasureGrideLayoutManager(getActivity(),2));
        rv_viplist.setAdapter(mAdapter);
    }

    private void queryVipList() {
        // Both callbacks end by passing vipListData to the same EventBus call, so a failed request
        // ends the same way as a successful one and leaves mVips unchanged.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved+"w11/vip/list?", null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                EventBus.getDefault().post(vipListData);
            }

            @Override
            public void onSuccess(String responseStr) {

                try {
                    Gson gson = new Gson();
                    VipListResponse vipListResponse = gson.fromJson(responseStr, VipListResponse.class);
                    // Only api code "200" replaces the list; any other code keeps the previous
                    // entries. Malformed JSON or a null api code throws, the catch below swallows
                    // it, and the result is the same.
                    if (vipListResponse.getApi_code().equals("200")) { //成功
                        ArrayList<Vip> vips = vipListResponse.data;
                        // Old entries and their cached handlers are cleared before copying, so a
                        // successful response with null or empty data leaves the grid empty rather
                        // than stale.
                        mVips.clear();
                        clearVipListener();
                        if(vips!=null&&vips.size()!=0)
                        {
                            mVips.addAll(vips);
                        }
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(vipListData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        chekVip();
    }

    private void chekVip() {
        UserInfo userInfo = App.getApp().getUserInfo();
        // The stored end time is multiplied by 1000 into milliseconds, the unit the day divisor
        // below assumes. Zero or a negative value hides the row.
        long endTime = userInfo.getVipTimeUtilLong() * 1000L;
        if (endTime > 0) {
            long nowtime = DateUtil.currentTimeMillis();
            long during = endTime - nowtime;
            if (during > 0) {
                viptimeLL.setVisibility(View.VISIBLE);

                // Whole days are truncated. With 1.5 days left, 129,600,000 / 86,400,000 gives 1.
                // Less than a day shows 0 while the row stays visible.
                int days = (int) (during / (1000 * 60 * 60 * 24L));

                tv_viptime.setText(String.valueOf(days));
            } else {
                viptimeLL.setVisibility(View.GONE);
            }

        } else {
            viptimeLL.setVisibility(View.GONE);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipListChange(VipListData data){
        dismissProgress();
        mAdapter.notifyDataSetChanged();
    }

    private class VipAdapter extends BaseAdapter {
        public VipAdapter(Context mContext, ArrayList<Vip> mDatas) {
            super(mContext, mDatas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_viplist, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return createHolder(parent, convertView, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VipViewHolder vipViewHolder = (VipViewHolder) holder;
            bindItem(vipViewHolder, position);
        }

        protected VipViewHolder createHolder(ViewGroup parent, View convertView, int viewType) {
            return new VipViewHolder(convertView);
        }

        /**
         * Each bind forces the width to half the screen, so two items fill a row of the two-column
         * grid whatever the item layout says.
         */
        protected void bindItem(VipViewHolder holder, int position) {
            int width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels;
            holder.itemView.getLayoutParams().width = width / 2;
            Vip vip = (Vip) getItem(position);
            holder.priceText.setText(vip.price);
            holder.vipText.setText(vip.name);
            holder.unitText.setText(App.getApp().getAppConfig().balance_name);
            // If two plans share an id, both open the plan that was cached first under that id.
            VipClickListener vipClickListener = addVipListener(vip.id, vip);
            holder.itemView.setOnClickListener(vipClickListener);
        }
    }

    private class VipViewHolder extends RecyclerView.ViewHolder {  //VIP项的ViewHolder
        public TextView priceText;
        public TextView vipText;
        public TextView unitText;

        public VipViewHolder(View convertView) {
            super(convertView);
            priceText = (TextView) convertView.findViewById(R.id.tv_price);
            vipText = (TextView) convertView.findViewById(R.id.tv_vip);
            unitText = (TextView) convertView.findViewById(R.id.tv_unit);
        }
    }

    /**
     * Returns the cached handler for id, or creates one bound to vip and stores it. A handler
     * keeps the Vip it was created with, which is why clearVipListener must run whenever mVips is
     * refilled.
     */
    private VipClickListener addVipListener(String id, Vip vip) {
        if (mVipListeners == null) {
            mVipListeners = new HashMap<>();
        }
        VipClickListener vipClickListener = mVipListeners.get(id);
        if (vipClickListener == null) {
            vipClickListener = new VipClickListener(vip);
            mVipListeners.put(id, vipClickListener);
        }
        return vipClickListener;
    }

    private void clearVipListener() {
        if (mVipListeners != null) {
            mVipListeners.clear();
        }
    }

    private class VipClickListener implements View.OnClickListener {
        private Vip vip;

        public VipClickListener(Vip vip) {
            this.vip = vip;
        }

        @Override
        public void onClick(View v) {
            VipBuyActivity.startFrom(getContext(), vip);
        }
    }
}
