package com.bratetix.onetwo.module.lianghao;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.shop.LianghaoItem;
import com.bratetix.onetwo.pojo.shop.LianghaoListResponse;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;

import lib.okhttp.simple.HttpCallback;
import lib.recyclerview.AutoMeasureGrideLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shop page of the special numbers (lianghao) for sale, in a two-column grid; a tap opens
 * LiangHaoBuyActivity for that number. Loads on first visibility, like the mount and VIP pages.
 */
public class LiangHaoListFragment extends BaseFragment {
    private MyRecyclerView rv_lianghaolist;
    private ArrayList<LianghaoItem> mLianghaos;
    private LiangHaoAdapter mAdapter;
    private LiangHaoListData liangHaoListData = new LiangHaoListData();

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_lianghaolist);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        rv_lianghaolist = (MyRecyclerView) findViewById(R.id.rv_lianghaolist);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        showProgress();
        mLianghaos = new ArrayList<>();
        mAdapter = new LiangHaoAdapter(getActivity(), mLianghaos);
        rv_lianghaolist.setLayoutManager(new AutoMeasureGrideLayoutManager(getActivity(), 2));
        rv_lianghaolist.setAdapter(mAdapter);
        queryLiangHaoList();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void queryLiangHaoList() {
        // Every outcome posts liangHaoListData, which hides the progress and redraws the grid.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/haoma/list?", null, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                EventBus.getDefault().post(liangHaoListData);
            }

            @Override
            public void onSuccess(String responseStr) {
                try {
                    LianghaoListResponse response = new Gson().fromJson(responseStr, LianghaoListResponse.class);
                    if (response.getApi_code().equals("200")) {
                        mLianghaos.clear();
                        if (response.data != null) {
                            mLianghaos.addAll(response.data);
                        }
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(liangHaoListData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiangHaoListChange(LiangHaoListData data) {
        dismissProgress();
        mAdapter.notifyDataSetChanged();
    }

    private class LiangHaoAdapter extends BaseAdapter {
        public LiangHaoAdapter(Context mContext, ArrayList<LianghaoItem> mDatas) {
            super(mContext, mDatas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_lianghaolist, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View convertView, int viewType) {
            return new LiangHaoViewHolder(convertView);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LiangHaoViewHolder viewHolder = (LiangHaoViewHolder) holder;
            final LianghaoItem item = (LianghaoItem) getItem(position);
            viewHolder.haomaText.setText(item.haoma);
            viewHolder.priceText.setText(item.price);
            viewHolder.unitText.setText(App.getApp().getAppConfig().balance_name);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiangHaoBuyActivity.startFrom(getContext(), item);
                }
            });
        }
    }

    private class LiangHaoViewHolder extends RecyclerView.ViewHolder {
        public TextView haomaText;
        public TextView priceText;
        public TextView unitText;

        public LiangHaoViewHolder(View convertView) {
            super(convertView);
            haomaText = (TextView) convertView.findViewById(R.id.tv_haoma);
            priceText = (TextView) convertView.findViewById(R.id.tv_price);
            unitText = (TextView) convertView.findViewById(R.id.tv_unit);
        }
    }
}
