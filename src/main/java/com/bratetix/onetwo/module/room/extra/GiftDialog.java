/*
 * Confirms sending a gift: the caller passes a target id, an icon path and an amount through
 * setGift, and the dialog shows the icon and the amount followed by the app's configured balance
 * name. The confirm image reports the target id to a GiftListener and then closes the dialog.
 * Window size and child views are scaled from the screen width against a 225-unit design width, so
 * the proportions hold on any screen. setGift may be called before or after the views exist,
 * because values stored earlier are applied in onInitViews.
 */
package com.bratetix.onetwo.module.room.extra;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseDialog;
import com.bratetix.onetwo.config.ApiUrls;

import lib.util.DisplayUtil;

public class GiftDialog extends BaseDialog {
    private View closeView;
    private ImageView confirmView;
    private ImageView giftView;
    private TextView priceView;

    private GiftListener listener;
    private String targetId;
    private String giftIcon;
    private String amountText;

    public GiftDialog(@NonNull Context context) {
        super(context);
    }

    public GiftDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected GiftDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_gift);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        // Reads the values stored by setGift, so setGift must have run before the views are
        // initialized.
        ImageLoader.loadOriginal(getOwnerContext(), giftView, ApiUrls.getImageUrl(giftIcon));
        priceView.setText(this.amountText + App.getApp().getAppConfig().balance_name);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        closeView = findViewById(R.id.iv_close);
        confirmView = (ImageView) findViewById(R.id.iv_ok);
        giftView = (ImageView) findViewById(R.id.iv_gift);
        priceView = (TextView) findViewById(R.id.tv_price);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        float mul = 0.7f;
        float scaleX = 225f;  // 设计稿宽度
        // Example: a screen 1080 px wide gives 756 px, and 756 / 0.7373 gives about 1025 px; on a
        // 1920 px tall screen that is about 0.534, the fraction passed on.
        float width = DisplayUtil.getDisplayMetrics(getContext()).widthPixels * mul;//弹窗宽度
        float height = width / 0.7373f; //按宽高比 0.7373 计算高度
        height = height / DisplayUtil.getScreenHeight(getContext());// 使用占屏幕高度的比例
        // 0.7f matches mul, so the width used for scaling equals the width actually shown.
        initWindow(0.7f, height, Gravity.CENTER);

        // Pixels per design unit; a window 756 px wide gives 756 / 225 = 3.36.
        float irate = width / scaleX;

        // Design sizes are multiplied by irate and truncated; at 3.36, close 30 becomes 100 px,
        // confirm 150×33 becomes 504×110 px, gift 60 becomes 201 px and price text 12 becomes
        // 40.32 px.
        closeView.getLayoutParams().width = (int) (30 * irate);
        closeView.getLayoutParams().height = (int) (30 * irate);
        confirmView.getLayoutParams().width = (int) (150 * irate);
        confirmView.getLayoutParams().height = (int) (33 * irate);

        giftView.getLayoutParams().width = (int) (60 * irate);
        giftView.getLayoutParams().height = (int) (60 * irate);
        // COMPLEX_UNIT_PX is needed because irate already yields pixels, while the default sp unit
        // would scale the size again.
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * irate);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);

        closeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            // Close only dismisses the dialog; the listener is not told.
            dismiss();
        } else if (id == R.id.iv_ok) {
            if (listener != null) {
                // Reports the id stored by setGift.
                listener.onConfirm(targetId);
            }
            dismiss();
        }
    }

    public void setGift(String targetId, String icon, String amount) {
        this.amountText = amount;
        this.giftIcon = icon;
        this.targetId = targetId;
        // giftView is non-null only after onFindView; before that the values are just stored for
        // onInitViews.
        if (giftView != null) {
            ImageLoader.loadOriginal(getOwnerContext(), giftView, ApiUrls.getImageUrl(this.giftIcon));
            priceView.setText(this.amountText + App.getApp().getAppConfig().balance_name);
        }
    }

    public void setListener(GiftListener listener) {
        this.listener = listener;
    }

    /**
     * A class with a no-op onConfirm rather than an interface, so a caller overrides only the
     * callback it needs.
     */
    public static class GiftListener {
        public void onConfirm(String targetId) {

        }
    }

}
