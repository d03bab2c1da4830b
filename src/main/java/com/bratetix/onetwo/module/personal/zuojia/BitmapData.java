/*
 * Carries a decoded bitmap as an EventBus event from a worker thread.
 */
package com.bratetix.onetwo.module.personal.zuojia;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapData implements Serializable {
    public Bitmap bitmap;
}
