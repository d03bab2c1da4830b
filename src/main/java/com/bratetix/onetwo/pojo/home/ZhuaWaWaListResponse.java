/*
 * Response with the WaWaLiveItem list in data, plus the pk_time1_txt and pk_time2_txt text fields.
 */
package com.bratetix.onetwo.pojo.home;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class ZhuaWaWaListResponse extends ResponseResult {
	public ArrayList<WaWaLiveItem> data;
	public String pk_time1_txt;
	public String pk_time2_txt;
}
