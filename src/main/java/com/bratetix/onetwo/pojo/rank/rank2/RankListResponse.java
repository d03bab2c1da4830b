package com.bratetix.onetwo.pojo.rank.rank2;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class RankListResponse extends ResponseResult {
    public ArrayList<RankItem> day;
    public ArrayList<RankItem> week;
}
