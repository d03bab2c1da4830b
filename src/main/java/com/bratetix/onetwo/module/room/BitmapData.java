package com.bratetix.onetwo.module.room;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Holds one Bitmap in a public field, passed as a single object.
 */
public class BitmapData implements Serializable {
    public Bitmap bitmap;
}
