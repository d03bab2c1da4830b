package com.bratetix.onetwo.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * The overlay shown while a chat voice message is recorded: records the microphone into a file,
 * with a tip line below the microphone icon. It shows itself in startRecord and hides again when
 * the recording is stopped or cancelled.
 */
public class VoiceRecordView extends LinearLayout {

    public interface RecordListener {
        void onRecordStart();

        /** The recorder could not start, or stopped with nothing recorded. */
        void onFailed();

        void onCancel();

        /** interval is the recording's length in milliseconds. */
        void onRecordFinish(String path, long interval);
    }

    private TextView tipText;
    private MediaRecorder recorder;
    private RecordListener listener;
    private String path;
    private long startTime;

    public VoiceRecordView(Context context) {
        this(context, null);
    }

    public VoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xaa000000);
        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_btn_speak_now);
        addView(icon);
        tipText = new TextView(context);
        tipText.setTextColor(Color.WHITE);
        addView(tipText);
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void setTipText(String tip) {
        tipText.setText(tip);
    }

    public void startRecord(String path) {
        this.path = path;
        recorder = new MediaRecorder();
        try {
            new File(path).getParentFile().mkdirs();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            releaseRecorder();
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        startTime = System.currentTimeMillis();
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRecordStart();
        }
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        long interval = System.currentTimeMillis() - startTime;
        boolean recorded = releaseRecorder();
        setVisibility(GONE);
        if (listener != null) {
            if (recorded) {
                listener.onRecordFinish(path, interval);
            } else {
                listener.onFailed();
            }
        }
    }

    public void cancelRecord() {
        if (recorder == null) {
            return;
        }
        releaseRecorder();
        new File(path).delete();
        setVisibility(GONE);
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Stops and frees the recorder; false when stop failed, e.g. nothing was recorded yet.
     */
    private boolean releaseRecorder() {
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
        }
        recorder.release();
        recorder = null;
        return recorded;
    }
}
