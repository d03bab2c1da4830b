package com.bratetix.onetwo.application.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import lib.viewpager.banner.adapter.BaseBannerHolder;

/**
 * A view-based PagerAdapter for banners (ConvenientBanner) and ViewPagers, written like a
 * RecyclerView adapter: createItemView makes a page view, createViewHolder wraps it and
 * onBindViewHolder fills it. Holders of pages that left the pager are reused.
 */
public abstract class BaseBannerAdapter<VH extends BaseBannerHolder, T> extends PagerAdapter {
    private final Context context;
    private final List<T> datas;
    private final ArrayList<VH> recycled = new ArrayList<>();

    public BaseBannerAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    public abstract View createItemView(ViewGroup parent, int viewType);

    public abstract VH createViewHolder(ViewGroup parent, View itemView, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VH holder = recycled.isEmpty() ? createViewHolder(container, createItemView(container, 0), 0) : recycled.remove(recycled.size() - 1);
        onBindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void destroyItem(ViewGroup container, int position, Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((BaseBannerHolder) object).itemView == view;
    }

    /**
     * Pages are rebound after notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
