/*
 * Response wrapping a list of MyLiangHaoItem entries in data.
 */
package com.bratetix.onetwo.pojo.mulianghao;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class MyLiangHaoResponse extends ResponseResult {
    public ArrayList<MyLiangHaoItem> data;
}
