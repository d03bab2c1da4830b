package com.bratetix.onetwo.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

/**
 * Asks before an action: confirm calls the listener and closes, cancel only closes.
 */
public class ConfirmDialog extends BaseDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private TextView tv_content;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private String message;
    private OnConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_confirm);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        tv_content.setText(message);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initWindow(0.8f, 0, Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm && listener != null) {
            listener.onConfirm();
        }
        dismiss();
    }

    /**
     * Works before and after the first show.
     */
    public void setMessage(String message) {
        this.message = message;
        if (tv_content != null) {
            tv_content.setText(message);
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }
}
