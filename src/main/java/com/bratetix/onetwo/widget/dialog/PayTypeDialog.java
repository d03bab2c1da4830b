package com.bratetix.onetwo.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

/**
 * Lets the user choose WeChat Pay or Alipay; the choice closes the dialog and goes to the
 * listener, which starts the payment.
 */
public class PayTypeDialog extends BaseDialog {

    public interface PayTypeListener {
        void onWxPay();

        void onAliPay();
    }

    private View wxLL;
    private View aliLL;
    private PayTypeListener listener;

    public PayTypeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_paytype);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        wxLL = findViewById(R.id.wxLL);
        aliLL = findViewById(R.id.aliLL);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        wxLL.setOnClickListener(this);
        aliLL.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initWindow(1.0f, 0, Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.wxLL) {
            listener.onWxPay();
        } else if (v.getId() == R.id.aliLL) {
            listener.onAliPay();
        }
    }

    public void setPayTypeListener(PayTypeListener listener) {
        this.listener = listener;
    }
}
