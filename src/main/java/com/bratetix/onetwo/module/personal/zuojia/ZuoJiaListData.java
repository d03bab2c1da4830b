package com.bratetix.onetwo.module.personal.zuojia;

import java.io.Serializable;

/**
 * 座驾列表打开，购买，正在使用后刷新列表
 */
public class ZuoJiaListData implements Serializable {
}
