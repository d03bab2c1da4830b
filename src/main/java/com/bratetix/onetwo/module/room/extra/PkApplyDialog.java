/*
 * Shows an incoming PK request taken from a PKApplyInfo and reports the user's answer to an
 * OnPkApplyListener. Callers supply the request with setApplyInfo and the handler with
 * setListener. onInitViews fills in the nickname and time, and onSetListener sends the close, accept
 * and refuse clicks to onClick. Every click ends by cancelling the dialog, so each showing gives
 * at most one answer.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.live.entity.PKApplyInfo;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

public class PkApplyDialog extends BaseDialog {
    private TextView tvTime;
    private TextView tvNumber;
    private TextView tvRefuse;
    private TextView tvOk;
    private ImageView ivClose;

    public PkApplyDialog(@NonNull Context context) {
        super(context);
    }

    public PkApplyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected PkApplyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Optional receiver of the answer; when it is null, clicks still close the dialog but report
     * nothing.
     */
    private OnPkApplyListener listener;
    /**
     * The request being answered; onInitViews reads its fields, and the same object is passed back to
     * the listener.
     */
    private PKApplyInfo applyInfo;

    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.dialog_pk_from);
    }

    @Override
    protected void onInitViews(Bundle bundle) {
        tvNumber.setText(applyInfo.from_nickname);
        tvTime.setText(applyInfo.time);
    }

    @Override
    protected void onFindView(Bundle bundle) {
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvRefuse = (TextView) findViewById(R.id.tv_refuse);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        ivClose = (ImageView) findViewById(R.id.iv_close);
    }

    @Override
    protected void afterOnCreate(Bundle bundle) {
        super.afterOnCreate(bundle);

        initWindow(0.8f, 0.0f, Gravity.CENTER);
    }

    @Override
    protected void onSetListener(Bundle bundle) {
        super.onSetListener(bundle);
        // The dialog itself is the click listener for all three controls, so onClick tells them
        // apart by view id.
        ivClose.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        tvRefuse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The close case only breaks, so closing reaches the cancel below without calling the
        // listener.
        switch (v.getId()) {
            case R.id.iv_close:
                break;
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onAccept(applyInfo);
                }
                break;
            case R.id.tv_refuse:
                if (listener != null) {
                    listener.onRefuse(applyInfo);
                }
                break;
        }
        // Runs after every case, so accept, refuse and close all close the dialog.
        cancel();
    }


    public void setApplyInfo(PKApplyInfo info) {
        this.applyInfo = info;
        // tvNumber is null until onFindView has run; in that case the info is only stored for
        // onInitViews, otherwise the visible texts are refreshed now.
        if (tvNumber != null) {
            tvNumber.setText(applyInfo.from_nickname);
            tvTime.setText(applyInfo.time);
        }
    }

    public void setListener(OnPkApplyListener listener) {
        this.listener = listener;
    }

    public interface OnPkApplyListener {
        void onAccept(PKApplyInfo info);

        void onRefuse(PKApplyInfo info);
    }
}
