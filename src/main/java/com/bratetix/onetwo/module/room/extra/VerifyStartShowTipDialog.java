/*
 * Shows a confirm/cancel tip with optional custom text and reports the outcome to an
 * OnVerifyStartShowTipListener. Unlike the modal tip dialogs, it can be closed by back press or
 * outside touch. Every dismissal, whatever its cause, calls onCancel through the dismiss listener
 * set in onSetListener. A confirm click therefore produces onConfirm followed by onCancel once the
 * dialog closes.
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

public class VerifyStartShowTipDialog extends BaseDialog {
    public VerifyStartShowTipDialog(@NonNull Context context) {
        super(context);
    }

    public VerifyStartShowTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected VerifyStartShowTipDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private OnVerifyStartShowTipListener listener;
    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvTip;
    /**
     * Holds text set before onFindView; onInitViews copies it into tvTip when it is not null.
     */
    private String tip;


    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.dialog_verify_tip);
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
        setCanceledOnTouchOutside(true);
        // Both cancel paths are left on, and each one still reaches onCancel through the dismiss
        // listener.
        setCancelable(true);
    }

    @Override
    protected void onSetListener(Bundle bundle) {
        super.onSetListener(bundle);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        // A Dialog keeps a single dismiss listener, so a later setOnDismissListener call from
        // outside would replace this one and stop the onCancel calls.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener!=null){
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                // No callback here: cancel() dismisses the dialog, and the dismiss listener then
                // sends onCancel.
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
        // Before onFindView, tvTip is null, so the text is only stored until onInitViews applies it.
        if (tvTip != null) {
            tvTip.setText(tip);
        }
    }

    public void setListener(OnVerifyStartShowTipListener listener) {
        this.listener = listener;
    }

    public interface OnVerifyStartShowTipListener {
        void onConfirm();

        void onCancel();
    }
}
