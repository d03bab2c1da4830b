package com.bratetix.onetwo.module.message;

import java.io.Serializable;

/**
 * 新消息(新通知)
 */
public class NewsListData implements Serializable {
}
