package com.bratetix.onetwo.module.main.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.module.found.FoundActivity;
import com.bratetix.onetwo.module.home.HomeActivity;
import com.bratetix.onetwo.module.login.LoginActivity;
import com.bratetix.onetwo.module.personal.PersonalActivity;
import com.bratetix.onetwo.module.shop.ShopActivity;

/**
 * Bottom tab bar of MainActivity. Each tab carries its MainTag number; a tap opens the tab's
 * screen, and selectTag marks the tab of the screen in front (the tab screens post MainTag).
 */
public class MainBottomView extends LinearLayout implements View.OnClickListener {

    public MainBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
    }

    public void initView() {
        addTab(0, R.string.Ui_tab_home);
        addTab(1, R.string.Ui_tab_moments);
        addTab(2, R.string.Ui_tab_shop);
        addTab(3, R.string.Ui_tab_me);
        selectTag(0);
    }

    protected void addTab(int tag, int textId) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setText(textId);
        tab.setTag(tag);
        tab.setOnClickListener(this);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void selectTag(int tag) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            ((TextView) tab).setTextColor(ContextCompat.getColor(getContext(),
                    Integer.valueOf(tag).equals(tab.getTag()) ? R.color.main : R.color.text_grey));
        }
    }

    public void release() {
        removeAllViews();
    }

    @Override
    public void onClick(View v) {
        openTab((Integer) v.getTag());
    }

    /** The personal tab needs a logged-in user; a guest gets the login screen. */
    protected boolean needLogin() {
        if (App.getApp().getUserInfo() == null) {
            LoginActivity.startFrom(getContext(), null);
            return true;
        }
        return false;
    }

    protected void openTab(int tag) {
        Context context = getContext();
        switch (tag) {
            case 0:
                HomeActivity.startFrom(context);
                break;
            case 1:
                FoundActivity.startFrom(context);
                break;
            case 2:
                ShopActivity.startFrom(context);
                break;
            case 3:
                if (!needLogin()) {
                    PersonalActivity.startFrom(context);
                }
                break;
        }
    }
}
