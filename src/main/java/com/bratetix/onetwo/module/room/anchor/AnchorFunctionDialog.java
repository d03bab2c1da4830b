/*
 * Shows the anchor's bottom panel of live-room function buttons and passes each tap to one
 * AnchorFunctionListener. Tapping admin, camera, PK or game calls the listener and then closes the
 * panel. Tapping the beauty, light, music, animation, beauty options, mirror or pay mode row
 * leaves the panel open. The caller tracks those toggles itself and pushes the new state back
 * through the set methods, which swap the row icons. The setters always store the flag, but only
 * touch the icons once onFindView has filled in the views.
 */
package com.bratetix.onetwo.module.room.anchor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.BaseDialog;

/**
 * 主播功能按钮界面
 */

public class AnchorFunctionDialog extends BaseDialog {
    private LinearLayout parentLayout;
    private LinearLayout adminLayout;
    private LinearLayout cameraLayout;
    private LinearLayout beautyLayout;
    private LinearLayout beautyOpLayout;
    private LinearLayout mirrorLayout;
    private LinearLayout payModeLayout;
    private LinearLayout gameLayout;
    private LinearLayout pkLayout;
    private LinearLayout lightLayout;
    private LinearLayout giftMusicLayout;
    private LinearLayout animateLayout;
    private ImageView gameIcon;
    private ImageView beautyIcon;
    private ImageView mirrorIcon;
    private ImageView payModeIcon;
    private ImageView lightIcon;
    private ImageView giftMusicIcon;
    private ImageView animateIcon;
    /**
     * Toggle flags that decide which drawable each icon shows; they keep the caller's last value
     * even before the views exist, and start at these defaults.
     */
    private boolean beautyOn = true;
    private boolean lightOn = false;
    private boolean lightDisabled = false;
    private boolean musicOn = true;
    private boolean animateOn = true;
    private boolean mirrorOn = false;
    private boolean payModeOn = false;
    /**
     * Optional; every click branch checks it for null, so with no listener the taps only dismiss
     * or do nothing.
     */
    private AnchorFunctionListener listener;

    public AnchorFunctionDialog(@NonNull Context context) {
        super(context);
    }

