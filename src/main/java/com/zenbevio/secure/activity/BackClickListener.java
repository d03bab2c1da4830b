/*
 * Forwards a click to the owning BaseActivity's handleBack, which hands it to the current page's
 * goBack.
 */
package com.zenbevio.secure.activity;

import android.view.View;

class BackClickListener
    implements android.view.View.OnClickListener
{

    BackClickListener(BaseActivity baseactivity)
    {
        activity = baseactivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.handleBack();
    }

    final BaseActivity activity;
}
