package com.altavel.adsdk.net;

/**
 * 解析网络请求返回值回调方法
 */

public interface ParseInfo {
	/**
	 * 异步中解析数据
	 * 
	 * @return 返回解析的结果
	 */
	public Object parseInBackgroud(Object result);
}
