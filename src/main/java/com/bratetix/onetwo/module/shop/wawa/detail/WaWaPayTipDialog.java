/*
 * Asks the user to confirm a payment in a centered dialog that can only be closed through its
 * confirm or cancel button, since back-key and outside-touch cancelling are turned off.
 * BaseDialog's hooks set the layout, find the three text views, rewrite the tip text and attach
 * the click listeners. The tip text from the layout is rewritten once, with the app config's
 * zww_express_money value put in place of each "n". Either button reports to the optional
 * PayTipCallback and then calls cancel().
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
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseDialog;

public class WaWaPayTipDialog extends BaseDialog {

    private TextView confrimText;
    private TextView cancelText;
    /**
     * Optional; when it is null, both buttons only close the dialog.
     */
    private PayTipCallback listener;
    private TextView tipText;

    public WaWaPayTipDialog(@NonNull Context context) {
        super(context);
    }

    public WaWaPayTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected WaWaPayTipDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_wawa_paytip);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Reads tipText, so onFindView must already have set it. String.replace swaps every "n" in
        // the text, so a text of "fee n" with zww_express_money 10 becomes "fee 10".
        String tipString = tipText.getText().toString();
        tipText.setText(tipString.replace("n", "" + App.getApp().getAppConfig().zww_express_money));
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        confrimText = (TextView) findViewById(R.id.tv_confirm);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        tipText = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        initWindow(0.85f, 0, Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        cancelText.setOnClickListener(this);
        confrimText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each branch calls its callback method before cancel(), so confirm and cancel both end
        // with the dialog closed; clicks on other ids do nothing.
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                cancel();
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                cancel();
                break;
        }
    }


    /**
     * Read at click time; null means the buttons only close the dialog.
     */
    public void setListener(PayTipCallback listener) {
        this.listener = listener;
    }


    public interface PayTipCallback {
        void onConfirm();

        void onCancel();
    }
}
