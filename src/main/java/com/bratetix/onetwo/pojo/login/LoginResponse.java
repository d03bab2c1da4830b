/*
 * Login result giving userid, token and is_reg strings alongside the full User record.
 */
package com.bratetix.onetwo.pojo.login;

import com.bratetix.onetwo.pojo.ResponseResult;

public class LoginResponse extends ResponseResult {

    public String userid;
    public String token;
    public String is_reg;
    public User user;
}
