/*
 * Response to a bind request, returning the User in data.
 */
package com.bratetix.onetwo.pojo.setting;

import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.User;

public class BindResponse extends ResponseResult {
    public User data;
}
