/*
 * Response envelope that carries a list of LiveItem entries in data.
 */
package com.bratetix.onetwo.pojo.home;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class LiveListResponse extends ResponseResult {

	public ArrayList<LiveItem> data;
}
