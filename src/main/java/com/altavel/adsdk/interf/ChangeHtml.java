package com.altavel.adsdk.interf;

/**
 * html文件更改接口
 */
public interface ChangeHtml {
	/**
	 * Marker strings inside the html text, matched literally with their braces and underscores,
	 * for the logo and close time.
	 */
	public static final String AD_LOGO = "{_AD-LOGO_}";
	public static final String CLOSE_TIME = "{_CLOSE-TIME_}";

	/**
	 * 将html文件中的logo改成对应的logo路径
	 * 
	 * @param html
	 *            html页面正文
	 * @param logoPath
	 *            logo的存储路径
	 * @return 修改后的html正文
	 */
	public String changeAdLogo(String html, String logoPath);

	/**
	 * 添加关闭时间
	 * 
	 * @param closeTimeLong
	 *            关闭时间
	 * @param htmlStr
	 *            需要设置关闭按钮的html正文
	 * @return 修改后的html正文
	 */
	public String changeCloseTiem(int closeTimeLong, String htmlStr);

}
