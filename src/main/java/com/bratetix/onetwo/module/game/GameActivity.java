/*
 * Hosts a bottom-tab screen that shows a single GameFragment in R.id.framelayout. afterOnCreate
 * creates the fragment on first use and hands it to a FragmentSwitcher. startFrom posts a MainTag
 * with 4 on the default EventBus before launching. Click listeners are set on the home, found and
 * personal tabs and on the plus button. Each tab tap starts its activity and finishes this one,
 * while the plus button opens PlusFunctionActivity without finishing.
 */
package com.bratetix.onetwo.module.game;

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
import com.bratetix.onetwo.module.found.Found1Activity;
import com.bratetix.onetwo.module.home.Home1Activity;
import com.bratetix.onetwo.module.main.MainBaseActivity;
import com.bratetix.onetwo.module.main.start.PlusFunctionActivity;
import com.bratetix.onetwo.module.main.view.MainTag;
import com.bratetix.onetwo.module.personal.Personal1Activity;

import org.greenrobot.eventbus.EventBus;

public class GameActivity extends MainBaseActivity {

    private LinearLayout homeLL, foundLL, shopLL, personalLL;
    private ImageView iv_plus;
    private ImageView iv_home, iv_found, iv_shop, iv_personal;
    private TextView tv_home, tv_found, tv_shop, tv_personal;

    private FragmentSwitcher mFragmentManager;
    /**
     * Holds a GameFragment; it stays null until showShopFragment first runs.
     */
    private GameFragment mShopFragment;

    public static void startFrom(Context context) {
        EventBus.getDefault().post(new MainTag(4));
        Intent intent = new Intent(context, GameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_game);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The switcher is created first because showShopFragment uses it.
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
        homeLL.setOnClickListener(this);
        foundLL.setOnClickListener(this);
        personalLL.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_plus:
                // The plus screen opens on top, and this activity is not finished, so back returns
                // here.
                PlusFunctionActivity.startFrom(this, null);
                break;
            case R.id.homeLL:
                Home1Activity.startFrom(this);
                // Each tab switch starts the next activity and then finishes this one, so tab
                // screens do not accumulate.
                finish();
                break;
            case R.id.foundLL:
                Found1Activity.startFrom(this);
                finish();
                break;
            case R.id.personalLL:
                Personal1Activity.startFrom(this);
                finish();
                break;
        }
    }

    private void initFragmentManager() {
        if (mFragmentManager == null) {
            mFragmentManager = new FragmentSwitcher(this, R.id.framelayout);
        }
    }

    private void showShopFragment() {
        // Creates the GameFragment once and passes the same instance to the switcher on each call.
        if (mShopFragment == null) {
            mShopFragment = new GameFragment();
        }
        mFragmentManager.showFragment(mShopFragment);
    }
}
