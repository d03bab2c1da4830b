/*
 * Hosts a bottom-tab screen with a top toggle that swaps a dynamic-feed fragment and a shop
 * fragment inside R.id.framelayout. Launch arguments pick the first fragment: onGetIntent stores
 * the position and the shop flag, then afterOnCreate loads the highlight colors, creates the
 * FragmentSwitcher and shows one fragment. Each fragment is created the first time it is shown and
 * reused after that, and both show methods also move the highlight between the two top labels.
 * Bottom-tab taps start another activity and finish this one, while tapping the current tab posts
 * a scroll event instead.
 */
package com.bratetix.onetwo.module.found;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;
import com.bratetix.onetwo.application.FragmentSwitcher;
import com.bratetix.onetwo.module.dynamic.list.DynamicFragment;
import com.bratetix.onetwo.module.dynamic.list.ScrollDynamicTop;
import com.bratetix.onetwo.module.game.GameActivity;
import com.bratetix.onetwo.module.home.Home1Activity;
import com.bratetix.onetwo.module.main.MainBaseActivity;
import com.bratetix.onetwo.module.main.start.PlusFunctionActivity;
import com.bratetix.onetwo.module.main.view.MainTag;
import com.bratetix.onetwo.module.personal.Personal1Activity;
import com.bratetix.onetwo.module.shop.ShopFragment;

import org.greenrobot.eventbus.EventBus;

public class Found1Activity extends MainBaseActivity {

    /**
     * Position passed to ShopFragment's constructor; it is 0 when the intent carries no "position"
     * extra.
     */
    private int mIndex;
    /**
     * True only when launched through the two-argument startFrom, and it selects the shop fragment
     * as the first one shown.
     */
    private boolean isShop;
    private LinearLayout homeLL, foundLL, shopLL, personalLL;
    private ImageView iv_plus;
    private ImageView iv_home, iv_found, iv_shop, iv_personal;
    private TextView tv_home, tv_found, tv_shop, tv_personal;

    private TextView tv_top_dynamic, tv_top_shop;
    private FragmentSwitcher mFragmentManager;
    private DynamicFragment mDynamicFragment;
    private ShopFragment mShopFragment;
    private ScrollDynamicTop scrollDynamicTop;
    /**
     * Text colors for the unselected and selected top labels, resolved in afterOnCreate before
     * either show method runs.
     */
    private int colorNo;
    private int colorOn;

    public static void startFrom(Context context) {
        // Posts a MainTag with 1 on the default EventBus, then starts the screen with no extras,
        // so it opens on the dynamic fragment.
        EventBus.getDefault().post(new MainTag(1));
        Intent intent = new Intent(context, Found1Activity.class);
        context.startActivity(intent);
    }

    /**
     * Opens straight on the shop fragment. For example, startFrom(ctx, 3) leaves mIndex at 3 and
     * isShop true, so afterOnCreate builds ShopFragment(3).
     */
    public static void startFrom(Context context, int position) {
        EventBus.getDefault().post(new MainTag(1));
        Intent intent = new Intent(context, Found1Activity.class);
        intent.putExtra("position", position);
        intent.putExtra("isshop", true);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_found1);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // The defaults of 0 and false apply when the plain startFrom was used.
        mIndex = intent.getIntExtra("position", 0);
        isShop = intent.getBooleanExtra("isshop", false);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Colors must be read before the first show call applies them; otherwise the first label
        // would be painted with the field default of 0.
        colorNo = getResources().getColor(R.color.found_top_txt_no);
        colorOn = getResources().getColor(R.color.found_top_txt_on);
        // The switcher must exist before the show calls use it, and the show calls also need the
        // top labels already found in onFindView.
        initFragmentManager();
        if (isShop) {
            showShopFragment();
        } else {
            showDynamicFragment();
        }
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        homeLL = (LinearLayout) findViewById(R.id.homeLL);
        foundLL = (LinearLayout) findViewById(R.id.foundLL);
        shopLL = (LinearLayout) findViewById(R.id.shopLL);
        personalLL = (LinearLayout) findViewById(R.id.personalLL);
        iv_plus = (ImageView) findViewById(R.id.iv_plus);

        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_found = (ImageView) findViewById(R.id.iv_found);
        iv_shop = (ImageView) findViewById(R.id.iv_shop);
        iv_personal = (ImageView) findViewById(R.id.iv_personal);

        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_found = (TextView) findViewById(R.id.tv_found);
        tv_shop = (TextView) findViewById(R.id.tv_shop);
        tv_personal = (TextView) findViewById(R.id.tv_personal);

        tv_top_dynamic = (TextView) findViewById(R.id.tv_top_dynamic);
        tv_top_shop = (TextView) findViewById(R.id.tv_top_shop);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        iv_plus.setImageBitmap(BitmapCache.getBitmap(R.drawable.main_start));
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        homeLL.setOnClickListener(this);
        foundLL.setOnClickListener(this);
        shopLL.setOnClickListener(this);
        personalLL.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
        // The top labels swap fragments in place, while the bottom tabs change activity.
        tv_top_shop.setOnClickListener(this);
        tv_top_dynamic.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_plus:
                PlusFunctionActivity.startFrom(this, null);
                break;
            case R.id.homeLL:
                Home1Activity.startFrom(this);
                // Finishing after starting the next tab keeps tab activities from piling up on the
                // back stack.
                finish();
                break;
            case R.id.foundLL:
                // Tapping the tab already shown does not relaunch anything; one ScrollDynamicTop
                // is made on first use and posted again on each tap.
                if (scrollDynamicTop == null) {
                    scrollDynamicTop = new ScrollDynamicTop();
                }
                EventBus.getDefault().post(scrollDynamicTop);
                break;
            case R.id.shopLL:
                GameActivity.startFrom(this);
                finish();
                break;
            case R.id.personalLL:
                Personal1Activity.startFrom(this);
                finish();
                break;
            case R.id.tv_top_shop:
                showShopFragment();
                break;
            case R.id.tv_top_dynamic:
                showDynamicFragment();
                break;
        }
    }

    private void initFragmentManager() {
        // The null check means the switcher is created only once, however often this runs.
        if (mFragmentManager == null) {
            mFragmentManager = new FragmentSwitcher(this, R.id.framelayout);
        }
    }


    /**
     * Highlights the left label and clears the right one, then passes the same DynamicFragment
     * instance to the switcher on every switch.
     */
    private void showDynamicFragment() {
        tv_top_dynamic.setTextColor(colorOn);
        tv_top_dynamic.setBackgroundResource(R.drawable.shape_found_top_left_on);
        tv_top_shop.setTextColor(colorNo);
        tv_top_shop.setBackgroundColor(getResources().getColor(R.color.transparent));
        if (mDynamicFragment == null) {
            mDynamicFragment = new DynamicFragment();
        }
        mFragmentManager.showFragment(mDynamicFragment);
    }

    private void showShopFragment() {
        tv_top_dynamic.setTextColor(colorNo);
        tv_top_dynamic.setBackgroundColor(getResources().getColor(R.color.transparent));
        tv_top_shop.setTextColor(colorOn);
        tv_top_shop.setBackgroundResource(R.drawable.shape_found_top_right_on);
        if (mShopFragment == null) {
            // Built only on the first show, so mIndex is read once; the index from the launching
            // intent is the only one this fragment receives.
            mShopFragment = new ShopFragment(mIndex);
        }
        mFragmentManager.showFragment(mShopFragment);
    }
}
