/*
 * Bottom dialog with three seek bars for the grind, white and red beauty levels, each on a 0 to
 * 100 scale. setValues may be called before or after the views exist. The values are kept in float
 * fields, and afterOnCreate applies them once the bars are found. Every progress change is forwarded
 * as a float to the BeautyOptionListener, matched by the bar's view id.
 */
package com.bratetix.onetwo.module.room.anchor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.widget.SeekBar;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

/**
 * 美颜选项
 */

public class BeautyOptionDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener {
    private SeekBar grindSeekBar;
    private SeekBar whiteSeekBar;
    private SeekBar redSeekBar;
    /**
     * The last values from setValues, kept so afterOnCreate can apply them; the fractional part is
     * lost when they become seek bar progress.
     */
    private float grindValue;
    private float whiteValue;
    private float redValue;
    private BeautyOptionListener listener;

    public BeautyOptionDialog(@NonNull Context context) {
        super(context);
    }

    public BeautyOptionDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected BeautyOptionDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_beautyoption);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Needs onFindView to have run first, or the bars are null. A value of 37.8 casts to
        // progress 37; with the max at 100, anything above 100 ends up clamped to 100.
        grindSeekBar.setProgress((int) grindValue);
        grindSeekBar.setMax(100);
        whiteSeekBar.setProgress((int) whiteValue);
        whiteSeekBar.setMax(100);
        redSeekBar.setProgress((int) redValue);
        redSeekBar.setMax(100);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        grindSeekBar = (SeekBar) findViewById(R.id.sb_grind);
        whiteSeekBar = (SeekBar) findViewById(R.id.sb_white);
        redSeekBar = (SeekBar) findViewById(R.id.sb_red);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        initWindow(1.0f, 0.0f, Gravity.BOTTOM);
    }


    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        grindSeekBar.setOnSeekBarChangeListener(this);
        whiteSeekBar.setOnSeekBarChangeListener(this);
        redSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Always stores the three values. When the bars already exist it also moves them at once;
     * checking only grindSeekBar works because onFindView fills all three bars together.
     */
    public void setValues(float grind, float white, float red) {
        grindValue = grind;
        whiteValue = white;
        redValue = red;
        if (grindSeekBar != null) {
            grindSeekBar.setProgress((int) grind);
            grindSeekBar.setMax(100);
            whiteSeekBar.setProgress((int) white);
            whiteSeekBar.setMax(100);
            redSeekBar.setProgress((int) red);
            redSeekBar.setMax(100);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // SeekBar calls this for changes made in code as well as by the user, and fromUser is not
        // checked, so setValues on a listening dialog also echoes the values to the listener.
        switch (seekBar.getId()) {
            case R.id.sb_grind:
                if (listener != null) {
                    // The int progress, 0 to 100, is widened to float for the listener.
                    listener.onGrindChanged(progress);
                }
                break;
            case R.id.sb_white:
                if (listener != null) {
                    listener.onWhiteChanged(progress);
                }
                break;
            case R.id.sb_red:
                if (listener != null) {
                    listener.onRedChanged(progress);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Single listener slot; null stops the forwarding.
     */
    public void setOnBeautyOptionListener(BeautyOptionListener listener) {
        this.listener = listener;
    }


    public interface BeautyOptionListener {
        public void onGrindChanged(float value);

        public void onWhiteChanged(float value);

        public void onRedChanged(float value);
    }
}
