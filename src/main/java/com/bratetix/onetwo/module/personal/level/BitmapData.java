/*
 * Serializable holder that carries a decoded Bitmap as an EventBus event.
 */
package com.bratetix.onetwo.module.personal.level;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapData implements Serializable {
    public Bitmap bitmap;
}
