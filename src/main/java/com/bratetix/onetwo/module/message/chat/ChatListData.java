/*
 * Empty serializable class that holds no state, so only its type carries meaning.
 */
package com.bratetix.onetwo.module.message.chat;

import java.io.Serializable;

public class ChatListData implements Serializable {
}
