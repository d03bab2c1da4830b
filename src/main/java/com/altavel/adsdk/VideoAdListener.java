/*
 * Callbacks a host app implements to hear about a video ad's caching, playback, progress, closing
 * and errors.
 */
package com.altavel.adsdk;

public interface VideoAdListener {
	/**视频开始回调**/
	public void onVideoAdStart();
	/**视频完成回调**/
	public void onVideoAdComplete();
	/**视频关闭回调**/
	public void onVideoAdClose();
	/**视频错误返回回调**/
	public void onVideoAdFailed(String errorCode);
	/**视频进度回调**/
	public void onVideoAdProgress(int currentPosition,int duration);
	/**视频缓存成功回调**/
	public void onVideoAdReady();
}
