/*
 * Shows the membership tiers for sale, the privileges each tier unlocks, and starts a purchase of
 * the selected tier. queryAllGuiBins fetches the tier list and posts guiZuBuyListData on EventBus.
 * onGetList then builds the sorted tier banner, the six tab labels and the privilege grid, and
 * selects page 0. Each page change runs changeText, which sets the shared mNowType, payId and
 * payRMB that the grid adapter and the purchase methods read. A cached thread pool separately
 * decodes the flower image, which reaches the main thread through an EventBus post. Both the pool
 * and the decoded bitmap are guarded by the fragment's monitor and released in onDestroy.
 */
package com.bratetix.onetwo.module.guizu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.alipay.AliPayActivity;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.application.base.BaseBannerAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.pay.AliPayResponse;
import com.bratetix.onetwo.pojo.pay.WxPayResponse;
import com.bratetix.onetwo.pojo.room.GuiBinBuyListResponse;
import com.bratetix.onetwo.pojo.room.GuiZuBuyItem;
import com.bratetix.onetwo.widget.dialog.PayTypeDialog;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.view.MyRecyclerView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.recyclerview.AutoMeasureGrideLayoutManager;
import lib.util.BitmapLoader;
import lib.util.ViewUtil;
import lib.util.DisplayUtil;
import lib.viewpager.banner.ConvenientBanner;
import lib.viewpager.banner.adapter.BaseBannerHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment whose tabs tv_0..tv_5, banner pages and mGuiBins entries share one index, so page i,
 * tab i and mGuiBins.get(i) always describe the same tier.
 */
public class KaiGuiZuFragment extends BaseFragment {
    private ImageView iv_flower;
    private TextView tv_pointname2;
    private TextView tv_pointname1;
    private RelativeLayout bannerRL;
    private TextView tv_0;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private ConvenientBanner cb_img;
    private MyRecyclerView rv_tq;
    private TextView tv_shouyue;
    private TextView tv_xufei;
    private TextView tv_kaitong;
    private TextView tv_intr;
    private View underline;
    /**
     * Tiers built from vips and sorted by ascending level; a banner position indexes straight into
     * this list.
     */
    private ArrayList<GuiBinType> mGuiBins;
    /**
     * Twelve fixed privilege entries, each tagged with the lowest tier level that unlocks it.
     */
    private ArrayList<TeQuan> mTeQuans;
    private TeQuanAdapter mTeQuanAdapter;

    /**
     * Tab text colours: selectColor marks the current tab and normalColor marks the rest.
     */
    private int normalColor;
    private int selectColor;
    /**
     * Privilege name colours: tqlightColor for unlocked privileges, tqnormalColor for locked ones.
     */
    private int tqlightColor;
    private int tqnormalColor;

    /**
     * Tier on the current banner page. It is null until the list first arrives, is set only in
     * changeText, and is read by the grid binding and by kaiTong.
     */
    private GuiBinType mNowType;
    /**
     * Grid cell sizes from screen width: 1080 px gives itemSize 360, itemHight 468 (360 * 1.3) and
     * iconSize 120.
     */
    private int itemSize;
    private int itemHight;
    private int iconSize;

    /**
     * Raw tier list from the server, written in the queryAllGuiBins callback and read by
     * initGuiBins.
     */
    private ArrayList<GuiZuBuyItem> vips;
    /**
     * A single reusable event object; onGetList ignores its contents and reads vips instead, so it
     * only signals that the list is ready.
     */
    private GuiZuBuyListData guiZuBuyListData = new GuiZuBuyListData();

