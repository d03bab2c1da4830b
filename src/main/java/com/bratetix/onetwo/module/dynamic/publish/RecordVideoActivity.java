/*
 * Records a short video clip to a local mp4 with the KSY streamer and then hands the file to
 * PublishVideoActivity. The camera preview renders into mGLView. A start tap creates a file under
 * the temp directory, begins recording and starts a single-thread ticker. A stop tap, the time
 * limit or leaving the screen all end in stopRecord, which closes the file, opens the publish
 * screen and finishes this one. The ticker adds stepTime to currentTime and passes the shared
 * progressData to the default EventBus; onProgressChange, a main-thread ProgressData subscriber,
 * redraws the progress ring or stops at the limit. init(), run from afterOnCreate, creates
 * mPublisher, and onResume, onPause and onDestroy all rely on it existing.
 */
package com.bratetix.onetwo.module.dynamic.publish;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.config.StoragePaths;
import com.bratetix.onetwo.module.room.extra.DialogData;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.kit.KSYStreamer;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lib.progressbar.circleprogressbar.CircleProgressBar;
import lib.util.FileNameUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拍摄小视频
 */

public class RecordVideoActivity extends BaseActivity implements KSYStreamer.OnErrorListener, KSYStreamer.OnInfoListener {
    /**
     * Log tag for the streamer error names written in onError.
     */
    private static final String RTMP_TAG = "RTMP_TAG";
    private ImageView iv_light;//闪光灯
    private ImageView iv_close;//退出界面
    private ImageView iv_camera;//切换摄像头
    private CircleProgressBar cpb_progress;//录制进度
    private ImageView iv_start;//开始拍摄
    private RelativeLayout stopRL;//结束拍摄
    protected GLSurfaceView mGLView;
    private KSYStreamer mPublisher;
    private DialogData dialogData = new DialogData();
    /**
     * Torch state. Switching away from the rear camera clears it, and checkLight never sets it
     * while the front camera is active.
     */
    private boolean isLightOn;//当前开关状态
    /**
     * Set in startTimeTask and cleared in stopRecord and stopTimeTask. While true, the close
     * button and back are ignored, and onPause ends the recording.
     */
    private boolean isRecording = false;//正在录像中
    private String mFilePath;//文件地址
    /**
     * Limit in milliseconds, since the ticker runs in TimeUnit.MILLISECONDS. With stepTime 250,
     * the 61st tick makes currentTime 15250 > 15000, about 15 s after start, and recording stops.
     */
    private int maxTime = 15000;//最长时间
    private volatile int currentTime = 0;//当前录制时间
    private int stepTime = 250;//每次增加的时间
    /**
     * One shared, empty instance used only as a tick signal; the subscriber reads the elapsed time
     * from currentTime, not from the event.
     */
    private ProgressData progressData = new ProgressData();
    /**
     * Created on the first startTimeTask; shut down by stopTimeTask or onDestroy.
     */
    private ScheduledExecutorService mExecutorService;

    /**
     * Reuses the caller's intent, keeping its extras and only retargeting the class, or builds a
     * bare one when given null.
     */
    public static void startFrom(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent(context, RecordVideoActivity.class);
        } else {
            intent.setClass(context, RecordVideoActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record_video);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        init();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_light = (ImageView) findViewById(R.id.iv_light);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        cpb_progress = (CircleProgressBar) findViewById(R.id.cpb_progress);
        iv_start = (ImageView) findViewById(R.id.iv_start);
        stopRL = (RelativeLayout) findViewById(R.id.stopRL);
        mGLView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_start.setOnClickListener(this);
        stopRL.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        iv_light.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_camera://翻转摄像头
                // Leaving the rear camera turns the torch off and resets the icon first, so
                // isLightOn never stays true on the front camera.
                if (!mPublisher.isFrontCamera()) {
                    if (isLightOn) {
                        mPublisher.toggleTorch(false);
                        isLightOn = false;
                        iv_light.setImageResource(R.drawable.light_videorecord_no);
                    }
                }
                mPublisher.switchCamera();
                break;
            case R.id.iv_close:
                // A close tap during recording is ignored; recording must be stopped first.
                if (!isRecording) {
                    finish();
                }
                break;
            case R.id.iv_light://切换闪光灯
                checkLight();
                break;
            case R.id.iv_start://开始拍摄
                startRecord();
                break;
            case R.id.stopRL://结束拍摄
                stopRecord();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the streamer and restarts the camera preview every time the screen returns.
        mPublisher.onResume();
        mPublisher.startCameraPreview();
    }

