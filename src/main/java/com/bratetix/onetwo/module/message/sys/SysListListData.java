/*
 * Empty marker event posted after the system notice list has been updated.
 */
package com.bratetix.onetwo.module.message.sys;

import java.io.Serializable;

public class SysListListData implements Serializable {//系统消息列表更新
}
