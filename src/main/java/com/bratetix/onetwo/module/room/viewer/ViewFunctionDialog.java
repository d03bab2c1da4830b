/*
 * Bottom-anchored menu dialog with four function rows (video, gift music, animate, game) and a
 * backdrop. A click on a row is passed to the FunctionListener the caller set, while a click on
 * the backdrop only closes the dialog. The owner pushes on/off states in through setVideoOn,
 * setMusicOn and setAnimateOn. Each setter stores the flag and swaps the row icon once that icon
 * view has been found. The dialog keeps no other state, so whatever the listener does on a click
 * is what actually changes the room.
 */
package com.bratetix.onetwo.module.room.viewer;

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

public class ViewFunctionDialog extends BaseDialog {


    /**
     * Outer container that fills the dialog; clicking it acts as a tap outside the menu and
     * dismisses it.
     */
    private LinearLayout parentLayout;
    private LinearLayout videoLayout;
    private LinearLayout gameLayout;
    private LinearLayout giftMusicLayout;
    private LinearLayout animateLayout;

    private ImageView videoIcon;
    private ImageView musicIcon;
    private ImageView animateIcon;
    private ImageView gameIcon;
    /**
     * Null until setListener runs; every click path checks for null, so rows still dismiss or do
     * nothing without a listener.
     */
    private FunctionListener listener;
    /**
     * These flags start true and only the setters write them; the icons reflect them once the views
     * are found.
     */
    private boolean musicOn = true;
    private boolean animateOn = true;
    private boolean videoOn = true;

    public ViewFunctionDialog(@NonNull Context context) {
        super(context);
    }

    public ViewFunctionDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected ViewFunctionDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onInitViews(Bundle bundle) {

    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_viewfunction);

    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        parentLayout = findViewById(R.id.parentLL);
        videoLayout = findViewById(R.id.videoLL);
        gameLayout = findViewById(R.id.gameLL);

        giftMusicLayout = findViewById(R.id.giftmusicLL);
        animateLayout = findViewById(R.id.animateLL);

        gameIcon = findViewById(R.id.iv_game);
        videoIcon = findViewById(R.id.iv_video);
        musicIcon = findViewById(R.id.iv_giftmusic);
        animateIcon = findViewById(R.id.iv_animate);

        setVideoOn(videoOn);
        setMusicOn(musicOn);
        setAnimateOn(animateOn);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        super.afterOnCreate(savedInstanceState);
        initWindow(1, 0, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);

        parentLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        giftMusicLayout.setOnClickListener(this);
        animateLayout.setOnClickListener(this);
        gameLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Video and game close the menu after notifying; gift music and animate leave it open, so
        // several toggles can be flipped and their icons updated in one visit.
        switch (v.getId()) {
            case R.id.parentLL:
                dismiss();
                break;
            case R.id.videoLL:
                if (listener != null) {
                    listener.onVideo();
                }
                dismiss();
                break;
            case R.id.giftmusicLL:
                if (listener != null) {
                    listener.onGiftMusic();
                }
                break;
            case R.id.animateLL:
                if (listener != null) {
                    listener.onAnimate();
                }
                break;
            case R.id.gameLL:
                if (listener != null) {
                    listener.onGame();
                }
                dismiss();
                break;
        }
    }

    public void setVideoOn(boolean on) {
        this.videoOn = on;
        // Null until onFindView; a call made earlier keeps the flag, which onFindView then applies.
        if (videoIcon != null) {
            videoIcon.setImageResource(videoOn ? R.drawable.function_video_on : R.drawable.function_video_off);
        }
    }

    public void setMusicOn(boolean on) {
        this.musicOn = on;
        if (musicIcon != null) {
            musicIcon.setImageResource(musicOn ? R.drawable.function_music_on : R.drawable.function_music_off);
        }

    }

    public void setAnimateOn(boolean on) {
        this.animateOn = on;
        if (animateIcon != null) {
            animateIcon.setImageResource(animateOn ? R.drawable.function_animate_on : R.drawable.function_animate_no);
        }
    }


    public void setListener(FunctionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks fire from onClick on the main thread, before any dismiss caused by the same click.
     */
    public interface FunctionListener {
        void onVideo();

        void onGiftMusic();

        void onAnimate();

        void onGame();

    }
}
