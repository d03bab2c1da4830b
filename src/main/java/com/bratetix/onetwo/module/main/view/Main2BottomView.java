package com.bratetix.onetwo.module.main.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.home.ZhuaWaWaActivity;
import com.bratetix.onetwo.module.personal.Personal2Activity;
import com.bratetix.onetwo.module.rank.Rank2Activity;
import com.bratetix.onetwo.module.shop.WaWaShopActivity;

/**
 * Bottom tab bar of Main2Activity, the tabs of the claw-machine home: home, shop (MainTag 2),
 * rank (MainTag 5) and personal.
 */
public class Main2BottomView extends MainBottomView {

    public Main2BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        addTab(0, R.string.Ui_tab_home);
        addTab(2, R.string.Ui_tab_shop);
        addTab(5, R.string.Ui_tab_rank);
        addTab(3, R.string.Ui_tab_me);
        selectTag(0);
    }

    @Override
    protected void openTab(int tag) {
        Context context = getContext();
        switch (tag) {
            case 0:
                ZhuaWaWaActivity.startFrom(context);
                break;
            case 2:
                WaWaShopActivity.startFrom(context);
                break;
            case 5:
                Rank2Activity.startFrom(context);
                break;
            case 3:
                if (!needLogin()) {
                    Personal2Activity.startFrom(context);
                }
                break;
        }
    }
}
