package com.bratetix.onetwo.module.room.shouhu.kaitong;

import java.io.Serializable;

/**
 * 用来通知，购买守护列表获取完成
 */
public class BuyShouHuListData implements Serializable {
}
