/*
 * Response wrapping a list of RankItem entries in data.
 */
package com.bratetix.onetwo.pojo.rank;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class RankListResponse extends ResponseResult {


    public ArrayList<RankItem> data;
}
