/*
 * Shows a three-page ranking screen in a ConvenientBanner, with week, action and gift pages and a
 * header tab for each, plus a back button. onFindView binds the views, and onSetListener wires the
 * tab clicks, the back click and a page-change listener. afterOnCreate builds the pages, loads the
 * tab sizes and colors from resources and opens on the week page. A tab tap calls setCurrentItem,
 * and every page selection flows through changeTopTextSize, so the header always follows the
 * visible page.
 */
package com.bratetix.onetwo.module.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseBannerFragmentAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.module.rank.action.ActionRankFragment;
import com.bratetix.onetwo.module.rank.gift.GiftRankFragment;
import com.bratetix.onetwo.module.rank.week.WeekRankFragment;

import java.util.ArrayList;

import lib.viewpager.banner.ConvenientBanner;

public class RankActivity extends BaseActivity {

    private ImageView iv_back;
    private RelativeLayout eventRL;
    private RelativeLayout giftRL;
    private RelativeLayout weekRL;
    private ConvenientBanner cb_banner;

    private TextView tv_gift;
    private TextView tv_event;
    private TextView tv_week;

    /**
     * These are starting values only; afterOnCreate overwrites them before changeTopTextSize first
     * uses them.
     */
    private float textSizeLarge = 18;
    private float textSizeNormal = 16;
    private int textColorLarge = 0;
    private int textColorNormal =1;


    /**
     * A passed intent keeps its extras and only gets this class as its target; null creates a new
     * intent.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, RankActivity.class);
        } else {
            intent.setClass(context, RankActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rank);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The adding order sets the indexes: 0 is week, 1 is the action page shown under the event
        // tab, and 2 is gift. showWeekFragment, showEventFragment, showGiftFragment and
        // changeTopTextSize all rely on this order.
        ArrayList<BaseFragment> fcList = new ArrayList<>();
        WeekRankFragment fc1 = new WeekRankFragment();
        ActionRankFragment fc2 = new ActionRankFragment();
        GiftRankFragment fc3 = new GiftRankFragment();
        fcList.add(fc1);
        fcList.add(fc2);
        fcList.add(fc3);
        RankBannerAdapter adapter = new RankBannerAdapter(this, getSupportFragmentManager(), fcList);
        cb_banner.setPageAdapter(adapter);
        // A limit of 3 with three pages keeps every fragment alive, so switching never rebuilds a
        // page.
        cb_banner.getViewPager().setOffscreenPageLimit(3);

        // The dimensions come back in pixels, matching the COMPLEX_UNIT_PX used when sizes are
        // applied.
        textSizeNormal=getResources().getDimension(R.dimen.rank_top_txt_no);
        textSizeLarge=getResources().getDimension(R.dimen.rank_top_txt_on);
        textColorLarge =getResources().getColor(R.color.rank_top_txt_on);
        textColorNormal =getResources().getColor(R.color.rank_top_txt_no);
        // Styles index 0 directly, since selecting the starting page may not raise onPageSelected.
        showWeekFragment();
        changeTopTextSize(0);
    }


    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_gift = (TextView) findViewById(R.id.tv_gift);
        tv_event = (TextView) findViewById(R.id.tv_event);
        tv_week = (TextView) findViewById(R.id.tv_week);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        eventRL = (RelativeLayout) findViewById(R.id.eventRL);
        giftRL = (RelativeLayout) findViewById(R.id.giftRL);
        weekRL = (RelativeLayout) findViewById(R.id.weekRL);
        cb_banner = (ConvenientBanner) findViewById(R.id.cb_banner);

    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // Clicks from all four views go to onClick, which maps each id to a page or to finish.
        eventRL.setOnClickListener(this);
        giftRL.setOnClickListener(this);
        weekRL.setOnClickListener(this);
        iv_back.setOnClickListener(this);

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
        switch (v.getId()) {
            case R.id.weekRL:
                showWeekFragment();
                break;
            case R.id.giftRL:
                showGiftFragment();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.eventRL:
                showEventFragment();
                break;
        }
    }


    private class RankBannerAdapter extends BaseBannerFragmentAdapter<BaseFragment> {

        public RankBannerAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> datas) {
            super(context, fm, datas);
        }
    }

    /**
     * Sets the selected tab large with the selected color and both others normal. For example,
     * index 2 enlarges tv_gift and resets tv_week and tv_event. Indexes outside 0 to 2 leave all
     * tabs untouched.
     */
    private void changeTopTextSize(int index) {
        switch (index) {
            case 0:
                tv_week.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeLarge);
                tv_week.setTextColor(textColorLarge);
                tv_event.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeNormal);
                tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeNormal);
                tv_event.setTextColor(textColorNormal);
                tv_gift.setTextColor(textColorNormal);
                break;
            case 1:
                tv_event.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeLarge);
                tv_event.setTextColor(textColorLarge);
                tv_week.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeNormal);
                tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeNormal);
                tv_week.setTextColor(textColorNormal);
                tv_gift.setTextColor(textColorNormal);
                break;
            case 2:
                tv_gift.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeLarge);
                tv_gift.setTextColor(textColorLarge);
                tv_week.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeNormal);
                tv_event.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeNormal);
                tv_week.setTextColor(textColorNormal);
                tv_event.setTextColor(textColorNormal);

                break;

        }
    }

    private void showWeekFragment() {
        cb_banner.setCurrentItem(0);
    }

    private void showEventFragment() {
        cb_banner.setCurrentItem(1);
    }

    private void showGiftFragment() {
        cb_banner.setCurrentItem(2);
    }

}
