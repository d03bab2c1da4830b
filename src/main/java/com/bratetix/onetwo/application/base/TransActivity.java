package com.bratetix.onetwo.application.base;

import android.os.Bundle;

import com.bratetix.onetwo.R;

/**
 * A BaseActivity on a translucent window (R.style.TransTheme), for sheets and pickers laid over
 * the screen that opened them. The manifest entry should name the same theme, so that the window
 * manager keeps the screen below drawn.
 */
public abstract class TransActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.TransTheme);
        super.onCreate(savedInstanceState);
    }
}
