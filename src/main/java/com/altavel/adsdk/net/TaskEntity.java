/*
 * Describes one HTTP request task: its type, URL, id and body. It also holds the result listener,
 * an optional ParseInfo parser, and slots for the parsed output or error.
 */
package com.altavel.adsdk.net;

import org.apache.http.entity.StringEntity;

public class TaskEntity {

	public static final int REQUEST_POST = 1;
	public static final int REQUEST_GET = 2;

	public int requestType;
	/**
	 * Body as an Apache StringEntity, null by default; postParams separately holds a body as a
	 * plain String.
	 */
	public StringEntity params = null;
	public Object entityObject = null; //自定义参数

	public String baseUrl;
	public int taskId;
	public OnResultListener resultCallBack;

	public Object outObject;
	public ErrorMsg errorMsg;
	public ParseInfo parseInfo = null;
	public String postParams;

	public static interface OnResultListener {
		public void onResult(Object obj); // obj需要自行转化为指定返回类型

		public void onError(Object obj);
	}
}
