/*
 * Hosts two pages in a ConvenientBanner pager, JiCunListFragment at index 0 and FaHuoListFragment
 * at index 1, with two tab labels and an underline that slides with the pager. The start page
 * comes from the "position" extra. Tab taps move the pager, and page changes recolor the labels.
 * It also listens for JiCunToShopData: a tag 0 event finishes the activity and, 250 ms later
 * through a weak-reference handler, posts a tag 1 event for other subscribers.
 */
package com.bratetix.onetwo.module.personal.wawa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseBannerFragmentAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.module.personal.wawa.extra.JiCunToShopData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import lib.util.ViewUtil;
import lib.viewpager.banner.ConvenientBanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyWaWaActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_fav;
    private TextView tv_fan;
    private ConvenientBanner cb_banner;
    private View underline;
    /**
     * Page to open first, read from the "position" extra and 0 when the extra is absent.
     */
    private int mIndex = 0;//默认呗点击的位置
    private int tColorOn;
    private int tColorNo;

    /**
     * Reuses the caller's intent and its extras when given, only redirecting it to this class;
     * with a null intent, page 0 opens.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, MyWaWaActivity.class);
        } else {
            intent.setClass(context, MyWaWaActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * Opens on the given page; index 0 is the JiCun list, 1 the FaHuo list.
     */
    public static void startFrom(Context context, int index) {
        Intent intent = new Intent(context, MyWaWaActivity.class);
        intent.putExtra("position", index);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mywawalist);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        mIndex = intent.getIntExtra("position", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so tag 0 events are caught for the whole life of the
        // activity.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        tColorOn = getResources().getColor(R.color.friend_top_txt_on);
        tColorNo = getResources().getColor(R.color.friend_top_txt_no);

        ArrayList<BaseFragment> fragments = new ArrayList<>();
        JiCunListFragment jiCunListFragment = new JiCunListFragment();
        FaHuoListFragment faHuoListFragment = new FaHuoListFragment();
        fragments.add(jiCunListFragment);
        fragments.add(faHuoListFragment);

        WaWaPagerAdapter pagerAdapter = new WaWaPagerAdapter(this, getSupportFragmentManager(), fragments);
        cb_banner.setPageAdapter(pagerAdapter);
        // A limit of 2 keeps both pages alive while the other is shown, so neither fragment is
        // rebuilt when switching tabs.
        cb_banner.getViewPager().setOffscreenPageLimit(2);
        cb_banner.setCurrentItem(mIndex);
        // Only 0 and 1 are recolored; any other index leaves both labels in their layout colors.
        if (mIndex == 0) {
            onFanSelected();
        } else if (mIndex == 1) {
            onFavSelected();
        }
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        underline = findViewById(R.id.underline);
        cb_banner = (ConvenientBanner) findViewById(R.id.cb_banner);
        tv_fav = (TextView) findViewById(R.id.tv_fav);
        tv_fan = (TextView) findViewById(R.id.tv_fan);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_fan.setOnClickListener(this);
        tv_fav.setOnClickListener(this);

        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the underline by the page fraction times the distance between the two
                // labels; e.g. halfway from page 0 to 1 (position 0, offset 0.5) shifts it by half
                // that distance, and page 1 rests at the full distance.
                underline.setTranslationX((position + positionOffset) * ViewUtil.getHorizontalDistance(tv_fav, tv_fan));
            }

            @Override
            public void onPageSelected(int position) {
                // tv_fan belongs to page 0 and tv_fav to page 1, matching the click handling
                // below.
                switch (position) {
                    case 0:
                        onFanSelected();
                        break;
                    case 1:
                        onFavSelected();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.iv_back) {
            finish();
        } else if (i == R.id.tv_fan) {
            cb_banner.setCurrentItem(0);
        } else if (i == R.id.tv_fav) {
            cb_banner.setCurrentItem(1);
        }
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJiCunToShop(JiCunToShopData data) {
        // Only tag 0 acts here, so the tag 1 event this activity posts itself does not finish it
        // again.
        if (data.tag == JiCunToShopData.MYWAWA) {
            finish();
            // The message still runs after finish because the handler only needs its weak
            // reference to be uncleared.
            mHandler.sendEmptyMessageDelayed(0, 250);
        }
    }

    private void onFanSelected() {
        tv_fan.setTextColor(tColorOn);
        tv_fav.setTextColor(tColorNo);
    }

    private void onFavSelected() {
        tv_fan.setTextColor(tColorNo);
        tv_fav.setTextColor(tColorOn);
    }

    private class WaWaPagerAdapter extends BaseBannerFragmentAdapter<BaseFragment> {

        public WaWaPagerAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> mDatas) {
            super(context, fm, mDatas);
        }
    }

    /**
     * Holds the activity weakly and forwards messages to handleMessage; once the activity is
     * collected, messages are dropped.
     */
    private class WaWaHandler extends Handler {
        private WeakReference<MyWaWaActivity> activityRef;

        public WaWaHandler(MyWaWaActivity activity) {
            activityRef = new WeakReference<MyWaWaActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            MyWaWaActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * Built during construction with this activity, so it exists before any event can schedule a
     * message.
     */
    private WaWaHandler mHandler = new WaWaHandler(this);

    public void handleMessage(Message msg) {
        // Message 0 is the delayed follow-up to a tag 0 event and posts tag 1.
        if (msg.what == 0) {
            EventBus.getDefault().post(new JiCunToShopData(JiCunToShopData.PERSONAL));
        }
    }

}
