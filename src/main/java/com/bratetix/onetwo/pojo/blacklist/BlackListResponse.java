/*
 * Blocklist response with bans and kicks as User lists, and data as a list of BlackListItem
 * entries.
 */
package com.bratetix.onetwo.pojo.blacklist;

import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.User;

import java.util.ArrayList;

public class BlackListResponse extends ResponseResult {
	public ArrayList<User> bans;
	public ArrayList<User> kicks;
	public ArrayList<BlackListItem> data;
}
