/*
 * Two-button confirmation dialog; JiCunListFragment shows it before shipping when both
 * isNoMoneyUser and isPayed are set. It cannot be dismissed by back or by outside taps, so only
 * the two buttons close it. Each button notifies the optional listener first and then cancels the
 * dialog.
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

public class WaQuanCountDialog extends BaseDialog {

    public WaQuanCountDialog(@NonNull Context context) {
        super(context);
    }

    public WaQuanCountDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected WaQuanCountDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private TextView confirmView;
    private TextView cancelView;
    private TextView tipView;
    /**
     * Optional; when it is null the buttons only close the dialog.
     */
    private WaQuanCountListener listener;


    public void setListener(WaQuanCountListener listener ) {
        this.listener = listener;
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_waquan_count);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        tipView = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        initWindow(0.85f, 0.0f, Gravity.CENTER);
        // Back and outside taps are disabled, so the user must choose one of the two buttons.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // The listener runs before cancel(), and both buttons end by cancelling, so the dialog
        // closes whichever is pressed.
        if (i == R.id.tv_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
            cancel();
        } else if (i == R.id.tv_confirm) {
            if (listener != null) {
                listener.onConfirm();
            }
            cancel();
        }
    }


    /**
     * Callbacks for the two buttons, called on the click, before the dialog closes.
     */
    public interface WaQuanCountListener {
        void onConfirm();

        void onCancel();
    }
}
