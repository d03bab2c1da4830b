/*
 * Base for screens that close with an alpha fade and pass back presses to BackPressed, which
 * MainActivity subscribes to for its exit timer.
 */
package com.bratetix.onetwo.module.main;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseActivity;

public abstract class MainBaseActivity extends BaseActivity {

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_in_alpha, R.anim.activity_out_alpha);
    }


    @Override
    public void onBackPressed() {
        BackPressed.getInstance().post();
    }
}
