/*
 * Integer codes for ad formats; AdView sends BANNER_IMAGE as the ad type for banner sizes other
 * than 7 to 10.
 */
package com.altavel.adsdk;

public class Ad_Type {
	/**
	 * banner纯图片类型
	 */
	public static final int BANNER_IMAGE = 0;
	/**
	 * banner纯文字类型
	 */
	public static final int BANNER_WORD = 1;
	/**
	 * banner 图文并茂
	 */
	public static final int BANNER_IMAGE_WORD = 2;
	/**
	 * 插屏图片
	 */
	public static final int INTERSITIAL_IMAGE = 3;

	/**
	 * html广告
	 */
	public static final int HTML_AD = 4;

	/**
	 * 开屏
	 */
	public static final int SPLASH_IMAGE = 5 ;

	/**
	 * 原生样式
	 */
	public static final int NATIVE_AD = 6 ;

	/**
	 * 富媒体类型
	 */
	public static final int RICH_MEDIA = 7 ;


}
