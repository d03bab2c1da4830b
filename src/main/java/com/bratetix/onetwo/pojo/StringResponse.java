/*
 * Response envelope whose payload is a single string held in data.
 */
package com.bratetix.onetwo.pojo;

public class StringResponse extends ResponseResult {
	public String data;
}
