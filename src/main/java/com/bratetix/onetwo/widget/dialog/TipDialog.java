package com.bratetix.onetwo.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

/**
 * A notice with a title, a message and one button that closes it. The texts may be set before
 * the first show.
 */
public class TipDialog extends BaseDialog {

    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_confirm;
    private CharSequence title;
    private String message;
    private String buttonText;

    public TipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_tip);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        showTexts();
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        tv_confirm.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initWindow(0.8f, 0, Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        showTexts();
    }

    public void setMessage(String message) {
        this.message = message;
        showTexts();
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
        showTexts();
    }

    private void showTexts() {
        if (tv_title == null) {
            return;
        }
        tv_title.setText(title);
        tv_content.setText(message);
        if (buttonText != null) {
            tv_confirm.setText(buttonText);
        }
    }
}
