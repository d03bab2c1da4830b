/*
 * Upload result that carries the file value, the url and http_address strings.
 */
package com.bratetix.onetwo.pojo.file;

import com.bratetix.onetwo.pojo.ResponseResult;

public class UpLoadFileResponse extends ResponseResult{
	public String file;
	public String url;
	public String http_address;
}
