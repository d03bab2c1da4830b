/*
 * Shows a ranking screen with a day page and a week page in a ConvenientBanner, a background image
 * decoded off the main thread, and a bottom tab bar that jumps to other main screens. Both
 * startFrom variants make an EventBus call with a MainTag(5) before launching; the second one also
 * passes a start index under "position", which onGetIntent reads into mIndex. afterOnCreate starts
 * the background load, builds the pages and opens on the page at mIndex. Tab taps and swipes both
 * restyle the header through changeTopTextSize. onDestroy stops the worker pool and recycles the
 * decoded bitmap.
 */
package com.bratetix.onetwo.module.rank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseBannerFragmentAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.module.home.ZhuaWaWaActivity;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.main.MainBaseActivity;
import com.bratetix.onetwo.module.main.view.MainTag;
import com.bratetix.onetwo.module.personal.Personal2Activity;
import com.bratetix.onetwo.module.rank.rank2.BitmapData;
import com.bratetix.onetwo.module.rank.rank2.day.DayRankFragment;
import com.bratetix.onetwo.module.rank.rank2.week.WeekRankFragment;
import com.bratetix.onetwo.module.shop.WaWaShopActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.util.BitmapLoader;
import lib.viewpager.banner.ConvenientBanner;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Rank2Activity extends MainBaseActivity {

    private RelativeLayout dayRL;
    private RelativeLayout weekRL;
    private ConvenientBanner cb_banner;

    private TextView tv_week;
    private TextView tv_day;

    /**
     * These are starting values only; afterOnCreate replaces all four from resources before any
     * styling is applied.
     */
    private float textSizeLarge = 18;
    private float textSizeNormal = 16;
    private int textColorLarge = 0;
    private int textColorNormal = 1;

    private ImageView iv_bg;

    /**
     * Holds the decoded background. The loadBitmap worker creates and fills it, and onDestroy
     * recycles its bitmap and clears it.
     */
    private BitmapData bitmapData;

    private boolean mDestroyed;

    /**
     * Stays null until the first loadBitmap creates it; onDestroy stops it.
     */
    private ExecutorService mExecutorService;

    // 底部标签
    private LinearLayout homeLL;
    private LinearLayout foundLL;
    private LinearLayout shopLL;
    private LinearLayout personalLL;
    private ImageView iv_home;
    private ImageView iv_found;
    private ImageView iv_shop;
    private ImageView iv_personal;
    private TextView tv_home;
    private TextView tv_found;
    private TextView tv_shop;
    private TextView tv_personal;

    private int mIndex;

    public static void startFrom(Context context) {
        EventBus.getDefault().post(new MainTag(5));
        Intent intent = new Intent(context, Rank2Activity.class);
        context.startActivity(intent);
    }

    public static void startFrom(Context context, int index) {
        EventBus.getDefault().post(new MainTag(5));
        Intent intent = new Intent(context, Rank2Activity.class);
        intent.putExtra("position", index);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rank2);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // A missing "position" extra gives 1, the week page, as it does when the screen is started
        // through the one-argument startFrom.
        mIndex = intent.getIntExtra("position", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Placed before super.onCreate, so it runs ahead of every hook the base class calls from
        // there.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The load starts first so decoding overlaps with building the pages; the image reaches
        // iv_bg later through onLoadBitmap.
        loadBitmap();

        // Page order is 0 for day and 1 for week, matching showDayFragment, showWeekFragment and
        // the cases in changeTopTextSize.
        ArrayList<BaseFragment> fcList = new ArrayList<>();
        DayRankFragment fc1 = new DayRankFragment();
        WeekRankFragment fc2 = new WeekRankFragment();
        fcList.add(fc1);
        fcList.add(fc2);
        RankTwoBannerAdapter adapter = new RankTwoBannerAdapter(this, getSupportFragmentManager(), fcList);
        cb_banner.setPageAdapter(adapter);
        cb_banner.getViewPager().setOffscreenPageLimit(2);

        // getDimension yields pixels, so changeTopTextSize sets sizes with COMPLEX_UNIT_PX to
        // avoid a second scaling.
        textSizeNormal = getResources().getDimension(R.dimen.rank_top_txt_no);
        textSizeLarge = getResources().getDimension(R.dimen.rank_top_txt_on);
        textColorLarge = getResources().getColor(R.color.rank_top_txt_on);
        textColorNormal = getResources().getColor(R.color.rank_top_txt_no);
        // Opens on the page at mIndex and styles its tab as selected directly, in case this
        // first move raises no page-change callback.
        cb_banner.setCurrentItem(mIndex);
        changeTopTextSize(mIndex);
    }


    @Override
    protected void onFindView(Bundle savedInstanceState) {
        homeLL = (LinearLayout) findViewById(R.id.homeLL);
        foundLL = (LinearLayout) findViewById(R.id.foundLL);
        shopLL = (LinearLayout) findViewById(R.id.shopLL);
        personalLL = (LinearLayout) findViewById(R.id.personalLL);

        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_found = (ImageView) findViewById(R.id.iv_found);
        iv_shop = (ImageView) findViewById(R.id.iv_shop);
        iv_personal = (ImageView) findViewById(R.id.iv_personal);


        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_found = (TextView) findViewById(R.id.tv_found);
        tv_shop = (TextView) findViewById(R.id.tv_shop);
        tv_personal = (TextView) findViewById(R.id.tv_personal);

        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_week = (TextView) findViewById(R.id.tv_week);
        dayRL = (RelativeLayout) findViewById(R.id.dayRL);
        weekRL = (RelativeLayout) findViewById(R.id.weekRL);
        cb_banner = (ConvenientBanner) findViewById(R.id.cb_banner);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // Only these five views are routed to onClick, which ignores any other id.
        homeLL.setOnClickListener(this);
        foundLL.setOnClickListener(this);
        personalLL.setOnClickListener(this);

        dayRL.setOnClickListener(this);
        weekRL.setOnClickListener(this);

        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeTopTextSize(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Home and found each open another screen and finish this one rather than stacking on
            // top of it.
            case R.id.homeLL:
                ZhuaWaWaActivity.startFrom(this);
                finish();
                break;
            case R.id.foundLL:
                WaWaShopActivity.startFrom(this);
                finish();
                break;
            case R.id.personalLL:
                // Without a signed-in user the login screen opens and this activity stays, so
                // leaving login returns here. With a user, the personal screen replaces this one.
                if (App.getApp().getUserInfo() == null) {
                    LoginActivity.startFrom(this,null);
                } else {
                    Personal2Activity.startFrom(this);
                    finish();
                }
                break;
            case R.id.weekRL:
                showWeekFragment();
                break;
            case R.id.dayRL:
                showDayFragment();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        // Stops the pool so that no decode is left queued after teardown.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }

        // Recycles the bitmap unless it is already recycled, then drops the holder so that a later
        // load builds a new one.
        synchronized (this) {
            mDestroyed = true;
            if (bitmapData != null) {
                if (bitmapData.bitmap != null && !bitmapData.bitmap.isRecycled()) {
                    bitmapData.bitmap.recycle();
                }
                bitmapData = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Decodes R.drawable.rank2bg on a pooled worker thread. The holder is created once, and the
     * decode is skipped while the holder still has a live bitmap, so repeated calls reuse the same
     * image. Unless the activity is already destroyed, the worker ends by calling EventBus with
     * the holder.
     */
    private void loadBitmap() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                synchronized (Rank2Activity.this) {
                    if (mDestroyed) {
                        return;
                    }
                    if (bitmapData == null) {
                        bitmapData = new BitmapData();
                    }
                    bitmap = bitmapData.bitmap;
                }
                // Decoded outside the lock, so onDestroy on the main thread never waits for it.
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = BitmapLoader.decodeResource(Rank2Activity.this.getResources(), R.drawable.rank2bg);
                }
                synchronized (Rank2Activity.this) {
                    if (mDestroyed) {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        return;
                    }
                    bitmapData.bitmap = bitmap;
                    EventBus.getDefault().post(bitmapData);
                }
            }
        });
    }

    /**
     * Applies only a non-null, unrecycled bitmap, so a holder whose bitmap was already recycled is
     * ignored. ThreadMode.MAIN is what lets this method touch iv_bg.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadBitmap(BitmapData data) {
        if (data == null) {
            return;
        }
        if (data.bitmap != null && !data.bitmap.isRecycled()) {
            iv_bg.setImageBitmap(data.bitmap);
        }
    }

    private class RankTwoBannerAdapter extends BaseBannerFragmentAdapter<BaseFragment> {

        public RankTwoBannerAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> datas) {
            super(context, fm, datas);
        }
    }

    /**
     * Index 0 enlarges the day tab and index 1 the week tab, and the other tab is reset; any other
     * index changes nothing.
     */
    private void changeTopTextSize(int index) {
        switch (index) {
            case 0:
                tv_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                tv_day.setTextColor(textColorLarge);
                tv_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
                tv_week.setTextColor(textColorNormal);
                break;
            case 1:
                tv_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLarge);
                tv_week.setTextColor(textColorLarge);
                tv_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
                tv_day.setTextColor(textColorNormal);
                break;

        }
    }

    private void showWeekFragment() {
        cb_banner.setCurrentItem(1);
    }

    private void showDayFragment() {
        cb_banner.setCurrentItem(0);
    }

}
