package com.bratetix.onetwo.module.room.userinfo;

import java.io.Serializable;

/**
 * 用于UserCardFragment 会重复使用的数据
 */
public class UserCardInfoData implements Serializable {
}