    // 支付方式 是否使用人民币
    private boolean useRMB = true;
    /**
     * Created on first use in showPayDialog and reused on later taps.
     */
    private PayTypeDialog payTypeDialog;
    private IWXAPI WXApi;


    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_kai_guizu);
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here pairs with the unregister in onDestroy, and it must happen before the
        // BitmapData or GuiZuBuyListData posts, because EventBus drops an event that has no
        // subscriber.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Starts the background image decode before the colours and sizes are read; the result
        // arrives later through onLoadBitmap.
        loadBitmap();
        normalColor = getResources().getColor(R.color.KaiGuizu_top_txt_no);
        selectColor = getResources().getColor(R.color.KaiGuizu_top_txt_on);
        tqlightColor = getResources().getColor(R.color.KaiGuizu_tq_txt_on);
        tqnormalColor = getResources().getColor(R.color.KaiGuizu_tq_txt_no);

        // A third of the screen width, so the three-column privilege grid fills the width.
        itemSize = DisplayUtil.getDisplayMetrics(getActivity()).widthPixels / 3;
        itemHight = (int) (itemSize * 1.3);
        iconSize = itemSize / 3;
        // The list request is sent last, after itemSize, itemHight and iconSize are set, because
        // the grid built on its reply uses them.
        queryAllGuiBins();
    }


    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_flower = (ImageView) findViewById(R.id.iv_flower);
        tv_pointname2 = (TextView) findViewById(R.id.tv_pointname2);
        tv_pointname1 = (TextView) findViewById(R.id.tv_pointname1);
        bannerRL = (RelativeLayout) findViewById(R.id.bannerRL);
        tv_0 = (TextView) findViewById(R.id.tv_0);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        underline = findViewById(R.id.underline);
        cb_img = (ConvenientBanner) findViewById(R.id.cb_img);
        rv_tq = (MyRecyclerView) findViewById(R.id.rv_tq);
        tv_shouyue = (TextView) findViewById(R.id.tv_shouyue);
        tv_xufei = (TextView) findViewById(R.id.tv_xufei);
        tv_kaitong = (TextView) findViewById(R.id.tv_kaitong);
        tv_intr = (TextView) findViewById(R.id.tv_intr);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        int widthPixels = DisplayUtil.getDisplayMetrics(getActivity()).widthPixels;
        // The banner area keeps a 2.25:1 ratio: a 1080 px wide screen gives a height of 480 px.
        int height = (int) (widthPixels / 2.25);
        bannerRL.getLayoutParams().height = height;

        // With useRMB true, both price labels show the currency unit; otherwise they show the app
        // config's balance name.
        if (useRMB) {
            tv_pointname1.setText(getResources().getString(R.string.RMB_Unit));
            tv_pointname2.setText(getResources().getString(R.string.RMB_Unit));
        } else {
            tv_pointname1.setText(App.getApp().getAppConfig().balance_name);
            tv_pointname2.setText(App.getApp().getAppConfig().balance_name);
        }


    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_0.setOnClickListener(this);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
        tv_5.setOnClickListener(this);
        tv_kaitong.setOnClickListener(this);
        cb_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // the underline moves one tab width (a fifth of the tv_0..tv_5 span) per page
                float ox = (position + positionOffset) * ViewUtil.getHorizontalDistance(tv_5, tv_0) / 5.0F;
                // Example: with 1000 px between tv_0 and tv_5, page 1 scrolled halfway gives (1 +
                // 0.5) * 1000 / 5 = 300 px.
                underline.setTranslationX(ox);
            }

            @Override
            public void onPageSelected(int position) {
                // Every settled page refreshes the texts, tab colours, mNowType and the pending
                // payment values through changeText.
                changeText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each tab jumps the banner to the page with the same index; recolouring and price updates
        // then come from the page listener, not from this switch.
        switch (v.getId()) {
            case R.id.tv_0:
                cb_img.setCurrentItem(0);
                break;
            case R.id.tv_1:
                cb_img.setCurrentItem(1);
                break;
            case R.id.tv_2:
                cb_img.setCurrentItem(2);
                break;
            case R.id.tv_3:
                cb_img.setCurrentItem(3);
                break;
            case R.id.tv_4:
                cb_img.setCurrentItem(4);
                break;
            case R.id.tv_5:
                cb_img.setCurrentItem(5);
                break;
            case R.id.tv_kaitong:// 开通
                // useRMB selects the payment route: true opens the pay type dialog, false calls
                // kaiTong to buy directly with account balance.
                if (useRMB) {
                    showPayDialog();
                } else {
                    kaiTong();
                }
                break;

        }
    }

    /**
     * Decode pool, created lazily by loadBitmap; it and bitmapData are read and written only while
     * holding the fragment's monitor.
     */
    private ExecutorService mExecutorService;
    /**
     * Holder for the decoded flower bitmap; it becomes null once onDestroy recycles it.
     */
    private BitmapData bitmapData;

    @Override
    public void onDestroy() {
        // After shutdown, a task that has not yet taken the lock sees isShutdown and returns
        // without decoding.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        // Recycles and drops the bitmap under the same lock the loader uses. A decode still in
        // progress then finds bitmapData changed and recycles its own result instead of publishing
        // it.
        synchronized (this) {
            if (bitmapData != null) {
                Bitmap bitmap = bitmapData.bitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmapData = null;
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadBitmap() {
        // The pool is made once and reused, so repeated calls share it.
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BitmapData data;
                Bitmap bitmap;
                // Takes a snapshot of the holder and its bitmap under the lock, then releases the
                // lock so the slow decode does not block onDestroy on the main thread.
                synchronized (KaiGuiZuFragment.this) {
                    if (mExecutorService.isShutdown()) {
                        return;
                    }
                    if (bitmapData == null) {
                        bitmapData = new BitmapData();
                    }
                    data = bitmapData;
                    bitmap = data.bitmap;
                }
                // Decodes only when there is no usable bitmap yet; otherwise the existing one is
                // posted again.
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapLoader.decodeResource(getResources(), R.drawable.flower);
                    synchronized (KaiGuiZuFragment.this) {
                        // An identity check: if onDestroy replaced or cleared bitmapData during
                        // the decode, the new bitmap belongs to no one and is recycled here.
                        if (bitmapData != data) {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            return;
                        }
                        data.bitmap = bitmap;
                    }
                }
                // Posted from the pool thread; the subscriber's ThreadMode.MAIN moves delivery to
                // the main thread, where the ImageView can be touched.
                EventBus.getDefault().post(data);
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadBitmap(BitmapData bitmapData) {
        // The bitmap may have been recycled between posting and delivery, so a null or recycled
        // bitmap is skipped.
        if (bitmapData == null) {
            return;
        }
        Bitmap bitmap = bitmapData.bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        iv_flower.setImageBitmap(bitmap);
    }


    private void changeText(int position) {
        // position indexes mGuiBins, so it must be below the number of tiers the server returned,
        // and this must run after initGuiBins and initTeQuans.
        mNowType = mGuiBins.get(position);
        // Redraws the whole grid because each cell's highlight depends on mNowType.level.
        mTeQuanAdapter.notifyDataSetChanged();
        tv_shouyue.setText(mNowType.shouyue);
        tv_xufei.setText(mNowType.xufei);
        tv_intr.setText(mNowType.intr);
        // An owned tier (isusing "1") shows the renewal button and charges xufei; any other value
        // shows the open button and charges shouyue. In both cases payId is the tier id.
        if ("1".equals(mNowType.isusing)) {//已开通
            tv_kaitong.setText(getResources().getString(R.string.KaiGuiZu_txt_5));
            payId = mNowType.id;
            payRMB = mNowType.xufei;
        } else {
            tv_kaitong.setText(getResources().getString(R.string.KaiGuiZu_txt_4));
            payId = mNowType.id;
            payRMB = mNowType.shouyue;
        }

        // Exactly one of the six tabs gets selectColor; a position outside 0..5 leaves all colours
        // as they were.
        switch (position) {
            case 0:
                tv_0.setTextColor(selectColor);
                tv_1.setTextColor(normalColor);
                tv_2.setTextColor(normalColor);
                tv_3.setTextColor(normalColor);
                tv_4.setTextColor(normalColor);
                tv_5.setTextColor(normalColor);
                break;
            case 1:
                tv_0.setTextColor(normalColor);
                tv_1.setTextColor(selectColor);
                tv_2.setTextColor(normalColor);
                tv_3.setTextColor(normalColor);
                tv_4.setTextColor(normalColor);
                tv_5.setTextColor(normalColor);
                break;
            case 2:
                tv_0.setTextColor(normalColor);
                tv_1.setTextColor(normalColor);
                tv_2.setTextColor(selectColor);
                tv_3.setTextColor(normalColor);
                tv_4.setTextColor(normalColor);
                tv_5.setTextColor(normalColor);
                break;
            case 3:
                tv_0.setTextColor(normalColor);
                tv_1.setTextColor(normalColor);
                tv_2.setTextColor(normalColor);
                tv_3.setTextColor(selectColor);
                tv_4.setTextColor(normalColor);
                tv_5.setTextColor(normalColor);
                break;
            case 4:
                tv_0.setTextColor(normalColor);
                tv_1.setTextColor(normalColor);
                tv_2.setTextColor(normalColor);
                tv_3.setTextColor(normalColor);
                tv_4.setTextColor(selectColor);
                tv_5.setTextColor(normalColor);
                break;
            case 5:
                tv_0.setTextColor(normalColor);
                tv_1.setTextColor(normalColor);
                tv_2.setTextColor(normalColor);
                tv_3.setTextColor(normalColor);
                tv_4.setTextColor(normalColor);
                tv_5.setTextColor(selectColor);
                break;
        }
    }

    private void queryAllGuiBins() {
        // The request has no parameters, and the URL already ends with "?".
        RequestParam param = null;
        showProgress();
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/guizhulist?", param, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    GuiBinBuyListResponse response = new Gson().fromJson(t, GuiBinBuyListResponse.class);
                    // Only api code "200" counts as success. A null response or a malformed body
                    // throws and falls through to the parse-error toast.
                    if (response.getApi_code().equals("200")) {
                        vips = response.data;
                        // An empty or missing list posts nothing, so the tiers, grid and prices
                        // stay unfilled.
                        if (vips != null && vips.size() != 0) {
                            // Hands the screen rebuild to onGetList, which runs on the main
                            // thread.
                            EventBus.getDefault().post(guiZuBuyListData);
                        }


                    } else {
                        showToastShort(response.getMsg(getResources().getString(R.string.KaiGuiZu_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                // Reached after success, error code and parse failure alike, so the progress
                // indicator always closes once a reply arrives.
                dismissProgress();
            }

            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetList(GuiZuBuyListData data) {
        // The order matters: changeText(0) needs mGuiBins from initGuiBins and mTeQuanAdapter from
        // initTeQuans, and the adapter's binding needs the mNowType that changeText sets.
        initGuiBins();
        initTeQuans();
        changeText(0);
    }

    private void initGuiBins() {
        mGuiBins = new ArrayList<>();
        // Copies each server item into a GuiBinType and adds the banner image for its level.
        for (GuiZuBuyItem item : vips) {
            GuiBinType c = new GuiBinType();
            c.level = item.level;
            c.shouyue = item.shouyue;
            c.xufei = item.xufei;
            c.isusing = item.isusing;
            c.id = item.id;
            c.intr = item.intr;

            // Levels 1 to 6 each get a banner image; any other level keeps imgResId at its
            // default.
            switch (item.level) {
                case 1:
                    c.imgResId = R.drawable.guibin1;
                    break;
                case 2:
                    c.imgResId = R.drawable.guibin2;
                    break;
                case 3:
                    c.imgResId = R.drawable.guibin3;
                    break;
                case 4:
                    c.imgResId = R.drawable.guibin4;
                    break;
                case 5:
                    c.imgResId = R.drawable.guibin5;
                    break;
                case 6:
                    c.imgResId = R.drawable.guibin6;
                    break;
            }
            mGuiBins.add(c);
        }

        // Sorting ascending by level makes page 0 the lowest tier; the fixed tab labels below rely
        // on the list having this order.
        Collections.sort(mGuiBins, new GuiBinComparator());//按等级排序

        tv_0.setText("仙使");
        tv_1.setText("仙师");
        tv_2.setText("仙君");
        tv_3.setText("仙尊");
        tv_4.setText("仙帝");
        tv_5.setText("上神");
        // A non-looping banner keeps page positions equal to list indexes. An offscreen limit of 6
        // keeps every tier page alive while swiping.
        cb_img.setPageAdapter(new GuiBinBannerAdapter(getActivity(), mGuiBins));
        cb_img.setCanLoop(false);
        cb_img.getViewPager().setOffscreenPageLimit(6);
    }

    /**
     * Builds the fixed privilege table. A privilege counts as unlocked when the current tier's
     * level is at least its level.
     */
    private void initTeQuans() {
        mTeQuans = new ArrayList<>();
        TeQuan quan1 = new TeQuan();
        quan1.level = 1;
        quan1.name = "开通通知";
        quan1.txt = "开通时\n全站广播";
        quan1.imgResId1 = R.drawable.tongzhi_1;
        quan1.imgResId2 = R.drawable.tongzhi_2;
        mTeQuans.add(quan1);

        TeQuan quan2 = new TeQuan();
        quan2.level = 1;
        quan2.name = "贵族勋章";
        quan2.txt = "贵族勋章\n专属身份勋章";
        quan2.imgResId1 = R.drawable.xunzhang_1;
        quan2.imgResId2 = R.drawable.xunzhang_2;
        mTeQuans.add(quan2);

        TeQuan quan3 = new TeQuan();
        quan3.level = 1;
        quan3.name = "贵族用户卡片";
        quan3.txt = "尊贵身份\n以卡识人";
        quan3.imgResId1 = R.drawable.kapian_1;
        quan3.imgResId2 = R.drawable.kapian_2;
        mTeQuans.add(quan3);

        TeQuan quan4 = new TeQuan();
        quan4.level = 1;
        quan4.name = "欢迎进场";
        quan4.txt = "进场显示\n贵族炫酷特效";
        quan4.imgResId1 = R.drawable.jinchang_1;
        quan4.imgResId2 = R.drawable.jinchang_2;
        mTeQuans.add(quan4);

        TeQuan quan5 = new TeQuan();
        quan5.level = 1;
        quan5.name = "专属座驾";
        quan5.txt = "专属座驾\n专属身份座驾";
        quan5.imgResId1 = R.drawable.zuojia_1;
        quan5.imgResId2 = R.drawable.zuojia_2;
        mTeQuans.add(quan5);

        TeQuan quan6 = new TeQuan();
        quan6.level = 1;
        quan6.name = "贵宾座席";
        quan6.txt = "尊贵座席\n力压众人";
        quan6.imgResId1 = R.drawable.guibin_1;
        quan6.imgResId2 = R.drawable.guibin_2;
        mTeQuans.add(quan6);

        TeQuan quan7 = new TeQuan();
        quan7.level = 2;
        quan7.name = "加速升级";
        quan7.txt = "消费额外增加\n20%的经验值";
        quan7.imgResId1 = R.drawable.jiasu_1;
        quan7.imgResId2 = R.drawable.jiasu_2;
        mTeQuans.add(quan7);

        TeQuan quan8 = new TeQuan();
        quan8.level = 3;
        quan8.name = "贵族弹幕";
        quan8.txt = "与众不同的贵族\n头像弹幕";
        quan8.imgResId1 = R.drawable.danmu_1;
        quan8.imgResId2 = R.drawable.danmu_2;
        mTeQuans.add(quan8);

        TeQuan quan9 = new TeQuan();
        quan9.level = 4;
        quan9.name = "定制火箭";
        quan9.txt = "只属于你的\n火箭特效";
        quan9.imgResId1 = R.drawable.huojian_1;
        quan9.imgResId2 = R.drawable.huojian_2;
        mTeQuans.add(quan9);

        TeQuan quan10 = new TeQuan();
        quan10.level = 5;
        quan10.name = "防禁言";
        quan10.txt = "贵族用户将无法\n被房管禁言";
        quan10.imgResId1 = R.drawable.jinyan_1;
        quan10.imgResId2 = R.drawable.jinyan_2;
        mTeQuans.add(quan10);

        TeQuan quan11 = new TeQuan();
        quan11.level = 6;
        quan11.name = "推荐主播上热门";
        quan11.txt = "要谁送?\n你做主!";
        quan11.imgResId1 = R.drawable.tuijian_1;
        quan11.imgResId2 = R.drawable.tuijian_2;
        mTeQuans.add(quan11);

        TeQuan quan12 = new TeQuan();
        quan12.level = 6;
        quan12.name = "专属超导助手";
        quan12.txt = "尽享顶级特权\n您的专属超导助手";
        quan12.imgResId1 = R.drawable.chaodao_1;
        quan12.imgResId2 = R.drawable.chaodao_2;
        mTeQuans.add(quan12);


        // The grid shows 12 entries in 3 columns, which makes 4 rows.
        mTeQuanAdapter = new TeQuanAdapter(getActivity(), mTeQuans);
        rv_tq.setLayoutManager(new AutoMeasureGrideLayoutManager(getActivity(), 3));
        rv_tq.setAdapter(mTeQuanAdapter);
        // The grid is sized to exactly four rows of itemHight, matching the 12 entries in 3
        // columns: 4 * 468 = 1872 px on a 1080 px screen.
        rv_tq.getLayoutParams().height = itemHight * 4;
    }

    private class TeQuanAdapter extends BaseAdapter {

        public TeQuanAdapter(Context c, ArrayList<TeQuan> es) {
            super(c, es);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_guibin_tequan, parent, false);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return buildViewHolder(parent, view, viewType);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TeQuanViewHolder) holder, position);
        }

        protected TeQuanViewHolder buildViewHolder(ViewGroup parent, View view, int viewType) {
            return new TeQuanViewHolder(view);
        }

        /**
         * Fixes each cell's size from the values computed in afterOnCreate. The icon height is
         * iconSize / 1.12, so 120 gives 107.
         */
        protected void bindItem(TeQuanViewHolder holder, int position) {
            TeQuan teQuan = (TeQuan) getItem(position);
            holder.itemView.getLayoutParams().height = itemHight;
            holder.icon.getLayoutParams().width = iconSize;
            holder.icon.getLayoutParams().height = (int) (iconSize / 1.12);
            holder.name.setText(teQuan.name);
            holder.txt.setText(teQuan.txt);

            // Example: a level 3 tier lights the six level 1 entries plus the level 2 and level 3
            // ones, which is eight entries, and the other four show the dim image.
            if (mNowType.level >= teQuan.level) {
                holder.name.setTextColor(tqlightColor);
                holder.icon.setImageResource(teQuan.imgResId2);
            } else {
                holder.name.setTextColor(tqnormalColor);
                holder.icon.setImageResource(teQuan.imgResId1);
            }

            // Hides the right divider on the last column, positions 2, 5, 8 and 11, so no line is
            // drawn at the grid's right edge.
            if (position % 3 == 2) {
                holder.rightLine.setVisibility(View.INVISIBLE);
            } else {
                holder.rightLine.setVisibility(View.VISIBLE);
            }
        }
    }

    private class TeQuanViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;
        public TextView txt;
        public View rightLine;
        public View bottomLine;

        public TeQuanViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            txt = (TextView) itemView.findViewById(R.id.tv_txt);
            bottomLine = itemView.findViewById(R.id.line_bottom);
            rightLine = itemView.findViewById(R.id.line_right);
        }
    }

    /**
     * Banner pages show one tier image each, taken from the GuiBinType at that position.
     */
    private class GuiBinBannerAdapter extends BaseBannerAdapter {

        public GuiBinBannerAdapter(Context c, ArrayList<GuiBinType> es) {
            super(c, es);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_kaiguibin_type, parent, false);
        }

        public BannerViewHolder buildViewHolder(ViewGroup parent, View view, int viewType) {
            return new BannerViewHolder(view);
        }

        public void bindItem(BannerViewHolder holder, int position) {
            GuiBinType data = (GuiBinType) getItem(position);
            // Loads the local drawable chosen by level in initGuiBins.
            ImageLoader.loadResource(getContext(), holder.imageView, data.imgResId);
        }

        @Override
        public BaseBannerHolder createViewHolder(ViewGroup parent, View rootView, int viewType) {
            return buildViewHolder(parent, rootView, viewType);
        }

        @Override
        public void onBindViewHolder(BaseBannerHolder holder, int position) {
            bindItem((BannerViewHolder) holder, position);
        }
    }

    private class BannerViewHolder extends BaseBannerHolder {

        public ImageView imageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }

    /**
     * Orders GuiBinType objects by ascending level and treats equal levels as equal. The raw
     * Comparator casts both arguments, so it is only fit for lists of GuiBinType.
     */
    private class GuiBinComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareLevel((GuiBinType) o1, (GuiBinType) o2);
        }

        public int compareLevel(GuiBinType type1, GuiBinType type2) {
            if (type1.level > type2.level) {
                return 1;
            } else if (type1.level < type2.level) {
                return -1;
            }
            return 0;
        }
    }


    /**
     * Set together in changeText: payId is the selected tier's id, and payRMB is its first-month
     * or renewal price. Both stay null until the first page is selected.
     */
    private String payId;
    private String payRMB;

    /**
     * Balance purchase of the current tier. It does nothing before the list has loaded, and it
     * shows the server's message for any parsed reply.
     */
    private void kaiTong() {
        if (mNowType == null) {
            return;
        }
        showProgress();
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("userid",mNowType.id);
        param.addParam("platform","android");
        param.addParam("token", App.getApp().getUserInfo().token);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "ajax/buy_guizhu.php?",param, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    ResponseResult responseResult = new Gson().fromJson(t, ResponseResult.class);
                    showToastShort(responseResult.getApi_msg(""));
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                dismissProgress();
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                dismissProgress();
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }
        });


    }

    /**
     * Both dialog choices lead to the web payment page built by wxH5Pay or aliH5Pay.
     */
    private void showPayDialog() {
        if (payTypeDialog == null) {
            payTypeDialog = new PayTypeDialog(getActivity());
            payTypeDialog.setPayTypeListener(new PayTypeDialog.PayTypeListener() {
                @Override
                public void onWxPay() {
                    wxH5Pay();
                }

                @Override
                public void onAliPay() {
                    aliH5Pay();
                }
            });
        }
        payTypeDialog.show();
    }

    private void wxPay() {
        if (WXApi == null) {
            WXApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
            WXApi.registerApp("YOUR_WX_APP_ID");
        }
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("amount", payRMB);
        param.addParam("paytype", payId);

        showProgress();
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge/wx/android?", param, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    WxPayResponse response = new Gson().fromJson(t, WxPayResponse.class);
                    if (response.getApi_code().equals("200")) {
                        PayReq req = new PayReq();
                        req.appId = response.appid;
                        req.partnerId = response.partnerid;
                        req.prepayId = response.prepayid;
                        req.nonceStr = response.noncestr;
                        req.timeStamp = response.timestamp;
                        req.packageValue = response.packageValue;
                        req.sign = response.sign;
                        WXApi.sendReq(req);
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                dismissProgress();
            }

            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
            }
        });

    }

    /**
     * Builds a web payment URL for the selected tier and opens it in WebActivity. extra joins the
     * user number and the price with "_", for example 1001 and 30 give "1001_30".
     */
    private void wxH5Pay() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        param.addParam("from", "android");
        param.addParam("type", "weixin");
        param.addParam("amount", payRMB);
        param.addParam("paytype", payId);
        ArrayList<RequestParam.ParamKV> vs = param.getParams();
        String q = "";
        // Joins the pairs as key=value with "&" between them and none before the first, so pairs
        // a=1 and b=2 give "a=1&b=2".
        for (int i = 0; i < vs.size(); i++) {
            RequestParam.ParamKV p = vs.get(i);
            if (i == 0) {
                q = q + p.getKey() + "=" + p.getValue();
            } else {
                q = q + "&" + p.getKey() + "=" + p.getValue();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + q);
        WebActivity.startFrom(getActivity(), intent);
    }

    private void aliPay() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("amount", payRMB);
        param.addParam("paytype", payId);

        showProgress();
        HttpClient.getInstance().postAsync(ApiUrls.mainHostResolved + "w11/charge/zfb/android?", param, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    AliPayResponse response = new Gson().fromJson(t, AliPayResponse.class);
                    if (response.getApi_code().equals("200")) {
                        Intent intent = new Intent(getActivity(), AliPayActivity.class);
                        intent.putExtra("price", payRMB);
                        intent.putExtra("orderid", response.orderid);
                        intent.putExtra("body", response.info_order);
                        intent.putExtra("notifyurl", response.notify_url);
                        intent.putExtra("partner", response.partner);
                        intent.putExtra("private", response.private_key);
                        intent.putExtra("seller", response.seller_email);
                        startActivity(intent);
                    } else {
                        showToastShort(response.getApi_msg(getResources().getString(R.string.Balance_tip_1)));
                    }
                } catch (Exception e) {
                    showToastShort(getResources().getString(R.string.Tip_JSON_PARSE_E));
                }
                dismissProgress();
            }

            @Override
            public void onFailure(Throwable t) {
                showToastShort(getResources().getString(R.string.Tip_Net_E));
                dismissProgress();
            }
        });
    }

    /**
     * Same flow as wxH5Pay. Only the type value differs, so the same h5pay endpoint picks the
     * payment service from that field.
     */
    private void aliH5Pay() {
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("extra", App.getApp().getUserInfo().usernumber + "_" + payRMB);
        param.addParam("from", "android");
        param.addParam("type", "alipay");
        param.addParam("amount", payRMB);
        param.addParam("paytype", payId);
        ArrayList<RequestParam.ParamKV> vs = param.getParams();
        String q = "";
        // Joins the pairs the same way as in wxH5Pay: the first pair has no leading "&" and each
        // later pair gets one.
        for (int i = 0; i < vs.size(); i++) {
            RequestParam.ParamKV p = vs.get(i);
            if (i == 0) {
                q = q + p.getKey() + "=" + p.getValue();
            } else {
                q = q + "&" + p.getKey() + "=" + p.getValue();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("url", ApiUrls.mainHostResolved + "w11/goto/h5pay?" + q);
        WebActivity.startFrom(getActivity(), intent);
    }

}
