package com.mobvista.msdk.base.common.report;

import android.util.Log;

/** The outcome of one ad load (source, status 1 = loaded, duration in ms), written to the log on report(). */
public class LoadReporter {
    private int sourceType;
    private int status;
    private String duration;

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void report() {
        Log.i("MobVista_load", "source=" + sourceType + " status=" + status + " duration=" + duration);
    }
}
