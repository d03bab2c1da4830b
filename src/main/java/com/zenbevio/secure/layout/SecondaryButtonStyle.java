package com.zenbevio.secure.layout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Background of a secondary button: white with a grey edge, rounded.
 */
public class SecondaryButtonStyle extends GradientDrawable {
    public SecondaryButtonStyle(Context context) {
        setColor(0xffffffff);
        setStroke(Views.dp(context, 1), 0xffcccccc);
        setCornerRadius(Views.dp(context, 4));
    }
}
