/*
 * Shows a permission-request prompt that the user can leave only through its two buttons, since
 * back-press and outside touches are turned off. The base dialog's hooks load the layout, find the
 * two text buttons, set up the window and make this dialog their click listener. onFindView must
 * have run before onSetListener, or the listener calls fail on null views. A click is passed to
 * the PermissionTipCallback given through setCallback, if there is one, and then the dialog is
 * cancelled.
 */
package com.bratetix.onetwo.module.launcher;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

public class PermissionTipDialog extends BaseDialog {
    private TextView confirmView;
    private TextView cancelView;

    private PermissionTipCallback callback;

    public PermissionTipDialog(@NonNull Context context) {
        super(context);
    }

    public PermissionTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected PermissionTipDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_requestpermission);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        initWindow(0.85f, 0, Gravity.CENTER);
        // Both calls keep the prompt open until a button is pressed, so every way out goes through
        // onClick and reaches the callback.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (callback != null) {
                    callback.onCancel();
                }
                // The callback runs before cancel, so it sees the dialog still showing. When no
                // callback is set, the dialog still closes.
                cancel();
                break;
            case R.id.tv_confirm:
                if (callback != null) {
                    callback.onConfirm();
                }
                cancel();
                break;
        }
    }

    public void setCallback(PermissionTipCallback callback) {
        this.callback = callback;
    }
}
