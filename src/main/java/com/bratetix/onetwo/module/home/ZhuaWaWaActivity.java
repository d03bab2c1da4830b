/*
 * Acts as the home tab of a bottom navigation bar: it hosts one ZhuaWaWaFragment in
 * R.id.framelayout through a FragmentSwitcher, and its tab clicks open the shop, rank, personal
 * and task screens, finishing this one for most of them. Other screens reach it through events
 * handled by its @Subscribe methods, which re-show the fragment, jump to ShopActivity or run the
 * first-login check. For a logged-in user, creation also requests the user's own info and may show
 * a one-time balance tip.
 */
package com.bratetix.onetwo.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.FragmentSwitcher;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.module.home.hot.AttentToHotEvent;
import com.bratetix.onetwo.module.home.hot.HotScrollEvent;
import com.bratetix.onetwo.module.home.near.NewScrollEvent;
import com.bratetix.onetwo.module.home.zhuawawa.ZhuaWaWaFragment;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.login.LoginSuccessData;
import com.bratetix.onetwo.module.main.MainBaseActivity;
import com.bratetix.onetwo.module.main.view.MainTag;
import com.bratetix.onetwo.module.personal.Personal2Activity;
import com.bratetix.onetwo.module.personal.sign.SignActivity;
import com.bratetix.onetwo.module.rank.Rank2Activity;
import com.bratetix.onetwo.module.shop.ShopActivity;
import com.bratetix.onetwo.module.shop.WaWaShopActivity;
import com.bratetix.onetwo.module.task.WaWaTaskActivity;
import com.bratetix.onetwo.module.user.search.SearchToVipEvent;
import com.bratetix.onetwo.pojo.sign.SignResponse;

import lib.okhttp.simple.HttpCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页中的热门
 */
public class ZhuaWaWaActivity extends MainBaseActivity {

    /**
     * Created once and reused, so showing it again keeps the same fragment instance.
     */
    private ZhuaWaWaFragment mHotFragment;
    private FragmentSwitcher mFragmentManager;
    /**
     * The scroll events are created lazily and reused for every tap on the home tab.
     */
    private HotScrollEvent hotScrollEvent;
    private NewScrollEvent newScrollEvent;
    private ImageView iv_home;
    private LinearLayout homeLL;
    private TextView tv_home;
    private TextView tv_found;
    private TextView tv_shop;
    private TextView tv_personal;
    private ImageView iv_found;
    private ImageView iv_shop;
    private ImageView iv_personal;
    private LinearLayout foundLL;
    private LinearLayout shopLL;
    private LinearLayout personalLL;
    private ImageView iv_task;

    public static void startFrom(Context context) {
        EventBus.getDefault().post(new MainTag(0));
        Intent intent = new Intent(context, ZhuaWaWaActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zhuawawa);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // The switcher must exist before showHotFragment, which dereferences it.
        initFragmentManager();
        showHotFragment();
        // Both calls need a logged-in user; guests only get the fragment.
        if (App.getApp().getUserInfo() != null) {
            // 每次启动再请求一次。
            getSelfUserInfo();
            checkFirstUser();
        }
    }


