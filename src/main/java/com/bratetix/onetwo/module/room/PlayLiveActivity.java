package com.bratetix.onetwo.module.room;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.entity.UserInfo;
import com.bratetix.onetwo.module.room.anchor.StartShowResult;
import com.bratetix.onetwo.module.room.anchor.StreamerHolder;
import com.bratetix.onetwo.module.room.anchor.finish.FinishActivity;
import com.bratetix.onetwo.module.room.base.AnchorActivity;
import com.ksyun.media.streamer.kit.KSYStreamer;

/**
 * The anchor's live room: the camera preview is pushed to the anchor's push address
 * (push_video_add). Closing ends the show and opens FinishActivity with the totals from the start.
 */
public class PlayLiveActivity extends AnchorActivity implements KSYStreamer.OnInfoListener, KSYStreamer.OnErrorListener {
    /** StreamerConstants.KSY_STREAMER_OPEN_STREAM_SUCCESS */
    private static final int OPEN_STREAM_SUCCESS = 0;

    private GLSurfaceView glSurfaceView;
    private ImageView iv_close;
    private ImageView iv_camera;
    private TextView tv_title;
    private TextView tv_haoma;
    private TextView tv_status;
    private KSYStreamer mStreamer;
    private String mStartPoint;
    private String mStartFans;

    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, PlayLiveActivity.class);
        } else {
            intent.setClass(context, PlayLiveActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_play_live);
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_haoma = (TextView) findViewById(R.id.tv_haoma);
        tv_status = (TextView) findViewById(R.id.tv_status);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_close.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        UserInfo user = App.getApp().getUserInfo();
        mStartPoint = user.totalpoint;
        mStartFans = user.fans_num;
        tv_title.setText(mTitle);
        tv_status.setText(R.string.PlayLive_connecting);

        mStreamer = StreamerHolder.getKsyStreamer(this);
        mStreamer.setDisplayPreview(glSurfaceView);
        mStreamer.setUrl(user.push_video_add);
        mStreamer.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mStreamer.setFrontCameraMirror(true);
        mStreamer.setOnInfoListener(this);
        mStreamer.setOnErrorListener(this);
        mStreamer.startCameraPreview();
    }

    @Override
    protected void onStartShowResult(StartShowResult r) {
        tv_haoma.setText(getResources().getString(R.string.PlayLive_room, r.showid));
        if (!TextUtils.isEmpty(r.roompwd) && !"0".equals(r.roompwd)) {
            tv_haoma.append("  " + getResources().getString(R.string.PlayLive_pwd));
        }
        mStreamer.startStream();
    }

    @Override
    public void onInfo(int what, int msg1, int msg2) {
        if (what == OPEN_STREAM_SUCCESS) {
            tv_status.setText(R.string.PlayLive_living);
        }
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        tv_status.setText(R.string.PlayLive_failed);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                endShow();
                break;
            case R.id.iv_camera:
                mStreamer.switchCamera();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        endShow();
    }

    /** Gains are worked out by FinishActivity from the totals at the start. */
    private void endShow() {
        mStreamer.stopStream();
        Intent intent = new Intent();
        intent.putExtra("viewercount", "0");
        intent.putExtra("point", mStartPoint);
        intent.putExtra("fanscount", mStartFans);
        FinishActivity.startFrom(this, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStreamer.onResume();
    }

    @Override
    protected void onPause() {
        mStreamer.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The streamer is shared through StreamerHolder, so it is only let go of, not released.
        mStreamer.stopStream();
        mStreamer.setOnInfoListener(null);
        mStreamer.setOnErrorListener(null);
        super.onDestroy();
    }
}
