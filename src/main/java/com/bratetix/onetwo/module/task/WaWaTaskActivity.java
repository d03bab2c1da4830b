package com.bratetix.onetwo.module.task;

import android.content.Context;
import android.content.Intent;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.widget.activity.WebActivity;

/**
 * The claw-machine task centre (daily sign-in and tasks), an H5 page of the zww site like the
 * help, feedback and agent pages. Opened from the home screen's task icon by a logged-in user.
 */
public class WaWaTaskActivity extends WebActivity {

    public static void startFrom(Context context) {
        Intent intent = new Intent(context, WaWaTaskActivity.class);
        intent.putExtra("url", ApiUrls.mainHostResolved + "zww/task.php?testwx=1&from=android&token=" + App.getApp().getUserInfo().token);
        intent.putExtra("title", context.getString(R.string.WaWaTask_title));
        context.startActivity(intent);
    }
}
