/*
 * Like record that ties a User to the liked post_id.
 */
package com.bratetix.onetwo.pojo.dynamic;

import com.bratetix.onetwo.pojo.login.User;

import java.io.Serializable;

public class LikeItem implements Serializable {
	public String id;
	public String post_id;
	public User user;
}
