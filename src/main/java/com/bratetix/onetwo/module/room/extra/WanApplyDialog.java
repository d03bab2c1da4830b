/*
 * Shows an incoming request from another user, with the avatar, title and nickname taken from a
 * WanApplyInfo, and reports accept or refuse to an OnWanApplyListener. The info can be supplied
 * before or after the views exist: setApplyInfo binds at once when tvTitle has already been found,
 * and otherwise onInitViews binds the stored info. The dialog cannot be closed by back press or
 * outside touch. Either button reports its choice with the same info object and then cancels.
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
import android.widget.TextView;

import com.bratetix.live.entity.WanApplyInfo;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;
import com.bratetix.onetwo.widget.view.AvatarView;

public class WanApplyDialog extends BaseDialog {
    private AvatarView avatarView;
    private TextView tvTitle;
    private TextView tvName;
    private TextView tvRefuse;
    private TextView tvOk;
    /**
     * Shared by bindInfo and both callbacks; onInitViews binds it only when it has been set.
     */
    private WanApplyInfo applyInfo;
    private OnWanApplyListener listener;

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
    protected void onSetContentView(Bundle bundle) {
        setContentView(R.layout.dialog_wan_fromuser);
    }

    @Override
    protected void onInitViews(Bundle bundle) {
        if (applyInfo != null) {
            bindInfo();
        }
    }

    @Override
    protected void onFindView(Bundle bundle) {
        avatarView = (AvatarView) findViewById(R.id.avatarView);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRefuse = (TextView) findViewById(R.id.tv_refuse);
        tvOk = (TextView) findViewById(R.id.tv_ok);
    }

    @Override
    protected void afterOnCreate(Bundle bundle) {
        super.afterOnCreate(bundle);
        initWindow(0.7f, 0.0f, Gravity.CENTER);
        setCancelable(false);
        // Both are turned off so that the request is answered through a button rather than closed
        // without a callback.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onSetListener(Bundle bundle) {
        super.onSetListener(bundle);
        tvRefuse.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click lands here; each case reports its choice, and the cancel after the switch
        // closes the dialog in both cases.
        switch (v.getId()) {
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onConfirm(applyInfo);
                }
                break;
            case R.id.tv_refuse:
                if (listener != null) {
                    listener.onRefuse(applyInfo);
                }
                break;
        }
        cancel();
    }

    public void setApplyInfo(WanApplyInfo info) {
        this.applyInfo = info;
        // tvTitle stands in for all the views: it is null until onFindView has run, and in that
        // case binding is left to onInitViews.
        if (tvTitle != null) {
            bindInfo();
        }
    }

    /**
     * Fills the avatar, title and name from applyInfo; the VIP time is always set to the fixed
     * string "0" rather than taken from the info.
     */
    private void bindInfo() {
        avatarView.setAvatarUrl(applyInfo.getAvatar());
        avatarView.setVipTime("0");
        tvTitle.setText(applyInfo.getTitle());
        tvName.setText(applyInfo.getNickname());
    }

    public void setListener(OnWanApplyListener listener) {
        this.listener = listener;
    }

    public interface OnWanApplyListener {
        void onConfirm(WanApplyInfo info);

        void onRefuse(WanApplyInfo info);
    }

}
