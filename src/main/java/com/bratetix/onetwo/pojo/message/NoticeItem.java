/*
 * Serializable notice entry: an int type, comment and message text, and a long created_at. It also
 * holds the related Post and three User fields named for like, comment and follow.
 */
package com.bratetix.onetwo.pojo.message;

import com.bratetix.onetwo.pojo.login.User;

import java.io.Serializable;

public class NoticeItem implements Serializable {

    public String id;
    public int type;
    public String comment_content;
    public String message;
    public long created_at;
    public Post post;
    public User like_user;
    public User comment_user;
    public User follow_user;

}
