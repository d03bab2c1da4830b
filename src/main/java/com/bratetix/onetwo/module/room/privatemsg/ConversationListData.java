/*
 * Empty marker object announcing that the conversation list has been reloaded from the database.
 */
package com.bratetix.onetwo.module.room.privatemsg;

import java.io.Serializable;

public class ConversationListData implements Serializable {

    public ConversationListData() {

    }
}
