package com.bratetix.onetwo.application.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs. onCreate runs the hooks in order: onSetContentView, onFindView,
 * onInitViews, onSetListener, afterOnCreate.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    private final Context ownerContext;

    public BaseDialog(Context context) {
        super(context);
        ownerContext = context;
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        ownerContext = context;
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        ownerContext = context;
    }

    /**
     * The context the dialog was made with (its activity), unlike getContext(), which is wrapped
     * in the dialog's theme.
     */
    public Context getOwnerContext() {
        return ownerContext;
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
     * Window size as parts of the screen (0 or less: wrap content) and the window's gravity.
     */
    protected void initWindow(float widthRatio, float heightRatio, int gravity) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        params.width = widthRatio > 0 ? (int) (dm.widthPixels * widthRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = heightRatio > 0 ? (int) (dm.heightPixels * heightRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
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
