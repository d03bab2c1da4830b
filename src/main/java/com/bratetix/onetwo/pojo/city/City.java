/*
 * Serializable region record holding name, pinyin, region type, code and a parent_id string.
 */
package com.bratetix.onetwo.pojo.city;

import java.io.Serializable;

public class City implements Serializable {
	public String id;
	public String pinyin;
	public String region_type;
	public String region_name;
	public String parent_id;
	public String code;
}
