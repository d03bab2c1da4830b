package com.bratetix.onetwo.module.room.guanli.black;

import java.io.Serializable;

/**
 * 黑名单列表数据
 */
public class BlackListData implements Serializable {
}
