package com.bratetix.onetwo.module.user.search;

import java.io.Serializable;

/**
 * 数据发送，返回数据，用于列表通知刷新
 */
public class SearchResultListData implements Serializable {
}
