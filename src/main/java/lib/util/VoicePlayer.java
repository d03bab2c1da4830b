package lib.util;

import android.media.MediaPlayer;

/**
 * Plays one voice message at a time; starting another stops the one playing.
 */
public class VoicePlayer {

    public interface PlayListener {
        void onStart();

        void onStop();

        void onComplete();
    }

    private static VoicePlayer instance;
    private MediaPlayer player;
    private PlayListener listener;

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    /**
     * Plays a local file or a url; a source that cannot be played ends as a stop.
     */
    public void play(String path) {
        stop();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                m.start();
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                if (player == m) {
                    player = null;
                }
                m.release();
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                if (player == m) {
                    stop();
                }
                return true;
            }
        });
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                // never prepared
            }
            mp.release();
            if (listener != null) {
                listener.onStop();
            }
        }
    }
}
