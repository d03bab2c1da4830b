/*
 * Shows a centered confirm/cancel dialog. Confirm notifies an optional OnConfirmListener and then
 * closes, while cancel, a tap outside or the back key just close it. The caller supplies the
 * action through setListener before the user taps.
 */
package com.bratetix.onetwo.module.user.search;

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

public class VipNeedDialog extends BaseDialog {
    private TextView confirmView;
    private TextView cancelView;
    private OnConfirmListener listener;


    public VipNeedDialog(@NonNull Context context) {
        super(context);
    }

    public VipNeedDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected VipNeedDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_vip_need);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        initWindow(0.85f, 0, Gravity.CENTER);
        // Either way of dismissing skips the listener, so onConfirm runs only from the confirm
        // button.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }


    @Override
    protected void onInitViews(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, before the dialog's own handling by id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                cancel();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    // The listener is called before cancel(), so it runs while the dialog is still
                    // showing.
                    listener.onConfirm();
                }
                cancel();
                break;

        }
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
