/*
 * Shows a centered dialog with one tv_cancel button, which is the only way to close it because
 * onInitViews turns off both back-key and outside-touch cancelling. BaseDialog's hooks set the
 * layout, find the button, configure the window and attach the dialog as the button's click
 * listener. A tap calls the optional NotEnoughCallback first and then cancel().
 */
package com.bratetix.onetwo.module.shop.wawa.fnz;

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

public class NotEnoughDialog extends BaseDialog {

    private TextView cancelText;
    /**
     * Optional; when it is null, a tap only closes the dialog.
     */
    private NotEnoughCallback listener;

    public NotEnoughDialog(@NonNull Context context) {
        super(context);
    }

    public NotEnoughDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected NotEnoughDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_fnznotenough);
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
        setCanceledOnTouchOutside(false);
        // With both flags false, the dialog stays up until tv_cancel is tapped.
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
            // The callback runs before cancel(), while the dialog is still showing; clicks on
            // other ids are ignored.
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                cancel();
                break;
        }
    }


    /**
     * Read at click time, so it can be set before or after showing; null turns the callback off.
     */
    public void setListener(NotEnoughCallback listener) {
        this.listener = listener;
    }

    public interface NotEnoughCallback {
        void onCancel();
    }
}
