package com.zenbevio.secure.widget.dialogs;

/**
 * A running request of a pay dialog, which the dialog cancels when it closes.
 */
public interface TaskHandle {
    void cancel();

    /** Told when the request has ended, so the dialog can show its new state. */
    interface Listener {
        void onTaskDone();
    }
}
