/*
 * Centered confirmation dialog that shows one WanItem's title, cost and introduction and reports a
 * confirm tap to a WanApplyListener. The item can be set before or after the views are found.
 * setWanItem fills the views once titleTv exists, and onInitViews fills them if an item was already
 * stored. Any click on close or OK cancels the dialog; only OK calls onApply first, passing the
 * stored item.
 */
package com.bratetix.onetwo.module.room.viewer;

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

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseDialog;
import com.bratetix.onetwo.pojo.wan.WanItem;

public class WanApplyDialog extends BaseDialog {


    private ImageView closeIv;

    private TextView titleTv;
    private TextView titleLargeTv;
    private TextView balanceTv;
    private TextView introTv;
    private TextView okTv;

    /**
     * May still be null when OK is tapped, in which case onApply receives null.
     */
    private WanItem wanItem;
    private WanApplyListener listener;

    public WanApplyDialog(@NonNull Context context) {
        super(context);
    }

    public WanApplyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected WanApplyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onInitViews(Bundle bundle) {
        if (wanItem != null) {
            fillViews();
        }
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_wan_apply);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        titleTv = findViewById(R.id.tv_title);
        titleLargeTv = findViewById(R.id.tv_title_large);
        balanceTv = findViewById(R.id.tv_balance);
        introTv = findViewById(R.id.tv_intr);
        okTv = findViewById(R.id.tv_ok);
        closeIv = findViewById(R.id.iv_close);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        initWindow(0.7f, 0, Gravity.CENTER);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        closeIv.setOnClickListener(this);
        okTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Close has no action of its own; both cases fall through to the single cancel() below, so
        // OK notifies the listener and then cancels.
        switch (v.getId()) {
            case R.id.iv_close:
                break;
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onApply(wanItem);
                }
                break;
        }
        cancel();
    }


    public void setWanItem(WanItem wanItem) {
        this.wanItem = wanItem;
        // titleTv stands in for all views being found; before that the item is only stored.
        if (titleTv != null) {
            fillViews();
        }
    }

    /**
     * Reads wanItem with no null check, so callers must have set it first; both current callers
     * guard on that.
     */
    private void fillViews() {
        titleTv.setText(wanItem.title);
        titleLargeTv.setText(wanItem.title);
        // The amount and the configured balance name are joined with no separator, e.g. money 50
        // and balance name X give "50X".
        balanceTv.setText(wanItem.money + App.getApp().getAppConfig().balance_name);
        introTv.setText(wanItem.introduce);
    }

    public void setListener(WanApplyListener listener) {
        this.listener = listener;
    }

    public interface WanApplyListener {
        void onApply(WanItem wanItem);
    }
}
