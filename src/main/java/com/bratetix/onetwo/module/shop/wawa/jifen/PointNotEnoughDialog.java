/*
 * A centred modal dialog built from dialog_pointnotenough whose only exit is its tv_cancel view.
 * Outside touches and the back key are both disabled when the window is set up. A tap on tv_cancel
 * first notifies the optional OnCancelListener and then cancels the dialog.
 */
package com.bratetix.onetwo.module.shop.wawa.jifen;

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

public class PointNotEnoughDialog extends BaseDialog {

    private OnCancelListener listener;
    private TextView cancelView;

    public PointNotEnoughDialog(@NonNull Context context) {
        super(context);
    }

    public PointNotEnoughDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected PointNotEnoughDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {

        setContentView(R.layout.dialog_pointnotenough);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        cancelView=(TextView)findViewById(R.id.tv_cancel);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        initWindow(0.85f, 0, Gravity.CENTER);
        // With both flags off, neither an outside touch nor the back key closes the dialog, so
        // tv_cancel is the only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.tv_cancel){
            // The listener runs before cancel(); if none was set, the dialog simply closes.
            if(listener!=null){
                listener.onCancel();
            }
            cancel();
        }
    }

    /**
     * May be called with null, which leaves the cancel tap only closing the dialog.
     */
    public void setListener(OnCancelListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the cancel tap, separate from the DialogInterface.OnCancelListener taken by the
     * protected constructor.
     */
    public interface OnCancelListener {

        void onCancel();
    }
}
