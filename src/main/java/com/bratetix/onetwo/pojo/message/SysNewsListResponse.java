/*
 * Response wrapping a list of SysNewItem entries in data.
 */
package com.bratetix.onetwo.pojo.message;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class SysNewsListResponse extends ResponseResult {

    public ArrayList<SysNewItem> data;

}
