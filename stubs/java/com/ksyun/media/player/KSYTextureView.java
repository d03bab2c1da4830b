// Stand-in for the KSY player's com.ksyun.media.player.KSYTextureView (not served). There is no
// decoder or renderer here: prepareAsync connects to the stream's server (rtmp or http host and
// port) and reports prepared, then the first frame rendered once started; an unreachable server
// reports MEDIA_ERROR_IO and a source it cannot play MEDIA_ERROR_UNSUPPORTED. Events come on the
// main thread.
package com.ksyun.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class KSYTextureView extends FrameLayout implements IMediaPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private String source;
    private boolean prepared;
    private boolean playing;

    public KSYTextureView(Context context) {
        super(context);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        source = path;
    }

    public void prepareAsync() {
        final String path = source;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(path);
                String scheme = String.valueOf(uri.getScheme());
                if (!scheme.equals("rtmp") && !scheme.startsWith("http")) {
                    report(MEDIA_ERROR_UNSUPPORTED);
                    return;
                }
                int port = uri.getPort() > 0 ? uri.getPort() : scheme.equals("rtmp") ? 1935 : 80;
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(uri.getHost(), port), 3000);
                } catch (IOException e) {
                    report(MEDIA_ERROR_IO);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!path.equals(source)) {
                            return;
                        }
                        prepared = true;
                        if (preparedListener != null) {
                            preparedListener.onPrepared(KSYTextureView.this);
                        }
                        rendering();
                    }
                });
            }
        }).start();
    }

    private void report(final int what) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(KSYTextureView.this, what, 0);
                }
            }
        });
    }

    private void rendering() {
        if (prepared && playing && infoListener != null) {
            infoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    public void start() {
        playing = true;
        rendering();
    }

    public boolean isPlaying() {
        return playing && prepared;
    }

    public void setVolume(float left, float right) {
    }

    public void reset() {
        source = null;
        prepared = false;
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        reset();
        preparedListener = null;
        infoListener = null;
        errorListener = null;
    }
}
