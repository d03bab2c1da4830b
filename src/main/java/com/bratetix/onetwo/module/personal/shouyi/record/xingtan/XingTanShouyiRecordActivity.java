/*
 * Hosts two swipeable pages: the XingTanUserListFragment tab (tv_fan, page 0) and the
 * XingTanShouyiRecordFragment tab (tv_fav, page 1). Tab clicks and swipes both go through the
 * banner's ViewPager. Its page callbacks slide the shared underline and swap the two tab text
 * colors, so the header always mirrors the visible page.
 */
package com.bratetix.onetwo.module.personal.shouyi.record.xingtan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseBannerFragmentAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;

import java.util.ArrayList;

import lib.util.ViewUtil;
import lib.viewpager.banner.ConvenientBanner;

public class XingTanShouyiRecordActivity extends BaseActivity {
    private ImageView iv_back;
    private View underline;

    private ConvenientBanner cb_banner;

    private TextView tv_fav;
    private TextView tv_fan;
    private int tColorOn;
    /**
     * Text colors for the selected and unselected tab, read once in afterOnCreate before any color
     * swap.
     */
    private int tColorNo;

    /**
     * 跳转到此页面
     *
     * @param activity
     * @param intent
     */
    public static void startFrom(Context activity, Intent intent) {
        if (intent == null) {
            intent = new Intent(activity, XingTanShouyiRecordActivity.class);
        } else {
            intent.setClass(activity, XingTanShouyiRecordActivity.class);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_xingtanshouyirecord);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        tColorOn = getResources().getColor(R.color.friend_top_txt_on);
        tColorNo = getResources().getColor(R.color.friend_top_txt_no);

        ArrayList<BaseFragment> fgList = new ArrayList<>();
        XingTanUserListFragment fragment1 = new XingTanUserListFragment();
        XingTanShouyiRecordFragment fragment2 = new XingTanShouyiRecordFragment();
        fgList.add(fragment1);
        fgList.add(fragment2);

        BannerFragmentAdapter fragmentAdapter = new BannerFragmentAdapter(this, getSupportFragmentManager(), fgList);
        cb_banner.setPageAdapter(fragmentAdapter);
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate either
        // fragment.
        cb_banner.getViewPager().setOffscreenPageLimit(2);
        cb_banner.setCurrentItem(0);
        // The tab colors are set directly here, so the first tab is highlighted without relying on
        // a page-selected callback for the initial item.
        onFanSelected();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        underline = findViewById(R.id.underline);
        cb_banner = (ConvenientBanner) findViewById(R.id.cb_banner);
        tv_fav = (TextView) findViewById(R.id.tv_fav);
        tv_fan = (TextView) findViewById(R.id.tv_fan);

    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_fan.setOnClickListener(this);
        tv_fav.setOnClickListener(this);
        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The underline moves continuously with the swipe, by position plus offset times
                // the wider tab's width. For example, halfway from page 0 to 1 with a 200 px tab
                // gives a 100 px shift.
                float v = position + positionOffset;
                underline.setTranslationX(v * ViewUtil.getMaxWidth(tv_fav, tv_fan));
            }

            @Override
            public void onPageSelected(int position) {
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
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_fan:
                cb_banner.setCurrentItem(0);
                break;
            case R.id.tv_fav:
                cb_banner.setCurrentItem(1);
                break;
        }
    }

    private void onFanSelected() {
        tv_fan.setTextColor(tColorOn);
        tv_fav.setTextColor(tColorNo);
    }

    private void onFavSelected() {
        tv_fan.setTextColor(tColorNo);
        tv_fav.setTextColor(tColorOn);
    }


    /**
     * Only fixes the page type to BaseFragment; all paging behaviour comes from
     * BaseBannerFragmentAdapter.
     */
    private class BannerFragmentAdapter extends BaseBannerFragmentAdapter<BaseFragment> {

        public BannerFragmentAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> list) {
            super(context, fm, list);
        }
    }
}
