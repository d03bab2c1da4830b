package com.altavel.adsdk.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Plays a video ad (a file or a URL) on a surface and reports play, progress, end and errors. */
public class VideoPlayerView extends FrameLayout implements Player, SurfaceHolder.Callback {
    private final SurfaceView surface;
    private final List<VideoPlayerListener> callbacks = new ArrayList<VideoPlayerListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean prepared, paused;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                for (VideoPlayerListener l : callbacks) {
                    l.onVideoProgress(VideoPlayerView.this, player.getCurrentPosition() / 1000, player.getDuration() / 1000);
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    public VideoPlayerView(Context context) {
        super(context);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surface.getHolder().addCallback(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (VideoPlayerListener l : callbacks) {
                    l.onVideoClick(VideoPlayerView.this);
                }
            }
        });
    }

    public void addCallback(VideoPlayerListener listener) {
        callbacks.add(listener);
    }

    @Override
    public void playAd(String path) {
        stopAd();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (!paused) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progress);
                for (VideoPlayerListener l : new ArrayList<VideoPlayerListener>(callbacks)) {
                    l.onVideoComplete(VideoPlayerView.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                error();
                return true;
            }
        });
        try {
            player.setDataSource(path);
            Surface shown = surface.getHolder().getSurface();
            if (shown != null && shown.isValid()) {
                player.setDisplay(surface.getHolder());
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // reported once the caller has added its callbacks
            handler.post(new Runnable() {
                @Override
                public void run() {
                    error();
                }
            });
        }
    }

    private void error() {
        stopAd();
        for (VideoPlayerListener l : new ArrayList<VideoPlayerListener>(callbacks)) {
            l.onVideoError(this);
        }
    }

    @Override
    public void start() {
        if (player != null && prepared) {
            player.start();
            handler.removeCallbacks(progress);
            handler.post(progress);
            for (VideoPlayerListener l : callbacks) {
                l.onVideoPlay(this);
            }
        }
    }

    @Override
    public void pause() {
        paused = true;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            for (VideoPlayerListener l : callbacks) {
                l.onVideoPause(this);
            }
        }
    }

    @Override
    public void resume() {
        paused = false;
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            for (VideoPlayerListener l : callbacks) {
                l.onVideoResume(this);
            }
        }
    }

    @Override
    public void stopAd() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    /** Silent. */
    public void setMute() {
        setVolume(0f, 0);
    }

    /** At the system's media volume. */
    public void setSysMute() {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        setVolume(1f, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void setVolume(float level, int volume) {
        if (player != null) {
            player.setVolume(level, level);
        }
        for (VideoPlayerListener l : callbacks) {
            l.onVideoVolumeChanged(this, volume);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
