/*
 * Response envelope that carries a list of CommentItem entries in data.
 */
package com.bratetix.onetwo.pojo.dynamic;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class CommentListResponse extends ResponseResult{
	public ArrayList<CommentItem> data;
}
