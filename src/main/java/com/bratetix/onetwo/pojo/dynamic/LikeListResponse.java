/*
 * Like list response with a number string and the LikeItem entries in likepeople.
 */
package com.bratetix.onetwo.pojo.dynamic;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class LikeListResponse extends ResponseResult {
	public String number;
	public ArrayList<LikeItem> likepeople;
}
