/*
 * Response envelope whose payload is a single integer held in the public data field.
 */
package com.bratetix.onetwo.pojo;

public class IntResponse extends ResponseResult {
	public int data;
}
