/*
 * Event payload carrying one decoded bitmap to main-thread subscribers.
 */
package com.bratetix.onetwo.module.home.focus;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapData implements Serializable {
    public Bitmap bitmap;
}
