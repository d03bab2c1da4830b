/*
 * Comment record that ties its content and author User to refer_id and target_id, with a numeric
 * type and timestamps stored as long values.
 */
package com.bratetix.onetwo.pojo.dynamic;

import com.bratetix.onetwo.pojo.login.User;

import java.io.Serializable;

public class CommentItem implements Serializable {
	public String id;
	public String refer_id;
	public String content;
	public int type;
	public User user;
	public String target_id;
	public long created_at;
	public long updated_at;
}
