/*
 * Response envelope that carries a list of DynamicItem posts in data.
 */
package com.bratetix.onetwo.pojo.dynamic;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class DynamicListResponse extends ResponseResult {
	public ArrayList<DynamicItem> data;
}
