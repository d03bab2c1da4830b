/*
 * One blocklist entry that links the owner user_id to a target User, with timestamps kept as
 * strings.
 */
package com.bratetix.onetwo.pojo.blacklist;

import com.bratetix.onetwo.pojo.login.User;

import java.io.Serializable;

public class BlackListItem implements Serializable {
	public String id;
	public String user_id;
	public User target;
	public String created_at;
	public String updated_at;
}
