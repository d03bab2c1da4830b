/*
 * Shows the shop screen: a bottom tab bar whose taps launch sibling screens, above a container
 * that hosts a single ShopFragment. Both startFrom methods post a MainTag(2) on the default
 * EventBus and then start this activity, one of them with a "position" extra. onGetIntent stores
 * that extra in mIndex. afterOnCreate then binds a FragmentSwitcher to R.id.framelayout and shows
 * a ShopFragment built from mIndex, so the extra must already be read when afterOnCreate runs.
 */
package com.bratetix.onetwo.module.shop;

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
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.module.found.FoundActivity;
import com.bratetix.onetwo.module.home.HomeActivity;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.main.MainBaseActivity;
import com.bratetix.onetwo.module.main.start.PlusFunctionActivity;
import com.bratetix.onetwo.module.main.view.MainTag;
import com.bratetix.onetwo.module.personal.Personal2Activity;

import org.greenrobot.eventbus.EventBus;

/**
 * 商店
 *
 */
public class ShopActivity extends MainBaseActivity {

    private LinearLayout homeLL;
    private LinearLayout foundLL;
    private LinearLayout shopLL;
    private LinearLayout personalLL;
    private ImageView iv_plus;

    private ImageView iv_home;
    private ImageView iv_found;
    private ImageView iv_shop;
    private ImageView iv_personal;

    private TextView tv_home;
    private TextView tv_found;
    private TextView tv_shop;
    private TextView tv_personal;

    private ShopFragment mShopFragment;
    private FragmentSwitcher mFragmentManager;
    /**
     * Start page for ShopFragment; getIntExtra gives 0 when there is no "position" extra, so
     * startFrom(context) without an index opens the first page.
     */
    private int mIndex;


    public static void startFrom(Context context) {
        MainTag maintTag = new MainTag(2);
        EventBus.getDefault().post(maintTag);
        Intent intent = new Intent(context, ShopActivity.class);
        context.startActivity(intent);
    }

    /**
     * The index reaches ShopFragment unchecked: 0 and 1 pick the first two pages, and any other
     * value, such as 5 or -1, ends on the third.
     */
    public static void startFrom(Context context, int index) {
        MainTag maintTag = new MainTag(2);
        EventBus.getDefault().post(maintTag);
        Intent intent = new Intent(context, ShopActivity.class);
        intent.putExtra("position", index);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_shop);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mIndex = intent.getIntExtra("position", 0);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initFragmentManager();
        showShopFragment();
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
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        iv_plus.setImageBitmap(BitmapCache.getBitmap(R.drawable.main_start));
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // Only home, found, personal and the plus button get this activity as their listener;
        // shopLL gets none here, so a tap on the current tab does nothing in this class.
        homeLL.setOnClickListener(this);
        foundLL.setOnClickListener(this);
        personalLL.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tabs that change screen finish this activity after starting the next one, so the
        // bottom-bar screens replace each other rather than stack. The plus button and the login
        // route leave it open, so backing out of them returns here.
        switch (v.getId()) {
            case R.id.homeLL:
                HomeActivity.startFrom(this);
                finish();
                break;
            case R.id.foundLL:
                FoundActivity.startFrom(this);
                finish();
                break;
            case R.id.iv_plus:
                PlusFunctionActivity.startFrom(this, null);
                break;
            case R.id.personalLL:
                // A null user info is treated as not logged in: login opens on top, and the
                // personal screen is not reached from this tap.
                if (App.getApp().getUserInfo() == null) {
                    LoginActivity.startFrom(this, null);
                } else {
                    Personal2Activity.startFrom(this);
                    finish();
                }
                break;
        }
    }


    private void initFragmentManager() {
        // The switcher is created once; a repeat call keeps the one already bound to
        // R.id.framelayout.
        if (mFragmentManager == null) {
            mFragmentManager = new FragmentSwitcher(this, R.id.framelayout);
        }
    }

    private void showShopFragment() {
        // The fragment is built lazily and keeps the mIndex seen when it was first created; later
        // calls only show the same instance again.
        if (mShopFragment == null) {
            mShopFragment = new ShopFragment(mIndex);
        }
        mFragmentManager.showFragment(mShopFragment);
    }
}
