package com.bratetix.onetwo.application.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs. onCreate runs the hooks in order: onSetContentView, onFindView,
 * onInitViews, onSetListener, afterOnCreate.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        onSetContentView(savedInstanceState);
        onFindView(savedInstanceState);
        onInitViews(savedInstanceState);
        onSetListener(savedInstanceState);
        afterOnCreate(savedInstanceState);
    }

    protected abstract void onSetContentView(Bundle savedInstanceState);

    protected void onFindView(Bundle savedInstanceState) {
    }

    protected void onInitViews(Bundle savedInstanceState) {
    }

    protected void onSetListener(Bundle savedInstanceState) {
    }

    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * widthRatio of the screen width (0 or less: wrap content), height in pixels (0: wrap
     * content), and the window's gravity.
     */
    protected void initWindow(float widthRatio, int height, int gravity) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = widthRatio > 0
                ? (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio)
                : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        window.setAttributes(params);
    }

    /**
     * Closes the dialog for good, when its owner goes away.
     */
    public void release() {
        if (isShowing()) {
            dismiss();
        }
    }
}
