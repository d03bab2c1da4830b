/*
 * Asks the user to confirm or cancel, with optional custom tip text, and reports the choice to an
 * OnPayModeTipListener. The tip can be set before or after the views exist: setTip writes it
 * directly once tvTip is found, and otherwise onInitViews applies the stored value. Back presses and
 * outside touches are disabled, so the two buttons are the user's only way out.
 */
package com.bratetix.onetwo.module.room.extra;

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

public class PayModeInTipDialog extends BaseDialog {
    public PayModeInTipDialog(@NonNull Context context) {
        super(context);
    }

    public PayModeInTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected PayModeInTipDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private OnPayModeTipListener listener;
    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvTip;
    /**
     * Kept so that a tip set before onFindView is not lost; when it is null, the layout's own text
     * stays.
     */
    private String tip;


    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.dialog_paymode_intip);
    }

    @Override
    protected void onInitViews(Bundle bundle) {
        if (tip != null) {
            tvTip.setText(tip);
        }
    }

    @Override
    protected void onFindView(Bundle bundle) {
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvTip = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    protected void afterOnCreate(Bundle bundle) {
        super.afterOnCreate(bundle);
        initWindow(0.85f, 0, Gravity.CENTER);
        // With both switches off, a back press or outside touch cannot close the dialog, so the
        // user's exit always goes through a button callback.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onSetListener(Bundle bundle) {
        super.onSetListener(bundle);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The callback runs before cancel(), so the listener sees the dialog still
                // showing.
                if (listener != null) {
                    listener.onCancel();
                }
                cancel();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                cancel();
                break;
        }
    }

    public void setTip(String tip) {
        this.tip = tip;
        // tvTip is null until onFindView runs; before that, the text waits in tip for onInitViews.
        if (tvTip != null) {
            tvTip.setText(tip);
        }
    }

    public void setListener(OnPayModeTipListener listener) {
        this.listener = listener;
    }

    public interface OnPayModeTipListener {
        void onConfirm();

        void onCancel();
    }
}
