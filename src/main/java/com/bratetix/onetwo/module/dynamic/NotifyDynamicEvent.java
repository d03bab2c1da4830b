package com.bratetix.onetwo.module.dynamic;

import java.io.Serializable;

/**
 * A post's counts changed on another screen; lists holding the post copy them.
 */
public class NotifyDynamicEvent implements Serializable {
    public String dynamicId;
    public String like_num;
    public String comment_num;
}
