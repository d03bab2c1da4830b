/*
 * Keeps the SDK's small pieces of state (counters, timestamps, ids and a merged list of device
 * identifiers) in one private SharedPreferences file, through one process-wide instance that holds
 * the application context. Each getter and setter opens the file by name on every call and writes
 * with commit, so a value is on disk when its setter returns. Getters fall back to fixed defaults:
 * "" for most strings, 0 for counters and times, and null for the id and the MI_ values; these
 * defaults mark a value as not yet stored. getInstance must have received a non-null context once
 * before any other method runs.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.altavel.adsdk.DeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PreferencesHelper {
	/**
	 * Every method reads and writes this one file, so keys must stay unique across all of them.
	 */
	private static final String NAME = "Altavel";//sharePrefernces名称
	/**
	 * Static and set by the constructor; it holds the application context, so an activity passed
	 * to getInstance is not kept alive.
	 */
	private static Context context;
	private static PreferencesHelper dbHelper;

	private static final String NCONT = "NCONT";

	public static final String APPID = "appid";
	public static final String VTIME = "VTIME";
	private static final String VCONT = "VCONT";
	public static final String BTIME = "BTIME";
	private static final String BCONT = "BCONT";
	public static final String LTD = "ltd";
	public static final String LGD = "lgd";
	public static final String STIME = "STIME";
	private static final String SCONT = "SCONT";
	private static final String ICONT = "ICONT";
	public static final String ITIME = "ITIME";
	public static final String NTIME = "NTIME";
	public static final String NR = "NR";
	public static final String IM = "im";
	public static final String HEART_TIME = "heart_time";
	public static final String DEL_DIR_TIME = "DEL_DIR_TIME";

	public static final String DID = "altavel_did";
	private static final String NOADWAIT = "NOADWAIT";//no ad wait
	private static final String NOADNUM = "NOADNUM";
	public static final String NATIVE_TIME = "NATIVE_TIME";
	private static final String SIGNIN_AID = "SIGNIN_AID";
	public static final String COLLECT_TIME = "collect_time";
	public static final String COLLECT_INDEX = "collect_index";
	public static final String CONFIG_TIME = "config_time";

	public static final String MI_APPID = "MI_APPID";
	public static final String MI_SPLASH = "MI_SPLASH";
	public static final String MI_INTERST = "MI_INTERST";
	
	private PreferencesHelper(Context mContext) {
		context = mContext.getApplicationContext();
	}

	/**
	 * Lazily creates the single instance. A first call with a null context returns null and leaves
	 * the instance unset, and later calls ignore their context.
	 */
	public synchronized static PreferencesHelper getInstance(
			Context mContext) {
		if (dbHelper == null && mContext != null) {
			dbHelper = new PreferencesHelper(mContext);
		}
		return dbHelper;
	}

	/**
	 * Each key is stored behind the SIGNIN_AID prefix, so it gets its own slot without clashing
	 * with other entries.
	 */
	public void saveSignInAidDate(String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(PreferencesHelper.SIGNIN_AID + key, value);
		editor.commit();
	}

	public String getSignInAidDate(String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getString(PreferencesHelper.SIGNIN_AID + key, "");
	}

	/**
	 * Values under 1 are stored as 1, and the getter also defaults to 1, so the result is always
	 * at least 1; the key is the appid followed by NOADWAIT, giving one entry per appid.
	 */
	public void savaNoadwait(String appid, int v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if (v < 1) {
			v = 1;
		}
		editor.putInt(appid + PreferencesHelper.NOADWAIT, v);
		editor.commit();
	}

	public int getNoadwait(String appid) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(appid + NOADWAIT, 1);
	}

	/**
	 * Same pattern as savaNoadwait with a floor of 5: saving 2 stores 5, and an appid with nothing
	 * saved reads as 5.
	 */
	public void savaNoadnum(String appid, int v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if (v < 5) {
			v = 5;
		}
		editor.putInt(appid + PreferencesHelper.NOADNUM, v);
		editor.commit();
	}

	public int getNoadnum(String appid) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(appid + NOADNUM, 5);
	}

	/**
	 * Checks the raw key only; entries stored under composed keys (appid plus NOADWAIT, or
	 * SIGNIN_AID plus key) need the composed string here.
	 */
	public Boolean hasKey(String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.contains(key);
	}

	/**
	 * Time values in this group are kept as strings in whatever form the caller passes, and each
	 * getter returns "" while unset.
	 */
	public void saveBtime(String v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(BTIME, v);
		editor.commit();
	}

	public String getBtime() {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getString(BTIME, "");
	}

	public void saveAppid(String v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(APPID, v);
		editor.commit();
	}

	public String getAppid() {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getString(APPID, "");
	}
		
	/**
	 * Counters are plain ints written as given; to increment one, the caller reads it with the
	 * getter and writes the new value back.
	 */
	public void saveBcont(int v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(BCONT, v);
		editor.commit();
	}

	public int getBcont() {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(BCONT, 0);
	}

	public void saveVtime(String v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(VTIME, v);
		editor.commit();
	}

	public String getVtime() {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getString(VTIME, "");
	}

	public void saveVcont(int v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(VCONT, v);
		editor.commit();
	}

	public int getVcont() {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(VCONT, 0);
	}

	public void saveLtd(String v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(LTD, v);
		editor.commit();
	}

	public String getLtd() {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getString(LTD, "");
	}

	public void saveLgd(String v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(LGD, v);
		editor.commit();
	}

	public String getLgd() {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getString(LGD, "");
	}

	public void saveStime(String v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(STIME, v);
		editor.commit();
	}

	public String getStime() {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getString(STIME, "");
	}

	public void saveScont(int v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(SCONT, v);
		editor.commit();
	}

	public int getScont() {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(SCONT, 0);
	}

	public void saveIcont(int v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(ICONT, v);
		editor.commit();
	}

	public int getIcont() {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(ICONT, 0);
	}

	public void saveItime(String v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(ITIME, v);
		editor.commit();
	}

	public String getItime() {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getString(ITIME, "");
	}

	public void saveNcont(int v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(NCONT, v);
		editor.commit();
	}

	public int getNcont() {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		int ncont = sp.getInt(NCONT, 0);
		return ncont;
	}

	public void saveNtime(String v) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(NTIME, v);
		editor.commit();
	}

	public String getNtime() {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		return sp.getString(NTIME, "");
	}

	/**
	 * Stores the current wall-clock time in milliseconds. getHeartTime returns 0 until the first
	 * save, so the current time minus it is very large before then.
	 */
	public void saveHeartTime(){
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(HEART_TIME, System.currentTimeMillis());
		editor.commit();
	}

	public long getHeartTime(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		long htime = sp.getLong(HEART_TIME, 0);
		return htime;
	}

	public void saveDelDirTime(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(DEL_DIR_TIME, System.currentTimeMillis());
		editor.commit();
	}

	public long getDelDirTime(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		long htime = sp.getLong(DEL_DIR_TIME, 0);
		return htime;
	}

	/**
	 * Merges new identifiers into the "_"-separated list under IM and returns the merged set.
	 * Example: stored "X_Y_" plus argument "y_z" (each token passing isIMEI) is upper-cased to
	 * "Y_Z", the HashSet keeps X, Y and Z once each, and "X_Y_Z_" in set order is written back. A
	 * null argument throws NullPointerException at toUpperCase.
	 */
	public ArrayList<String> saveIMEI(String imei) {
		imei = imei.toUpperCase();
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);

		Set<String> list = new HashSet<String>();
		String im = sp.getString(IM, "");
		StringTokenizer st = new StringTokenizer(im, "_");

		while (st.hasMoreTokens()) {
			String tmp = st.nextToken();
			// Stored tokens are filtered again, so anything failing isIMEI drops out of the list
			// at the next save.
			if (isIMEI(tmp)) {
				list.add(tmp);
			}
		}
		st = new StringTokenizer(imei, "_");
		while (st.hasMoreTokens()) {
			String tmp = st.nextToken();
			if (isIMEI(tmp)) {
				list.add(tmp);
			}
		}

		ArrayList<String> retl = new ArrayList<String>();

		StringBuffer sbsave = new StringBuffer();
		// HashSet iteration order is unspecified, so the order of the saved string and of the
		// returned list can differ between calls.
		Iterator it = list.iterator();
		while (it.hasNext()) {
			String tmp = (String) it.next();
			retl.add(tmp);

			// Each token is followed by "_", which leaves a trailing separator; StringTokenizer
			// skips it on the next read.
			sbsave.append(tmp).append("_");
		}

		String tmp = sbsave.toString();
		Editor editor = sp.edit();
		editor.putString(IM, tmp);
		editor.commit();

		return retl;
	}

	/**
	 * Accepts 13 to 18 hex digits in either case and rejects any value with nine equal decimal
	 * digits in a row; null or an out-of-range length returns false before matching. Example: a
	 * 15-digit value containing "000000000" is rejected, and a 12-character value passes the
	 * length check but fails the pattern.
	 */
	public static boolean isIMEI(String imei) {
		Pattern p = Pattern.compile("^[0-9A-Fa-f]{13,18}+$");
		if (imei == null || imei.length() < 12
				|| imei.length() > 18) {
			return false;
		}
		Matcher m = p.matcher(imei);
		if (m.matches()) {
			if (imei.indexOf("000000000") != -1) {
				return false;
			}
			if (imei.indexOf("111111111") != -1) {
				return false;
			}
			if (imei.indexOf("222222222") != -1) {
				return false;
			}
			if (imei.indexOf("333333333") != -1) {
				return false;
			}
			if (imei.indexOf("444444444") != -1) {
				return false;
			}
			if (imei.indexOf("555555555") != -1) {
				return false;
			}
			if (imei.indexOf("666666666") != -1) {
				return false;
			}
			if (imei.indexOf("777777777") != -1) {
				return false;
			}
			if (imei.indexOf("888888888") != -1) {
				return false;
			}
			if (imei.indexOf("999999999") != -1) {
				return false;
			}

			return true;
		}
		return false;
	}
	
	/**
	 * Any failure while writing is swallowed, so the flag can stay unset without the caller
	 * knowing.
	 */
	public void saveNR(){
		try{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(NR, true);
		editor.commit();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Returns true once saveNR has stored the flag and false before that; MODE_MULTI_PROCESS makes
	 * the platform reload the file from disk on versions that honour that flag.
	 */
	public boolean isNeverRun(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
		boolean ifree = sp.getBoolean(NR, false);
		return ifree;
	}


	/**
	 * Strips hyphens, trims, and keeps at most 32 characters: a 36-character UUID with four
	 * hyphens becomes 32 characters and is not cut further. A null value stays null, and putString
	 * with null removes the key, so getDid then returns null.
	 */
	public void saveDid(String value) {
		if(value!=null){
			value = value.replace("-","").trim();
		}
		if(value!=null&&value.length()>32)
		{
			value = value.substring(0, 32);
			SDKLog.e("info", "deviceinfo---------->"+value);
		}
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(DID, value);
		editor.commit();
	}


	/**
	 * Repeats saveDid's normalisation on read, and returns null when nothing is stored.
	 */
	public String getDid() {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		String value = sp.getString(DID, null);
		if (value != null) {
			value = value.replace("-", "").trim();
		}
		if(value!=null&&value.length()>32){
			value = value.substring(0, 32);
			SDKLog.e("info", "getDid---------->"+value);
		}
		return value;
	}

	public void saveNativeTime(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putLong(NATIVE_TIME, System.currentTimeMillis());
		edit.commit();
	}

	public long getNativeTime(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getLong(NATIVE_TIME, 0L);
	}

	public void saveCollectTime(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
		// DeviceInfo.getToday's result is stored as is; getCollectTime returns 0 if it was never
		// saved.
		int time = DeviceInfo.getToday();
		Editor edit = sp.edit();
		edit.putInt(COLLECT_TIME, time);
		edit.commit();
	}

	public int getCollectTime(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
		return sp.getInt(COLLECT_TIME, 0);
	}

	/**
	 * Read-modify-write: each call adds one to the stored index, starting from 0, so the first
	 * call stores 1; errors are ignored and leave the old value.
	 */
	public void saveCollectIndex(){
		try{
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		int index = sp.getInt(COLLECT_INDEX, 0) + 1;
		Editor edit = sp.edit();
		edit.putInt(COLLECT_INDEX, index);
		edit.commit();
		}catch(Exception e){
		}
	}

	public int getCollectIndex(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
		return sp.getInt(COLLECT_INDEX, 0);
	}

	/**
	 * Stores DeviceInfo.getToday's value so callers can compare days; 0 means it was never saved.
	 */
	public void saveConfigTime(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(CONFIG_TIME, DeviceInfo.getToday());
		editor.commit();
	}

	public int getConfigTime(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getInt(CONFIG_TIME, 0);
	}

	public void saveMI_APPID(String value){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(MI_APPID, value);
		editor.commit();
	}

	/**
	 * Like the other MI_ getters, this returns null rather than "" when unset.
	 */
	public String getMI_APPID(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getString(MI_APPID, null);
	}

	public void saveMI_SPLASH(String value){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(MI_SPLASH, value);
		editor.commit();
	}

	public String getMI_SPLASH(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getString(MI_SPLASH, null);
	}

	public void saveMI_INTERST(String value){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(MI_INTERST, value);
		editor.commit();
	}

	public String getMI_INTERST(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getString(MI_INTERST, null);
	}
}
