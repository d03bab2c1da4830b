/*
 * Shows a modal error notice with confirm and cancel buttons and tells an OnRtmpErrorListener
 * which one was pressed. Back press and outside touch cannot close it, so each showing ends
 * through one of the two buttons, which call the listener and then cancel the dialog. It holds no
 * data; the text comes entirely from its layout.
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

public class RtmpErrorDialog extends BaseDialog {
    public RtmpErrorDialog(@NonNull Context context) {
        super(context);
    }

    public RtmpErrorDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected RtmpErrorDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Optional; when it is null, the buttons still close the dialog but no one is told.
     */
    private OnRtmpErrorListener listener;
    private TextView tvConfirm;
    private TextView tvCancel;

    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.dialog_rtmp_error);
    }

    @Override
    protected void onInitViews(Bundle bundle) {

    }

    @Override
    protected void onFindView(Bundle bundle) {
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
    }

    @Override
    protected void afterOnCreate(Bundle bundle) {
        super.afterOnCreate(bundle);
        initWindow(0.85f, 0, Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        // Turning off both cancel paths leaves the button callbacks as the only way for the user
        // to close it.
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
                if (listener != null) {
                    listener.onCancel();
                }
                // cancel() comes after the callback, and Dialog.cancel also notifies any
                // OnCancelListener registered on the dialog before dismissing it.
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

    public void setListener(OnRtmpErrorListener listener) {
        this.listener = listener;
    }

    public interface OnRtmpErrorListener {
        void onConfirm();

        void onCancel();
    }


}
