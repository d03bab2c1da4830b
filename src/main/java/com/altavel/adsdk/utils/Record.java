/*
 * Mutable data holder for one app entry: its URL, package, file path, action names, progress
 * strings, icon, MD5 and counters. Every field is public and also has a plain getter and setter
 * that do no checking, so direct writes and setters change the same state.
 */
package com.altavel.adsdk.utils;

public class Record {
	public long id;
	public String url;
	public String pkgName;
	public String filePath;
	public String cname;//客户端action name
	public
	String iaction;//接口action name
	/**
	 * Starts at 0; setDelTimes overwrites the count rather than adding to it, so callers do the
	 * counting.
	 */
	public int delTimes = 0;
	//下載成功時間
	public
	String downsucc;
	//安裝成功時間
	public
	String installsucc;

	//激活人數
	public String appactive;
	//應用名稱
	public String appname = "";

	//app icon
	public String appicon;

	//包名md5
	public String apkmd5;

	//當前日期所在的年中的天數
	public int dayofyear;


	public int sin;// SignIn

	public int rpt;

	public String getDownsucc() {
		return downsucc;
	}

	public void setDownsucc(String downsucc) {
		this.downsucc = downsucc;
	}

	public String getInstallsucc() {
		return installsucc;
	}

	public void setInstallsucc(String installsucc) {
		this.installsucc = installsucc;
	}

	public int getDelTimes() {
		return delTimes;
	}

	/**
	 * @param delTimes
	 *            已经调用删除操作的次数
	 */
	public void setDelTimes(int delTimes) {
		this.delTimes = delTimes;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getIaction() {
		return iaction;
	}

	public void setIaction(String iaction) {
		this.iaction = iaction;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAppactive() {
		return appactive;
	}

	public void setAppactive(String appactive) {
		this.appactive = appactive;
	}

	/**
	 * Returns "" on a fresh instance, while the other string getters return null until set.
	 */
	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getAppicon() {
		return appicon;
	}

	public void setAppicon(String appicon) {
		this.appicon = appicon;
	}

	public int getSin() {
		return sin;
	}

	public void setSin(int sin) {
		this.sin = sin;
	}

	public int getRpt() {
		return rpt;
	}

	public void setRpt(int rpt) {
		this.rpt = rpt;
	}

	public String getApkmd5() {
		return apkmd5;
	}

	public void setApkmd5(String apkmd5) {
		this.apkmd5 = apkmd5;
	}

	public int getDayofyear() {
		return dayofyear;
	}

	public void setDayofyear(int dayofyear) {
		this.dayofyear = dayofyear;
	}

	/**
	 * String fields are wrapped in single quotes and print as 'null' when unset; numbers appear
	 * without quotes.
	 */
	@Override
	public String toString() {
		return "Record{" +
				"id=" + id +
				", url='" + url + '\'' +
				", pkgName='" + pkgName + '\'' +
				", filePath='" + filePath + '\'' +
				", cname='" + cname + '\'' +
				", iaction='" + iaction + '\'' +
				", delTimes=" + delTimes +
				", downsucc='" + downsucc + '\'' +
				", installsucc='" + installsucc + '\'' +
				", appactive='" + appactive + '\'' +
				", appname='" + appname + '\'' +
				", appicon='" + appicon + '\'' +
				", sin=" + sin +
				", rpt=" + rpt +
				", apkmd5='" + apkmd5 + '\'' +
				", dayofyear=" + dayofyear +
				'}';
	}
}
