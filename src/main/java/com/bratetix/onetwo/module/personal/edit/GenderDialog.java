/*
 * Offers a choice between two options in a dialog anchored to the bottom of the screen, reports
 * the pick as a code string to the registered OnGenderSelectedListener, then closes. Setup follows
 * the BaseDialog hooks in order: layout, then view lookup, then click wiring with this dialog as
 * the handler. Unlike EmotionDialog, the value sent is a fixed code rather than the label text.
 */
package com.bratetix.onetwo.module.personal.edit;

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

public class GenderDialog extends BaseDialog {

    private TextView tvGirl;
    private TextView tvBoy;
    private OnGenderSelectedListener listener;

    public GenderDialog(@NonNull Context context) {
        super(context);
    }

    public GenderDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected GenderDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_gender);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tvGirl = findViewById(R.id.tv_girl);
        tvBoy = findViewById(R.id.tv_boy);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {

    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tvBoy.setOnClickListener(this);
        tvGirl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // tv_girl reports "0" and tv_boy reports "1"; callers must interpret these codes. Nothing
        // is sent when no listener is set.
        switch (v.getId()) {
            case R.id.tv_girl:
                if (listener != null) {
                    listener.onSelected("0");
                }
                break;
            case R.id.tv_boy:
                if (listener != null) {
                    listener.onSelected("1");
                }
                break;
        }
        // Closes the dialog after any click handled here, whether or not a listener received a
        // value.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        initWindow(1.0f, 0.0f, Gravity.BOTTOM);
    }

    public interface OnGenderSelectedListener {
        void onSelected(String g);
    }

    /**
     * Replaces any earlier listener; passing null stops selections from being reported.
     */
    public void setOnGenderSelectedListener(OnGenderSelectedListener l) {
        listener = l;
    }
}
