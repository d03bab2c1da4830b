/*
 * Collects a PK invitation from two text fields, a number and a time, and passes the raw text to
 * an OnPkInviteListener. The confirm button sends both fields and the random button sends only the
 * time. The close icon cancels. Confirm and random leave the dialog open, so closing it after a
 * choice is left to whoever handles the callback.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

public class PkInviteDialog extends BaseDialog {
    /**
     * Both fields are read as plain strings with no parsing or checking, so the listener may
     * receive empty text.
     */
    private EditText etTime;
    private EditText etNumber;
    private TextView tvRandom;
    private TextView tvOk;
    private ImageView ivClose;

    public PkInviteDialog(@NonNull Context context) {
        super(context);
    }

    public PkInviteDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected PkInviteDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.dialog_pk_to);
    }

    @Override
    protected void onInitViews(Bundle bundle) {

    }

    @Override
    protected void onFindView(Bundle bundle) {
        etTime = (EditText) findViewById(R.id.et_time);
        etNumber = (EditText) findViewById(R.id.et_number);
        tvRandom = (TextView) findViewById(R.id.tv_random);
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
        ivClose.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        tvRandom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks from all three controls arrive here because onSetListener registers the dialog
        // itself; only the close case cancels.
        switch (v.getId()) {
            case R.id.iv_close:
                cancel();
                break;
            case R.id.tv_ok:
                // Without a listener, the confirm click does nothing at all, and the dialog stays
                // open.
                if (listener != null) {
                    String number = etNumber.getText().toString();
                    String time = etTime.getText().toString();
                    listener.onConfirm(number, time);
                }
                break;
            case R.id.tv_random:
                // Random reads the time field only; the number field is not passed on.
                if (listener != null) {
                    String time = etTime.getText().toString();
                    listener.onRandom(time);
                }
                break;
        }
    }

    /**
     * Set through setListener and null until then, which makes confirm and random do nothing.
     */
    private OnPkInviteListener listener;

    public void setListener(OnPkInviteListener listener) {
        this.listener = listener;
    }

    public interface OnPkInviteListener {
        void onRandom(String time);

        void onConfirm(String number, String time);
    }
}
