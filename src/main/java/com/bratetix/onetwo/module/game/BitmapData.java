package com.bratetix.onetwo.module.game;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Serializing an instance with a non-null bitmap throws NotSerializableException.
 */
public class BitmapData implements Serializable {
	
    public Bitmap bitmap;
    //bitmap is not serializable!
}
