package com.zenbevio.secure.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * The wait before an SMS code may be asked for again: one 60 s countdown per id (1 card pay
 * dialog, 3 phone dialogs, 4 card page), telling its listener each second and at the end.
 */
public class LoadingDialog {

    public interface ProgressListener {
        void onTick(long millisLeft);

        void onFinish();
    }

    private static final long DURATION = 60000;
    private static final SparseArray<LoadingDialog> countdowns = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressListener listener;
    private long end;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = end - SystemClock.elapsedRealtime();
            if (left <= 0) {
                end = 0;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(left);
            }
            handler.postDelayed(this, Math.min(1000, left));
        }
    };

    public static synchronized LoadingDialog getInstance(int id) {
        LoadingDialog countdown = countdowns.get(id);
        if (countdown == null) {
            countdown = new LoadingDialog();
            countdowns.put(id, countdown);
        }
        return countdown;
    }

    /** Stops every countdown (the payment has ended). */
    public static synchronized void dismiss() {
        for (int i = 0; i < countdowns.size(); i++) {
            countdowns.valueAt(i).stop();
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void start() {
        end = SystemClock.elapsedRealtime() + DURATION;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        boolean running = end != 0;
        end = 0;
        if (running && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                }
            });
        }
    }

    public boolean isIdle() {
        return end == 0;
    }
}
