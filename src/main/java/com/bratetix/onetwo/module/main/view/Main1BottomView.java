package com.bratetix.onetwo.module.main.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.found.Found1Activity;
import com.bratetix.onetwo.module.game.GameActivity;
import com.bratetix.onetwo.module.home.Home1Activity;
import com.bratetix.onetwo.module.personal.Personal1Activity;

/**
 * Bottom tab bar of Main1Activity: home, found, game (MainTag 4) and personal.
 */
public class Main1BottomView extends MainBottomView {

    public Main1BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        addTab(0, R.string.Ui_tab_home);
        addTab(1, R.string.Ui_tab_moments);
        addTab(4, R.string.Ui_tab_game);
        addTab(3, R.string.Ui_tab_me);
        selectTag(0);
    }

    @Override
    protected void openTab(int tag) {
        Context context = getContext();
        switch (tag) {
            case 0:
                Home1Activity.startFrom(context);
                break;
            case 1:
                Found1Activity.startFrom(context);
                break;
            case 4:
                GameActivity.startFrom(context);
                break;
            case 3:
                if (!needLogin()) {
                    Personal1Activity.startFrom(context);
                }
                break;
        }
    }
}
