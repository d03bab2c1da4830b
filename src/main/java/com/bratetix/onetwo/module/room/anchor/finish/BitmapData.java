/*
 * Serializable wrapper that lets a decoded Bitmap be posted as an EventBus event.
 */
package com.bratetix.onetwo.module.room.anchor.finish;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapData implements Serializable {
    public Bitmap bitmap;
}