    @Override
    protected void onFindView(Bundle savedInstanceState) {
        homeLL = (LinearLayout) findViewById(R.id.homeLL);
        foundLL = (LinearLayout) findViewById(R.id.foundLL);
        shopLL = (LinearLayout) findViewById(R.id.shopLL);
        personalLL = (LinearLayout) findViewById(R.id.personalLL);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_found = (ImageView) findViewById(R.id.iv_found);
        iv_shop = (ImageView) findViewById(R.id.iv_shop);
        iv_personal = (ImageView) findViewById(R.id.iv_personal);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_found = (TextView) findViewById(R.id.tv_found);
        tv_shop = (TextView) findViewById(R.id.tv_shop);
        tv_personal = (TextView) findViewById(R.id.tv_personal);
        iv_task = (ImageView) findViewById(R.id.iv_task);

    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);

    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        homeLL.setOnClickListener(this);
        foundLL.setOnClickListener(this);
        shopLL.setOnClickListener(this);
        personalLL.setOnClickListener(this);
        iv_task.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then adds tab navigation on top.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.foundLL://夹娃娃
                WaWaShopActivity.startFrom(this);
                // Leaving through a tab finishes this screen, so it is not left beneath the new
                // one.
                finish();
                break;
            case R.id.homeLL://首页
                // Tapping the current tab does not navigate; it posts the scroll events instead.
                scrollListToTop();
                break;
            case R.id.shopLL://排行榜
                Rank2Activity.startFrom(this);
                finish();
                break;
            case R.id.personalLL://个人中心
                // The personal tab is gated by login; the login route keeps this screen open, so
                // the user comes back here.
                if (App.getApp().getUserInfo() == null) {
                    LoginActivity.startFrom(this, null);
                } else {
                    Personal2Activity.startFrom(this);
                    finish();
                }
                break;
            case R.id.iv_task://任务
                if (App.getApp().getUserInfo() == null) {
                    LoginActivity.startFrom(this, null);
                } else {
                    // The task screen opens on top without finishing this one.
                    WaWaTaskActivity.startFrom(this);
                }
                break;
        }
    }

    private void initFragmentManager() {
        // Guarded so repeated calls keep a single switcher bound to R.id.framelayout.
        if (mFragmentManager == null) {
            mFragmentManager = new FragmentSwitcher(this, R.id.framelayout);
        }

    }

    private void showHotFragment() {
        if (mHotFragment == null) {
            mHotFragment = new ZhuaWaWaFragment();
        }
        mFragmentManager.showFragment(mHotFragment);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void attentionToHot(AttentToHotEvent data) {
        // Shows the same cached fragment again, creating it only if it was never made.
        showHotFragment();
    }


    private void scrollListToTop() {
        if (hotScrollEvent == null) {
            hotScrollEvent = new HotScrollEvent();
        }
        // Both a HotScrollEvent and a NewScrollEvent are posted, so whichever list subscribes to
        // either type can react.
        EventBus.getDefault().post(hotScrollEvent);
        if (newScrollEvent == null) {
            newScrollEvent = new NewScrollEvent();
        }
        EventBus.getDefault().post(newScrollEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchToVip(SearchToVipEvent data) {
        // Only tag 0 is handled: it opens ShopActivity with argument 2 and closes this screen;
        // other tags are ignored.
        if (data.tag == SearchToVipEvent.SEARCH_TO_HOME) {
            ShopActivity.startFrom(this, 2);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessData data) {
        // afterOnCreate runs the check only for a user already logged in, so a login made later
        // triggers it here.
        checkFirstUser();
    }

    /**
     * 检查是否签到
     */
    private void checkSign() {
        // Needs a logged-in user, since the token is read from user info without a null check.
        HttpClient.ActionParam param = new HttpClient.ActionParam();
        param.addParam("type", "info");
        param.addParam("token", App.getApp().getUserInfo().token);
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/sign?", param, new HttpCallback() {

            @Override
            public void onFailure(Throwable throwable) {

            }

            @Override
            public void onSuccess(String t) {
                try {
                    SignResponse response = new Gson().fromJson(t, SignResponse.class);
                    // Opens the sign screen with the parsed response only when the server reports
                    // today as unsigned; failures and bad responses are silently ignored.
                    if (response.getApi_code().equals("200")) {
                        if (!response.isSignToday()) {
                            SignActivity.startFrom(ZhuaWaWaActivity.this, response);
                        } else {
                            // 今天已经签到过，不做处理
                        }
                    }
                } catch (Exception e) {
                }

            }
        });

    }

    private void checkFirstUser() {
        // The registration flag is reset right after the tip is shown, so the tip appears once per
        // registration.
        if (App.getApp().getRegistTag()) {
            BalanceTipActivity.startFrom(this);
            App.getApp().saveRegistTag(false);
        }
    }
}
