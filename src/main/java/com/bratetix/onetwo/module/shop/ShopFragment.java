/*
 * Hosts the three shop pages in a ConvenientBanner and keeps three text tabs in step with it.
 * Pages are ordered zuojia (0), lianghao (1) and VIP (2). The fragment list, the selecte* methods,
 * the onSelected* colour methods and the page-change listener all share that order. Tapping a tab
 * only moves the pager, and the colour change follows through onPageSelected. The start page given
 * to the constructor is coloured directly in afterOnCreate.
 */
package com.bratetix.onetwo.module.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseBannerFragmentAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.module.lianghao.LiangHaoListFragment;
import com.bratetix.onetwo.module.vip.VipListFragment;
import com.bratetix.onetwo.module.zuojia.ZuoJiaListFragment;

import java.util.ArrayList;

import lib.viewpager.banner.ConvenientBanner;

/**
 * 商店首页
 *
 */
@SuppressLint("ValidFragment")
public class ShopFragment extends BaseFragment {
    /**
     * Start page from the constructor; any value other than 0 or 1 selects VIP.
     */
    private int mIndex;

    private int textColorOn;
    private int textColorNo;


    private ConvenientBanner cb_shop;

    private TextView tv_zuojia;
    private TextView tv_lianghao;
    private TextView tv_vip;

    /**
     * For the system, which rebuilds a fragment through this constructor; the start page then
     * comes from the arguments.
     */
    public ShopFragment() {
    }

    /**
     * The index comes through this constructor, which is why the ValidFragment lint check is
     * suppressed on the class, and is kept in the arguments too.
     */
    public ShopFragment(int index) {
        mIndex = index;
        Bundle args = new Bundle();
        args.putInt("index", index);
        setArguments(args);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        this.setContentView(R.layout.fragment_shop);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // Colours are loaded before any onSelected* call, since those methods only apply these two
        // values.
        textColorNo = getResources().getColor(R.color.shop_top_txt_no);
        textColorOn = getResources().getColor(R.color.shop_top_txt_on);

        ArrayList<BaseFragment> fs = new ArrayList<>();

        ZuoJiaListFragment zuoJiaListFragment = new ZuoJiaListFragment();
        LiangHaoListFragment liangHaoListFragment = new LiangHaoListFragment();
        VipListFragment vipListFragment = new VipListFragment();

        fs.add(zuoJiaListFragment);
        fs.add(liangHaoListFragment);
        fs.add(vipListFragment);

        // getChildFragmentManager is used so the nested list fragments are managed inside this
        // fragment rather than by the activity.
        ShopPagerAdapter adapter = new ShopPagerAdapter(getActivity(), getChildFragmentManager(), fs);

        cb_shop.setPageAdapter(adapter);
        // With three pages, an offscreen limit of 3 keeps every page alive while swiping instead
        // of rebuilding it.
        cb_shop.getViewPager().setOffscreenPageLimit(3);
        // Both the page and the colours are set here, so the labels are right even if moving to
        // the start page raises no onPageSelected, for example when index 0 is already current.
        // With index 1, page 1 shows and only lianghao is highlighted; index 7 falls through to
        // VIP.
        if (getArguments() != null) {
            mIndex = getArguments().getInt("index");
        }
        if (mIndex == 0) {
            selecteZuojia();
            onSelectedZuojia();
        } else if (mIndex == 1) {
            selecteLianghao();
            onSelectedLianghao();
        } else {
            selecteVIP();
            onSelectedVIP();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        cb_shop = (ConvenientBanner) findViewById(R.id.cb_shop);
        tv_zuojia = (TextView) findViewById(R.id.tv_zuojia);
        tv_lianghao = (TextView) findViewById(R.id.tv_lianghao);
        tv_vip = (TextView) findViewById(R.id.tv_vip);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tv_zuojia.setOnClickListener(this);
        tv_lianghao.setOnClickListener(this);
        tv_vip.setOnClickListener(this);

        cb_shop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any position past 1 counts as VIP, matching the else branch in afterOnCreate.
                if (position == 0) {
                    onSelectedZuojia();
                } else if (position == 1) {
                    onSelectedLianghao();
                } else {
                    onSelectedVIP();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only the pager is moved here; the tab colours change when the pager reports the new page
        // through onPageSelected.
        switch (v.getId()) {
            case R.id.tv_zuojia:
                selecteZuojia();
                break;
            case R.id.tv_lianghao:
                selecteLianghao();
                break;
            case R.id.tv_vip:
                selecteVIP();
                break;
        }
    }

    /**
     * Each onSelected method sets all three labels, so no highlight is left over from whichever
     * tab was on before.
     */
    private void onSelectedZuojia() {
        tv_zuojia.setTextColor(textColorOn);
        tv_lianghao.setTextColor(textColorNo);
        tv_vip.setTextColor(textColorNo);
    }

    private void onSelectedLianghao() {
        tv_zuojia.setTextColor(textColorNo);
        tv_lianghao.setTextColor(textColorOn);
        tv_vip.setTextColor(textColorNo);
    }

    private void onSelectedVIP() {
        tv_zuojia.setTextColor(textColorNo);
        tv_lianghao.setTextColor(textColorNo);
        tv_vip.setTextColor(textColorOn);
    }

    private void selecteZuojia() {
        cb_shop.setCurrentItem(0);
    }

    private void selecteLianghao() {
        cb_shop.setCurrentItem(1);
    }

    private void selecteVIP() {
        cb_shop.setCurrentItem(2);
    }

    /**
     * Adds nothing to BaseBannerFragmentAdapter beyond fixing its element type to BaseFragment.
     */
    private class ShopPagerAdapter extends BaseBannerFragmentAdapter<BaseFragment> {

        public ShopPagerAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> datas) {
            super(context, fm, datas);
        }
    }
}
