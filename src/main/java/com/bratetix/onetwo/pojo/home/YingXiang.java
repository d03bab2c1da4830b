/*
 * Serializable id and name pair, used in the yinxiang list of LiveItem.
 */
package com.bratetix.onetwo.pojo.home;

import java.io.Serializable;

public class YingXiang implements Serializable{
	public int id;
	public String name;
}
