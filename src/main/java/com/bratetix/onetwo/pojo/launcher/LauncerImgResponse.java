/*
 * Response whose data is a list of plain strings, with no further structure.
 */
package com.bratetix.onetwo.pojo.launcher;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class LauncerImgResponse extends ResponseResult {
    public ArrayList<String> data;
}
