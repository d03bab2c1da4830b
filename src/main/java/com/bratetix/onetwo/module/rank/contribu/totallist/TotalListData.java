package com.bratetix.onetwo.module.rank.contribu.totallist;

import java.io.Serializable;

/**
 * 列表数据变化事件，收到后刷新列表
 */
public class TotalListData implements Serializable {
}
