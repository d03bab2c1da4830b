package com.zenbevio.secure.widget.dialogs;

import android.app.Activity;
import android.content.Intent;

import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.layout.res.Strings;
import com.zenbevio.secure.model.PaymentSession;

//用于设置签名码流程的一个控制器
public class PatternSetDialog implements BaseActivity.ActivityResultListener {

    PaymentSession orderInfo;
    private SecureDialog dialog;
    BaseActivity activity;

    public PatternSetDialog(final BaseActivity activity, final PaymentSession orderHelper) {
        this.activity = activity;
        this.orderInfo = orderHelper;
    }

    private void initDialog() {
        // Request 1 leads into pattern setup. Request 5 is pattern setup itself, and its OK result
        // moves on to the plugin screen.
        activity.addResultListener(1, this);
        activity.addResultListener(5, this);
        // Only the cancel-side listener is given, so the dialog has a single button.
        dialog = DialogFactory.showConfirmDialog(activity,
                Strings.patternPrompt, null, null,
                new PatternSetCallback(this),
                Strings.patternButton);
        dialog.setOnCancelListener(new PatternCancelListener(this));
    }

    /**
     * Finishes the current activity right after starting the plugin screen.
     */
    private void openPluginActivity() {
        final Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra("activity_proxy", "Plugin");
        activity.startActivity(intent);
        activity.finish();
    }

    public void show() {
        if (null == dialog) {
            initDialog();
        }
        dialog.show();
    }

    @Override
    public void onResult(int activityCode, int resultCode, Intent resultData) {
        // A non-OK result is ignored for both request codes.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (1 == activityCode) {
            final Intent intent = new Intent(activity, BaseActivity.class);
            // When payType ends with "1", intent_id_no is forwarded. resultData must then be
            // non-null.
            if (orderInfo.getOrderInfo().payType.endsWith("1")) {
                String idNo = resultData.getStringExtra("intent_id_no");
                intent.putExtra("intent_id_no", idNo);
            }
            intent.putExtra("activity_proxy", "PatternLock");
            intent.putExtra("SIGNCODE_EXTRA_ACTION", "SET");
            activity.startActivityForResult(intent, 5);

        } else if (5 == activityCode) {
            openPluginActivity();
        }
    }

    public void dismiss() {
        ImageLoader.dismissDialog(dialog);
    }
}
