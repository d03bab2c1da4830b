package com.bratetix.onetwo.application.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the app's popups. The first show builds them: initLayout (which calls
 * setContentLayout), findViews, initData, initListeners, initWindow, afterInit. While shown, the
 * owning activity's window is dimmed to the background alpha.
 */
public abstract class BaseView extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private final Context context;
    private boolean built;
    private float backgroundAlpha = 1f;

    public BaseView(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(this);
    }

    public Context getContext() {
        return context;
    }

    protected abstract void initLayout();

    protected abstract void findViews(View contentView);

    protected void initData() {
    }

    protected void initListeners() {
    }

    public void initWindow() {
    }

    protected void afterInit() {
    }

    protected void onDismissed() {
    }

    @Override
    public void onClick(View v) {
    }

    protected void setContentLayout(int layoutResId) {
        setContentView(LayoutInflater.from(context).inflate(layoutResId, null));
    }

    /**
     * Alpha of the popup's own content.
     */
    protected void setWindowAlpha(float alpha) {
        if (getContentView() != null) {
            getContentView().setAlpha(alpha);
        }
    }

    /**
     * Alpha the owning activity's window takes while the popup is shown.
     */
    protected void setBackgroundAlpha(float alpha) {
        backgroundAlpha = alpha;
    }

    public void show(View anchor) {
        if (!built) {
            built = true;
            initLayout();
            findViews(getContentView());
            initData();
            initListeners();
            initWindow();
            afterInit();
        }
        showAsDropDown(anchor);
        applyActivityAlpha(backgroundAlpha);
    }

    @Override
    public void onDismiss() {
        applyActivityAlpha(1f);
        onDismissed();
    }

    private void applyActivityAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }
}
