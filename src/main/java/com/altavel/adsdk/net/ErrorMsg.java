/*
 * Carries an error code and message, joined on one line by toString.
 */
package com.altavel.adsdk.net;

public class ErrorMsg {
	public int errorCode;
	public String errorMessage;

	@Override
	public String toString() {
		return "errorCode : " + errorCode + " || errorMsg : " + errorMessage;
	}
}
