/*
 * Shows an update prompt with download, open and skip actions, which back-press and outside
 * touches cannot close. The base dialog's hooks load the layout, find the views, and register this
 * dialog both as click listener for the three actions and as its own show listener. Clicks are
 * only passed on to the UpdateTipCallback set through setListener. No branch closes the dialog, so
 * dismissing it is left to the caller. Whether the skip row appears is decided each time the
 * dialog is shown, from the flag set through setSkipHidden.
 */
package com.bratetix.onetwo.module.launcher;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

public class UpdateTipDialog extends BaseDialog implements DialogInterface.OnShowListener {
    private TextView downloadView;
    private TextView goView;
    private LinearLayout skipLayout;
    /**
     * Read only in onShow, so a change takes effect the next time the dialog is shown.
     */
    private boolean skipHidden = false;
    private UpdateTipCallback listener;

    public UpdateTipDialog(@NonNull Context context) {
        super(context);
    }

    public UpdateTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected UpdateTipDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_apkupdate);

    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        initWindow(0.85f, 0, Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The view is null until onFindView has run, and the check keeps onShow from failing if
        // the views were never found.
        if (skipLayout != null) {
            skipLayout.setVisibility(skipHidden ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        downloadView = (TextView) findViewById(R.id.tv_download);
        goView = (TextView) findViewById(R.id.tv_go);
        skipLayout = (LinearLayout) findViewById(R.id.skipLL);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        downloadView.setOnClickListener(this);
        goView.setOnClickListener(this);
        skipLayout.setOnClickListener(this);
        setOnShowListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skipLL:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.tv_download:
                if (listener != null) {
                    listener.onDownloadClick();
                }
                break;
            case R.id.tv_go:
                if (listener != null) {
                    listener.onGoClick();
                }
                break;
        }
    }

    /**
     * Call before show(). For example, setSkipHidden(true) followed by show() hides the skip row,
     * while calling it after show() leaves the row as it is until the next show.
     */
    public void setSkipHidden(boolean skipHidden) {
        this.skipHidden = skipHidden;
    }

    public void setListener(UpdateTipCallback listener) {
        this.listener = listener;
    }
}
