package com.bratetix.onetwo.module.user.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.entity.UserInfo;

import org.greenrobot.eventbus.EventBus;

import lib.util.DateUtil;

/**
 * Search page: a keyword search (nickname or number) listed by UserListFragment, and a filter
 * search by gender and age for VIP members, whose results SearchResultActivity shows.
 */
public class SearchUserActivity extends BaseActivity implements AgeSelectDialog.OnAgeSelectListener {

    private ImageView iv_back;
    private EditText et_search;
    private TextView tv_search, tv_all, tv_boy, tv_girl, tv_age, tv_submit;
    private View filterLL, framelayout;
    private UserListFragment mUserListFragment;
    private SearchParams mParams = new SearchParams();

    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, SearchUserActivity.class);
        } else {
            intent.setClass(context, SearchUserActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_user);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_boy = (TextView) findViewById(R.id.tv_boy);
        tv_girl = (TextView) findViewById(R.id.tv_girl);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        filterLL = findViewById(R.id.filterLL);
        framelayout = findViewById(R.id.framelayout);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_boy.setOnClickListener(this);
        tv_girl.setOnClickListener(this);
        tv_age.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Any online time; "-1" is no gender filter (see SearchResultActivity).
        mParams.time = "0";
        selectGender(tv_all);
        mUserListFragment = new UserListFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.framelayout, mUserListFragment).commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                searchKey();
                break;
            case R.id.tv_all:
            case R.id.tv_boy:
            case R.id.tv_girl:
                selectGender(v);
                break;
            case R.id.tv_age:
                AgeSelectDialog dialog = new AgeSelectDialog(this);
                dialog.setListener(this);
                dialog.show();
                break;
            case R.id.tv_submit:
                filterSearch();
                break;
        }
    }

    private void searchKey() {
        String key = et_search.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            showToastShort(getResources().getString(R.string.Wacct_search_hint));
            return;
        }
        hideSoftInput(et_search);
        filterLL.setVisibility(View.GONE);
        framelayout.setVisibility(View.VISIBLE);
        mUserListFragment.setSearchKey(key);
    }

    private void selectGender(View v) {
        mParams.gender = v == tv_boy ? "1" : v == tv_girl ? "0" : "-1";
        int on = getResources().getColor(R.color.main);
        int no = getResources().getColor(R.color.text_dark);
        tv_all.setTextColor(v == tv_all ? on : no);
        tv_boy.setTextColor(v == tv_boy ? on : no);
        tv_girl.setTextColor(v == tv_girl ? on : no);
    }

    @Override
    public void onAgeSelected(String code, String value) {
        mParams.age = code;
        tv_age.setText(TextUtils.isEmpty(value) ? getResources().getString(R.string.Wacct_age_any) : value);
    }

    /**
     * The filter search is for VIP members; others are offered the VIP shop, which the home
     * screen opens on SearchToVipEvent.
     */
    private void filterSearch() {
        UserInfo user = App.getApp().getUserInfo();
        if (user == null || user.getVipTimeUtilLong() <= DateUtil.currentTimeMillis() / 1000) {
            VipNeedDialog dialog = new VipNeedDialog(this);
            dialog.setListener(new VipNeedDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    EventBus.getDefault().post(new SearchToVipEvent(SearchToVipEvent.SEARCH_TO_HOME));
                    finish();
                }
            });
            dialog.show();
            return;
        }
        SearchResultActivity.startFrom(this, mParams);
    }
}
