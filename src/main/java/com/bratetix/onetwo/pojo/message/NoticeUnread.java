/*
 * Response whose data is one String, left unparsed.
 */
package com.bratetix.onetwo.pojo.message;

import com.bratetix.onetwo.pojo.ResponseResult;

public class NoticeUnread extends ResponseResult {
    public String data;
}
