/*
 * Shows a two-page swipeable ranking screen: a ReceiveRankFragment page and a SendRankFragment
 * page inside a ConvenientBanner, with two header tabs and a back button. onFindView binds the
 * views, and onSetListener wires the tab clicks, the back click and a page-change listener.
 * afterOnCreate builds the pages and loads the tab styling from resources. A tab tap moves the
 * banner to a page, and selecting a page restyles the header through changeTopTextSize, so swiping
 * and tapping keep the header in step along one path.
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
import com.bratetix.onetwo.module.rank.receive.ReceiveRankFragment;
import com.bratetix.onetwo.module.rank.send.SendRankFragment;

import java.util.ArrayList;

import lib.viewpager.banner.ConvenientBanner;

public class Rank1Activity extends BaseActivity {

    private ImageView iv_back;
    private RelativeLayout receiveRL;
    private RelativeLayout sendRL;
    private ConvenientBanner cb_banner;

    private TextView tv_send;
    private TextView tv_receive;

    /**
     * These are starting values only; afterOnCreate overwrites all four from resources before
     * changeTopTextSize first applies them.
     */
    private float textSizeLarge = 18;
    private float textSizeNormal = 16;
    private int textColorLarge = 0;
    private int textColorNormal =1;


    /**
     * A caller's intent is reused and only retargeted at this class, so its extras reach this
     * screen; a null intent is replaced by a fresh one.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, Rank1Activity.class);
        } else {
            intent.setClass(context, Rank1Activity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rank1);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // List order fixes the page indexes: 0 is the receive page and 1 the send page, matching
        // showReceiveFragment, showSendFragment and the cases in changeTopTextSize. This uses
        // cb_banner, so onFindView must already have assigned it.
        ArrayList<BaseFragment> fcList = new ArrayList<>();
        ReceiveRankFragment fc1 = new ReceiveRankFragment();
        SendRankFragment fc2 = new SendRankFragment();
        fcList.add(fc1);
        fcList.add(fc2);
        ReceiveSendBannerAdapter adapter = new ReceiveSendBannerAdapter(this, getSupportFragmentManager(), fcList);
        cb_banner.setPageAdapter(adapter);
        // With two pages, a limit of 2 keeps both fragments alive while swiping, so they are not
        // rebuilt.
        cb_banner.getViewPager().setOffscreenPageLimit(2);

        // getDimension returns pixels, which is why changeTopTextSize passes COMPLEX_UNIT_PX; the
        // plain setTextSize(float) would treat the value as sp and scale it a second time.
        textSizeNormal=getResources().getDimension(R.dimen.rank_top_txt_no);
        textSizeLarge=getResources().getDimension(R.dimen.rank_top_txt_on);
        textColorLarge =getResources().getColor(R.color.rank_top_txt_on);
        textColorNormal =getResources().getColor(R.color.rank_top_txt_no);
        // The explicit call styles the header even if moving to the starting page raises no
        // page-change callback.
        showReceiveFragment();
        changeTopTextSize(0);
    }


    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_receive = (TextView) findViewById(R.id.tv_receive);
        tv_send = (TextView) findViewById(R.id.tv_send);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        receiveRL = (RelativeLayout) findViewById(R.id.receiveRL);
        sendRL = (RelativeLayout) findViewById(R.id.sendRL);
        cb_banner = (ConvenientBanner) findViewById(R.id.cb_banner);

    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // All three clicks land in onClick, whose switch has no default branch, so taps on any
        // other view do nothing.
        receiveRL.setOnClickListener(this);
        sendRL.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Ties header styling to the visible page, whether the change came from a swipe or
                // from a tab tap.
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
            case R.id.iv_back:
                finish();
                break;
            case R.id.receiveRL:
                showReceiveFragment();
                break;
            case R.id.sendRL:
                showSendFragment();
                break;

        }
    }


    private class ReceiveSendBannerAdapter extends BaseBannerFragmentAdapter<BaseFragment> {

        public ReceiveSendBannerAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> datas) {
            super(context, fm, datas);
        }
    }

    /**
     * Enlarges and colors the tab of the given page and resets the other one; for example, index 1
     * makes tv_send large and tv_receive normal. Any index other than 0 or 1 leaves both tabs as
     * they were.
     */
    private void changeTopTextSize(int index) {
        switch (index) {
            case 0:
                tv_receive.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeLarge);
                tv_receive.setTextColor(textColorLarge);
                tv_send.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeNormal);
                tv_send.setTextColor(textColorNormal);
                break;
            case 1:
                tv_send.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeLarge);
                tv_send.setTextColor(textColorLarge);
                tv_receive.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeNormal);
                tv_receive.setTextColor(textColorNormal);
                break;

        }
    }

    private void showReceiveFragment() {
        cb_banner.setCurrentItem(0);
    }

    private void showSendFragment() {
        cb_banner.setCurrentItem(1);
    }

}
