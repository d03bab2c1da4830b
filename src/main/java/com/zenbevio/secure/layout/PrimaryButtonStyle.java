package com.zenbevio.secure.layout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Background of a main action button: filled orange, rounded.
 */
public class PrimaryButtonStyle extends GradientDrawable {
    public PrimaryButtonStyle(Context context) {
        setColor(Views.ORANGE);
        setCornerRadius(Views.dp(context, 4));
    }
}
