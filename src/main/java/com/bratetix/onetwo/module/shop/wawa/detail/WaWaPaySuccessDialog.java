/*
 * Shows a centered dialog after a payment, and its single tv_cancel button is the only way to
 * close it, because onInitViews turns off both back-key cancelling and touch-outside cancelling.
 * BaseDialog drives the setup through its hooks: the layout is set, the button is found, the
 * window is configured, and then the dialog registers itself as the button's click listener. A tap
 * on tv_cancel first calls the optional CancelCallback and then cancel().
 */
package com.bratetix.onetwo.module.shop.wawa.detail;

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

public class WaWaPaySuccessDialog extends BaseDialog {

    private TextView cancelText;
    /**
     * Optional; when it is null, a tv_cancel tap only closes the dialog.
     */
    private CancelCallback listener;

    public WaWaPaySuccessDialog(@NonNull Context context) {
        super(context);
    }

    public WaWaPaySuccessDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected WaWaPaySuccessDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_wawapaysuccess);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        cancelText = (TextView) findViewById(R.id.tv_cancel);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        initWindow(0.85f, 0, Gravity.CENTER);
        // With both flags false, neither an outside touch nor the back key closes the dialog, so
        // tv_cancel is the only exit.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        cancelText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The callback runs before cancel(), so the caller hears onCancel while the dialog is
            // still up; clicks on any other id do nothing here.
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                cancel();
                break;
        }
    }


    /**
     * onClick reads this field at click time, so it can be set before or after showing; passing
     * null turns the callback off.
     */
    public void setListener(CancelCallback listener) {
        this.listener = listener;
    }

    public interface CancelCallback {
        void onCancel();
    }
}
