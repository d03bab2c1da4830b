package com.zenbevio.secure.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.layout.Views;
import com.zenbevio.secure.layout.res.ResIds;
import com.zenbevio.secure.layout.res.Strings;

/**
 * The pay failure page: title, message, and the retry, close and customer service actions.
 */
public class PageLayout extends FrameLayout {
    public PageLayout(Context context) {
        super(context);
        LinearLayout body = Views.column(context, View.NO_ID);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Views.dp(context, 16);
        body.setPadding(pad, pad, pad, pad);
        TextView title = Views.text(context, ResIds.failureTitle, Strings.payFailureTitle, 20);
        title.setCompoundDrawablesWithIntrinsicBounds(ImageLoader.getDrawable(context, "ll_fail"), null, null, null);
        body.addView(title);
        body.addView(Views.text(context, ResIds.failureMessage, "", 15));
        body.addView(Views.button(context, ResIds.retryButton, Strings.retry, false));
        body.addView(Views.button(context, ResIds.closeButton, Strings.close, true));
        body.addView(Views.text(context, ResIds.servicePhone, Strings.callService, 14));
        addView(Views.page(context, body));
    }
}
