/*
 * Holder passed from FinishedFragment's loader thread to its bitmap subscriber.
 */
package com.bratetix.onetwo.module.room.viewer.finished;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapData implements Serializable {
    public Bitmap bitmap;
}
