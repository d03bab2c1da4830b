/*
 * Holds the display fields of one native ad. Each text field starts as an empty string, so getters
 * return null only after a setter passes null. lpg and act can be set but have no getter, and
 * toString leaves both out.
 */
package com.altavel.adsdk;

public class NativeAdInfo {

	private String lpg = "";// 点击跳转链接

	private String icon = "";

	private String image_url = "";// 大图

	private String title = ""; // 标题

	private String icon_url = ""; // icon小图

	private String desc = ""; // 介绍

	private int index;

	private int act;

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getImage_url() {
		return image_url;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Private, so only code inside this class can supply icon, lpg and act at construction.
	 */
	private NativeAdInfo(String image_url, String title, String icon_url,
			String desc2, String icon, String lpg2, int act) {

		this.image_url = image_url;
		this.title = title;
		this.icon_url = icon_url;
		this.desc = desc2;
		this.icon = icon;
		this.lpg = lpg2;
		this.act = act;

	}

	/**
	 * Leaves icon and lpg as empty strings and index and act at 0 until their setters are called.
	 */
	public NativeAdInfo(String image_url, String title, String icon_url,
			String desc2) {
		this.image_url = image_url;
		this.title = title;
		this.icon_url = icon_url;
		this.desc = desc2;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLpg(String lpg) {
		this.lpg = lpg;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "NativeAdInfo{" + "icon='" + icon + '\'' + ", image_url='"
				+ image_url + '\'' + ", title='" + title + '\''
				+ ", icon_url='" + icon_url + '\'' + ", desc='" + desc + '\''
				+ ", index=" + index + '}';
	}
}
