/*
 * Holds two decoded bitmaps that the MyShouYi activities load, post and recycle.
 */
package com.bratetix.onetwo.module.personal.shouyi;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapData implements Serializable {
    public Bitmap bitmap1;
    public Bitmap bitmap2;
}
