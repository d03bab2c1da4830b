/*
 * Holds one mutable Bitmap reference that can be filled in or cleared later.
 */
package com.bratetix.onetwo.module.guizu;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapData implements Serializable {
    public Bitmap bitmap;
}
