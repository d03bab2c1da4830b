/*
 * Response listing question categories in cate and question entries in data.
 */
package com.bratetix.onetwo.pojo.setting;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class QuestionListResponse extends ResponseResult {
    public ArrayList<QuestionCate> cate;
    public ArrayList<QuestionData> data;
}
