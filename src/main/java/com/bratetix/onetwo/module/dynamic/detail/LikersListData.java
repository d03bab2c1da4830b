package com.bratetix.onetwo.module.dynamic.detail;

import java.io.Serializable;

/**
 * Event: the likers were loaded; also keeps the like count and whether the viewer likes the post.
 */
public class LikersListData implements Serializable {
    public String like_num;
    public boolean isLike;
}
