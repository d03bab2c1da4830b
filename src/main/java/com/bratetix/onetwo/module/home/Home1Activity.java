package com.bratetix.onetwo.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseFragment;
import com.bratetix.onetwo.module.found.Found1Activity;
import com.bratetix.onetwo.module.game.GameActivity;
import com.bratetix.onetwo.module.home.near.NearInHome2Fragment;
import com.bratetix.onetwo.module.main.view.MainTag;
import com.bratetix.onetwo.module.personal.Personal1Activity;

import org.greenrobot.eventbus.EventBus;

/**
 * Home tab of Main1Activity's tab bar: like HomeActivity, with the city-picking nearby list, and
 * bottom tabs to Found1, the game lobby and Personal1.
 */
public class Home1Activity extends HomeActivity {

    public static void startFrom(Context context) {
        EventBus.getDefault().post(new MainTag(0));
        context.startActivity(new Intent(context, Home1Activity.class));
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        ((TextView) findViewById(R.id.tv_shop)).setText(R.string.Ui_tab_game);
    }

    @Override
    protected BaseFragment createNewFragment() {
        return new NearInHome2Fragment();
    }

    @Override
    protected void openTab(int id) {
        if (id == R.id.foundLL) {
            Found1Activity.startFrom(this);
        } else if (id == R.id.shopLL) {
            GameActivity.startFrom(this);
        } else {
            Personal1Activity.startFrom(this);
        }
    }
}
