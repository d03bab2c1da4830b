package com.bratetix.onetwo.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.BitmapCache;
import com.bratetix.onetwo.application.FragmentSwitcher;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.module.found.FoundActivity;
import com.bratetix.onetwo.module.home.focus.FocusInHomeFragment;
import com.bratetix.onetwo.module.home.hot.AttentToHotEvent;
import com.bratetix.onetwo.module.home.hot.HotInHomeFragment;
import com.bratetix.onetwo.module.home.hot.HotScrollEvent;
import com.bratetix.onetwo.module.home.near.NearInHomeFragment;
import com.bratetix.onetwo.module.home.near.NewScrollEvent;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.main.MainBaseActivity;
import com.bratetix.onetwo.module.main.start.PlusFunctionActivity;
import com.bratetix.onetwo.module.main.view.MainTag;
import com.bratetix.onetwo.module.personal.PersonalActivity;
import com.bratetix.onetwo.module.shop.ShopActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home tab of the live-streaming tab bar (MainActivity): the hot, new and followed live lists
 * under three top tabs. The bottom tabs open the found, shop and personal screens and finish
 * this one; "+" opens PlusFunctionActivity.
 */
public class HomeActivity extends MainBaseActivity {
    private TextView[] mTopTabs;
    private BaseFragment[] mFragments = new BaseFragment[3];
    private FragmentSwitcher mFragmentManager;
    private ImageView iv_plus;

    public static void startFrom(Context context) {
        EventBus.getDefault().post(new MainTag(0));
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        mTopTabs = new TextView[]{(TextView) findViewById(R.id.tv_hot), (TextView) findViewById(R.id.tv_new),
                (TextView) findViewById(R.id.tv_focus)};
        iv_plus = (ImageView) findViewById(R.id.iv_plus);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        iv_plus.setImageBitmap(BitmapCache.getBitmap(R.drawable.main_start));
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        for (TextView tab : mTopTabs) {
            tab.setOnClickListener(this);
        }
        iv_plus.setOnClickListener(this);
        findViewById(R.id.homeLL).setOnClickListener(this);
        findViewById(R.id.foundLL).setOnClickListener(this);
        findViewById(R.id.shopLL).setOnClickListener(this);
        findViewById(R.id.personalLL).setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mFragmentManager = new FragmentSwitcher(this, R.id.framelayout);
        showTab(0);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The "new" tab's list; Home1Activity uses the city-picking variant. */
    protected BaseFragment createNewFragment() {
        return new NearInHomeFragment();
    }

    private void showTab(int index) {
        if (mFragments[index] == null) {
            mFragments[index] = index == 0 ? new HotInHomeFragment() : index == 1 ? createNewFragment() : new FocusInHomeFragment();
        }
        mFragmentManager.showFragment(mFragments[index]);
        for (int i = 0; i < mTopTabs.length; i++) {
            mTopTabs[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.main : R.color.text_grey));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void attentionToHot(AttentToHotEvent data) {
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_hot:
                showTab(0);
                break;
            case R.id.tv_new:
                showTab(1);
                break;
            case R.id.tv_focus:
                showTab(2);
                break;
            case R.id.homeLL:
                // The current tab scrolls its lists back to the top.
                EventBus.getDefault().post(new HotScrollEvent());
                EventBus.getDefault().post(new NewScrollEvent());
                break;
            case R.id.iv_plus:
                PlusFunctionActivity.startFrom(this, null);
                break;
            case R.id.personalLL:
                if (App.getApp().getUserInfo() == null) {
                    LoginActivity.startFrom(this, null);
                    break;
                }
                openTab(v.getId());
                finish();
                break;
            default:
                openTab(v.getId());
                finish();
                break;
        }
    }

    /** Opens the screen of the found, shop or personal bottom tab. */
    protected void openTab(int id) {
        if (id == R.id.foundLL) {
            FoundActivity.startFrom(this);
        } else if (id == R.id.shopLL) {
            ShopActivity.startFrom(this);
        } else {
            PersonalActivity.startFrom(this);
        }
    }
}
