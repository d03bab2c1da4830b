/*
 * Hosts two swipeable pages inside a ConvenientBanner: FanListFragment at index 0 and
 * FavListFragment at index 1. Two header tabs change color with the page, and an underline slides
 * with it. An optional "position" extra picks the starting page. Typing in the search box lays a
 * UserListFragment over the pages through FragmentSwitcher on R.id.framelayout, using the current
 * text as its key; clearing the box removes it again.
 */
package com.bratetix.onetwo.module.user.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.FragmentSwitcher;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseBannerFragmentAdapter;
import com.bratetix.onetwo.application.base.BaseFragment;

import java.util.ArrayList;

import lib.util.ViewUtil;
import lib.viewpager.banner.ConvenientBanner;

public class FriendListActivity extends BaseActivity {

    private ImageView iv_back; // 返回键
    private TextView tv_fan; // 关联粉丝
    private TextView tv_fav; // 我的关注
    private View underline; // 两个文本框之间的下划线
    private ConvenientBanner cb_banner; // 滑动视图
    private int tColorOn; // 选中时字体颜色
    private int tColorNo; // 未选中时字体颜色
    private int mIndex = 0;
    private EditText et_search;
    private FragmentSwitcher mFragmentManager;

    private UserListFragment mUserListFragment;

    /**
     * With a null intent a new one is built; otherwise the caller's intent keeps its extras and
     * only its target class is changed.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, FriendListActivity.class);
        } else {
            intent.setClass(context, FriendListActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * position is read back in onGetIntent; 0 opens the fans page, 1 the follows page.
     */
    public static void startFrom(Context context, int position) {
        Intent intent = new Intent(context, FriendListActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_friendlist);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // A missing extra defaults to the first page.
        mIndex = intent.getIntExtra("position", 0);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        tColorOn = getResources().getColor(R.color.friend_top_txt_on);
        tColorNo = getResources().getColor(R.color.friend_top_txt_no);
        mFragmentManager = new FragmentSwitcher(this, R.id.framelayout);
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        FanListFragment fanListFragment = new FanListFragment();
        FavListFragment favListFragment = new FavListFragment();

        fragments.add(fanListFragment);
        fragments.add(favListFragment);
        FriendPagerAdapter adapter = new FriendPagerAdapter(FriendListActivity.this, getSupportFragmentManager(), fragments);
        cb_banner.setPageAdapter(adapter);
        // The offscreen limit equals the page count, so both fragments stay alive while swiping
        // and keep their loaded lists.
        cb_banner.getViewPager().setOffscreenPageLimit(fragments.size());
        cb_banner.setCurrentItem(mIndex);
        // Tab colors are set directly for the starting page; any value other than 0 or 1 leaves
        // both tabs in their layout colors.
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
        et_search = (EditText) findViewById(R.id.et_search);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_fan.setOnClickListener(this);
        tv_fav.setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the IME to run its own handling after the search is
                // shown.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showSearchResult();
                }
                return false;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit checks the box again: empty text removes the overlay, and non-empty
                // text shows it with the updated key, so results follow typing without pressing
                // search.
                if (TextUtils.isEmpty(et_search.getText().toString())) {
                    hideSearchResult();
                } else {
                    showSearchResult();
                }
            }
        });

        cb_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The underline offset grows linearly with scroll progress; if the tabs are 200 px
                // apart, position 0 at offset 0.5 moves it 100 px, and page 1 at offset 0 moves it
                // the full 200 px.
                underline.setTranslationX((position + positionOffset) * ViewUtil.getHorizontalDistance(tv_fav, tv_fan));
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // 当前页是关联粉丝页面
                        onFanSelected();
                        break;
                    case 1:
                        // 当前页是我的关注页面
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
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_fan:
                // Tapping a tab only moves the pager; the colors update through onPageSelected.
                cb_banner.setCurrentItem(0);
                break;
            case R.id.tv_fav:
                cb_banner.setCurrentItem(1);
                break;

            default:
                break;
        }
    }

    /**
     * Adds nothing to BaseBannerFragmentAdapter beyond fixing the item type to BaseFragment.
     */
    private class FriendPagerAdapter extends BaseBannerFragmentAdapter<BaseFragment> {

        public FriendPagerAdapter(Context context, FragmentManager fm, ArrayList<BaseFragment> mData) {
            super(context, fm, mData);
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

    /**
     * 显示搜索结果页面
     */
    private void showSearchResult() {
        // The fragment is created once and reused; each call passes it the latest text before
        // showing it.
        if (mUserListFragment == null) {
            mUserListFragment = new UserListFragment();
        }
        mUserListFragment.setSearchKey(et_search.getText().toString());
        mFragmentManager.showFragment(mUserListFragment);
    }

    /**
     * 恢复
     */
    private void hideSearchResult() {
        // Only the search overlay is removed; the pager fragments beneath it are left as they
        // were.
        mFragmentManager.removeFragment(mUserListFragment);//去除UserListFragment界面
    }

}
