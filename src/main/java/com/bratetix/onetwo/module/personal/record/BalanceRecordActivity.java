/*
 * Shows four record pages (charge, send, receive, game) in a swipeable banner, with four header
 * text views above it working as tabs. The opening page comes from the "position" extra stored in
 * onGetIntent and applied in afterOnCreate once the adapter is attached. Tapping a header only
 * calls setCurrentItem, and the banner's page-change listener recolours the headers, so header
 * highlight always follows the pager's current page. The colour fields are filled in afterOnCreate
 * and every recolouring call depends on them.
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
import com.bratetix.onetwo.module.personal.record.game.GameRecordFragment;
import com.bratetix.onetwo.module.personal.record.receive.ReceiveListFragment;
import com.bratetix.onetwo.module.personal.record.send.SendListFragment;

import java.util.ArrayList;

import lib.viewpager.banner.ConvenientBanner;

public class BalanceRecordActivity extends BaseActivity {


    /**
     * Page indices are 0 charge, 1 send, 2 receive, 3 game, fixed by the order fragments are added
     * in afterOnCreate.
     */
    private ConvenientBanner cb_banner;
    private ImageView iv_back;
    private String mUserId;
    private TextView tv_charge;
    private TextView tv_receive;
    private TextView tv_send;
    /**
     * Page to open at, taken from the "position" extra; defaults to 0.
     */
    private int mIndex;
    /**
     * Colour ints for unselected and selected headers; they stay 0 until afterOnCreate resolves
     * them.
     */
    private int txtColorNo;
    private int txtColorOn;
    /**
     * Fourth header, for the game page at index 3; it takes part in both the click handling and
     * the recolouring.
     */
    private TextView tv_game;


    /**
     * A non-null intent is retargeted at this activity and keeps its extras, so a "position" set
     * by the caller is honoured; null opens the charge page.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, BalanceRecordActivity.class);
        } else {
            intent.setClass(context, BalanceRecordActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * Valid indices are 0 to 3; afterOnCreate acts on no other value, leaving the pager on its
     * default page and the header colours unset.
     */
    public static void startFrom(Context context, int index) {
        Intent intent = new Intent(context, BalanceRecordActivity.class);
        intent.putExtra("position", index);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_balancerecord);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mIndex = intent.getIntExtra("position", 0);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Resolved before changeTopTextSize is first called at the end of this method, so the
        // initial highlight uses real colours.
        txtColorOn = getResources().getColor(R.color.record_top_txt_on);
        txtColorNo = getResources().getColor(R.color.record_top_txt_no);

        // Adding order defines the page index of each fragment; the show methods and
        // changeTopTextSize assume charge, send, receive, game.
        ArrayList<BaseFragment> fragmentArrayList = new ArrayList<>();
        final ChargeRecordFragment chargeRecordFragment = new ChargeRecordFragment();
        SendListFragment sendListFragment = new SendListFragment();
        ReceiveListFragment receiveListFragment = new ReceiveListFragment();
        GameRecordFragment gameRecordFragment = new GameRecordFragment();
        fragmentArrayList.add(chargeRecordFragment);
        fragmentArrayList.add(sendListFragment);
        fragmentArrayList.add(receiveListFragment);
        fragmentArrayList.add(gameRecordFragment);

        BannerPagerAdapter2 adapter = new BannerPagerAdapter2(this, getSupportFragmentManager(), fragmentArrayList);
        cb_banner.setPageAdapter(adapter);
        // With four pages a limit of 4 keeps every fragment in memory, so none is destroyed and
        // recreated when swiping between distant pages.
        cb_banner.getViewPager().setOffscreenPageLimit(4);

        // Moving the pager and colouring the headers are done together so the first highlight is
        // set even when no page-change callback arrives for the starting page.
        if (mIndex == 0) {
            showChargeFragment();
            changeTopTextSize(0);
        } else if (mIndex == 1) {
            showSendFragment();
            changeTopTextSize(1);
        } else if (mIndex == 2) {
            showReceiveFragment();
            changeTopTextSize(2);
        } else if (mIndex == 3) {
            showGameFragment();
            changeTopTextSize(3);
        }
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_receive = (TextView) findViewById(R.id.tv_receive);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_charge = (TextView) findViewById(R.id.tv_charge);
        tv_game = (TextView) findViewById(R.id.tv_game);
        cb_banner = (ConvenientBanner) findViewById(R.id.cb_banner);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // The activity is the shared click listener; onClick tells the views apart by id.
        iv_back.setOnClickListener(this);
        tv_game.setOnClickListener(this);
        tv_charge.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_receive.setOnClickListener(this);

        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recolours on every page change, whether from a swipe or from a header tap routed
                // through setCurrentItem.
                changeTopTextSize(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each header case only selects a page; the colour change arrives through onPageSelected.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_charge:
                showChargeFragment();
                break;
            case R.id.tv_game:
                showGameFragment();
                break;
            case R.id.tv_receive:
                showReceiveFragment();
                break;
            case R.id.tv_send:
                showSendFragment();
                break;
        }
    }

    /**
     * Adds nothing to BaseBannerFragmentAdapter; it simply serves the given fragment list as
     * pages.
     */
    private class BannerPagerAdapter2 extends BaseBannerFragmentAdapter<BaseFragment> {

        public BannerPagerAdapter2(Context context, FragmentManager fm, ArrayList<BaseFragment> views) {
            super(context, fm, views);
        }
    }

    /**
     * Only colours change: the header matching position gets txtColorOn and the other three
     * txtColorNo, e.g. 3 highlights game; any position outside 0 to 3 changes nothing.
     */
    private void changeTopTextSize(int position) {
        switch (position) {
            case 0:
                tv_charge.setTextColor(txtColorOn);
                tv_send.setTextColor(txtColorNo);
                tv_receive.setTextColor(txtColorNo);
                tv_game.setTextColor(txtColorNo);
                break;
            case 1:
                tv_charge.setTextColor(txtColorNo);
                tv_send.setTextColor(txtColorOn);
                tv_receive.setTextColor(txtColorNo);
                tv_game.setTextColor(txtColorNo);
                break;
            case 2:
                tv_charge.setTextColor(txtColorNo);
                tv_send.setTextColor(txtColorNo);
                tv_receive.setTextColor(txtColorOn);
                tv_game.setTextColor(txtColorNo);
                break;
            case 3:
                tv_charge.setTextColor(txtColorNo);
                tv_send.setTextColor(txtColorNo);
                tv_receive.setTextColor(txtColorNo);
                tv_game.setTextColor(txtColorOn);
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

    /**
     * Index 3 holds the game fragment added last in afterOnCreate.
     */
    private void showGameFragment() {
        cb_banner.setCurrentItem(3);
    }
}
