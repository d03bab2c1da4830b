/*
 * Button handler that only dismisses the activity's current loadingDialog, leaving the session and
 * activity untouched.
 */
package com.zenbevio.secure.activity;

import android.view.View;

import com.zenbevio.secure.images.ImageLoader;

class DialogDismissListener
    implements android.view.View.OnClickListener
{

    DialogDismissListener(BaseActivity baseactivity)
    {
        activity = baseactivity;
    }

    @Override
    public void onClick(View view)
    {
    	ImageLoader.dismissDialog(activity.loadingDialog);
    }

    final BaseActivity activity;
}
