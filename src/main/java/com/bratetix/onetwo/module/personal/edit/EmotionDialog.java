/*
 * Shows a full-width choice dialog anchored to the bottom of the screen with three text options.
 * Tapping one passes that option's label text to the registered OnEmotionSelectedListener, then
 * closes the dialog. BaseDialog drives setup through the overridden hooks: the layout is set, the
 * three TextViews are looked up, and this dialog becomes their click handler, so onFindView must
 * run before onSetListener. A listener can be set any time before a tap; with none set, a tap only
 * closes the dialog.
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

public class EmotionDialog extends BaseDialog {

    private TextView tvSecret;
    private TextView tvSingle;
    private TextView tvLove;
    private OnEmotionSelectedListener listener;

    public EmotionDialog(@NonNull Context context) {
        super(context);
    }

    public EmotionDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected EmotionDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_emotion);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        tvSecret = findViewById(R.id.tv_secret);
        tvSingle = findViewById(R.id.tv_single);
        tvLove = findViewById(R.id.tv_love);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {

    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        tvSecret.setOnClickListener(this);
        tvSingle.setOnClickListener(this);
        tvLove.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The value sent is the option's current label text, so changing the layout strings
        // changes what the listener receives.
        switch (v.getId()) {
            case R.id.tv_secret:
                if (listener != null) {
                    listener.onSelected(tvSecret.getText().toString());
                }
                break;
            case R.id.tv_single:
                if (listener != null) {
                    listener.onSelected(tvSingle.getText().toString());
                }
                break;
            case R.id.tv_love:
                if (listener != null) {
                    listener.onSelected(tvLove.getText().toString());
                }
                break;
        }
        // Runs after every click that reaches this method, including one matching no case above,
        // so the dialog always closes after a tap.
        cancel();
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        // Applied after the base creation steps; Gravity.BOTTOM anchors the dialog to the lower
        // edge of the screen.
        initWindow(1.0f, 0.0f, Gravity.BOTTOM);
    }

    public interface OnEmotionSelectedListener {
        void onSelected(String emotstr);
    }

    public void setOnEmotionSelectedListener(OnEmotionSelectedListener l) {
        listener = l;
    }
}
