package com.zenbevio.secure.model;

/**
 * 键值对结构体
 */
public class StringPair {

	/**
	 * 名
	 */
	public String key;

	/**
	 * 值
	 */
	public String value;
}
