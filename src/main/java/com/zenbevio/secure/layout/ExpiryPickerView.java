package com.zenbevio.secure.layout;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.zenbevio.secure.layout.res.ResIds;

/**
 * Body of the expiry picker: month and year, each with an up and a down arrow.
 */
public class ExpiryPickerView extends LinearLayout {
    public ExpiryPickerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        addView(wheel(context, ResIds.monthUp, ResIds.monthText, ResIds.monthDown), Views.weighted());
        addView(wheel(context, ResIds.yearUp, ResIds.yearText, ResIds.yearDown), Views.weighted());
    }

    private static LinearLayout wheel(Context context, int up, int text, int down) {
        LinearLayout wheel = Views.column(context, NO_ID);
        wheel.setGravity(Gravity.CENTER_HORIZONTAL);
        wheel.addView(Views.text(context, up, "▲", 20));
        wheel.addView(Views.text(context, text, "", 20));
        wheel.addView(Views.text(context, down, "▼", 20));
        return wheel;
    }
}
