package com.bratetix.onetwo.pojo.user;

import com.bratetix.onetwo.pojo.login.User;

import java.io.Serializable;

/**
 * One follow record: user follows target. The fans list fills user, the follows list target.
 */
public class FanFavItem implements Serializable {
    public String id;
    public User user;
    public User target;

    public User getUser() {
        return user != null ? user : target;
    }
}
