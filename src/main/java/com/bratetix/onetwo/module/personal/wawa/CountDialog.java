/*
 * Presents a two-button confirm or cancel prompt built from the dialog_wawa_count layout, and
 * forwards the user's choice to an optional CountDialogListener. BaseDialog calls the overridden
 * hooks to set the layout, find the views, size and lock the window, and attach click handling. A
 * tap on either button notifies the listener when one is registered, then cancels the dialog. The
 * back key and outside touches are disabled, so the prompt stays open until a button is pressed.
 */
package com.bratetix.onetwo.module.personal.wawa;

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

public class CountDialog extends BaseDialog {
    private TextView tipView;
    private TextView cancelButton;
    private TextView confirmButton;
    private CountDialogListener listener;

    public CountDialog(@NonNull Context context) {
        super(context);
    }

    public CountDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected CountDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_wawa_count);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        tipView = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        initWindow(0.85f, 0.0f, Gravity.CENTER);
        // With both flags off, the dialog ignores the back key and touches outside the window.
        // That leaves the buttons' cancel() calls as the user's way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // This works because BaseDialog acts as a View.OnClickListener, and both buttons are
        // routed through the onClick override below.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                cancel();
                break;
            case R.id.tv_cancel:
                // The listener is optional. Cancel still closes the dialog when none has been set,
                // and the callback runs before the dialog is cancelled.
                if (listener != null) {
                    listener.onCancel();
                }
                cancel();
                break;
        }
    }

    public void setListener(CountDialogListener listener) {
        this.listener = listener;
    }

    public interface CountDialogListener {
        void onConfirm();

        void onCancel();
    }
}
