/*
 * Empty marker object announcing that the friend list request has finished, whether it succeeded
 * or not.
 */
package com.bratetix.onetwo.module.room.privatemsg;

import java.io.Serializable;

public class FriendListData implements Serializable {

    public FriendListData() {

    }
}
