package com.bratetix.onetwo.module.room.extra;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;

/**
 * Event asking the screen to show a tip; tag says which (5: the camera or microphone failed).
 */
public class DialogData implements Serializable {
    public int tag;

    public void postDeviceError() {
        tag = 5;
        EventBus.getDefault().post(this);
    }
}
