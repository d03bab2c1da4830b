/*
 * Prompt with confirm and cancel texts that cannot be dismissed; each tap calls the matching
 * DeviceErrorListener method and then cancels the dialog. Outside touches and the back key are
 * disabled, so one of the two taps is the only way to close it.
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

public class DeviceErrorDialog extends BaseDialog {
    private TextView confirmView;
    private TextView cancelView;
    private DeviceErrorListener listener;

    public DeviceErrorDialog(@NonNull Context context) {
        super(context);
    }

    public DeviceErrorDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected DeviceErrorDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_device_error);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {

        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        // Same 0.85f width factor and 0f height argument as the other notice dialogs here,
        // centered on screen.
        initWindow(0.85f, 0f, Gravity.CENTER);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);

        // Both texts route to this dialog's onClick, which tells them apart by view id.
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Both branches notify first and cancel second, so the listener runs while the dialog is
        // still showing; cancel() also fires any OnCancelListener from the protected constructor,
        // whichever button was pressed.
        if (id == R.id.tv_confirm) {
            if (listener != null) {
                listener.onConfirm();
            }
            cancel();
        } else if (id == R.id.tv_cancel) {
            // The listener is optional; a null listener only skips the callback.
            if (listener != null) {
                listener.onCancel();
            }
            cancel();
        }

    }


    public void setListener(DeviceErrorListener listener) {
        this.listener = listener;
    }

    /**
     * Exactly one of these methods runs per tap, and the dialog closes right after.
     */
    public interface DeviceErrorListener {
        void onConfirm();

        void onCancel();
    }
}
