/*
 * Mutable holder for a sign-in result: a result code, two id strings, a url, an slf string and a
 * package-name list, each exposed through plain getters and setters.
 */
package com.altavel.adsdk.entity;

import java.util.ArrayList;

public class SignInEntity {
	/**
	 * ret starts at -1, so an entity never given a result code reads -1.
	 */
	public int ret = -1;
	private String aid, rid;
	String url, slf;
	/**
	 * Starts as an empty list, not null; getPkgList returns this same list, and setPkgList swaps
	 * in the given reference, null included.
	 */
	ArrayList<String> pkgList = new ArrayList<String>();

	public String getAid() {
		return aid;
	}

	public ArrayList<String> getPkgList() {
		return pkgList;
	}

	public int getRet() {
		return ret;
	}

	public String getRid() {
		return rid;
	}

	public String getSlf() {
		return slf;
	}

	public String getUrl() {
		return url;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setPkgList(ArrayList<String> pkgList) {
		this.pkgList = pkgList;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setSlf(String slf) {
		this.slf = slf;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "SignInEntity{" +
				"ret=" + ret +
				", aid='" + aid + '\'' +
				", rid='" + rid + '\'' +
				", url='" + url + '\'' +
				", slf='" + slf + '\'' +
				", pkgList=" + pkgList +
				'}';
	}
}
