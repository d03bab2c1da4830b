/*
 * Shows three record pages (charge, send, receive) in a swipeable banner, with three header text
 * views above it acting as tabs. The start page comes from the "position" extra read in
 * onGetIntent, and afterOnCreate applies it after the pager is built. A header tap only moves the
 * banner through setCurrentItem; the page-change listener then recolours the headers, so the
 * pager's current page decides which header is highlighted. Header colours are loaded in
 * afterOnCreate and must be loaded before any recolouring runs.
 */
package com.bratetix.onetwo.module.personal.record;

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
import com.bratetix.onetwo.module.personal.record.charge.ChargeRecordFragment;
import com.bratetix.onetwo.module.personal.record.receive.ReceiveListFragment;
import com.bratetix.onetwo.module.personal.record.send.SendListFragment;

import java.util.ArrayList;

import lib.viewpager.banner.ConvenientBanner;

public class BalanceRecord1Activity extends BaseActivity {


    /**
     * Banner that wraps a ViewPager; page indices 0, 1 and 2 mean charge, send and receive,
     * matching the order the fragments are added in afterOnCreate.
     */
    private ConvenientBanner cb_banner;
    private ImageView iv_back;
    private String mUserId;
    private TextView tv_charge;
    private TextView tv_receive;
    private TextView tv_send;
    /**
     * Requested start page from the "position" extra; 0 when the extra is absent.
     */
    private int mIndex;
    /**
     * Resolved colour values for unselected and selected headers, set in afterOnCreate before
     * first use.
     */
    private int txtColorNo;
    private int txtColorOn;


    /**
     * Reuses the caller's intent when one is given, so its extras (including any "position") reach
     * onGetIntent; a null intent opens the charge page.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, BalanceRecord1Activity.class);
        } else {
            intent.setClass(context, BalanceRecord1Activity.class);
        }
        context.startActivity(intent);
    }

    /**
     * Index should be 0, 1 or 2; afterOnCreate ignores any other value and neither moves the pager
     * nor recolours the headers.
     */
    public static void startFrom(Context context, int index) {
        Intent intent = new Intent(context, BalanceRecord1Activity.class);
        intent.putExtra("position", index);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_balancerecord1);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mIndex = intent.getIntExtra("position", 0);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Both colours must be read before changeTopTextSize runs below; until then the fields
        // hold 0, which as a colour int is fully transparent.
        txtColorOn = getResources().getColor(R.color.record_top_txt_on);
        txtColorNo = getResources().getColor(R.color.record_top_txt_no);

        ArrayList<BaseFragment> fragmentArrayList = new ArrayList<>();
        final ChargeRecordFragment chargeRecordFragment = new ChargeRecordFragment();
        SendListFragment sendListFragment = new SendListFragment();
        ReceiveListFragment receiveListFragment = new ReceiveListFragment();
        fragmentArrayList.add(chargeRecordFragment);
        fragmentArrayList.add(sendListFragment);
        fragmentArrayList.add(receiveListFragment);

        // The list order fixes the page indices used by the show methods and by changeTopTextSize;
        // reordering it means updating both.
        BannerPagerAdapter adapter = new BannerPagerAdapter(this, getSupportFragmentManager(), fragmentArrayList);
        cb_banner.setPageAdapter(adapter);
        // A limit of 3 with only 3 pages keeps every fragment alive, so no page is torn down and
        // rebuilt while swiping.
        cb_banner.getViewPager().setOffscreenPageLimit(3);

        // The header colour is set directly as well as moving the pager, so the first highlight
        // does not depend on a page-change callback arriving for the starting page.
        if (mIndex == 0) {
            showChargeFragment();
            changeTopTextSize(0);
        } else if (mIndex == 1) {
            showSendFragment();
            changeTopTextSize(1);
        } else if (mIndex == 2) {
            showReceiveFragment();
            changeTopTextSize(2);
        }

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_receive = (TextView) findViewById(R.id.tv_receive);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_charge = (TextView) findViewById(R.id.tv_charge);
        cb_banner = (ConvenientBanner) findViewById(R.id.cb_banner);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // The activity itself handles clicks; onClick dispatches on the view id.
        iv_back.setOnClickListener(this);
        tv_charge.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_receive.setOnClickListener(this);

        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the header highlight in step with both swipes and header taps, since
                // onClick only changes the page.
                changeTopTextSize(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Header taps only change the page; the recolouring follows through onPageSelected.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_charge:
                showChargeFragment();
                break;
            case R.id.tv_send:
                showSendFragment();
                break;
            case R.id.tv_receive:
                showReceiveFragment();
                break;
        }
    }

    /**
     * Adds nothing to BaseBannerFragmentAdapter; the pages are exactly the fragment list passed
     * in.
     */
    private class BannerPagerAdapter extends BaseBannerFragmentAdapter<BaseFragment> {

        public BannerPagerAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> views) {
            super(context, fm, views);
        }
    }

    /**
     * Changes colours only, not size: the header for position gets txtColorOn and the other two
     * txtColorNo, e.g. 1 highlights send; positions outside 0 to 2 leave all colours as they were.
     */
    private void changeTopTextSize(int position) {
        switch (position) {
            case 0:
                tv_charge.setTextColor(txtColorOn);
                tv_send.setTextColor(txtColorNo);
                tv_receive.setTextColor(txtColorNo);
                break;
            case 1:
                tv_charge.setTextColor(txtColorNo);
                tv_send.setTextColor(txtColorOn);
                tv_receive.setTextColor(txtColorNo);
                break;
            case 2:
                tv_charge.setTextColor(txtColorNo);
                tv_send.setTextColor(txtColorNo);
                tv_receive.setTextColor(txtColorOn);
                break;
        }
    }

    private void showChargeFragment() {
        cb_banner.setCurrentItem(0);
    }

    private void showSendFragment() {
        cb_banner.setCurrentItem(1);
    }

    private void showReceiveFragment() {
        cb_banner.setCurrentItem(2);
    }
}
