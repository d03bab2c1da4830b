// Stand-in for the KSY (Kingsoft) streamer com.ksyun.media.streamer.kit.KSYStreamer, with no camera,
// encoder or server: it keeps the settings and posts the stream's state events (camera ready,
// stream opened, record file opened, camera switched) to the info listener on the main thread. A recording is
// the file at the given path, left empty as no frames arrive.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.filter.audio.AudioFilterMgt;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.util.gles.GLRender;

import java.io.File;
import java.io.IOException;

public class KSYStreamer {
    // StreamerConstants' codes
    private static final int OPEN_STREAM_SUCCESS = 0;
    private static final int OPEN_FILE_SUCCESS = 1;
    private static final int CAMERA_INIT_DONE = 1000;
    private static final int CAMERA_FACING_CHANGED = 1002;
    private static final int FILE_WRITE_FAILED = -4001;
    private static final int ERROR_CONNECT_FAILED = -1006;

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final GLRender glRender = new GLRender();
    private final ImgTexFilterMgt imgTexFilterMgt = new ImgTexFilterMgt();
    private final AudioFilterMgt audioFilterMgt = new AudioFilterMgt();
    private final AudioFilterMgt bgmAudioFilterMgt = new AudioFilterMgt();
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String url;

    public KSYStreamer(Context context) {
    }

    public void setDisplayPreview(GLSurfaceView view) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPreviewResolution(int width, int height) {
    }

    public void setTargetResolution(int width, int height) {
    }

    public void setPreviewFps(float fps) {
    }

    public void setTargetFps(float fps) {
    }

    public void setVideoKBitrate(int initVideoBitrate, int maxVideoBitrate, int minVideoBitrate) {
    }

    public void setAudioSampleRate(int sampleRate) {
    }

    public void setAudioKBitrate(int bitrate) {
    }

    public void setEncodeMethod(int encodeMethod) {
    }

    public void setRotateDegrees(int degrees) {
    }

    public void setCameraFacing(int facing) {
        cameraFacing = facing;
    }

    public void setFrontCameraMirror(boolean mirror) {
    }

    public GLRender getGLRender() {
        return glRender;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return imgTexFilterMgt;
    }

    public AudioFilterMgt getAudioFilterMgt() {
        return audioFilterMgt;
    }

    public AudioFilterMgt getBGMAudioFilterMgt() {
        return bgmAudioFilterMgt;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void startCameraPreview() {
        post(false, CAMERA_INIT_DONE, 0);
    }

    public boolean isFrontCamera() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void switchCamera() {
        cameraFacing = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        post(false, CAMERA_FACING_CHANGED, cameraFacing);
    }

    /** Only the back camera has a torch. */
    public boolean toggleTorch(boolean open) {
        return !isFrontCamera();
    }

    /** The push server takes the stream at any rtmp url; none set fails to connect. */
    public boolean startStream() {
        boolean ok = url != null && url.startsWith("rtmp");
        post(!ok, ok ? OPEN_STREAM_SUCCESS : ERROR_CONNECT_FAILED, 0);
        return ok;
    }

    public boolean stopStream() {
        return true;
    }

    public boolean startRecord(String recordUrl) {
        try {
            new File(recordUrl).createNewFile();
        } catch (IOException e) {
            post(true, FILE_WRITE_FAILED, 0);
            return false;
        }
        post(false, OPEN_FILE_SUCCESS, 0);
        return true;
    }

    public void stopRecord() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
        infoListener = null;
        errorListener = null;
    }

    private void post(final boolean error, final int what, final int msg1) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error && errorListener != null) {
                    errorListener.onError(what, msg1, 0);
                } else if (!error && infoListener != null) {
                    infoListener.onInfo(what, msg1, 0);
                }
            }
        });
    }
}
