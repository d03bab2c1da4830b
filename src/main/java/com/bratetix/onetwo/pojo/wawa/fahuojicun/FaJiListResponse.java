package com.bratetix.onetwo.pojo.wawa.fahuojicun;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

/**
 * Held (data_hold) and shipped (data_delivered) prizes. The flags are "1" when set.
 */
public class FaJiListResponse extends ResponseResult {
    public ArrayList<FaJiItem> data_hold;
    public ArrayList<FaJiItem> data_delivered;
    public String youfei;//邮费
    public String is_baoyou;
    public String is_nomoney;
    public String is_payed;

    public boolean isBaoYou() {
        return "1".equals(is_baoyou);
    }

    public boolean isNoMoneyUser() {
        return "1".equals(is_nomoney);
    }

    public boolean isPayed() {
        return "1".equals(is_payed);
    }
}
