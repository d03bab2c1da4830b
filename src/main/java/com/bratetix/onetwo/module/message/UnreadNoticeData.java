package com.bratetix.onetwo.module.message;

import java.io.Serializable;

/**
 * 未读的通知
 */
public class UnreadNoticeData implements Serializable {
}
