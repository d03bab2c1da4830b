/*
 * Shows a two-page shop screen with its own bottom tab bar. Both startFrom methods post MainTag(2)
 * on the default EventBus and open this activity, one of them with a "position" extra that
 * onGetIntent stores in mIndex. afterOnCreate loads the label colours and fills a ConvenientBanner
 * with WaWaShopFragment at page 0 and WaWaDuiHuanFragment at page 1. It then opens page mIndex.
 * Labels tv_fan and tv_fav pair with pages 0 and 1: a tap moves the banner, and the page-change
 * listener then recolours the labels and slides the underline between them.
 */
package com.bratetix.onetwo.module.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bratetix.onetwo.module.rank.Rank2Activity;
import com.bratetix.onetwo.module.shop.wawa.fnz.WaWaDuiHuanFragment;
import com.bratetix.onetwo.module.shop.wawa.jifen.WaWaShopFragment;

import java.util.ArrayList;

import lib.util.ViewUtil;
import lib.viewpager.banner.ConvenientBanner;

import org.greenrobot.eventbus.EventBus;

public class WaWaShopActivity extends MainBaseActivity {

    private ImageView iv_home;
    private ImageView iv_found;
    private ImageView iv_shop;
    private ImageView iv_personal;

    private TextView tv_home;
    private TextView tv_found;
    private TextView tv_shop;
    private TextView tv_personal;

    /**
     * Slides beneath the two labels as the pager scrolls; only its horizontal translation is
     * changed.
     */
    private View underline;

    private ConvenientBanner cb_banner;
    private TextView tv_fav;
    private TextView tv_fan;

    private int tColorOn;
    private int tColorNo;
    private LinearLayout homeLL;
    private LinearLayout foundLL;
    private LinearLayout shopLL;
    private LinearLayout personalLL;
    /**
     * Start page from the intent; 0 when the extra is absent.
     */
    private int mIndex;

    public static void startFrom(Context context) {
        MainTag maintTag = new MainTag(2);
        EventBus.getDefault().post(maintTag);
        Intent intent = new Intent(context, WaWaShopActivity.class);
        context.startActivity(intent);
    }

    public static void startFrom(Context context, int index) {
        MainTag maintTag = new MainTag(2);
        EventBus.getDefault().post(maintTag);
        Intent intent = new Intent(context, WaWaShopActivity.class);
        intent.putExtra("position", index);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_wawashop);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);

        mIndex = intent.getIntExtra("position", 0);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Colours must be read before onFanSelected or onFavSelected runs below, since those
        // methods only apply these values.
        tColorOn = getResources().getColor(R.color.friend_top_txt_on);
        tColorNo = getResources().getColor(R.color.friend_top_txt_no);

        ArrayList<BaseFragment> list = new ArrayList<>();

        WaWaShopFragment wawaShopFragment = new WaWaShopFragment();
        WaWaDuiHuanFragment wawaDuihuanFragment = new WaWaDuiHuanFragment();

        list.add(wawaShopFragment);
        list.add(wawaDuihuanFragment);

        // The activity's support fragment manager owns both pages.
        WaWaShopPagerAdapter adapter = new WaWaShopPagerAdapter(this, getSupportFragmentManager(), list);
        cb_banner.setPageAdapter(adapter);
        // With two pages, a limit of 2 keeps both alive, so switching does not rebuild them.
        cb_banner.getViewPager().setOffscreenPageLimit(2);

        // mIndex goes to the banner unchecked; only 0 and 1 are coloured below, so any other value
        // leaves both labels in their layout colour.
        cb_banner.setCurrentItem(mIndex);

        // Colours are set here as well as in onPageSelected, so the label is right even if opening
        // the start page raises no page-selected event, for example when mIndex is 0 and page 0 is
        // already current.
        if (mIndex == 0) {
            onFanSelected();
        } else if (mIndex == 1) {
            onFavSelected();
        }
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
        underline = findViewById(R.id.underline);

        cb_banner = (ConvenientBanner) findViewById(R.id.cb_banner);
        tv_fav = (TextView) findViewById(R.id.tv_fav);
        tv_fan = (TextView) findViewById(R.id.tv_fan);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // foundLL gets no listener here, so only home, shop, personal and the two labels reach
        // onClick.
        homeLL.setOnClickListener(this);
        shopLL.setOnClickListener(this);
        personalLL.setOnClickListener(this);

        tv_fan.setOnClickListener(this);
        tv_fav.setOnClickListener(this);
        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // If ViewUtil.getDistanceX reports 200 px between the labels, position 0 with offset
            // 0.5 puts the underline at 100 px, and a settled page 1 puts it at 200 px. The
            // distance is recomputed on every scroll callback.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // move the underline by one tab spacing per page
                underline.setTranslationX((position + positionOffset) * ViewUtil.getHorizontalDistance(tv_fav, tv_fan));
            }

            @Override
            public void onPageSelected(int position) {
                // Only pages 0 and 1 exist, so any other position changes nothing.
                switch (position) {
                    case 0:
                        onFanSelected();
                        break;
                    case 1:
                        onFavSelected();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The home and shop tabs open ZhuaWaWaActivity and Rank2Activity, then finish this one so
        // the bar screens replace each other. The personal tab opens login on top when getUserInfo
        // is null, and finishes this screen only after starting the personal screen.
        switch (v.getId()) {
            case R.id.homeLL:
                ZhuaWaWaActivity.startFrom(this);
                finish();
                break;
            case R.id.shopLL:
                Rank2Activity.startFrom(this);
                finish();
                break;
            case R.id.personalLL:
                if (App.getApp().getUserInfo() == null) {
                    LoginActivity.startFrom(this, null);
                } else {
                    Personal2Activity.startFrom(this);
                    finish();
                }
                break;
            // Label taps only move the banner; colours and underline follow through the
            // page-change listener.
            case R.id.tv_fav:
                cb_banner.setCurrentItem(1);
                break;
            case R.id.tv_fan:
                cb_banner.setCurrentItem(0);
                break;
        }
    }

    /**
     * Highlights page 0's label, tv_fan, and dims tv_fav; onFavSelected does the reverse for page
     * 1.
     */
    private void onFanSelected() {
        tv_fan.setTextColor(tColorOn);
        tv_fav.setTextColor(tColorNo);
    }

    private void onFavSelected() {
        tv_fan.setTextColor(tColorNo);
        tv_fav.setTextColor(tColorOn);
    }


    /**
     * Adds nothing to BaseBannerFragmentAdapter beyond fixing its element type to BaseFragment.
     */
    private class WaWaShopPagerAdapter extends BaseBannerFragmentAdapter<BaseFragment> {

        public WaWaShopPagerAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> datas) {
            super(context, fm, datas);
        }
    }
}
