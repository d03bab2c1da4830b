/*
 * Response that carries Agent entries in content rather than data, plus a result string.
 */
package com.bratetix.onetwo.pojo.iden;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class AgentListResponse extends ResponseResult {
	public String result;
	public ArrayList<Agent> content;

}
