/*
 * Help button handler; startIntro opens the PayIntro web page in a new BaseActivity.
 */
package com.zenbevio.secure.activity;

import android.view.View;

class HelpClickListener
    implements android.view.View.OnClickListener
{

    HelpClickListener(BaseActivity baseactivity)
    {
        activity = baseactivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.startIntro();
    }

    final BaseActivity activity;
}
