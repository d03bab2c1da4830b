/*
 * Advert list response that also carries a notice text and its noticeurl.
 */
package com.bratetix.onetwo.pojo.home;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class AdvResponse extends ResponseResult {
	public ArrayList<AdvItem> data;

	public String notice;
	public String noticeurl;
}
