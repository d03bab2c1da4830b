/*
 * Game entry with ids, room fields, sizing strings, images and two address strings; online is its
 * only numeric field.
 */
package com.bratetix.onetwo.pojo.game;

import java.io.Serializable;

public class GameItem implements Serializable {
	public String name;
	public String gameid;
	public String roomnumber;
	public String height;
	public int online;
	public String room_count;
	public String full;
	public String icon;
	public String imgbig;
	public String touch_height;
	public String http_address;
	public String browser_url;
}
