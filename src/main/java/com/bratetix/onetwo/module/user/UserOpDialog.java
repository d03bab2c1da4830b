/*
 * A bottom dialog with two actions, report (tv_jubao) and blacklist (tv_lahei), which are passed
 * on to a UserOpListener the caller sets. BaseDialog runs the hooks that set the layout, bind both
 * text views and register the dialog as their click listener. A click reaches the listener only if
 * one is set, and it always cancels the dialog afterwards. With no listener, a tap just closes it.
 */
package com.bratetix.onetwo.module.user;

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

public class UserOpDialog extends BaseDialog {

    private TextView reportView;
    private TextView blacklistView;
    private UserOpListener listener;


    public UserOpDialog(@NonNull Context context) {
        super(context);
    }

    public UserOpDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Passes the cancelable flag and cancel listener straight to BaseDialog.
     */
    protected UserOpDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {

    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_user_op);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        reportView = (TextView) findViewById(R.id.tv_jubao);
        blacklistView = (TextView) findViewById(R.id.tv_lahei);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        blacklistView.setOnClickListener(this);
        reportView.setOnClickListener(this);
    }

    /**
     * cancel() runs after the switch for every click, so the dialog closes even for an id that is
     * not matched.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_jubao:
                if (listener != null) {
                    listener.onReport();
                }
                break;
            case R.id.tv_lahei:
                if (listener != null) {
                    listener.onBlacklist();
                }
                break;
        }
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        // The window params are applied after the base show animation, and the dialog is anchored
        // with bottom gravity.
        initWindow(1, 0, Gravity.BOTTOM);
    }

    /**
     * May be called before or after showing. A null listener is allowed, and clicks then only
     * close the dialog.
     */
    public void setListener(UserOpListener listener) {
        this.listener = listener;
    }

    public interface UserOpListener {
        public void onReport();//举报

        public void onBlacklist();//拉黑
    }
}
