package com.bratetix.onetwo.pojo.user;

import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.User;

import java.util.ArrayList;

public class UserListResponse extends ResponseResult {
    public ArrayList<User> data;
}
