/*
 * Callback with one no-argument method for video landing-page clicks.
 */
package com.altavel.adsdk.imp;

public interface OnVideoLPGListener {
	public void onVideoLPGClickListener();
}
