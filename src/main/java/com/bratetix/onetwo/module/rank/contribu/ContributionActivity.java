/*
 * Shows three ranking pages (day, month, total) for one user in a swipeable pager and keeps three
 * header tabs in step with it. The user id comes from the "userid" intent extra and is passed to
 * each page fragment when it is built. A tap on a tab moves the pager to page 0, 1 or 2. The
 * pager's page-selected callback then recolors the tabs, so the highlight follows both taps and
 * swipes. afterOnCreate uses cb_banner and the tab views, so the view lookup in onFindView must
 * run before it.
 */
package com.bratetix.onetwo.module.rank.contribu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseBannerFragmentAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.module.rank.contribu.daylist.DayRankFragment;
import com.bratetix.onetwo.module.rank.contribu.monthlist.MonthRankFragment;
import com.bratetix.onetwo.module.rank.contribu.totallist.TotalRankFragment;

import java.util.ArrayList;

import lib.viewpager.banner.ConvenientBanner;

public class ContributionActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_total;
    private TextView tv_month;
    private TextView tv_day;
    private ConvenientBanner cb_banner;

    /**
     * Resolved in afterOnCreate from color resources: the selected tab gets txtColorOn, and each
     * unselected tab gets txtColorNo.
     */
    private int txtColorOn;
    private int txtColorNo;
    /**
     * Null when the starting intent has no "userid" extra. The day page then falls back to the
     * logged-in user's id.
     */
    private String mUserId;

    /**
     * Keeps the caller's extras and only retargets the intent to this activity. A null intent
     * starts the activity with no user id.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, ContributionActivity.class);
        } else {
            intent.setClass(context, ContributionActivity.class);
        }
        context.startActivity(intent);
    }

    public static void startFrom(Context context, String userid) {
        Intent intent = new Intent(context, ContributionActivity.class);
        intent.putExtra("userid", userid);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contribution);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // getStringExtra returns null when the extra is absent, so mUserId may be null from here
        // on.
        mUserId = intent.getStringExtra("userid");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        txtColorOn = getResources().getColor(R.color.contribu_top_txt_on);
        txtColorNo = getResources().getColor(R.color.contribu_top_txt_no);
        // The order of this list fixes the page indices that changeTopTextSize and the show
        // methods depend on: 0 is day, 1 is month, 2 is total.
        ArrayList<BaseFragment> list = new ArrayList<>();
        list.add(new DayRankFragment(mUserId));
        list.add(new MonthRankFragment(mUserId));
        list.add(new TotalRankFragment(mUserId));
        BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(this, getSupportFragmentManager(), list);
        cb_banner.setPageAdapter(bannerAdapter);
        // With three pages, a limit of 3 keeps every page alive while swiping, so the pages are
        // not rebuilt.
        cb_banner.getViewPager().setOffscreenPageLimit(3);

        showDayFragment();
        // The tab colors are set directly here, because this step does not rely on the page-change
        // callback firing for the initial page.
        changeTopTextSize(0);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_day = (TextView) findViewById(R.id.tv_day);
        cb_banner = (ConvenientBanner) findViewById(R.id.cb_banner);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // The title is the configured point name followed by a string resource.
        tv_title.setText(App.getApp().getAppConfig().point_name + getResources().getString(R.string.Personal_txt_6));
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        tv_total.setOnClickListener(this);
        // This is the swipe path. Only onPageSelected matters, and it is the one place besides
        // afterOnCreate that recolors the tabs.
        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changeTopTextSize(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                ContributionActivity.this.finish();
                break;
            case R.id.tv_day:
                showDayFragment();
                break;
            case R.id.tv_month:
                showMonthFragment();
                break;
            case R.id.tv_total:
                showTotalFragment();
                break;
        }
    }


    /**
     * Highlights exactly one tab for an index from 0 to 2. Any other index leaves all three colors
     * unchanged.
     */
    private void changeTopTextSize(int index) {
        switch (index) {
            case 0:
                tv_day.setTextColor(txtColorOn);
                tv_month.setTextColor(txtColorNo);
                tv_total.setTextColor(txtColorNo);
                break;
            case 1:
                tv_day.setTextColor(txtColorNo);
                tv_month.setTextColor(txtColorOn);
                tv_total.setTextColor(txtColorNo);
                break;
            case 2:
                tv_day.setTextColor(txtColorNo);
                tv_month.setTextColor(txtColorNo);
                tv_total.setTextColor(txtColorOn);
                break;
        }
    }

    private void showDayFragment() {
        cb_banner.setCurrentItem(0);
    }

    private void showMonthFragment() {
        cb_banner.setCurrentItem(1);
    }

    private void showTotalFragment() {
        cb_banner.setCurrentItem(2);
    }


    /**
     * Adds no behavior of its own. Paging over the fragment list comes entirely from the base
     * adapter.
     */
    private class BannerPagerAdapter extends BaseBannerFragmentAdapter<BaseFragment> {

        public BannerPagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<BaseFragment> fragmentList) {
            super(context, fragmentManager, fragmentList);
        }
    }

}