    @Override
    public void onPause() {
        // Leaving mid-recording goes through the same stop handler as a tap. The clip is finalised
        // and passed to PublishVideoActivity before the streamer pauses.
        if (isRecording) {//录制中离开界面时结束录制
            stopRL.callOnClick();
        }
        mPublisher.onPause();
        super.onPause();
    }

    @Override
    public void onError(int what, int msg1, int msg2) {
        switch (what) {
            case -1011:
                Log.d(RTMP_TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                onDeviceError();
                break;
            case -1008:
                Log.d(RTMP_TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                onDeviceError();
                break;
            case -1004:
                Log.d(RTMP_TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                onDeviceError();
                break;
            case -1003:
                Log.d(RTMP_TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                onDeviceError();
                break;
            case -2003:
                Log.d(RTMP_TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                onDeviceError();
                break;
            case -2005:
                Log.d(RTMP_TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                onDeviceError();
                break;
            case -2002:
                Log.d(RTMP_TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                onDeviceError();
                break;
            case -2001:
                Log.d(RTMP_TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                onDeviceError();
                break;
            case -2006:
                Log.d(RTMP_TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                onDeviceError();
                break;
            case -2007:
                Log.d(RTMP_TAG, "KSY_STREAMER_CAMERA_ERROR_EVICTED");
                onDeviceError();
                break;

        }
    }


    @Override
    public void onInfo(int what, int msg1, int msg2) {

    }


    private void onDeviceError() {
        dialogData.postDeviceError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowDialog(DialogData data) {
        // Only a DialogData event with tag 5 produces a toast; every other tag is ignored here.
        if (data.tag == 5) {
            showToastShort(getResources().getString(R.string.ROOM_tip_4));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the ticker so no further ticks run after the screen is gone. shutdownNow also
        // interrupts a tick in progress.
        if(mExecutorService!=null){
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        EventBus.getDefault().unregister(this);
        mPublisher.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while recording; only the stop button, the time limit or onPause ends
        // a recording.
        if (isRecording) {
            return;
        }
        super.onBackPressed();
    }

    private void init() {
        // Configures the streamer once: preview into mGLView, 15 fps for both preview and output,
        // 44100 Hz audio at 48 kbps, and the front camera, mirrored.
        mPublisher = new KSYStreamer(this);
        mPublisher.setDisplayPreview(mGLView);
        mPublisher.setUrl("rtmp://xxx.xxx.xx/xxx/xxx?xxx=xxx.xxx.xxx");
        mPublisher.setPreviewResolution(480, 0);
        mPublisher.setTargetResolution(480, 0);
        mPublisher.setPreviewFps(15.0f);
        mPublisher.setTargetFps(15.0f);
        mPublisher.setVideoKBitrate(600, 800, 400);
        mPublisher.setAudioSampleRate(44100);
        mPublisher.setAudioKBitrate(48);
        mPublisher.setEncodeMethod(3);
        mPublisher.setRotateDegrees(0);
        // Because the front camera is active at start, the first light tap only resets the icon.
        mPublisher.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mPublisher.setFrontCameraMirror(true);

        mPublisher.getImgTexFilterMgt().setFilter(mPublisher.getGLRender(), 23);

        // Takes the first installed image filter and scales its ratios where supported. Grind and
        // whiten keep their current values (×1.0); ruddy drops to 30%, for example 0.5 becomes
        // 0.15.
        ImgFilterBase filter = mPublisher.getImgTexFilterMgt().getFilter().get(0);
        if (filter.isGrindRatioSupported()) {
            filter.setGrindRatio(filter.getGrindRatio() * 1.0f);
        }
        if (filter.isWhitenRatioSupported()) {
            filter.setWhitenRatio(filter.getWhitenRatio() * 1.0f);
        }
        if (filter.isRuddyRatioSupported()) {
            filter.setRuddyRatio(filter.getRuddyRatio() * 0.3f);
        }

        mPublisher.getAudioFilterMgt().setFilter((List) null);
        mPublisher.getBGMAudioFilterMgt().setFilter((List) null);

        // Routes the streamer's info and error callbacks to this activity.
        mPublisher.setOnInfoListener(this);
        mPublisher.setOnErrorListener(this);

    }


    private void startRecord() {
        // mkdir creates only the last directory level, so the parent of tempDir must already
        // exist.
        File temp = new File(StoragePaths.tempDir);
        if (!temp.exists()) {
            temp.mkdir();
        }
        // The path has the form "<tempDir>/<userid>_<suffix>.mp4"; concatenation uses the File's
        // path string.
        mFilePath = temp + "/" + App.getApp().getUserInfo().userid + "_" + FileNameUtil.newSuffix() + ".mp4";
        mPublisher.startRecord(mFilePath);
        iv_start.setVisibility(View.INVISIBLE);
        stopRL.setVisibility(View.VISIBLE);
        // The ticker starts after the button swap; isRecording becomes true only inside
        // startTimeTask.
        startTimeTask();
    }

    private void stopRecord() {
        // Reached from the stop button, from stopTimeTask at the limit and from onPause. It closes
        // the file, ends the ticker, opens the publish screen with mFilePath and finishes.
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
        }
        mPublisher.stopRecord();
        iv_start.setVisibility(View.VISIBLE);
        stopRL.setVisibility(View.INVISIBLE);
        isRecording = false;
        PublishVideoActivity.startFrom(this, mFilePath);
        finish();
    }

    private void checkLight() {
        // On the front camera a tap only resets the icon to off and never touches the torch; on
        // the rear camera it toggles torch, flag and icon together.
        if (mPublisher.isFrontCamera()) {
            iv_light.setImageResource(R.drawable.light_videorecord_no);
        } else {
            if (isLightOn) {
                mPublisher.toggleTorch(false);
                isLightOn = false;
                iv_light.setImageResource(R.drawable.light_videorecord_no);
            } else {
                mPublisher.toggleTorch(true);
                isLightOn = true;
                iv_light.setImageResource(R.drawable.light_videorecord_on);
            }
        }
    }

    private void startTimeTask() {
        if(mExecutorService==null) {
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        currentTime = 0;
        // The first tick runs at once and later ones every stepTime ms, all on the scheduler
        // thread.
        mExecutorService.scheduleAtFixedRate(new TimeTickTask(), 0, stepTime,
                TimeUnit.MILLISECONDS);
        isRecording = true;


        cpb_progress.setProgress(0);
        // The bar's maximum equals maxTime, so progress units are milliseconds of recording.
        cpb_progress.setMax(maxTime);
    }

    private void stopTimeTask() {
        if(mExecutorService!=null){
            // shutdown, then shutdownNow, ends the ticker before the stop handler runs, so no
            // further ticks follow.
            mExecutorService.shutdown();
            mExecutorService.shutdownNow();
        }
        isRecording = false;
        // Triggers the stop button's handler, which runs stopRecord and finishes the activity.
        stopRL.callOnClick();
        currentTime = 0;
        cpb_progress.setProgress(currentTime);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressChange(ProgressData progressData) {
        // At the 61st tick, currentTime is 15250 > 15000, so recording stops; earlier ticks only
        // move the ring. Ticks delivered after recording has ended are ignored.
        if (!isRecording) {
            return;
        }
        if (currentTime > maxTime) {
            stopTimeTask();
        } else {
            cpb_progress.setProgress(currentTime);
        }
    }

    /**
     * Runs on the scheduler thread and touches no views; the main-thread subscriber does the UI
     * work.
     */
    private class TimeTickTask implements Runnable {
        @Override
        public void run() {
            currentTime += stepTime;
            EventBus.getDefault().post(progressData);
        }
    }

    /**
     * An empty type that serves only as the event class onProgressChange subscribes to.
     */
    private class ProgressData implements Serializable {
    }
}