    public AnchorFunctionDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected AnchorFunctionDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_anchorfunction);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Every stored flag is re-applied to its icon here, so this step needs onFindView to have
        // run first.
        setPayModeOn(payModeOn);
        setBeautyOn(beautyOn);
        setLightState(lightOn, lightDisabled);
        setMusicOn(musicOn);
        setMirrorOn(mirrorOn);
        setAnimateOn(animateOn);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        parentLayout = (LinearLayout) findViewById(R.id.parentLL);
        adminLayout = (LinearLayout) findViewById(R.id.adminLL);
        cameraLayout = (LinearLayout) findViewById(R.id.cameraLL);
        beautyLayout = (LinearLayout) findViewById(R.id.beautyLL);
        beautyOpLayout = (LinearLayout) findViewById(R.id.beautyopLL);
        mirrorLayout = (LinearLayout) findViewById(R.id.mirrorLL);
        payModeLayout = (LinearLayout) findViewById(R.id.paymodeLL);
        gameLayout = (LinearLayout) findViewById(R.id.gameLL);
        pkLayout = (LinearLayout) findViewById(R.id.pkLL);
        lightLayout = (LinearLayout) findViewById(R.id.lightLL);
        giftMusicLayout = (LinearLayout) findViewById(R.id.giftmusicLL);
        animateLayout = (LinearLayout) findViewById(R.id.animateLL);
        gameIcon = (ImageView) findViewById(R.id.iv_game);
        beautyIcon = (ImageView) findViewById(R.id.iv_beauty);
        mirrorIcon = (ImageView) findViewById(R.id.iv_mirror);
        payModeIcon = (ImageView) findViewById(R.id.iv_paymode);
        lightIcon = (ImageView) findViewById(R.id.iv_light);
        giftMusicIcon = (ImageView) findViewById(R.id.iv_giftmusic);
        animateIcon = (ImageView) findViewById(R.id.iv_animate);
    }

    @Override
    protected void onInitViews(Bundle savedInstanceState) {
        super.onInitViews(savedInstanceState);
        // Hands bottom gravity to the base dialog helper, so the panel sits at the bottom of the
        // screen.
        initWindow(1.0f, 0.0f, Gravity.BOTTOM);
    }


    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        // The root layout is clickable too; a tap that reaches it instead of a row only dismisses
        // the panel.
        parentLayout.setOnClickListener(this);
        adminLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        beautyLayout.setOnClickListener(this);
        lightLayout.setOnClickListener(this);
        giftMusicLayout.setOnClickListener(this);
        animateLayout.setOnClickListener(this);
        beautyOpLayout.setOnClickListener(this);
        mirrorLayout.setOnClickListener(this);
        payModeLayout.setOnClickListener(this);
        gameLayout.setOnClickListener(this);
        pkLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then the view id picks the branch; ids not listed fall
        // through with no effect.
        super.onClick(v);
        switch (v.getId()) {
            // Rows that lead elsewhere (admin, camera, PK, game) report and then dismiss, while
            // the toggle rows below only report, so the caller can update their icons while the
            // panel is still visible.
            case R.id.adminLL:
                if (listener != null) {
                    listener.onAdminClick();
                }
                dismiss();
                break;
            case R.id.cameraLL:
                if (listener != null) {
                    listener.onCameraClick();
                }
                dismiss();
                break;
            case R.id.beautyLL:
                if (listener != null) {
                    listener.onBeautyClick();
                }
                break;
            case R.id.lightLL:
                if (listener != null) {
                    listener.onLightClick();
                }
                break;
            case R.id.giftmusicLL:
                if (listener != null) {
                    listener.onGiftMusicClick();
                }
                break;
            case R.id.animateLL:
                if (listener != null) {
                    listener.onAnimateClick();
                }
                break;
            case R.id.beautyopLL:
                if (listener != null) {
                    listener.onBeautyOpClick();
                }
                break;
            case R.id.mirrorLL:
                if (listener != null) {
                    listener.onMirrorClick();
                }
                break;
            case R.id.paymodeLL:
                if (listener != null) {
                    listener.onPayModeClick();
                }
                break;
            case R.id.pkLL:
                if (listener != null) {
                    listener.onPkClick();
                }
                dismiss();
                break;
            case R.id.parentLL:
                dismiss();
                break;
            case R.id.gameLL:
                if (listener != null) {
                    listener.onGameClick();
                }
                dismiss();
                break;
        }
    }

    /**
     * Stores the flag, then picks the on or off drawable when the icon exists; a call made before
     * the views are found only changes the field.
     */
    public void setBeautyOn(boolean beautyOn) {
        this.beautyOn = beautyOn;
        if (beautyIcon != null) {
            beautyIcon.setImageResource(this.beautyOn ? R.drawable.function_beauty_on : R.drawable.function_beauty_off);
        }
    }

    /**
     * When lightDisabled is true the lightOn value is ignored for display: the row gets the
     * disabled icon and is disabled itself; otherwise the row is re-enabled and lightOn picks the
     * on or off icon.
     */
    public void setLightState(boolean lightOn,boolean lightDisabled) {
        this.lightOn = lightOn;
        this.lightDisabled = lightDisabled;
        if (beautyIcon != null) {
            if (!this.lightDisabled) {
                lightLayout.setEnabled(true);
                lightIcon.setImageResource(this.lightOn ? R.drawable.function_light_on : R.drawable.function_light_off);
            } else {
                // A disabled view receives no clicks, so onLightClick is not reported while the
                // light is disabled.
                lightLayout.setEnabled(false);
                lightIcon.setImageResource(R.drawable.function_light_disable);
            }
        }
    }

    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
        if (giftMusicIcon != null) {
            giftMusicIcon.setImageResource(this.musicOn ? R.drawable.function_music_on : R.drawable.function_music_off);
        }
    }

    public void setMirrorOn(boolean mirrorOn) {
        this.mirrorOn = mirrorOn;
        if (mirrorIcon != null) {
            mirrorIcon.setImageResource(this.mirrorOn ? R.drawable.function_mirror_on : R.drawable.function_mirror_off);
        }
    }

    /**
     * Stores the flag and updates the icon when it exists; afterOnCreate calls this again so a value
     * set before the views existed still reaches the icon.
     */
    public void setPayModeOn(boolean payModeOn) {
        this.payModeOn = payModeOn;
        if (payModeIcon != null) {
            payModeIcon.setImageResource(this.payModeOn ? R.drawable.function_paymode_on : R.drawable.function_paymode_off);
        }
    }

    public void setAnimateOn(boolean animateOn) {
        this.animateOn = animateOn;
        if (animateIcon != null) {
            animateIcon.setImageResource(this.animateOn ? R.drawable.function_animate_on : R.drawable.function_animate_no);
        }
    }

    /**
     * Holds a single listener; a later call replaces it, and null silences all callbacks.
     */
    public void setOnAnchorFunctionListener(AnchorFunctionListener listener) {
        this.listener = listener;
    }


    /**
     * The callbacks carry no arguments; the receiver has to know the current toggle state and
     * report changes back through the dialog's setters.
     */
    public interface AnchorFunctionListener {
        public void onCameraClick();

        public void onAdminClick();

        public void onBeautyClick();

        public void onLightClick();

        public void onGiftMusicClick();

        public void onAnimateClick();

        public void onBeautyOpClick();

        public void onMirrorClick();

        public void onPayModeClick();

        public void onGameClick();

        public void onPkClick();
    }
}
