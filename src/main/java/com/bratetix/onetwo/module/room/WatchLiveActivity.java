package com.bratetix.onetwo.module.room;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.module.room.base.ViewerActivity;

/**
 * The viewer's room, entered by room number from the live lists, profiles, posts and the game
 * lobby. A post's video (videopath) plays here; a live room shows its number and waits for its
 * stream.
 */
public class WatchLiveActivity extends ViewerActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private VideoView videoView;
    private ImageView iv_close;
    private TextView tv_haoma;
    private TextView tv_status;

    /**
     * A non-null intent keeps its extras (roomnumber, mode2, videopath, pwdentry) and is only
     * retargeted.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, WatchLiveActivity.class);
        } else {
            intent.setClass(context, WatchLiveActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_watch_live);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        videoView = (VideoView) findViewById(R.id.videoView);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_haoma = (TextView) findViewById(R.id.tv_haoma);
        tv_status = (TextView) findViewById(R.id.tv_status);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_close.setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        tv_haoma.setText(getResources().getString(R.string.PlayLive_room, mRoomNumber == null ? "" : mRoomNumber));
        if (TextUtils.isEmpty(mVideoPath)) {
            tv_status.setText(R.string.WatchLive_waiting);
        } else {
            tv_status.setText(R.string.PlayLive_connecting);
            videoView.setVideoPath(mVideoPath);
            videoView.start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        tv_status.setVisibility(View.GONE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        tv_status.setVisibility(View.VISIBLE);
        tv_status.setText(R.string.WatchLive_failed);
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
