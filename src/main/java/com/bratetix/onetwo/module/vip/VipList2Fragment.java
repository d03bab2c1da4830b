/*
 * Lists VIP packages in three tiers, identified by the type ids "1", "2" and "3". Tapping a tier
 * tab swaps the banner image, the intro text and a two-column grid of that tier's packages. When
 * the fragment first becomes visible it shows progress and requests the list, splitting the reply
 * into mHuangS, mZiS and mHeiS. The end of the request is signalled by posting vipListData, and
 * the main-thread subscriber then hides progress and shows tier "1". mVips is the list shared
 * between the adapter and select(): a grid tap marks one package and shows its price, and the open
 * button passes the marked package to VipBuyActivity. Remaining VIP days are redrawn whenever a
 * UserInfo event arrives.
 */
package com.bratetix.onetwo.module.vip;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.bratetix.onetwo.pojo.shop.VipType;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.util.BitmapLoader;
import lib.util.DateUtil;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VipList2Fragment extends BaseFragment {
    /**
     * These tier ids are matched against both VipType.id and Vip.typeid when the server reply is
     * split.
     */
    private static String HUANGSE = "1";
    private static String ZISE = "2";
    private static String HEISE = "3";
    private TextView tv_kaitong;
    private TextView tv_unit;
    private TextView tv_price;
    private TextView tv_huangse;
    private TextView tv_zise;
    private TextView tv_heise;
    private MyRecyclerView rv_viplist;
    private ArrayList<Vip> mVips;
    private int selectColor;
    private int normalColor;
    private ImageView iv_top;
    private Bitmap huangseBMLogo;
    private Bitmap ziseBMLogo;
    private Bitmap heiseBMLogo;
    private VipType mHuangS;
    private VipType mZiS;
    private VipType mHeiS;
    private ImageView iv_arrow;
    private LinearLayout tqLL;
    private LinearLayout viptimeLL;
    private TextView tv_viptime;
    private TextView tv_tqmsg;
    /**
     * Holds one click listener per grid position, reused across rebinds. The map is emptied
     * whenever a successful list reply arrives.
     */
    private HashMap<Integer, PositionClickListener> mVipListeners;
    private VipAdapter mAdapter;
    private VipListData vipListData;

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        this.setContentView(R.layout.fragment_viplist2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        vipListData = new VipListData();
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        normalColor = getResources().getColor(R.color.vip2_top_txt_no);
        selectColor = getResources().getColor(R.color.vip2_top_txt_on);
    }

    @Override
    public void afterOnCreateAndFirstVisible() {
        super.afterOnCreateAndFirstVisible();
        showProgress();
        getSelfUserInfo();
        initVipList();
        queryVipList();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        iv_top = (ImageView) findViewById(R.id.iv_top);
        tv_tqmsg = (TextView) findViewById(R.id.tv_tqmsg);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        tqLL = (LinearLayout) findViewById(R.id.tqLL);
        tv_huangse = (TextView) findViewById(R.id.tv_huangse);
        tv_zise = (TextView) findViewById(R.id.tv_zise);
        tv_heise = (TextView) findViewById(R.id.tv_heise);
        tv_kaitong = (TextView) findViewById(R.id.tv_kaitong);
        tv_price = (TextView) findViewById(R.id.tv_price);
        viptimeLL = (LinearLayout) findViewById(R.id.viptimeLL);
        tv_viptime = (TextView) findViewById(R.id.tv_viptime);
        rv_viplist = (MyRecyclerView) findViewById(R.id.rv_viplist);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_kaitong.setOnClickListener(this);
        tv_huangse.setOnClickListener(this);
        tv_zise.setOnClickListener(this);
        tv_heise.setOnClickListener(this);
        tqLL.setOnClickListener(this);
        iv_arrow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_arrow:
            case R.id.tqLL:
                changeTqMseeage();
                break;
            case R.id.tv_heise:
                showHeiSe();
                break;
            case R.id.tv_huangse:
                showHuangSe();
                break;
            case R.id.tv_kaitong:
                kaitong();
                break;
            case R.id.tv_zise:
                showZiSe();
                break;
        }
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // The banner height follows the screen width at a ratio of 2.62 to 1. For example, a
        // 1080px-wide screen gives 1080 / 2.62 ≈ 412px.
        iv_top.getLayoutParams().height = (int) ((float) DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / 2.62f);
        tv_unit.setText(App.getApp().getAppConfig().balance_name);
    }

    @Override
    public void onResume() {
        super.onResume();
        getSelfUserInfo();
    }

    /**
     * Recycles the three cached banner bitmaps and drops the listener cache. The bitmap fields are
     * set to null so that nothing keeps a recycled bitmap.
     */
    @Override
    public void onDestroy() {
        clearVipListener();
        EventBus.getDefault().unregister(this);
        if (huangseBMLogo != null) {
            if (!huangseBMLogo.isRecycled()) {
                huangseBMLogo.recycle();
            }
            huangseBMLogo = null;
        }
        if (ziseBMLogo != null) {
            if (!ziseBMLogo.isRecycled()) {
                ziseBMLogo.recycle();
            }
            ziseBMLogo = null;
        }
        if (heiseBMLogo != null) {
            if (!heiseBMLogo.isRecycled()) {
                heiseBMLogo.recycle();
            }
            heiseBMLogo = null;
        }
        super.onDestroy();
    }

    private void initVipList() {
        mVips = new ArrayList<>();
        mAdapter = new VipAdapter(getActivity(), mVips);
        rv_viplist.setLayoutManager(new AutoMeasureGrideLayoutManager(getActivity(), 2));
        rv_viplist.setAdapter(mAdapter);
    }

    /**
     * Sends no parameters. Both the failure path and the normal end of onSuccess post vipListData,
     * which is the signal that clears progress.
     */
    private void queryVipList() {
        RequestParam param = null;
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/vip/list?", param, new HttpCallback() {
            @Override
            public void onFailure(Throwable e) {
                EventBus.getDefault().post(vipListData);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    Gson g = new Gson();
                    VipListResponse pack = g.fromJson(t, VipListResponse.class);
                    if (pack.getApi_code().equals("200")) {
                        clearVipListener();
                        ArrayList<VipType> types = pack.type;
                        ArrayList<Vip> list = pack.data;
                        if (types == null || types.size() == 0 || list == null || list.size() == 0) {
                            // The list event is posted here before leaving onSuccess, so an empty
                            // reply still ends the request.
                            EventBus.getDefault().post(vipListData);
                            return;
                        }
                        ArrayList<Vip> hlist = new ArrayList<>();
                        ArrayList<Vip> zlist = new ArrayList<>();
                        ArrayList<Vip> hhlist = new ArrayList<>();
                        // If the reply contains the same tier id more than once, the last entry
                        // wins.
                        for (VipType vipType : types) {
                            if (vipType.id.equals(HUANGSE)) {
                                mHuangS = vipType;
                            } else if (vipType.id.equals(ZISE)) {
                                mZiS = vipType;
                            } else if (vipType.id.equals(HEISE)) {
                                mHeiS = vipType;
                            }
                        }
                        // Packages whose typeid is not one of the three tier ids are dropped.
                        for (Vip vip : list) {
                            if (vip.typeid.equals(HUANGSE)) {
                                hlist.add(vip);
                            } else if (vip.typeid.equals(ZISE)) {
                                zlist.add(vip);
                            } else if (vip.typeid.equals(HEISE)) {
                                hhlist.add(vip);
                            }
                        }
                        // Only the tiers found above receive their package lists.
                        if (mHuangS != null) {
                            mHuangS.data = hlist;
                        }
                        if (mZiS != null) {
                            mZiS.data = zlist;
                        }
                        if (mHeiS != null) {
                            mHeiS.data = hhlist;
                        }
                    }
                } catch (Exception e) {
                }
                EventBus.getDefault().post(vipListData);
            }
        });
    }

    private void chekVip() {
        // The stored VIP end time is multiplied by 1000 to compare it against DateUtil's current
        // time. A value of 0 or less means the user has no VIP.
        long vipinfo = App.getApp().getUserInfo().getVipTimeUtilLong() * 1000l;
        if (vipinfo <= 0) {
            viptimeLL.setVisibility(View.GONE);
            return;
        }
        long remain = vipinfo - DateUtil.currentTimeMillis();
        if (remain > 0) {
            viptimeLL.setVisibility(View.VISIBLE);
            // Whole days, rounded down. For example, 129,600,000 ms remaining (1.5 days) shows 1.
            int days = (int) (remain / (24 * 60 * 60 * 1000l));
            tv_viptime.setText(String.valueOf(days));
        } else {
            viptimeLL.setVisibility(View.GONE);
        }
    }

    /**
     * Starts true, so the first tap collapses the intro to 3 lines and turns the arrow by 180
     * degrees; the next tap expands it to 10 lines again.
     */
    private boolean tqmsgExpand = true;

    private void changeTqMseeage() {
        tqmsgExpand = !tqmsgExpand;
        if (tqmsgExpand) {
            iv_arrow.setRotation(0);
            tv_tqmsg.setMaxLines(10);
        } else {
            iv_arrow.setRotation(180);
            tv_tqmsg.setMaxLines(3);
        }
    }

    /**
     * Returns early if the list has not loaded this tier. The banner bitmap is decoded once and
     * cached until onDestroy. select(0) marks the first package, if the tier has any, as the
     * default choice.
     */
    private void showHuangSe() {
        if (mHuangS == null) {
            return;
        }
        if (huangseBMLogo == null) {
            huangseBMLogo = BitmapLoader.decodeResource(getResources(), R.drawable.vipshow1);
        }
        iv_top.setImageBitmap(huangseBMLogo);
        tv_huangse.setTextColor(selectColor);
        tv_zise.setTextColor(normalColor);
        tv_heise.setTextColor(normalColor);
        tv_tqmsg.setText(mHuangS.intr);
        mVips.clear();
        mVips.addAll(mHuangS.data);
        select(0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as showHuangSe, applied to tier "2" and its own cached banner.
     */
    private void showZiSe() {
        if (mZiS == null) {
            return;
        }
        if (ziseBMLogo == null) {
            ziseBMLogo = BitmapLoader.decodeResource(getResources(), R.drawable.vipshow2);
        }
        iv_top.setImageBitmap(ziseBMLogo);
        tv_huangse.setTextColor(normalColor);
        tv_zise.setTextColor(selectColor);
        tv_heise.setTextColor(normalColor);
        tv_tqmsg.setText(mZiS.intr);
        mVips.clear();
        mVips.addAll(mZiS.data);
        select(0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as showHuangSe, applied to tier "3" and its own cached banner.
     */
    private void showHeiSe() {
        if (mHeiS == null) {
            return;
        }
        if (heiseBMLogo == null) {
            heiseBMLogo = BitmapLoader.decodeResource(getResources(), R.drawable.vipshow3);
        }
        iv_top.setImageBitmap(heiseBMLogo);
        tv_huangse.setTextColor(normalColor);
        tv_zise.setTextColor(normalColor);
        tv_heise.setTextColor(selectColor);
        tv_tqmsg.setText(mHeiS.intr);
        mVips.clear();
        mVips.addAll(mHeiS.data);
        select(0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the flag on every package before marking one, so at most one package is selected at a
     * time. The price label follows the chosen package.
     */
    private void select(int position) {
        if (position >= mVips.size()) {
            tv_price.setText("");
            return;
        }
        for (Vip vip : mVips) {
            vip.selected = false;
        }
        mVips.get(position).selected = true;
        mAdapter.notifyDataSetChanged();
        tv_price.setText(mVips.get(position).price);
    }

    /**
     * Passes the first selected package to the buy screen. If none is selected, null is passed,
     * and the buy screen then finishes itself.
     */
    private void kaitong() {
        Vip have = null;
        for (Vip vip : mVips) {
            if (vip.selected) {
                have = vip;
                break;
            }
        }
        VipBuyActivity.startFrom(getContext(), have);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(UserInfo userInfo) {
        chekVip();
    }

    /**
     * Dismisses progress on every list outcome and always opens on tier "1". If that tier did not
     * load, showHuangSe returns and the grid stays empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipListChange(VipListData vipListData) {
        dismissProgress();
        showHuangSe();
    }

    private class VipAdapter extends BaseAdapter {

        public VipAdapter(Context context, ArrayList<Vip> mDatas) {
            super(context, mDatas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_viplist2, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
            return new VipViewHolder(itemView);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            VipViewHolder holder = (VipViewHolder) viewHolder;
            // Screen width minus 30dp of spacing, split between two columns. For example, 1080px
            // at density 3 gives (1080 - 90) / 2 = 495px per item.
            int w = DisplayUtil.getDisplayMetrics(getContext()).widthPixels - DisplayUtil.dpToPx(10f + 10f + 10f, getContext());
            holder.itemView.getLayoutParams().width = w / 2;
            Vip item = (Vip) getItem(position);
            holder.nameView.setText(item.name);
            holder.nameView.setSelected(item.selected);
            // The listener comes from the per-position cache, so rebinding a row does not create a
            // new listener object.
            holder.itemView.setOnClickListener(addVipListener(position));
        }
    }

    private class VipViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public VipViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Creates the map on first use and stores a new listener only for positions not seen before.
     */
    private PositionClickListener addVipListener(int position) {
        if (mVipListeners == null) {
            mVipListeners = new HashMap<>();
        }
        PositionClickListener listener = mVipListeners.get(position);
        if (listener == null) {
            listener = new PositionClickListener(position);
            mVipListeners.put(position, listener);
        }
        return listener;
    }

    private void clearVipListener() {
        if (mVipListeners != null) {
            mVipListeners.clear();
        }
    }

    /**
     * Holds a fixed grid position rather than a package. This works because mVips is refilled in
     * place, so a position always means the same slot in the current tier.
     */
    private class PositionClickListener implements View.OnClickListener {
        private int position;

        public PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            select(position);
        }
    }
}
