/*
 * Mutable holder for one Bitmap, shared by WelcomImgActivity's loader thread, onLoadBitmap and
 * onDestroy.
 */
package com.bratetix.onetwo.module.welcome;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapData implements Serializable {
	public Bitmap bitmap;
}

//EventBus类 onLoadBitmap用到
