/*
 * Base response envelope with status code, message and action fields, whose getters fall back
 * between the plain field and its api_ prefixed twin, so either naming from the server can be read
 * the same way.
 */
package com.bratetix.onetwo.pojo;

import android.text.TextUtils;

import java.io.Serializable;

public class ResponseResult implements Serializable{

	private String api_code;
	private String api_msg;
	private String code;
	private String msg;
	private String action;

	/**
	 * Returns api_code only when code is null; an empty code is returned as is, with no fallback.
	 */
	public String getCode() {
		if (code == null) {
			return api_code;
		}
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Stores the first non-empty of msg, api_msg and the argument back into msg, so later calls
	 * keep it even with a new argument; appending "" turns a null result into the text "null".
	 */
	public String getMsg(String msg) {
		if (TextUtils.isEmpty(this.msg)) {
			this.msg = api_msg;
		}
		if (TextUtils.isEmpty(this.msg)) {
			this.msg = msg;
		}
		return this.msg + "";
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getApi_code() {
		if (api_code == null) {
			return code;
		}
		return api_code;
	}

	public void setApi_code(String api_code) {
		this.api_code = api_code;
	}

	/**
	 * Works like getMsg with the roles swapped, and writes the fallback into api_msg.
	 */
	public String getApi_msg(String api_msg) {
		if (TextUtils.isEmpty(this.api_msg)) {
			this.api_msg = msg;
		}
		if (TextUtils.isEmpty(this.api_msg)) {
			this.api_msg = api_msg;
		}
		return this.api_msg + "";
	}

	public void setApi_msg(String api_msg) {
		this.api_msg = api_msg;
	}
}
