package com.bratetix.onetwo.module.message;

import java.io.Serializable;

/**
 * 会话列表
 */
public class ConversationListData implements Serializable {
}
