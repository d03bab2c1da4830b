package com.altavel.adsdk.interf;

import android.content.Context;

import java.util.ArrayList;

/**
 * 实现该接口，对是否展示广告进行额外的限制
 * 
 */
public interface DisplayRules {
		
	/**
	 * @param context
	 * @param adIdStr
	 *            该广告id
	 * @param pkgName
	 *            广告所在包名
	 * @return 返回false的时候，不展示
	 */
	public boolean isValid(Context context, String adIdStr, String pkgName, ArrayList<String> pkgList);

}
