/*
 * Presents a bottom-docked list of age ranges and reports the tapped one to an OnAgeSelectListener
 * as a code plus a display label. The dialog is its own click handler for every option, and it
 * closes itself after any click, whether or not a listener is set.
 */
package com.bratetix.onetwo.module.user.search;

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

public class AgeSelectDialog extends BaseDialog {
    private TextView cancelView;
    private TextView age18To20View;
    private TextView age20To24View;
    private TextView age24To28View;
    private TextView age28To35View;
    private TextView age35AboveView;
    private OnAgeSelectListener listener;

    public AgeSelectDialog(@NonNull Context context) {
        super(context);
    }

    public AgeSelectDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected AgeSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_ageselect);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        age18To20View = (TextView) findViewById(R.id.tv_18_20);
        age20To24View = (TextView) findViewById(R.id.tv_20_24);
        age24To28View = (TextView) findViewById(R.id.tv_24_28);
        age28To35View = (TextView) findViewById(R.id.tv_28_35);
        age35AboveView = (TextView) findViewById(R.id.tv_35above);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        // Gravity.BOTTOM docks the window at the bottom of the screen. The two numeric arguments
        // are passed through to BaseDialog.
        initWindow(0.7f, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);

        // Passing this works because BaseDialog receives the clicks, which are dispatched by view
        // id in onClick below.
        cancelView.setOnClickListener(this);
        age18To20View.setOnClickListener(this);
        age20To24View.setOnClickListener(this);
        age24To28View.setOnClickListener(this);
        age28To35View.setOnClickListener(this);
        age35AboveView.setOnClickListener(this);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // Each option maps to a fixed pair of code and label, from "1"/"18-20" up to "5"/"35以上",
        // so a caller can send the code and display the label.
        switch (v.getId()) {
            case R.id.tv_18_20:
                if (listener != null) {
                    listener.onAgeSelected("1", "18-20");
                }
                break;
            case R.id.tv_20_24:
                if (listener != null) {
                    listener.onAgeSelected("2", "20-24");
                }
                break;
            case R.id.tv_24_28:
                if (listener != null) {
                    listener.onAgeSelected("3", "24-28");
                }
                break;
            case R.id.tv_28_35:
                if (listener != null) {
                    listener.onAgeSelected("4", "28-35");
                }
                break;
            case R.id.tv_35above:
                if (listener != null) {
                    listener.onAgeSelected("5", "35以上");
                }
                break;
            case R.id.tv_cancel:
                if (listener != null) {
                    // Cancel still notifies the listener, with an empty code and value, so the
                    // caller can treat it as clearing the age filter.
                    listener.onAgeSelected("", "");
                }
                break;
        }
        // Runs after every branch, so any tap closes the dialog.
        cancel();
    }

    public void setListener(OnAgeSelectListener listener) {
        this.listener = listener;
    }

    public interface OnAgeSelectListener {
        void onAgeSelected(String code, String value);
    }
}
