/*
 * Holds one Bitmap in a public field, passed as a single object.
 */
package com.bratetix.onetwo.module.launcher;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapData implements Serializable {
    public Bitmap bitmap;
}
