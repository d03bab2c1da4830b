/*
 * Serializable live list entry with an anchor User, a people count, location, coordinates as
 * strings, four image slots and a yinxiang list of YingXiang tags.
 */
package com.bratetix.onetwo.pojo.home;

import com.bratetix.onetwo.pojo.login.User;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 直播列表item
 */
public class LiveItem implements Serializable {
	public String id;
	public String isPayMode;
	public String endtime;
	public User anchor;
	public String people_num;
	public String location;
	public String img1;
	public String img2;
	public String img3;
	public String img4;
	public String lat;
	public String lng;
	public ArrayList<YingXiang> yinxiang;


	/**
	 * Reads the string field of the same name; only "1" and "2" count as pay mode, so null, empty
	 * or any other value gives false.
	 */
	public boolean isPayMode() {
		return "1".equals(isPayMode) ||"2".equals(isPayMode);
	}
}
