/*
 * Pairs a userid with its isfollow string after a follow or unfollow succeeds.
 */
package com.bratetix.onetwo.module.user;

import java.io.Serializable;

public class FollowEvent implements Serializable {

    public String userid;
    public String isfollow;

    public FollowEvent(String userid, String isfollow) {
        this.userid = userid;
        this.isfollow = isfollow;
    }
}
