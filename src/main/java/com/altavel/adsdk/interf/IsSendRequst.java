/*
 * One boolean check taking an Android Context and a package name.
 */
package com.altavel.adsdk.interf;

import android.content.Context;

/**
 * 实现该接口，控制是否发送请求
 * 
 */
public interface IsSendRequst {
	public boolean isSend(Context context, String pkgName);
}
